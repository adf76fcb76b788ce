package com.prilanor.engine;

import android.graphics.Bitmap;

public class Texture2D
{
	// the image's size in game coordinates
	public int Width;
	public int Height;
	public float halfWidth;
	public float halfHeight;
	// the asset it loads from, or the bitmap it keeps (SpriteFont's glyphs)
	String name;
	Bitmap bitmap;
	// the GL texture name, -1 while it is not loaded
	int textureId = -1;
	// the part of the GL texture that the image covers
	float maxU = 1.0f;
	float maxV = 1.0f;
}
