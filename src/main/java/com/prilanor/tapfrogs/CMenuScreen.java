/*
 * Draws the main menu and acts on finger releases. Buttons are fixed rectangles in screen
 * coordinates, except the mode label, whose size comes from its texture in LoadContent, so
 * LoadContent must run before draw or update. A release is tested against the buttons in a fixed
 * order and only the first match acts: More Games link, help, play, mode toggle, sound cycle,
 * highscores, then the social link. The sound flags are saved after each change.
 */
package com.prilanor.tapfrogs;

import android.content.Intent;
import android.net.Uri;

import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.Rectangle;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CMenuScreen implements GameScreen
{
	
	Texture2D		gameLogoTexture;
	Texture2D		buttonPlayTexture;
	Texture2D		buttonHelpTexture;
	Texture2D		buttonHighscoreTexture;
	Texture2D		buttonSoundOnTexture;
	Texture2D		buttonSoundOffTexture;
	Texture2D		buttonSoundFxTexture;
	Texture2D		labelGameModePuzzleTexture;
	Texture2D		labelGameModeRushTexture;
	Texture2D		buttonPrilaNorTexture;
	Texture2D		buttonFacebookTexture;
	Rectangle		labelGameModePuzzleRect;
	Rectangle		labelGameModeRushRect;
	
	Rectangle		buttonPlay;
	Rectangle		buttonHelp;
	Rectangle		sendScore;
	Rectangle  		buttonSound;
	Rectangle       buttonPrilaNor;
	Rectangle       buttonFacebook;
	Vector2			gameLogo;
	
	TapFrogs		mainGame;
	SpriteBatch		spriteBatch;
	
	Vector2			lastScorePos;
	Vector2			highScorePos;
	
	CMenuScreen(TapFrogs mGame)
	{
		mainGame 				= mGame;
		spriteBatch				= mainGame.spriteBatch;
		// Layout positions are fixed; the two score labels get only their y here, since draw
		// recomputes x every frame.
		gameLogo				= new Vector2(395,240);
		buttonPlay				= new Rectangle(429, 620, 677, 247);
		buttonHelp				= new Rectangle(924, 1791, 245, 203);
		buttonSound				= new Rectangle(366, 1791, 245, 203);
		buttonFacebook		    = new Rectangle(641, 1791, 245, 203);
		buttonPrilaNor 		= new Rectangle(429, 1295, 677, 247);
		sendScore				= new Rectangle(429, 1070, 677, 247);
		lastScorePos			= new Vector2(0, 1568);
		highScorePos			= new Vector2(0, 1632);
	}
	
	@Override
	public void draw(Color defaultSceneColor) 
	{
		spriteBatch.Begin();
		spriteBatch.Draw(mainGame.backGround, Vector2.Zero, defaultSceneColor);
		spriteBatch.Draw(gameLogoTexture, gameLogo, defaultSceneColor);
		spriteBatch.Draw(buttonPlayTexture, buttonPlay, defaultSceneColor);
		spriteBatch.Draw(buttonHelpTexture, buttonHelp, defaultSceneColor);
		// The highscore button is drawn, and in update hit-tested, only while a games client
		// exists.
		if(mainGame.mGamesClient != null)
			spriteBatch.Draw(buttonHighscoreTexture, sendScore, defaultSceneColor);
		
		// Both flags off shows sound on, only music off shows effects-only, and any other state
		// shows sound off.
		if(mainGame.noSound == false && mainGame.noMusic == false)
			spriteBatch.Draw(buttonSoundOnTexture, buttonSound, defaultSceneColor);
		else if(mainGame.noSound == false && mainGame.noMusic == true)
			spriteBatch.Draw(buttonSoundFxTexture, buttonSound, defaultSceneColor);
		else
			spriteBatch.Draw(buttonSoundOffTexture, buttonSound, defaultSceneColor);
		
		spriteBatch.Draw(buttonPrilaNorTexture, buttonPrilaNor, defaultSceneColor);
		spriteBatch.Draw(buttonFacebookTexture, buttonFacebook, defaultSceneColor);
		
		String text;
		
		// Only one mode label is drawn; both rectangles share the same top-left corner.
		switch(mainGame.gameLoopScreen.playMode)
		{
			case PMODE_RUSH:
				spriteBatch.Draw(labelGameModeRushTexture, labelGameModeRushRect, defaultSceneColor);
				break;
			case PMODE_PUZZLE:
				spriteBatch.Draw(labelGameModePuzzleTexture, labelGameModePuzzleRect, defaultSceneColor);
				break;
		}
		text = "Last score: " + mainGame.lastScoreString;
		// Centers the line: screen width 1080 and text width 400 give x = 340.
		lastScorePos.X= (mainGame.screenSize.X - mainGame.stdFont.MeasureString(text).X) / 2.0f;
		spriteBatch.DrawString(mainGame.stdFont, text, lastScorePos, defaultSceneColor);
		text = "Highscore: " + mainGame.highScoreString;
		highScorePos.X= (mainGame.screenSize.X - mainGame.stdFont.MeasureString(text).X) / 2.0f;
		spriteBatch.DrawString(mainGame.stdFont, text, highScorePos, defaultSceneColor);
		spriteBatch.End();
	}

	@Override
	public void update(float time) 
	{
		// Exits when back is released; the touch handling below still runs in the same call.
		if(mainGame.currentBack == false && mainGame.previouseBack == true)
		{
			mainGame.Exit();
		}

		if(mainGame.currentToucheState.AnyTouch() == false && 
				mainGame.previousToucheState.AnyTouch() == true)
		{
			Vector2 tPos = mainGame.getCurrentTouchPos();
			if(buttonPrilaNor.Intersects(tPos))
			{
				// An exception from starting the viewer is caught and ignored, so the menu keeps
				// running.
				try {
					Intent viewIntent =
							new Intent("android.intent.action.VIEW", 
									Uri.parse(mainGame.MoreGamesLink));
					mainGame.startActivity(viewIntent);
				}catch(Exception e) {
				}
			}
			else if(buttonHelp.Intersects(tPos))
				mainGame.switchGameMode(EGMODE.GMODE_HOWTOPLAY);
			else if(buttonPlay.Intersects(tPos))
			{
				// Play always resets the game loop after switching, so each round begins from
				// reset's state.
				mainGame.switchGameMode(EGMODE.GMODE_GAME);
				mainGame.gameLoopScreen.reset();
			}
			else if(labelGameModePuzzleRect.Intersects(tPos))
			{
				// The puzzle label's rectangle is the hit area in both modes; a release flips the
				// mode, then refreshes the game loop's mode setup and the shown highscore string
				// for the new mode.
				switch(mainGame.gameLoopScreen.playMode)
				{
					case PMODE_RUSH:
						mainGame.gameLoopScreen.playMode = EPlayMode.PMODE_PUZZLE;
						break;
					case PMODE_PUZZLE:
						mainGame.gameLoopScreen.playMode = EPlayMode.PMODE_RUSH;
						break;
				}
				mainGame.gameLoopScreen.setPlayMode();
				mainGame.switchHighScoreString();
			}
			else if(buttonSound.Intersects(tPos))
			{
				// cycles: sound+music -> sound only -> silent -> sound+music
				if(mainGame.noSound == false && mainGame.noMusic == false)
				{
					// Music is stopped when its flag is set, and playMusic restarts it in the last
					// branch.
					mainGame.noMusic = true;
					mainGame.stopMusic();
				}
				else if(mainGame.noSound == false && mainGame.noMusic == true)
				{
					// noMusic is already true here, so this step only turns sound effects off.
					mainGame.noMusic = true;
					mainGame.noSound = true;
				}
				else
				{
					mainGame.noMusic = false;
					mainGame.noSound = false;
					mainGame.playMusic();
				}
				// Runs after every press of the sound button, whichever branch ran.
				mainGame.saveConfig();
			}

	        // Checked only when no button above matched, so a release where the More Games and
	        // highscore buttons overlap opens More Games alone. Facebook is tested only when this
	        // check fails.
	        else if(sendScore.Intersects(tPos) && mainGame.mGamesClient != null)
	    	{    
	    		// When not signed in, this release starts sign-in instead of showing the
	    		// leaderboard.
	    		if(mainGame.signedIn == false)
	    			mainGame.signIn();
                else
                    mainGame.showHigscore();      	
	    	}
	    	else if(buttonFacebook.Intersects(tPos))
	    	{
	    		// Same caught-and-ignored failure handling as the More Games link.
	    		try {
					Intent viewIntent =
							new Intent("android.intent.action.VIEW", 
									Uri.parse("http://social.example/gamestudio"));
					mainGame.startActivity(viewIntent);
				}catch(Exception e) {
				}
	    	}
		}
	}

	@Override
	public void LoadContent(ContentManager Content) 
	{
	    gameLogoTexture             = Content.LoadTexture2D("gfx/gameLogo");
	    buttonPlayTexture           = Content.LoadTexture2D("gfx/buttonPlay");
	    buttonHelpTexture           = Content.LoadTexture2D("gfx/buttonHelp");
	    buttonSoundOnTexture        = Content.LoadTexture2D("gfx/buttonSoundOn");
		buttonSoundOffTexture       = Content.LoadTexture2D("gfx/buttonSoundOff");
		buttonSoundFxTexture       	= Content.LoadTexture2D("gfx/buttonSoundFx");
		labelGameModePuzzleTexture	= Content.LoadTexture2D("gfx/buttonModePuzzle");
		labelGameModeRushTexture   	= Content.LoadTexture2D("gfx/buttonModeRush");
		// Both mode labels sit at one spot and take their size from the loaded textures, which is
		// why these rectangles are built here.
		labelGameModePuzzleRect		= new Rectangle(429, 845, labelGameModePuzzleTexture.Width, labelGameModePuzzleTexture.Height);
		labelGameModeRushRect		= new Rectangle(429, 845, labelGameModeRushTexture.Width, labelGameModeRushTexture.Height);
		buttonPrilaNorTexture    = Content.LoadTexture2D("gfx/buttonMoreGames");
	    buttonFacebookTexture       = Content.LoadTexture2D("gfx/buttonFacebook");
        buttonHighscoreTexture      = Content.LoadTexture2D("gfx/buttonHighscore");
	}
}
