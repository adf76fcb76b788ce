package com.prilanor.tapfrogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.prilanor.device.Device;
import com.prilanor.device.StandInGL;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.robolectric.util.ReflectionHelpers;

/**
 * The game started on the stand-in device as the README's start does, and boards set up for a test
 */
class Started
{
	static Device menu()
	{
		Device device = new Device(new StandInGL());
		device.waitSeconds(2.5f);
		device.back(); // closes the full-screen ad
		assertEquals(EGMODE.GMODE_MENU, device.game.GameMode);
		return device;
	}

	// Play from the menu, in the given mode, until the blocks have landed
	static Device game(EPlayMode mode)
	{
		Device device = menu();
		if (mode == EPlayMode.PMODE_PUZZLE)
			device.tap(767, 945); // the mode label
		assertEquals(mode, device.game.gameLoopScreen.playMode);
		device.tap(767, 743);
		assertEquals(EGMODE.GMODE_GAME, device.game.GameMode);
		device.waitSeconds(1.2f);
		return device;
	}

	// blue and red in a checkerboard: no two neighbours alike
	static void checkerboard(CGameLoopScreen screen)
	{
		for (int col = 0; col < screen.columns.size(); col++)
			for (int row = 0; row < screen.columns.get(col).size(); row++)
				set(screen, col, row, (row + col) % 2 == 0 ? EBLOCKTYPE.BLUE : EBLOCKTYPE.RED);
	}

	static Block set(CGameLoopScreen screen, int col, int row, EBLOCKTYPE type)
	{
		Block block = screen.columns.get(col).get(row);
		block.changeTypeTo(type);
		screen.spezialBlock = screen.getSpecialBlock();
		return block;
	}

	static void tapBlock(Device device, Block block)
	{
		device.tap(block.pos.X, block.pos.Y);
	}

	static int soundsPlayed(TapFrogs game)
	{
		return ((List<?>) ReflectionHelpers.getField(shadowOf(game.soundPool), "playedSounds")).size();
	}

	static String file(TapFrogs game, String name) throws Exception
	{
		return new String(Files.readAllBytes(new File(game.getFilesDir(), name).toPath()), "UTF-8");
	}
}
