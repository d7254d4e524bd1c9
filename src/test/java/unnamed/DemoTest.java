package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** A demo build: the title screen starts a game by itself, played as "Player 1". */
public class DemoTest {
    @Test
    public void titleStartsAGameAsPlayerOne() throws Exception {
        // OFFLINE already ends in a newline, so the demo property becomes its own descriptor line
        // after the four plain ones.
        final GameHost host = GameHost.start(GameHost.OFFLINE + "UNITYDEMOMODE: 1\n");
        GameHost.await("sound prompt", 20000, () -> host.scene() == 5 && host.menu() == 1);
        // Right soft answers the sound prompt, as in GameHost.toMainMenu.
        host.key(-7);
        GameHost.await("title", 20000, () -> host.menu() == 3);
        GameHost.await("a game started by itself", 30000, () -> host.scene() == 8 && host.intField("gameScreen") == 1);
        host.key(-5);                        // the contestant; no name is asked for
        GameHost.await("first round", 10000, () -> host.intField("currentPage") == 1);
        assertEquals("Player 1", ((String[]) host.get("GameEngine.nameList"))[host.intField("playerNameIndex")]);
    }
}
