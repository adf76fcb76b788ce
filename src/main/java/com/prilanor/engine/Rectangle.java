package com.prilanor.engine;

public class Rectangle
{
	public int X;
	public int Y;
	public int Width;
	public int Height;

	public Rectangle()
	{
	}

	public Rectangle(int x, int y, int width, int height)
	{
		X = x;
		Y = y;
		Width = width;
		Height = height;
	}

	/**
	 * The point lies inside: left and top edges included, right and bottom edges excluded
	 */
	public boolean Intersects(Vector2 point)
	{
		return point.X >= X && point.X < X + Width && point.Y >= Y && point.Y < Y + Height;
	}
}
