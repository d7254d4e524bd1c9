/*
 * Entry MIDlet that hands the shared MainScreen instance to AppMidlet.
 */
package com.ixtatec.twl3;

import unnamed.AppMidlet;
import unnamed.MainScreen;

public class TWL3 extends AppMidlet {
	public TWL3() {
		super(MainScreen.getInstance());
	}
}
