/*
 * Checks that sign-in falls back to offline play when the server named in the descriptor cannot be
 * reached, and that the main menu then leaves out the community row. The two tests share one
 * static host and run in name order, so the second starts on the offline notice the first reached.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Sign-in with the entry-point server down: the nickname lookup fails, the offline notice follows. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OfflineNoticeTest {
    static GameHost host;

    @BeforeClass
    public static void boot() throws Exception {
        StandIn server = StandIn.start();
        // The descriptor is made by a running server before that server is stopped.
        String jad = server.jad("CNG");
        server.stop(); // the port is closed: every request fails
        host = GameHost.start(jad);
    }

    @Test
    public void a_serverDownLeadsToTheOfflineNotice() throws Exception {
        GameHost.await("sound prompt", 20000, () -> host.scene() == 5 && host.menu() == 1);
        // The right soft key on the sound prompt starts sign-in, which can only fail here.
        host.key(-7);
        GameHost.await("offline notice", 10000, () -> host.menu() == 33);
        assertTrue(host.text(), host.text().startsWith("Playing offline.\nOK\n"));
        assertTrue((Boolean) host.get("offlineMode"));
    }

    @Test
    public void b_offlineMainMenuHasNoCommunityRow() throws Exception {
        host.key(-5);
        // Fire is pressed again on each poll that is not yet the main menu, so any screens between
        // the notice and the menu are passed.
        GameHost.await("main menu", 20000, () -> {
            if (host.scene() == 5 && host.menu() == 5) return true;
            host.key(-5);
            return false;
        });
        assertTrue(host.text(), host.text().startsWith("Play\nOptions\nMore games\n"));
    }
}
