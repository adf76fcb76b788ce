/*
 * Robolectric tests of the menu, driving the app through Device taps at fixed screen coordinates,
 * back presses and simulated time. They cover the launch from the splash and full-screen ad to the
 * menu, the mode and sound toggles with their saved settings, the help pages and the textures they
 * free. They also cover the outbound links, the leaderboards, when the banner is shown and how the
 * app reacts to window focus.
 */
package com.prilanor.tapfrogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.prilanor.device.Device;
import com.prilanor.device.StandInGL;
import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest
{
	@Test
	public void launchShowsSplashThenTheAdWhoseReleaseLeadsToTheMenu()
	{
		Device device = new Device(new StandInGL());
		TapFrogs game = device.game;
		assertEquals(EGMODE.GMODE_SPLASHSCREEN, game.GameMode);
		// After 2.5 s all game data has loaded, but the game stays on the splash while the
		// full-screen ad shows.
		device.waitSeconds(2.5f);
		assertTrue(game.allGameDataLoaded);
		assertNotNull(game.stdFont);
		assertTrue(game.showFullScreenadButton);
		assertEquals(View.VISIBLE, game.rectView.getVisibility());
		assertEquals(EGMODE.GMODE_SPLASHSCREEN, game.GameMode);

		// A tap closes the ad, detaches rectView and opens the menu; with no saved score, the high
		// score reads 0.
		device.tap(768, 1000);
		assertFalse(game.showFullScreenadButton);
		assertNull(game.rectView.getParent());
		assertEquals(EGMODE.GMODE_MENU, game.GameMode);
		assertEquals("0", game.highScoreString);

		// Back on the menu finishes the activity.
		device.back();
		assertTrue(game.isFinishing());
	}

	@Test
	public void modeLabelTogglesThePlayModeAndTheScoresShown()
	{
		Device device = Started.menu();
		TapFrogs game = device.game;
		game.highScoretc = 50;
		game.highScorepq = 70;
		// (767, 945) is the mode label; puzzle mode uses minTapBlock 1 and shows the puzzle high
		// score.
		device.tap(767, 945);
		assertEquals(EPlayMode.PMODE_PUZZLE, game.gameLoopScreen.playMode);
		assertEquals(1, game.gameLoopScreen.minTapBlock);
		assertEquals("70", game.highScoreString);
		device.tap(767, 945);
		assertEquals(EPlayMode.PMODE_RUSH, game.gameLoopScreen.playMode);
		assertEquals("50", game.highScoreString);
	}

	@Test
	public void soundButtonCyclesSavesAndIsReadAtTheNextLaunch() throws Exception
	{
		Device device = Started.menu();
		TapFrogs game = device.game;
		assertTrue(game.mediaPlayer.isPlaying());
		// (488, 1892) is the sound button, which cycles: music off, then sound off as well, then
		// both on, then music off again.
		device.tap(488, 1892);
		assertTrue(game.noMusic);
		assertFalse(game.noSound);
		assertFalse(game.mediaPlayer.isPlaying());
		device.tap(488, 1892);
		assertTrue(game.noSound);
		assertTrue(Started.file(game, "ConfigData").contains("noSound=\"true\" noMusic=\"true\""));
		device.tap(488, 1892);
		assertFalse(game.noSound || game.noMusic);
		assertTrue(game.mediaPlayer.isPlaying());
		// The fourth tap leaves only the music off, and the next launch reads that back from
		// ConfigData.
		device.tap(488, 1892);

		TapFrogs next = Started.menu().game;
		assertTrue(next.noMusic);
		assertFalse(next.noSound);
		assertFalse(next.mediaPlayer.isPlaying());
	}

	@Test
	public void helpShowsThreePagesThenReturnsAndItsPagesSleep()
	{
		// A one-element array lets the anonymous class count the texture deletions.
		int[] deleted = new int[1];
		Device device = new Device(new StandInGL()
		{
			@Override
			public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args)
			{
				if (method.getName().equals("glDeleteTextures"))
					deleted[0]++;
				return super.invoke(proxy, method, args);
			}
		});
		device.waitSeconds(2.5f);
		device.back();
		TapFrogs game = device.game;
		// (1046, 1892) opens the help on page 0; each tap at (768, 1000) turns a page, and the
		// third tap returns to the menu.
		device.tap(1046, 1892);
		assertEquals(EGMODE.GMODE_HOWTOPLAY, game.GameMode);
		assertEquals(0, game.helpScreen.currentHowToPlayScreenIndex);
		device.tap(768, 1000);
		assertEquals(1, game.helpScreen.currentHowToPlayScreenIndex);
		assertTrue(game.helpScreen.howToPlayAlpha > 0.5f);
		device.tap(768, 1000);
		assertEquals(2, game.helpScreen.currentHowToPlayScreenIndex);
		device.tap(768, 1000);
		assertEquals(EGMODE.GMODE_MENU, game.GameMode);
		device.waitSeconds(0.5f);
		// Half a second after leaving, the three help page textures have been deleted.
		assertEquals(3, deleted[0]);

		device.tap(1046, 1892);
		assertEquals(0, game.helpScreen.currentHowToPlayScreenIndex);
		device.back();
		assertEquals(EGMODE.GMODE_MENU, game.GameMode);
		// a fade whose last step leaves less than 1 of alpha, which A keeps as 0, has ended too
		game.defaultSceneColorFadeOut.A = 1;
		game.Update(0.5f / 700);
		// Leaving the second visit with back deletes the three pages again, bringing the count to
		// 6.
		assertEquals(6, deleted[0]);
	}

	@Test
	public void moreGamesAndFacebookOpenTheirLinks()
	{
		Device device = Started.menu();
		// (767, 1418) is the more-games button; each link opens as an ACTION_VIEW intent.
		device.tap(767, 1418);
		Intent intent = shadowOf(device.game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(device.game.MoreGamesLink, intent.getDataString());
		device.tap(763, 1892);
		assertEquals("http://social.example/gamestudio", shadowOf(device.game).getNextStartedActivity().getDataString());
	}

	@Test
	public void highscoreButtonOpensTheLeaderboardsOrSignsInAndScoresAreSubmitted()
	{
		Device device = Started.menu();
		TapFrogs game = device.game;
		assertTrue(game.signedIn);
		device.tap(767, 1193);
		// While signed in, the highscore button (767, 1193) starts the leaderboards for a result
		// with RC_UNUSED.
		assertEquals(TapFrogs.RC_UNUSED, shadowOf(game).getNextStartedActivityForResult().requestCode);

		// After a suspended connection, the button starts no activity and signedIn stays true.
		game.onConnectionSuspended(0);
		device.tap(767, 1193);
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		assertTrue(game.signedIn);

		game.gameLoopScreen.score = 987654;
		game.saveHighscore();
		// The rush score is read back under the rush leaderboard's id.
		assertEquals(Long.valueOf(987654), Games.Leaderboards.bestScores.get(game.getString(R.string.leaderboard_rush)));
	}

	@Test
	public void bannerIsHiddenOnTheSplashAndGameScreensAndShownWhenTheyAreLeft()
	{
		Device device = new Device(new StandInGL());
		TapFrogs game = device.game;
		// The banner exists from launch but is hidden during the splash.
		assertTrue(game.adIsThere);
		assertTrue(game.isHideAd);
		device.waitSeconds(2.5f);
		device.back();
		// A second after the menu opens, the banner is shown; starting a game at (767, 743) hides
		// it and detaches it within a second.
		device.waitSeconds(1);
		assertFalse(game.isHideAd);
		assertNotNull(game.adMView.getParent());
		device.tap(767, 743);
		assertTrue(game.isHideAd);
		device.waitSeconds(1);
		assertNull(game.adMView.getParent());
	}

	@Test
	public void losingFocusStopsMusicAndPausesPlayAndRegainingItStartsMusic()
	{
		Device device = Started.game(EPlayMode.PMODE_RUSH);
		TapFrogs game = device.game;
		assertTrue(game.mediaPlayer.isPlaying());
		// Losing focus stops the music and pauses play; regaining focus starts the music again.
		device.controller.windowFocusChanged(false);
		assertFalse(game.mediaPlayer.isPlaying());
		assertTrue(game.gameLoopScreen.showPause);
		device.controller.windowFocusChanged(true);
		assertTrue(game.mediaPlayer.isPlaying());
	}
}
