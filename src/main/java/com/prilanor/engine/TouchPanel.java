package com.prilanor.engine;

public class TouchPanel
{
	static GameActivity game;

	public static void init(GameActivity activity)
	{
		game = activity;
	}

	/**
	 * A new snapshot of the activity's touches (ids 0 and 1) in game coordinates
	 */
	public static TouchCollection GetState()
	{
		TouchCollection state = new TouchCollection();
		for (int i = 0; i < 2; i++)
		{
			state.isTouched[i] = game.isTouched[i];
			state.positions[i] = new Vector2(game.touchX[i], game.touchY[i]);
		}
		return state;
	}
}
