// Stand-in for the phone around the game: it starts TapFrogs as the launcher activity under
// Robolectric, plays the GL thread (surface created and changed once, then one frame every
// 1/30 s) with a stand-in GL context, and is the touchscreen and the Back key.
package com.prilanor.device;

import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.prilanor.tapfrogs.TapFrogs;

import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

public class Device
{
	// the game's own layout, which taps are given in
	public static final float GAME_WIDTH = 1536;
	public static final float GAME_HEIGHT = 2048;
	public static final long FRAME_MILLIS = 33;

	public final ActivityController<TapFrogs> controller;
	public final TapFrogs game;
	public final GL10 gl;

	public Device(StandInGL glHandler)
	{
		// the stand-in media player plays any music it is given, 4 s long
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
			ShadowMediaPlayer.MediaInfo music = new ShadowMediaPlayer.MediaInfo(4000, 0);
			music.scheduleEventAtOffset(4000, Device::loopOnce);
			return music;
		});
		// this machine has no network: the phone is offline
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		controller = Robolectric.buildActivity(TapFrogs.class).setup().windowFocusChanged(true);
		game = controller.get();
		gl = StandInGL.create(glHandler);
		game.onSurfaceCreated(gl, null);
		game.onSurfaceChanged(gl, game.glSurface.getWidth(), game.glSurface.getHeight());
	}

	// At its end Robolectric's player starts looping music again, which schedules its next end,
	// and then schedules that end once more: the ends would double at every loop and fill the
	// main looper. This runs after that restart and leaves one end scheduled.
	static void loopOnce(MediaPlayer player, ShadowMediaPlayer music)
	{
		if (player.isLooping())
		{
			music.doStop();
			new Handler(Looper.myLooper()).post(music::doStart);
		}
	}

	public void frame()
	{
		idle();
		game.onDrawFrame(gl);
		idle();
	}

	// half a frame of real time (the engine reads System.nanoTime), in which the main thread runs
	// what was posted to it
	void idle()
	{
		try
		{
			Thread.sleep(FRAME_MILLIS / 2);
		}
		catch (InterruptedException ex)
		{
			throw new RuntimeException(ex);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MILLIS / 2));
	}

	public void frames(int count)
	{
		for (int i = 0; i < count; i++)
			frame();
	}

	public void waitSeconds(float seconds)
	{
		frames((int) (seconds * 1000 / FRAME_MILLIS));
	}

	/**
	 * A touch down at game coordinates, a few frames, the release, a few frames
	 */
	public void tap(float x, float y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(3);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(3);
	}

	// from game coordinates to the surface's pixels, where the engine's viewport shows them
	public void touch(int action, float x, float y)
	{
		int[] viewport = game.viewport;
		float screenX = viewport[0] + x / GAME_WIDTH * viewport[2];
		float screenY = game.viewPortHeight - (viewport[1] + (1 - y / GAME_HEIGHT) * viewport[3]);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, screenX, screenY, 0);
		game.glSurface.dispatchTouchEvent(event);
		event.recycle();
	}

	public void back()
	{
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frames(2);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frames(3);
	}
}
