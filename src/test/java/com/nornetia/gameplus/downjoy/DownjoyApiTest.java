/*
 * Tests the Downjoy entry points against the test Host, and each test starts with an init call
 * before anything else. The first test calls DownjoyApi with the Host as listener and reads each
 * report in order, with the code at index 0 and a data map at index 2. The second goes through the
 * Unity3d wrapper and reads the messages captured in UnityPlayer.messages. The checks depend on
 * the order init, login, pay or ticket, then logout.
 */
package com.nornetia.gameplus.downjoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class DownjoyApiTest {

    @Test
    public void initLoginPayLogout() throws Exception {
        Host host = new Host();
        DownjoyApi.my_initGame(host.activity, "1001", "301", "2101", "1", "k2101");
        DownjoyApi.my_loginView(host.activity, host);
        // await(1) waits for the first report; code 0 marks the login as accepted, and the map at
        // index 2 must hold a userid.
        assertEquals(0, host.await(1)[0]);
        Object userid = ((Map<?, ?>) host.results.get(0)[2]).get("userid");
        assertNotNull(userid);

        DownjoyApi.my_payInGame(host.activity, "g1", "1", "p1", "x", host);
        Object[] pay = host.await(2);
        // The payment reports -1 here, but its data still names the logged-in userid, so the test
        // ties the report to the same user.
        assertEquals(-1, pay[0]);
        assertEquals(userid, ((Map<?, ?>) pay[2]).get("userid"));

        DownjoyApi.my_logout(host.activity, host);
        assertEquals(0, host.await(3)[0]);
    }

    @Test
    public void unityGetsEachResultAsJson() throws Exception {
        Host host = new Host();
        // UnityPlayer.messages is static, so it is cleared first; otherwise the positions passed
        // to await would count messages left by earlier tests.
        UnityPlayer.messages.clear();
        Unity3d.init(host.activity, "1001", "301", "2101", "1", "k2101");
        Unity3d.login(host.activity, "GameManager");
        // Each captured message is an array: game object name, callback method name, then the JSON
        // payload.
        String[] login = host.await(UnityPlayer.messages, 1);
        assertEquals("GameManager", login[0]);
        assertEquals("GLLoginCallback", login[1]);
        assertTrue(login[2], login[2].contains("\"code\":0") && login[2].contains("\"userid\""));

        Unity3d.getTicket(host.activity, "GameManager", "1001", "1");
        String[] ticket = host.await(UnityPlayer.messages, 2);
        assertEquals("GLGetTicketCallback", ticket[1]);
        assertTrue(ticket[2], ticket[2].contains("\"code\":0") && ticket[2].contains("\"ticket\""));

        Unity3d.pay(host.activity, "GameManager", "g1", "1", "p6", "x");
        assertEquals("GLPayCallback", host.await(UnityPlayer.messages, 3)[1]);
        Unity3d.logout(host.activity, "GameManager");
        assertEquals("GLLogoutCallback", host.await(UnityPlayer.messages, 4)[1]);

        // After logout the same ticket request is answered with code 3 instead of 0.
        Unity3d.getTicket(host.activity, "GameManager", "1001", "1");
        assertTrue(host.await(UnityPlayer.messages, 5)[2].contains("\"code\":3"));
    }
}
