package com.prilanor.engine;

public class TouchCollection
{
	boolean[] isTouched = new boolean[2];
	Vector2[] positions = new Vector2[2];

	public boolean AnyTouch()
	{
		return isTouched[0] || isTouched[1];
	}

	/**
	 * The touch position in game coordinates, kept after the release
	 */
	public Vector2 Position(int index)
	{
		return positions[index];
	}
}
