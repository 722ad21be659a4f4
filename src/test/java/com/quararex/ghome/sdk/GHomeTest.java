package com.quararex.ghome.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.downjoy.Downjoy;
import com.nornetia.gameplus.GamePlus;
import android.app.Dialog;

import com.nornetia.gameplus.impl.LoginDialog;
import com.quararex.ghome.activity.InitActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class GHomeTest {

    private Host host;
    private final GHome ghome = GHome.getInstance();

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void destroy() throws Exception {
        Downjoy.paid = false;
        ghome.logout(host.activity, null);
        ghome.destroy(host.activity);
        host.idle();
    }

    /**
     * Logs in, asserts that the n-th callback is that login's success (code 0) and returns its
     * data map.
     */
    private Map<?, ?> login(int n) throws Exception {
        ghome.login(host.activity, host);
        assertEquals(0, host.await(n)[0]);
        return (Map<?, ?>) host.results.get(n - 1)[2];
    }

    @Test
    public void initializeFetchesTheGamesConfigurationAndStartsInitActivity() throws Exception {
        ghome.initialize(host.activity, "1002", host);
        assertEquals(0, host.await(1)[0]);
        assertEquals("初始化成功", host.results.get(0)[1]);
        assertEquals(InitActivity.class.getName(),
                Shadows.shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());

        // A second initialize answers with an empty message and starts no InitActivity.
        ghome.initialize(host.activity, "1002", host);
        assertEquals("", host.await(2)[1]);
        assertNull(Shadows.shadowOf(host.activity).getNextStartedActivity());
    }

    @Test
    public void initializeOfAnUnknownGameFails() throws Exception {
        ghome.initialize(host.activity, "999", host);
        assertEquals(-10869610, host.await(1)[0]);
    }

    @Test
    public void loginAndPayNeedInitializeThenLogin() throws Exception {
        // Login before initialize fails with -10869611; pay after initialize but without a login
        // fails with -10869607.
        ghome.login(host.activity, host);
        assertEquals(-10869611, host.await(1)[0]);
        ghome.initialize(host.activity, "1001", host);
        host.await(2);
        ghome.pay(host.activity, "g1", "1", "p1", "x", host);
        assertEquals(-10869607, host.await(3)[0]);
    }

    @Test
    public void loginGivesTheSameUserForTheSameMember() throws Exception {
        ghome.initialize(host.activity, "1001", host);
        host.await(1);
        Map<?, ?> first = login(2);
        Map<?, ?> second = login(3);
        // Two logins on one device map to the same userid, each gets a new ticket, and the stored
        // login info holds the latest userid.
        assertEquals(first.get("userid"), second.get("userid"));
        assertNotEquals(first.get("ticket"), second.get("ticket"));
        assertEquals(second.get("userid"), GamePlus.getLoginInfo(host.activity).getUserid());
    }

    @Test
    public void payIsUnpaidUntilTheBillingServicePays() throws Exception {
        ghome.initialize(host.activity, "1001", host);
        host.await(1);
        Object userid = login(2).get("userid");
        ghome.pay(host.activity, "g1", "1", "p6", "x", host);
        Object[] unpaid = host.await(3);
        assertEquals(-10869609, unpaid[0]);
        Map<?, ?> order = (Map<?, ?>) unpaid[2];
        assertEquals("g1", order.get("orderid"));
        assertEquals(userid, order.get("userid"));

        Downjoy.paid = true;
        ghome.pay(host.activity, "g2", "1", "p6", "x", host);
        assertEquals(0, host.await(4)[0]);

        ghome.pay(host.activity, "g3", "1", "unknown-product", "x", host);
        assertEquals(-10869602, host.await(5)[0]);
    }

    @Test
    public void logoutClearsTheLogin() throws Exception {
        ghome.initialize(host.activity, "1001", host);
        host.await(1);
        login(2);
        ghome.logout(host.activity, host);
        assertEquals(0, host.await(3)[0]);
        // After logout the login info is gone and pay fails with the same code as when no one is
        // logged in.
        assertFalse(GamePlus.isLogin(host.activity));
        ghome.pay(host.activity, "g1", "1", "p1", "x", host);
        assertEquals(-10869607, host.await(4)[0]);
    }

    @Test
    public void loginOfAMemberThatMustActivateOpensTheActivationView() throws Exception {
        ghome.initialize(host.activity, "1002", host);
        host.await(1);
        ghome.login(host.activity, host);
        // Game 1002's login opens a LoginDialog, and closing that dialog with gl_btn_close gives
        // -100.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog);
        Dialog view = ShadowDialog.getLatestDialog();
        Host.idle();
        Host.click(view, "gl_btn_close");
        assertEquals(-100, host.await(2)[0]);

        ghome.login(host.activity, host);
        // The second login opens a new dialog; waiting until the latest dialog differs keeps the
        // test from using the closed one.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != view);
        Dialog again = ShadowDialog.getLatestDialog();
        Host.idle();
        Host.type(again, "gl_edit_login_activate", host.server.issueActivationCode());
        Host.click(again, "gl_btn_activate");
        Object[] activated = host.await(3);
        assertEquals(0, activated[0]);
        assertEquals("激活并登陆成功", activated[1]);
        assertEquals(((Map<?, ?>) activated[2]).get("userid"), GamePlus.getLoginInfo(host.activity).getUserid());
        assertEquals(((Map<?, ?>) activated[2]).get("ticket"), GamePlus.getLoginInfo(host.activity).getTicket());
        // The activated login can then get a ticket for game 1002.
        GamePlus.my_getTicket(host.activity, "1002", "1", host);
        assertEquals(0, host.await(4)[0]);
    }
}
