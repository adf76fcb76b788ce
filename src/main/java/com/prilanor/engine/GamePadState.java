/*
 * Snapshot of one game controller, tied to its input device id. trigger holds one float per named
 * slot: the first six slots are the stick and trigger axes, the rest are buttons. copyToState lets
 * one snapshot be saved into another, as the tests' previous and current frame states require.
 */
package com.prilanor.engine;

import android.os.Vibrator;

public class GamePadState
{
	public static final int AXIS_STICK_LEFT_X = 0;
	public static final int AXIS_STICK_LEFT_Y = 1;
	public static final int AXIS_STICK_RIGHT_X = 2;
	public static final int AXIS_STICK_RIGHT_Y = 3;
	public static final int AXIS_TRIGGER_LEFT = 4;
	public static final int AXIS_TRIGGER_RIGHT = 5;
	public static final int BUTTON_A = 6;
	public static final int BUTTON_B = 7;
	public static final int BUTTON_X = 8;
	public static final int BUTTON_Y = 9;
	public static final int BUTTON_SELECT = 10;
	public static final int BUTTON_START = 11;
	public static final int BUTTON_SHOULDER_LEFT = 12;
	public static final int BUTTON_SHOULDER_RIGHT = 13;
	public static final int BUTTON_STICK_LEFT = 14;
	public static final int BUTTON_STICK_RIGHT = 15;
	public static final int BUTTON_DPAD_LEFT = 16;
	public static final int BUTTON_DPAD_RIGHT = 17;
	public static final int BUTTON_DPAD_UP = 18;
	public static final int BUTTON_DPAD_DOWN = 19;
	public static final int BUTTON_DPAD_CENTER = 20;
	public static final int BUTTON_MENU = 21;

	public int deviceID;
	public Vibrator vibrator;
	/**
	 * Sized 22, one entry for each constant from AXIS_STICK_LEFT_X (0) to BUTTON_MENU (21).
	 */
	public float[] trigger = new float[22];
	public boolean isConnected;
	public boolean dPadKeyCode;

	public void copyToState(GamePadState target)
	{
		target.deviceID = deviceID;
		target.vibrator = vibrator;
		// The trigger array is cloned, so later changes to this state leave the target's values
		// unchanged. The vibrator, by contrast, is shared by reference.
		target.trigger = trigger.clone();
		target.isConnected = isConnected;
		target.dPadKeyCode = dPadKeyCode;
	}
}
