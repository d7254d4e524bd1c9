package unnamed;

import org.junit.Test;

public class StartTest {
    /** J1: the host starts TWL3, whose run loop leaves the boot scene and begins loading. */
    @Test
    public void runLoopBeginsLoading() throws Exception {
        final GameHost host = GameHost.start(GameHost.OFFLINE);
        GameHost.await("loading scene", 10000, () -> host.scene() >= 1);
    }
}
