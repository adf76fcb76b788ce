/*
 * A mutable 2D point or size with float X and Y.
 */
package com.prilanor.engine;

public class Vector2
{
	public static Vector2 Zero = new Vector2();
	public float X;
	public float Y;

	public Vector2()
	{
	}

	public Vector2(float x, float y)
	{
		X = x;
		Y = y;
	}
}
