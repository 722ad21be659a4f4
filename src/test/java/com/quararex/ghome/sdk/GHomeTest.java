package com.quararex.ghome.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quararex.ghome.activity.InitActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class GHomeTest {

    private Host host;

    @After
    public void destroy() throws Exception {
        GHome.getInstance().destroy(host.activity);
        host.idle();
    }

    @Test
    public void initializeFetchesTheGamesConfigurationAndStartsInitActivity() throws Exception {
        host = new Host();
        GHome.getInstance().initialize(host.activity, "1002", host.callback());
        assertEquals(0, host.await(1)[0]);
        assertEquals("初始化成功", host.results.get(0)[1]);
        assertEquals(InitActivity.class.getName(),
                Shadows.shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());

        GHome.getInstance().initialize(host.activity, "1002", host.callback());
        assertEquals("", host.await(2)[1]);
        assertTrue(Shadows.shadowOf(host.activity).getNextStartedActivity() == null);
    }

    @Test
    public void initializeOfAnUnknownGameFails() throws Exception {
        host = new Host();
        GHome.getInstance().initialize(host.activity, "999", host.callback());
        assertEquals(-10869610, host.await(1)[0]);
    }
}
