/*
 * Builds a glyph atlas from a .ttf asset: each character from space to '~' gets a cell as wide as
 * its advance plus one, laid left to right in 1024-wide rows, each lineHeight tall. The glyphs are
 * drawn white onto a bitmap that the texture keeps, so ContentManager can upload it again after
 * context loss. glyphIndex picks a cell, advances drives spacing, and MeasureString sums the same
 * advances DrawString steps by.
 */
package com.prilanor.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A TrueType font from the assets, its printable ASCII glyphs drawn once into a texture
 */
public class SpriteFont
{
	static final char FIRST_CHAR = ' ';
	static final char LAST_CHAR = '~';
	static final float SIZE = 52.0f;
	static final int ATLAS_WIDTH = 1024;

	Texture2D texture;
	Rectangle[] glyphs = new Rectangle[LAST_CHAR - FIRST_CHAR + 1];
	float[] advances = new float[LAST_CHAR - FIRST_CHAR + 1];
	int lineHeight;

	public static SpriteFont loadSpriteFont(GameActivity game, ContentManager content, String name)
	{
		SpriteFont font = new SpriteFont();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.createFromAsset(game.getAssets(), name + ".ttf"));
		paint.setTextSize(SIZE);
		paint.setColor(0xffffffff);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		font.lineHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
		int x = 0, y = 0;
		for (int i = 0; i < font.glyphs.length; i++)
		{
			font.advances[i] = paint.measureText(String.valueOf((char) (FIRST_CHAR + i)));
			// An advance of 28.4 gives a 30-wide cell. A cell that would pass 1024 moves to a new
			// row.
			int width = (int) Math.ceil(font.advances[i]) + 1;
			if (x + width > ATLAS_WIDTH)
			{
				x = 0;
				y += font.lineHeight;
			}
			font.glyphs[i] = new Rectangle(x, y, width, font.lineHeight);
			x += width;
		}
		Bitmap bitmap = Bitmap.createBitmap(ATLAS_WIDTH, y + font.lineHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < font.glyphs.length; i++)
		{
			// ascent is negative, so Y - ascent puts the baseline one ascent below the cell top.
			canvas.drawText(String.valueOf((char) (FIRST_CHAR + i)), font.glyphs[i].X, font.glyphs[i].Y - metrics.ascent, paint);
		}
		font.texture = new Texture2D();
		// The kept bitmap makes load skip decoding and scaling and never recycle it.
		font.texture.bitmap = bitmap;
		content.add(font.texture);
		return font;
	}

	// characters outside the font show as '?'
	int glyphIndex(char c)
	{
		// 95 glyphs; '?' (63) maps to index 31, as does any character outside ' '..'~'.
		return (c < FIRST_CHAR || c > LAST_CHAR ? '?' : c) - FIRST_CHAR;
	}

	public Vector2 MeasureString(String text)
	{
		float width = 0;
		for (int i = 0; i < text.length(); i++)
		{
			width += advances[glyphIndex(text.charAt(i))];
		}
		return new Vector2(width, lineHeight);
	}
}
