/*
 * Each Draw or DrawString call fills reused Sprite records with the four corners, texture
 * coordinates, colour and current blend of one quad. spriteCount marks how many records are in
 * use, and Begin/End only change the blend stamped onto the next sprites. Nothing reaches GL until
 * drawSpriteBatch, which draws each sprite as its own triangle strip and then empties the batch.
 * Colours are premultiplied, which is why the source blend factor is always GL_ONE.
 */
package com.prilanor.engine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Collects the sprites that each Begin/End pair draws during the game's Draw, and issues them to
 * GL in drawSpriteBatch, once a frame
 */
public class SpriteBatch
{
	/**
	 * One queued quad: corner positions and texture coordinates in triangle-strip order, plus its
	 * colour as fractions from 0 to 1.
	 */
	static class Sprite
	{
		Texture2D texture;
		BlendState blendState;
		float[] vertices = new float[8];
		float[] texCoords = new float[8];
		float r, g, b, a;
	}

	GameActivity game;
	ArrayList<Sprite> sprites = new ArrayList<Sprite>();
	/**
	 * The number of pool entries in use; entries past it stay allocated and are reused.
	 */
	int spriteCount = 0;
	BlendState blendState = BlendState.AlphaBlend;
	FloatBuffer vertexBuffer;
	FloatBuffer texCoordBuffer;

	public SpriteBatch(GameActivity game)
	{
		this.game = game;
		// Direct, native-order buffers hold 8 floats (4 bytes each), one quad's worth, and are
		// refilled for every sprite.
		vertexBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		texCoordBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/**
	 * Keeps the first count collected sprites; 0 starts the collection anew
	 */
	public void activeBatch(int count)
	{
		spriteCount = count;
	}

	public void Begin()
	{
		Begin(SpriteSortMode.Immediate, BlendState.AlphaBlend);
	}

	public void Begin(SpriteSortMode sortMode, BlendState blendState)
	{
		this.blendState = blendState;
	}

	public void End()
	{
		// Resetting to AlphaBlend means a Draw made without Begin still gets alpha blending.
		blendState = BlendState.AlphaBlend;
	}

	public void Draw(Texture2D texture, Vector2 position, Color color)
	{
		add(texture, position.X, position.Y, position.X + texture.Width, position.Y + texture.Height, color);
	}

	public void Draw(Texture2D texture, Rectangle destination, Color color)
	{
		add(texture, destination.X, destination.Y, destination.X + destination.Width, destination.Y + destination.Height, color);
	}

	/**
	 * Draws the source part (all when null) so that origin lands on position, scaled and rotated
	 * about it
	 */
	public void Draw(Texture2D texture, Vector2 position, Rectangle source, Color color, float rotation,
			Vector2 origin, float scale, SpriteEffects effects, float depth)
	{
		float left = 0, top = 0, width = texture.Width, height = texture.Height;
		if (source != null)
		{
			left = source.X;
			top = source.Y;
			width = source.Width;
			height = source.Height;
		}
		Sprite sprite = next(texture, color);
		// Both are scaled up front, so each corner needs only one rotate-and-scale step.
		float cos = (float) Math.cos(rotation) * scale;
		float sin = (float) Math.sin(rotation) * scale;
		// Corners relative to origin, in strip order. For a 160x160 texture with origin (80,80)
		// and scale 0.5 at (300,400), they become 260..340 by 360..440.
		float[] corners = { -origin.X, -origin.Y, -origin.X, height - origin.Y, width - origin.X, -origin.Y,
				width - origin.X, height - origin.Y };
		for (int i = 0; i < 8; i += 2)
		{
			sprite.vertices[i] = position.X + corners[i] * cos - corners[i + 1] * sin;
			sprite.vertices[i + 1] = position.Y + corners[i] * sin + corners[i + 1] * cos;
		}
		setTexCoords(sprite, texture, left, top, left + width, top + height);
	}

	public void DrawString(SpriteFont font, String text, Vector2 position, Color color)
	{
		float x = position.X;
		for (int i = 0; i < text.length(); i++)
		{
			int glyph = font.glyphIndex(text.charAt(i));
			Rectangle source = font.glyphs[glyph];
			Sprite sprite = next(font.texture, color);
			// Each quad is the glyph cell's width (ceil(advance)+1), but the pen moves only by the
			// advance, so neighbouring quads overlap by the padding.
			setVertices(sprite, x, position.Y, x + source.Width, position.Y + source.Height);
			setTexCoords(sprite, font.texture, source.X, source.Y, source.X + source.Width, source.Y + source.Height);
			x += font.advances[glyph];
		}
	}

	void add(Texture2D texture, float left, float top, float right, float bottom, Color color)
	{
		Sprite sprite = next(texture, color);
		setVertices(sprite, left, top, right, bottom);
		setTexCoords(sprite, texture, 0, 0, texture.Width, texture.Height);
	}

	Sprite next(Texture2D texture, Color color)
	{
		// The pool grows by one only when every record is in use, so repeated frames reuse the
		// same Sprite objects.
		if (spriteCount == sprites.size())
			sprites.add(new Sprite());
		Sprite sprite = sprites.get(spriteCount++);
		sprite.texture = texture;
		sprite.blendState = blendState;
		sprite.r = color.R / 255.0f;
		sprite.g = color.G / 255.0f;
		sprite.b = color.B / 255.0f;
		sprite.a = color.A / 255.0f;
		return sprite;
	}

	// corners in strip order: top left, bottom left, top right, bottom right
	static void setVertices(Sprite sprite, float left, float top, float right, float bottom)
	{
		float[] v = sprite.vertices;
		v[0] = left;	v[1] = top;
		v[2] = left;	v[3] = bottom;
		v[4] = right;	v[5] = top;
		v[6] = right;	v[7] = bottom;
	}

	// from texel coordinates of the image to the part of the GL texture that it covers
	static void setTexCoords(Sprite sprite, Texture2D texture, float left, float top, float right, float bottom)
	{
		// This maps image texels to texture space: a 300-wide image with maxU 300/512 gives u =
		// 1/512, so texel 150 lands at 150/512.
		float u = texture.maxU / texture.Width;
		float v = texture.maxV / texture.Height;
		float[] t = sprite.texCoords;
		t[0] = left * u;	t[1] = top * v;
		t[2] = left * u;	t[3] = bottom * v;
		t[4] = right * u;	t[5] = top * v;
		t[6] = right * u;	t[7] = bottom * v;
	}

	public void drawSpriteBatch()
	{
		GL10 gl = game.glContext;
		// Starting from null makes the first sprite always set the blend function.
		BlendState current = null;
		for (int i = 0; i < spriteCount; i++)
		{
			Sprite sprite = sprites.get(i);
			if (sprite.blendState != current)
			{
				current = sprite.blendState;
				gl.glBlendFunc(GL10.GL_ONE, current == BlendState.Additive ? GL10.GL_ONE : GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
			game.Content.bind(sprite.texture);
			gl.glColor4f(sprite.r, sprite.g, sprite.b, sprite.a);
			// put leaves the position at 8, so it is rewound to 0 for GL to read from the start.
			vertexBuffer.put(sprite.vertices).position(0);
			texCoordBuffer.put(sprite.texCoords).position(0);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		}
		// Emptying the batch here means the next frame's Draw calls start from the first pool
		// entry.
		spriteCount = 0;
	}
}
