/*
 * Robolectric tests with native graphics that drive a Device built on a Recorder as its GL. They
 * check sprite quad geometry and blend factors, font measuring, the texture sleep/reload cycle,
 * sound muting, touch snapshots, controller key states and Rectangle's edge rule.
 */
package com.prilanor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.prilanor.device.Device;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest
{
	/**
	 * Brings a new device to the menu. The first wait is longer than the splash's 2-second
	 * splashTime.
	 */
	static Device menu(Recorder gl)
	{
		Device device = new Device(gl);
		device.waitSeconds(2.5f);
		device.back();
		device.waitSeconds(0.5f);
		return device;
	}

	@Test
	public void aFrameDrawsTheMenuSpritesAndTheirQuadsFollowPositionOriginAndScale()
	{
		Recorder gl = new Recorder();
		Device device = menu(gl);
		gl.clear();
		device.frame();
		// the background, then the Play button stretched over its rectangle
		assertEquals(0, gl.find(Recorder.rectangle(0, 0, 1536, 2048)));
		assertTrue(gl.find(Recorder.rectangle(429, 620, 429 + 677, 620 + 247)) > 0);

		SpriteBatch batch = device.game.spriteBatch;
		Texture2D frog = device.game.Content.LoadTexture2D("gfx/frogBlue/1");
		gl.clear();
		batch.Begin(SpriteSortMode.Immediate, BlendState.Additive);
		// Origin (80,80) at scale 0.5 on the 160x160 frog gives corners 300 ± 40 and 400 ± 40,
		// i.e. 260..340 by 360..440.
		batch.Draw(frog, new Vector2(300, 400), null, Color.White, 0, new Vector2(80, 80), 0.5f, SpriteEffects.None, 0);
		// Source 80x40 at scale 2 from origin (0,0) covers 300..460 by 400..480.
		batch.Draw(frog, new Vector2(300, 400), new Rectangle(0, 0, 80, 40), Color.White, 0, new Vector2(0, 0), 2, SpriteEffects.None, 0);
		batch.End();
		batch.Begin();
		// The plain Draw takes the texture's full 160x160 size, which is also the size the two
		// checks above rely on.
		batch.Draw(frog, new Vector2(10, 20), Color.White);
		batch.End();
		batch.drawSpriteBatch();
		assertEquals(0, gl.find(Recorder.rectangle(260, 360, 340, 440)));
		assertEquals(1, gl.find(Recorder.rectangle(300, 400, 460, 480)));
		assertEquals(2, gl.find(Recorder.rectangle(10, 20, 170, 180)));
		// The two Additive quads get GL_ONE as destination factor; the third, made after End,
		// falls back to GL_ONE_MINUS_SRC_ALPHA.
		assertEquals(GL10.GL_ONE, (int) gl.blendBeforeQuad.get(0));
		assertEquals(GL10.GL_ONE_MINUS_SRC_ALPHA, (int) gl.blendBeforeQuad.get(2));
	}

	@Test
	public void drawStringSpansWhatMeasureStringGives()
	{
		Recorder gl = new Recorder();
		Device device = menu(gl);
		SpriteFont font = SpriteFont.loadSpriteFont(device.game, device.game.Content, "fonts/stdFont");
		String text = "Highscore: 120";
		Vector2 size = font.MeasureString(text);
		assertTrue(font.MeasureString("WWW").X > font.MeasureString("iii").X);
		// size.Y is the font's lineHeight at text size 52, whatever the text.
		assertTrue(size.Y > 40 && size.Y <= 64);

		gl.clear();
		device.game.spriteBatch.Begin();
		device.game.spriteBatch.DrawString(font, text, new Vector2(100, 50), Color.White);
		device.game.spriteBatch.End();
		device.game.spriteBatch.drawSpriteBatch();
		assertEquals(text.length(), gl.quads.size());
		float[] last = gl.quads.get(text.length() - 1);
		assertEquals(100, gl.quads.get(0)[0], 0.01f);
		// The text ends in '0', so the last quad's left edge plus that glyph's advance equals the
		// total MeasureString summed.
		assertEquals(100 + size.X, last[0] + font.advances[font.glyphIndex('0')], 0.01f);
	}

	@Test
	public void texturesSleepWakeAndLoadAgainAfterTheContextIsLost()
	{
		Recorder gl = new Recorder();
		Device device = menu(gl);
		ContentManager content = device.game.Content;
		Texture2D pause = content.LoadTexture2D("gfx/buttonPause");
		assertEquals(160, pause.Width);
		int first = pause.textureId;

		// goSleep deletes exactly one GL name, the texture's first id.
		content.goSleep(pause);
		assertEquals(-1, pause.textureId);
		assertEquals(List.of(first), gl.deleted);
		content.makeReady(pause);
		assertNotEquals(-1, pause.textureId);
		// Drawing without Begin still works, because Begin only sets the blend.
		device.game.spriteBatch.Draw(pause, Vector2.Zero, Color.White);
		device.game.spriteBatch.drawSpriteBatch();
		assertTrue(gl.bound.contains(pause.textureId));

		// The check expects the new surface to leave textures unloaded, as clearReadyForce does.
		device.game.onSurfaceCreated(device.gl, null);
		assertEquals(-1, pause.textureId);
		gl.clear();
		device.game.spriteBatch.Draw(pause, Vector2.Zero, Color.White);
		device.game.spriteBatch.drawSpriteBatch();
		assertNotEquals(-1, pause.textureId);
		assertEquals(pause.textureId, (int) gl.bound.get(gl.bound.size() - 1));
		Texture2D background = null;
		for (Texture2D texture : content.textures)
			if ("gfx/background".equals(texture.name))
				background = texture;
		// The background stays unloaded until a frame draws it, because bind reloads only on
		// demand.
		assertEquals(-1, background.textureId);
		device.frame();
		assertNotEquals(-1, background.textureId);
	}

	@Test
	public void soundsPlayUnlessSoundIsOffAndTheMusicLoops()
	{
		Device device = menu(new Recorder());
		// past the music's length (4 s on the stand-in device)
		device.waitSeconds(1.5f);
		assertTrue(device.game.mediaPlayer.isPlaying());
		CSound sound = new CSound(device.game, "snd/tap1");
		List<?> played = ReflectionHelpers.getField(shadowOf(device.game.soundPool), "playedSounds");
		int before = played.size();
		// noSound makes play return before the pool is touched, so the played count stays the
		// same.
		device.game.noSound = true;
		sound.play();
		assertEquals(before, played.size());
		device.game.noSound = false;
		sound.play();
		assertEquals(before + 1, played.size());
	}

	@Test
	public void aTapOnTheSurfaceBecomesAReleasedTouchAtItsGamePosition()
	{
		Device device = menu(new Recorder());
		GameActivity game = device.game;
		device.touch(MotionEvent.ACTION_DOWN, 300, 1500);
		device.frame();
		assertTrue(game.currentToucheState.AnyTouch());
		assertEquals(300, game.getCurrentTouchPos().X, 8);
		assertEquals(1500, game.getCurrentTouchPos().Y, 8);
		device.touch(MotionEvent.ACTION_UP, 300, 1500);
		device.frame();
		// After release the current state shows no touch, the previous still does, and the kept
		// position is unchanged.
		assertFalse(game.currentToucheState.AnyTouch());
		assertTrue(game.previousToucheState.AnyTouch());
		assertEquals(1500, game.getCurrentTouchPos().Y, 8);
	}

	@Test
	public void gamePadAndRemoteKeysReachTheNextFramesStates()
	{
		Device device = menu(new Recorder());
		GameActivity game = device.game;
		GamePadState pad = new GamePadState();
		pad.deviceID = 42;
		game.gameContollers.add(pad);
		RemoteState remote = new RemoteState();
		remote.deviceID = 43;
		game.remoteContollers.add(remote);

		game.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 42));
		game.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 43));
		device.frame();
		assertEquals(1.0f, game.currentGamePadState[0].trigger[GamePadState.BUTTON_A], 0);
		assertTrue(game.currentGamePadState[0].isConnected);
		assertEquals(1.0f, game.currentRemoteState[0].trigger[RemoteState.BUTTON_DPAD_LEFT], 0);
		game.onKeyUp(KeyEvent.KEYCODE_BUTTON_A, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 42));
		device.frame();
		assertEquals(0.0f, game.currentGamePadState[0].trigger[GamePadState.BUTTON_A], 0);
		// previous keeps 1.0 while current drops to 0, which needs the separate trigger array that
		// copyToState's clone gives.
		assertEquals(1.0f, game.previousGamePadState[0].trigger[GamePadState.BUTTON_A], 0);
	}

	static KeyEvent key(int action, int code, int deviceId)
	{
		// Times, repeat, meta state and scan code are zero; the device id ties the key to the pad
		// (42) or remote (43).
		return new KeyEvent(0, 0, action, code, 0, 0, deviceId, 0);
	}

	@Test
	public void rectangleHoldsItsLeftAndTopEdgesButNotItsRightAndBottom()
	{
		Rectangle rectangle = new Rectangle(10, 20, 30, 40);
		assertTrue(rectangle.Intersects(new Vector2(10, 20)));
		assertTrue(rectangle.Intersects(new Vector2(39.9f, 59.9f)));
		// x = 10 + 30 = 40 is the excluded right edge; y = 20 + 40 = 60 is the excluded bottom
		// edge.
		assertFalse(rectangle.Intersects(new Vector2(40, 30)));
		assertFalse(rectangle.Intersects(new Vector2(20, 60)));
		assertFalse(rectangle.Intersects(new Vector2(9.9f, 30)));
		assertFalse(rectangle.Intersects(new Vector2(20, 19.9f)));
	}
}
