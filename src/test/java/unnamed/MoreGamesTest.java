package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;

/** More games with a descriptor that has UNITYGAMECATALOGURL: the main-menu row, its confirmation, the URL request. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MoreGamesTest {
    /**
     * Only this exact URL may appear in the request log; the descriptor built in boot carries it
     * as UNITYGAMECATALOGURL.
     */
    static final String URL = "http://catalogue.example/games?id=7";
    static final String ASKED = "MIDlet requests that the device handle the following URL: ";
    /**
     * Key codes as passed to host.key, named here because the other tests use the bare numbers.
     */
    static final int FIRE = -5, DOWN = -2, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static GameHost host;
    /** URLs the game asked the phone to open (MIDlet.platformRequest, logged by the headless host). */
    static final List<String> requested = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void boot() throws Exception {
        // The listener is added before the host starts, so no request is missed. Only messages
        // with the ASKED prefix count, and the URL is what follows it: ASKED + URL is logged as
        // URL.
        Message.addListener((level, title, text, error) -> {
            if (text != null && text.startsWith(ASKED)) requested.add(text.substring(ASKED.length()));
        });
        host = GameHost.start(GameHost.OFFLINE + "UNITYGAMECATALOGURL: " + URL + "\n");
    }

    /**
     * Joins the wrapped lines of menu page i with single spaces, so {"More", "games"} reads "More
     * games". getPages is reached by reflection on whatever class activeMenu holds.
     */
    static String row(int i) throws Exception {
        Object menu = host.get("activeMenu");
        char[][] page = ((char[][][]) menu.getClass().getMethod("getPages").invoke(menu))[i];
        StringBuilder b = new StringBuilder();
        for (char[] line : page) b.append(b.length() > 0 ? " " : "").append(line);
        return b.toString();
    }

    static void awaitMenu(int state) throws Exception {
        GameHost.await("menu " + state, 5000, () -> host.scene() == 5 && host.menu() == state);
    }

    /** The main menu offers More games between Records and Help. */
    @Test
    public void a_mainMenuOffersMoreGames() throws Exception {
        GameHost.await("sound prompt", 30000, () -> host.scene() == 5 && host.menu() == 1);
        // At most five presses of fire to get past the start screens, stopping as soon as menu 5
        // shows.
        for (int i = 0; i < 5 && host.menu() != 5; i++) host.key(FIRE);
        awaitMenu(5);
        assertEquals(Arrays.asList("Play", "Options", "Records", "More games", "Help"),
                Arrays.asList(row(0), row(1), row(2), row(3), row(4)));
    }

    /** Rule: No on the confirmation returns to the menu without any request. */
    @Test
    public void b_noRequestsNothing() throws Exception {
        // Assumes test a left the cursor on Play, so three downs reach More games, the fourth row.
        host.keys(DOWN, DOWN, DOWN, FIRE);
        awaitMenu(10);
        assertEquals("Open the game catalogue?", row(0));
        host.key(RIGHT_SOFT);
        awaitMenu(5);
        // Gives a late request time to arrive before asserting that none was made.
        Thread.sleep(300);
        assertTrue(requested.isEmpty());
    }

    /** Yes saves, asks the phone to open the catalogue URL (platformRequest) and returns to the menu. */
    @Test
    public void c_yesOpensTheCatalogue() throws Exception {
        // Makes the save visible: after Yes, byte 5 of record "b" must read 1.
        host.set("altMoneyUnit", true);
        host.keys(DOWN, DOWN, DOWN, FIRE);
        awaitMenu(10);
        host.key(LEFT_SOFT);
        awaitMenu(5);
        // The request comes through the message listener and may arrive after the menu is back.
        GameHost.await("URL request", 3000, () -> !requested.isEmpty());
        assertEquals(Arrays.asList(URL), requested);
        assertEquals("money unit saved", 1, host.record("b")[5]);
        assertFalse(host.ended());
    }
}
