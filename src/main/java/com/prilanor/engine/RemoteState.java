/*
 * Snapshot of one remote control, tied to its device id, with one trigger slot per named button
 * from 0 to 10.
 */
package com.prilanor.engine;

import android.os.Vibrator;

public class RemoteState
{
	public static final int BUTTON_DPAD_LEFT = 0;
	public static final int BUTTON_DPAD_RIGHT = 1;
	public static final int BUTTON_DPAD_UP = 2;
	public static final int BUTTON_DPAD_DOWN = 3;
	public static final int BUTTON_DPAD_CENTER = 4;
	public static final int BUTTON_SELECT = 5;
	public static final int BUTTON_START = 6;
	public static final int BUTTON_MENU = 7;
	public static final int BUTTON_MEDIA_REWIND = 8;
	public static final int BUTTON_MEDIA_FAST_FORWARD = 9;
	public static final int BUTTON_MEDIA_PLAY_PAUSE = 10;

	public int deviceID;
	public Vibrator vibrator;
	public float[] trigger = new float[11];
	public boolean isConnected;

	public void copyToState(RemoteState target)
	{
		target.deviceID = deviceID;
		target.vibrator = vibrator;
		// As in GamePadState, the cloned array keeps the target's values separate from later
		// changes here.
		target.trigger = trigger.clone();
		target.isConnected = isConnected;
	}
}
