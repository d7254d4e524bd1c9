package unnamed;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sign-in against a server that accepts the nickname lookup and never answers: the wait screen's
 * 60-second deadline (brought forward here) leads to the offline notice.
 */
public class SignInTimeoutTest {
    static ServerSocket silent;
    /**
     * Sockets stay open here so the game's request gets neither a reply nor a close; the
     * copy-on-write list lets the accept thread add while the test thread checks isEmpty.
     */
    static final List<Socket> held = new CopyOnWriteArrayList<>();
    static GameHost host;

    @BeforeClass
    public static void boot() throws Exception {
        // Port 0 picks a free loopback port; the backlog is 10.
        silent = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        // The loop ends only when close() makes accept throw.
        Thread t = new Thread(() -> {
            try {
                while (true) held.add(silent.accept());
            } catch (Exception closed) {
            }
        });
        // As a daemon, the thread blocked in accept does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
        StandIn free = StandIn.start();
        String jad = free.jad("SPR").replace(":" + free.port() + "/", ":" + silent.getLocalPort() + "/");
        free.stop();
        host = GameHost.start(jad);
    }

    @AfterClass
    public static void stop() throws Exception {
        silent.close();
        for (Socket s : held) s.close();
    }

    @Test
    public void noAnswerWithinTheDeadlineLeadsToTheOfflineNotice() throws Exception {
        GameHost.await("sound prompt", 20000, () -> host.scene() == 5 && host.menu() == 1);
        host.key(-7);
        GameHost.await("wait screen", 10000, () -> host.menu() == 27);
        assertTrue(host.text(), host.text().startsWith("Connecting...\n"));
        // Once the game has connected, it must still be on wait screen 27 a second later rather
        // than already offline.
        GameHost.await("request received", 10000, () -> !held.isEmpty());
        Thread.sleep(1000);
        assertEquals(27, host.menu());
        host.set("deadline", 59000L); // 59 of the 60 seconds have passed
        GameHost.await("offline notice", 5000, () -> host.menu() == 33);
        assertTrue(host.text(), host.text().startsWith("Playing offline.\nOK\n"));
        assertTrue((Boolean) host.get("offlineMode"));
    }
}
