/*
 * Robolectric tests of the block board, each started in rush or puzzle mode through Started, which
 * opens the menu, picks the mode and waits for the blocks to land. Most tests paint a red and blue
 * checkerboard in which no neighbours match, then set a few blocks to form one known group. They
 * tap a block at its screen position and check score, time, combo, sounds and columns. Others
 * drive time with waitSeconds to test the timer, game over, the hint, the changer, pausing and the
 * saved game state.
 */
package com.prilanor.tapfrogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prilanor.device.Device;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameplayTest
{
	@Test
	public void rushBuildsTheBoardAndATapOnAGroupRemovesItScoresAddsTimeAndRefills()
	{
		Device device = Started.game(EPlayMode.PMODE_RUSH);
		CGameLoopScreen screen = device.game.gameLoopScreen;
		// The rush board has 7 columns of 9 blocks; the checkerboard and the column indices below
		// rely on these sizes.
		assertEquals(7, screen.columns.size());
		for (Vector<Block> column : screen.columns)
			assertEquals(9, column.size());
		Started.checkerboard(screen);
		Block tapped = Started.set(screen, 3, 0, EBLOCKTYPE.GREEN);
		Started.set(screen, 3, 1, EBLOCKTYPE.GREEN);
		Started.set(screen, 3, 2, EBLOCKTYPE.GREEN);
		// the time left and the time played change together, but for what a tap adds or takes
		float times = screen.playTimer + screen.playTime;
		int sounds = Started.soundsPlayed(device.game);

		Started.tapBlock(device, tapped);
		assertEquals(3, screen.score);
		assertEquals("score: 3", screen.scoreString);
		// A three-block group adds 1 second to the combined time.
		assertEquals(times + 1, screen.playTimer + screen.playTime, 0.01f);
		// The combo line rises by about 3 for the three removed blocks.
		assertEquals(3.0f, screen.comboLine, 0.5f);
		assertFalse(screen.particleEmitter.isEmpty());
		assertEquals(sounds + 1, Started.soundsPlayed(device.game));
		// The removed blocks are refilled, so every column is back to 9.
		for (Vector<Block> column : screen.columns)
			assertEquals(9, column.size());
	}

	@Test
	public void aGroupNotLargerThanMinTapBlockIsAWrongTap()
	{
		Device device = Started.game(EPlayMode.PMODE_RUSH);
		CGameLoopScreen screen = device.game.gameLoopScreen;
		Started.checkerboard(screen);
		// Two greens make a group of 2, which rush mode counts as a wrong tap; comboLine is raised
		// to 20 so that the reset can be seen.
		Block tapped = Started.set(screen, 2, 0, EBLOCKTYPE.GREEN);
		Started.set(screen, 2, 1, EBLOCKTYPE.GREEN);
		screen.comboLine = 20;
		float times = screen.playTimer + screen.playTime;
		int sounds = Started.soundsPlayed(device.game);

		Started.tapBlock(device, tapped);
		assertEquals(0, screen.score);
		// A wrong tap takes 5 seconds from the combined time.
		assertEquals(times - 5, screen.playTimer + screen.playTime, 0.01f);
		assertEquals(0, screen.comboLine, 0);
		assertEquals(sounds + 1, Started.soundsPlayed(device.game));
		// The tapped block is still in place, so nothing was removed.
		assertSame(tapped, screen.columns.get(2).get(0));
	}

	@Test
	public void bigGroupsScoreMoreAndTheComboDoublesThem()
	{
		Device device = Started.game(EPlayMode.PMODE_RUSH);
		CGameLoopScreen screen = device.game.gameLoopScreen;
		Started.checkerboard(screen);
		for (int row = 0; row < 6; row++)
			Started.set(screen, 5, row, EBLOCKTYPE.YELLOW);
		// From 29, the six-block tap lifts comboLine to 100, and the group scores 6 blocks × 50 ×
		// 2 for the combo, which is 600.
		screen.comboLine = 29;
		Started.tapBlock(device, screen.columns.get(5).get(0));
		assertEquals(100, screen.comboLine, 0.5f);
		assertEquals(6 * 50 * 2, screen.score);
	}

	@Test
	public void rushWarnsUnderTenSecondsEndsAtZeroAndTheSignsTapSavesTheHighscore() throws Exception
	{
		Device device = Started.game(EPlayMode.PMODE_RUSH);
		CGameLoopScreen screen = device.game.gameLoopScreen;
		// With 5 seconds left, the timer runs below ten during the wait and a warning sound plays.
		screen.playTimer = 5;
		int sounds = Started.soundsPlayed(device.game);
		device.waitSeconds(1.2f);
		assertTrue(Started.soundsPlayed(device.game) > sounds);
		// The label shows the whole seconds left, truncated.
		assertEquals("time: " + (int) screen.playTimer, screen.playTimerString);

		screen.score = 25;
		// 0.05 s runs out within the 0.5 s wait, which ends the game with its fade fully in.
		screen.playTimer = 0.05f;
		device.waitSeconds(0.5f);
		assertTrue(screen.gameOver);
		assertEquals(1.0f, screen.gameOverAlpha, 0);
		// (768, 1000) leaves the game-over screen; the score of 25 is saved as both the high and
		// the last score.
		device.tap(768, 1000);
		assertEquals(EGMODE.GMODE_MENU, device.game.GameMode);
		assertTrue(Started.file(device.game, "highscore").contains("highScore=\"25\" lastScore=\"25\""));

		// (767, 743) is the menu's play button, as in Started.game; a lower second score keeps
		// highScore at 25 and replaces lastScore.
		device.tap(767, 743);
		screen.score = 10;
		screen.playTimer = 0;
		device.waitSeconds(0.5f);
		device.tap(768, 1000);
		assertTrue(Started.file(device.game, "highscore").contains("highScore=\"25\" lastScore=\"10\""));
		assertEquals("10", device.game.lastScoreString);
	}

	@Test
	public void theHintShowsAPossibleGroupAfterTenSecondsIdle()
	{
		Device device = Started.game(EPlayMode.PMODE_RUSH);
		CGameLoopScreen screen = device.game.gameLoopScreen;
		Started.checkerboard(screen);
		// Three pinks in column 6 are the only group on the board, so the hint list must contain
		// them.
		Block hinted = Started.set(screen, 6, 8, EBLOCKTYPE.PINK);
		Started.set(screen, 6, 7, EBLOCKTYPE.PINK);
		Started.set(screen, 6, 6, EBLOCKTYPE.PINK);
		screen.checkPossibilities(null);
		assertTrue(screen.posibleTap.contains(hinted));
		// lastTap just under 10 passes 10 during the 0.3 s wait.
		screen.lastTap = 9.9f;
		device.waitSeconds(0.3f);
		assertTrue(screen.lastTap >= 10);
	}

	@Test
	public void puzzleTakesPairsRefillsBySizeAndMovesEmptyColumnsLeft()
	{
		Device device = Started.game(EPlayMode.PMODE_PUZZLE);
		CGameLoopScreen screen = device.game.gameLoopScreen;
		// Puzzle mode has no timer and shows -- instead.
		assertEquals("--", screen.playTimerString);
		Started.checkerboard(screen);
		for (int row = 0; row < 9; row++)
			Started.set(screen, 6, row, EBLOCKTYPE.GREEN);
		Vector<Block> first = screen.columns.get(0);
		Started.tapBlock(device, screen.columns.get(6).get(0));
		// A full column of nine blocks scores 9 × 50.
		assertEquals(9, screen.score / 50);
		// With column 6 emptied, the former first column now sits at index 1, and a new full
		// column of 9 takes index 0.
		assertSame(first, screen.columns.get(1));
		// Column 1's target x is 1 × 160 px plus an offset of 276.
		assertEquals(1 * 160 + 276, first.get(0).MoveToX, 0);
		assertEquals(9, screen.columns.get(0).size());

		Started.checkerboard(screen);
		Block pair = Started.set(screen, 3, 0, EBLOCKTYPE.GREEN);
		Started.set(screen, 3, 1, EBLOCKTYPE.GREEN);
		// In puzzle mode a pair is enough; the column is not refilled and keeps 7 blocks, and with
		// only the checkerboard left there is no move, so the game ends.
		Started.tapBlock(device, pair);
		assertEquals(7, screen.columns.get(3).size());
		assertTrue(screen.gameOver);
	}

	@Test
	public void specialBlocksClearTheirRowColumnBothOrTheirColour()
	{
		Device device = Started.game(EPlayMode.PMODE_RUSH);
		CGameLoopScreen screen = device.game.gameLoopScreen;
		int[] cleared = new int[4];
		EBLOCKTYPE[] specials = { EBLOCKTYPE.ROW, EBLOCKTYPE.COLUMN, EBLOCKTYPE.CROSS, EBLOCKTYPE.CHANGER };
		for (int i = 0; i < specials.length; i++)
		{
			device.waitSeconds(1.2f); // the refill lands
			Started.checkerboard(screen);
			Block special = Started.set(screen, 2, 4, specials[i]);
			// The changer fields are set for every special but matter only for the changer.
			special.changerType = EBLOCKTYPE.BLUE;
			special.nextChangerType = 0;
			int before = screen.score;
			Started.tapBlock(device, special);
			cleared[i] = (screen.score - before) / 50;
		}
		// the checkerboard holds 32 blue blocks; the changer sits on a blue square
		assertEquals(7, cleared[0]);
		// Checkerboard at (2, 4): the row clears 7, the column clears 9, the cross clears 7 + 9 −
		// 1 shared square = 15, and the changer clears every square where row + col is even, which
		// is 32 of 63.
		assertEquals(9, cleared[1]);
		assertEquals(15, cleared[2]);
		assertEquals(32, cleared[3]);
	}

	@Test
	public void theChangerChangesColourEveryTwoSecondsWrappingAfterRed()
	{
		Device device = Started.game(EPlayMode.PMODE_RUSH);
		Block block = Started.set(device.game.gameLoopScreen, 0, 0, EBLOCKTYPE.CHANGER);
		block.changerType = EBLOCKTYPE.YELLOW;
		// 1.9 s falls short of the 2 s period, so the colour holds; the next 0.1 s reaches 2 s and
		// steps from YELLOW to RED.
		block.update(1.9f);
		assertEquals(EBLOCKTYPE.YELLOW, block.changerType);
		block.update(0.1f);
		assertEquals(EBLOCKTYPE.RED, block.changerType);
		assertTrue(block.changerNotification);
		assertSame(device.game.gameLoopScreen.blockChangerRedTexture, block.texture);
		// After RED the sequence wraps around to BLUE.
		block.update(2.0f);
		assertEquals(EBLOCKTYPE.BLUE, block.changerType);
	}

	@Test
	public void pauseShowsTheOverlayResumeOrBackContinueAndMainMenuSaves() throws Exception
	{
		Device device = Started.game(EPlayMode.PMODE_RUSH);
		CGameLoopScreen screen = device.game.gameLoopScreen;
		// (1247, 398) is the pause button; while paused the timer does not move.
		device.tap(1247, 398);
		assertTrue(screen.showPause);
		float timer = screen.playTimer;
		device.waitSeconds(0.5f);
		assertEquals(timer, screen.playTimer, 0);
		// Back toggles the pause overlay off and then on again.
		device.back();
		assertFalse(screen.showPause);
		device.back();
		assertTrue(screen.showPause);
		// (767, 912) resumes; (767, 1077) goes to the main menu and saves the score as lastScore.
		device.tap(767, 912);
		assertFalse(screen.showPause);
		device.tap(1247, 398);
		screen.score = 7;
		device.tap(767, 1077);
		assertEquals(EGMODE.GMODE_MENU, device.game.GameMode);
		assertTrue(Started.file(device.game, "highscore").contains("lastScore=\"7\""));
	}

	@Test
	public void pausingTheActivitySavesTheGameAndTheNextLaunchResumesItPaused() throws Exception
	{
		Device device = Started.game(EPlayMode.PMODE_PUZZLE);
		CGameLoopScreen screen = device.game.gameLoopScreen;
		Started.checkerboard(screen);
		Started.set(screen, 4, 2, EBLOCKTYPE.CROSS);
		// Removing the block at index 8 leaves column 6 with 8 blocks, which checks that column
		// sizes are restored.
		screen.columns.get(6).remove(8).destroy();
		screen.score = 33;
		screen.comboLine = 12;
		// The activity pause shows the overlay and writes the puzzle game state and lastScorepq.
		device.controller.pause();
		assertTrue(screen.showPause);
		assertTrue(Started.file(device.game, "tapbloxgamestate").contains("gamemode=\"1\""));
		assertTrue(Started.file(device.game, "highscore").contains("lastScorepq=\"33\""));

		// A second Device launches a new game, which reads the saved files; after the splash wait,
		// back closes the ad and the saved game comes back paused.
		Device next = new Device(new com.prilanor.device.StandInGL());
		next.waitSeconds(2.5f);
		next.back();
		CGameLoopScreen loaded = next.game.gameLoopScreen;
		assertNotSame(screen, loaded);
		assertEquals(EGMODE.GMODE_GAME, next.game.GameMode);
		assertTrue(loaded.showPause);
		assertEquals(EPlayMode.PMODE_PUZZLE, loaded.playMode);
		assertEquals(33, loaded.score);
		assertEquals(12, loaded.comboLine, 0.1f);
		assertEquals(8, loaded.columns.get(6).size());
		assertEquals(EBLOCKTYPE.CROSS, loaded.columns.get(4).get(2).type);
		// no colour group is left, but the restored cross is a move
		assertFalse(loaded.gameOver);
		// Column 0, row 1 is red in the checkerboard because 0 + 1 is odd.
		assertEquals(EBLOCKTYPE.RED, loaded.columns.get(0).get(1).type);

		// After leaving for the menu and pausing again, there is no game state left to load.
		next.tap(767, 1077);
		next.controller.pause();
		assertFalse(next.game.gameLoopScreen.loadGameState());
	}
}
