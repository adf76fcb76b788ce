/*
 * A mutable RGBA colour with four public int channels, two shared constants for white and opaque
 * black, and a copy constructor that duplicates every channel.
 */
package com.prilanor.engine;

/**
 * A premultiplied colour, each channel from 0 to 255
 */
public class Color
{
	public static final Color White = new Color(255, 255, 255, 255);
	public static final Color Black = new Color(0, 0, 0, 255);
	public int R;
	public int G;
	public int B;
	public int A;

	public Color(Color source)
	{
		this(source.R, source.G, source.B, source.A);
	}

	public Color(int r, int g, int b, int a)
	{
		R = r;
		G = g;
		B = b;
		A = a;
	}
}
