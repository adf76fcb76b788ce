/*
 * Turns named images into GL textures and keeps every texture it creates in one list, so that a
 * lost GL context can mark them all unloaded at once. Each image is looked up by name and
 * extension, first on the SD card, then in the expansion zip, then in the assets. The image is
 * decoded, scaled down when the activity asks for smaller textures, padded to powers of two when
 * the device lacks NPOT support, and uploaded. maxU and maxV record how much of the texture the
 * image fills. Textures unloaded by goSleep or clearReadyForce load again lazily when bind is next
 * called, so callers never reload them by hand.
 */
package com.prilanor.engine;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class ContentManager
{
	GameActivity game;
	/**
	 * Holds every texture made through add, including font atlases; goSleep and clearReadyForce
	 * leave entries in place, so this list is how a lost context finds them.
	 */
	ArrayList<Texture2D> textures = new ArrayList<Texture2D>();

	public ContentManager(GameActivity game)
	{
		this.game = game;
	}

	public Texture2D LoadTexture2D(String name)
	{
		Texture2D texture = new Texture2D();
		texture.name = name;
		return add(texture);
	}

	/**
	 * The texture is listed only after load returns, so a texture whose image is missing throws
	 * and never enters the list.
	 */
	Texture2D add(Texture2D texture)
	{
		load(texture);
		textures.add(texture);
		return texture;
	}

	/**
	 * Frees the texture's GL memory; it loads again with makeReady or when it is drawn next
	 */
	public void goSleep(Texture2D texture)
	{
		if (texture.textureId != -1)
		{
			game.glContext.glDeleteTextures(1, new int[] { texture.textureId }, 0);
			texture.textureId = -1;
			// The activity's record of the bound texture would otherwise still hold the deleted
			// name, which glGenTextures may give out again.
			game.currentTexture = -1;
		}
	}

	public void makeReady(Texture2D texture)
	{
		if (texture.textureId == -1)
			load(texture);
	}

	/**
	 * The GL context was lost with all its textures: each loads again before it is drawn next
	 */
	public void clearReadyForce()
	{
		for (Texture2D texture : textures)
		{
			// No glDeleteTextures here, because the old names belonged to the lost context.
			texture.textureId = -1;
		}
	}

	/**
	 * Opens the first of name + extension that exists, from the SD card folder (onSDCard), the
	 * expansion zip (dataIsInZip) or the assets, the places that loadMusic reads
	 */
	AssetFileDescriptor openFd(String name, String... extensions) throws IOException
	{
		// Extensions are tried in the given order, so passing "" first lets a name that already
		// carries its extension win.
		for (String extension : extensions)
		{
			try
			{
				AssetFileDescriptor fd;
				// onSDCard is checked before dataIsInZip, so when both are set the SD card folder
				// is used.
				if (GameActivity.onSDCard)
				{
					File file = new File(Environment.getExternalStorageDirectory(), GameActivity.Direcory + name + extension);
					fd = new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
				}
				else if (game.dataIsInZip)
				{
					fd = game.expansionFile.getAssetFileDescriptor(name + extension);
				}
				else
				{
					fd = game.getAssets().openFd(name + extension);
				}
				// A null descriptor counts as a miss, like an IOException, and the next extension
				// is tried.
				if (fd != null)
					return fd;
			}
			catch (IOException ex)
			{
			}
		}
		throw new FileNotFoundException(name);
	}

	void load(Texture2D texture)
	{
		Bitmap bitmap = texture.bitmap;
		// A texture that carries its own bitmap (a font atlas) skips decoding, scaling and
		// recycling, so the same bitmap can be uploaded again after the context is lost.
		if (bitmap == null)
		{
			try
			{
				InputStream in = openFd(texture.name, "", ".png", ".jpg").createInputStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			}
			catch (IOException ex)
			{
				throw new RuntimeException("missing texture " + texture.name, ex);
			}
		}
		// Width and Height come from the full decoded image before any scaling, so drawing sizes
		// stay the same whatever textureScaleFactor is.
		texture.Width = bitmap.getWidth();
		texture.Height = bitmap.getHeight();
		// a stored image may be smaller than its size in game coordinates
		if (texture.bitmap == null && game.textureScaleFactor < 1.0f)
		{
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (texture.Width * game.textureScaleFactor)),
					Math.max(1, (int) (texture.Height * game.textureScaleFactor)), true);
			bitmap.recycle();
			bitmap = scaled;
		}
		texture.halfWidth = texture.Width / 2.0f;
		texture.halfHeight = texture.Height / 2.0f;

		GL10 gl = game.glContext;
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		game.bindTexture(ids[0]);
		int filter = game.dontFilterTexture ? GL10.GL_NEAREST : GL10.GL_LINEAR;
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, filter);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filter);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Without NPOT support, a 300x200 bitmap goes into a 512x256 texture; with it, the texture
		// keeps the bitmap's own size and no padding is made.
		int textureWidth = game.npotSupported ? width : powerOfTwo(width);
		int textureHeight = game.npotSupported ? height : powerOfTwo(height);
		if (textureWidth == width && textureHeight == height)
		{
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		}
		else
		{
			// The transparent padded bitmap only sizes the GL texture; texSubImage2D then writes
			// the image into its top-left corner, and the padding is freed once uploaded.
			Bitmap padded = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, padded, 0);
			GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, bitmap);
			padded.recycle();
		}
		// For the 300x200 image in a 512x256 texture, maxU = 300/512 ≈ 0.586 and maxV = 200/256 =
		// 0.78125. Scaling halves both the bitmap and the texture, so the ratio is unchanged.
		texture.maxU = (float) width / textureWidth;
		texture.maxV = (float) height / textureHeight;
		texture.textureId = ids[0];
		if (texture.bitmap == null)
			bitmap.recycle();
	}

	/**
	 * The smallest power of two not below size: 300 gives 512, 256 stays 256, and 0 or 1 give 1.
	 */
	static int powerOfTwo(int size)
	{
		int result = 1;
		while (result < size)
			result <<= 1;
		return result;
	}

	/**
	 * Binds the texture, loading it first if it is not ready
	 */
	void bind(Texture2D texture)
	{
		if (texture.textureId == -1)
			load(texture);
		game.bindTexture(texture.textureId);
	}
}
