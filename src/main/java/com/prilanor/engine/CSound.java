package com.prilanor.engine;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;

public class CSound
{
	GameActivity game;
	int soundId = 0;

	/**
	 * Loads the sound into the activity's SoundPool, trying the extensions as loadMusic does
	 */
	public CSound(GameActivity game, String name)
	{
		this.game = game;
		try
		{
			AssetFileDescriptor fd = game.Content.openFd(name, "", ".mp3", ".ogg");
			soundId = game.soundPool.load(fd, 1);
			fd.close();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}

	public void play()
	{
		if (game.noSound)
			return;
		// with the workaround, sounds play at most once every 0.1 s
		if (game.soundPoolWorkaround)
		{
			if (game.nextSoundPlay < 0.1f)
				return;
			game.nextSoundPlay = 0.0f;
		}
		game.soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
	}
}
