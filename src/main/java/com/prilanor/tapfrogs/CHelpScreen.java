/*
 * Shows a three-page how-to-play sequence. Each finger release advances a page while the previous
 * page fades out over the new one, and leaving the last page or pressing back returns to the menu.
 * LoadContent must run before makeReady, which fills the array LoadContent creates.
 */
package com.prilanor.tapfrogs;

import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CHelpScreen implements GameScreen
{
	ContentManager	contentManager;
	SpriteBatch		spriteBatch;
	TapFrogs		mainGame;

	Texture2D []	howToPlayTextures;
	int				howToPlayScreens;
	int				currentHowToPlayScreenIndex;
	float			howToPlayAlpha;
	
	public void reset()
	{
		howToPlayAlpha = 1.0f;
		currentHowToPlayScreenIndex	= 0;
	}
	
	public CHelpScreen(TapFrogs mGame)
	{
		mainGame 			 	= mGame;
		spriteBatch			 	= mainGame.spriteBatch;

		howToPlayScreens		= 3;
	    	
		howToPlayAlpha			= 0.0f;
		
		currentHowToPlayScreenIndex	= 0;
	}
	
	@Override
	public void draw(Color defaultSceneColor) 
	{
		Color col = new Color(defaultSceneColor.R, defaultSceneColor.G, defaultSceneColor.B, defaultSceneColor.A);
		
		spriteBatch.Begin();
		spriteBatch.Draw(howToPlayTextures[currentHowToPlayScreenIndex], Vector2.Zero, defaultSceneColor);
		
		// The overlay alpha follows the fade, capped at the scene alpha, with RGB set to the same
		// value; page 0 has no earlier page, so it gets no overlay.
		col.A = (int)(howToPlayAlpha * 255);
		if(col.A > defaultSceneColor.A)
			col.A = defaultSceneColor.A;
		col.B = col.G = col.R = col.A;
		if(currentHowToPlayScreenIndex == 1)
			spriteBatch.Draw(howToPlayTextures[0], Vector2.Zero, col);
		else if(currentHowToPlayScreenIndex == 2)
			spriteBatch.Draw(howToPlayTextures[1], Vector2.Zero, col);
		spriteBatch.End();
	}

	@Override
	public void update(float time) 
	{
		// Fades at 2 per time unit, so a full 1.0 overlay is gone after 0.5 units.
		if(howToPlayAlpha > 0.0f)
			howToPlayAlpha -= 2.0f*time;
		if(howToPlayAlpha < 0.0f)
			howToPlayAlpha = 0.0f;
		
		// A release: touching on the previous frame, not touching now.
		if(mainGame.currentToucheState.AnyTouch() == false && 
				mainGame.previousToucheState.AnyTouch() == true)
		{
			currentHowToPlayScreenIndex++;
			howToPlayAlpha = 1.0f;
			// Past the last page the index is held on the final page and the fade cleared before
			// switching to the menu.
			if(currentHowToPlayScreenIndex > howToPlayScreens - 1)
			{
				howToPlayAlpha				= 0.0f;
				currentHowToPlayScreenIndex	= howToPlayScreens-1;
				mainGame.switchGameMode(EGMODE.GMODE_MENU);
			}
		}
		// Checked after the touch handling, so a release and a back press in the same call can
		// both switch to the menu.
		if(mainGame.isPressedBack())
		{
			howToPlayAlpha = 0.0f;
			mainGame.switchGameMode(EGMODE.GMODE_MENU);
		}
	}

	@Override
	public void LoadContent(ContentManager Content) 
	{
	    	
		contentManager		= Content;
		howToPlayTextures	= new Texture2D[howToPlayScreens];
	}
	
	public void goSleep()
	{
		contentManager.goSleep(howToPlayTextures[0]);
		contentManager.goSleep(howToPlayTextures[1]);
		contentManager.goSleep(howToPlayTextures[2]);
	}
	
	/**
	 * The first call loads the three pages; later calls pass the same textures back to makeReady
	 * after goSleep.
	 */
	public void makeReady()
	{
		reset();
		if(howToPlayTextures[0] == null)
		{
		    howToPlayTextures[0]    = contentManager.LoadTexture2D("gfx/help");
			howToPlayTextures[1]    = contentManager.LoadTexture2D("gfx/help2");
			howToPlayTextures[2]    = contentManager.LoadTexture2D("gfx/help3");
		}
		else
		{
			contentManager.makeReady(howToPlayTextures[0]);
			contentManager.makeReady(howToPlayTextures[1]);
			contentManager.makeReady(howToPlayTextures[2]);
		}
	}
}
