/*
 * Ties the MIDlet lifecycle to one MainScreen: the constructor stores this MIDlet and the screen
 * in static fields and shows the screen, and start, pause and destroy are forwarded to it.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class AppMidlet extends MIDlet {
	private static AppMidlet instance;
	private static MainScreen screen;

	public static AppMidlet getInstance() {
		return instance;
	}

	public AppMidlet(MainScreen screen) {
		instance = this;
		AppMidlet.screen = screen;
		Display.getDisplay(this).setCurrent(screen);
	}

	public void destroyApp(boolean unconditional) {
		screen.stopThread();
	}

	public void pauseApp() {
		screen.onPause();
	}

	public void startApp() {
		screen.onStart();
	}
}
