/*
 * Walks a user the server does not know through sign-in and registration, with one host and server
 * shared by tests that run in name order. The server has only another user's nickname BOB, so the
 * first attempt with BOB is refused and the form returns. Letters are typed with multi-tap and a
 * pause, digits as single keys. The nickname and PIN are then read back from the server.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Sign-in and registration for a user the stand-in does not know, in a CNG build (nickname and PIN fields): the
 * registration offer, a taken nickname refused, then a free one registered.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RegisterTest {
    static StandIn server;
    static GameHost host;

    @BeforeClass
    public static void boot() throws Exception {
        server = StandIn.start();
        // Only user-2002 gets BOB, which makes BOB taken while StandIn.USER has no nickname.
        server.register("user-2002", "BOB");
        host = GameHost.start(server.jad("CNG"));
    }

    @AfterClass
    public static void stop() throws Exception {
        if (server != null) server.stop();
    }

    /** Multi-tap: each letter is its key pressed n times, then a pause that commits it. */
    static void type(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) host.key(key);
        // The 1.3 second pause commits the letter; '2' twice, '6' three times, '2' twice give
        // "BOB".
        Thread.sleep(1300);
    }

    static String field(String name) throws Exception {
        return new String((char[]) host.get(name));
    }

    @Test
    public void a_unknownUserIsOfferedRegistration() throws Exception {
        GameHost.await("sound prompt", 20000, () -> host.scene() == 5 && host.menu() == 1);
        host.key(-7);
        GameHost.await("sign-in menu", 10000, () -> host.menu() == 29);
        // Exactly two commands, in this order, were sent on sign-in.
        assertEquals(java.util.List.of("REGISTERUSER", "LookupUserProp"), server.commands());
        assertTrue(host.text(), host.text().startsWith("Register\nPlay offline\nOK\nSign in\n"));
    }

    @Test
    public void b_takenNicknameIsRefusedAndTheFormComesBack() throws Exception {
        host.pick("Register");
        GameHost.await("form", 5000, () -> host.menu() == 30);
        assertTrue(host.text(), host.text().startsWith("Nickname:\n"));
        type('2', 2);
        type('6', 3);
        type('2', 2);
        assertEquals("BOB", field("inputBuffer"));
        assertTrue(host.text(), host.text().contains("Nickname:\nBOB_\nPIN:\n"));
        host.key(-5);
        GameHost.await("PIN field", 5000, () -> host.menu() == 31);
        host.keys('1', '2', '3', '4');
        // The PIN digits go into blankText, separate from the nickname buffer.
        assertEquals("1234", field("blankText"));
        assertTrue(host.text(), host.text().contains("PIN:\n1234_\n"));
        host.key(-5);
        GameHost.await("refusal", 10000, () -> host.menu() == 32);
        assertEquals("REGISTERUSER", server.commands().get(2));
        assertTrue(host.text(), host.text().startsWith("That nickname is taken\nOK\n"));
        // After the refusal no nickname is stored for StandIn.USER.
        assertNull(server.call("nickname", StandIn.USER));
        host.key(-5);
        GameHost.await("form again", 5000, () -> host.menu() == 30);
        assertTrue(host.text(), host.text().contains("Nickname:\nBOB"));
    }

    @Test
    public void c_freeNicknameIsRegistered() throws Exception {
        // Three presses of -3 remove the three letters of BOB, leaving the buffer empty.
        host.keys(-3, -3, -3);
        assertEquals("", field("inputBuffer"));
        type('2', 1);
        type('6', 2);
        type('6', 2);
        assertEquals("ANN", field("inputBuffer"));
        // The left soft key moves to the PIN field, whose 1234 is still there and sent unchanged.
        host.key(-6);
        GameHost.await("PIN field", 5000, () -> host.menu() == 31);
        host.key(-6);
        GameHost.await("welcome", 10000, () -> host.menu() == 34);
        assertTrue(host.text(), host.text().startsWith("Welcome, ANN!\nOK\n"));
        assertEquals("ANN", server.call("nickname", StandIn.USER));
        assertEquals("1234", server.call("pin", StandIn.USER));
        host.key(-5);
        // Fire is pressed once per poll until the main menu, passing any screens after the
        // welcome.
        GameHost.await("main menu", 20000, () -> {
            if (host.scene() == 5 && host.menu() == 5) return true;
            host.key(-5);
            return false;
        });
        assertFalse((Boolean) host.get("offlineMode"));
        assertTrue(host.text(), host.text().contains("Online\n"));
    }
}
