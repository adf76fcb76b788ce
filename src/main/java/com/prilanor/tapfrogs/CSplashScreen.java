/*
 * Splash screen shown at the origin with the scene colour. Only after it has drawn once does
 * update load the game data and the full-screen ad. Once the data is in and globalScreenTimer
 * reaches splashTime, it leaves the splash and shows the ad.
 */
package com.prilanor.tapfrogs;

import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CSplashScreen implements GameScreen
{
	TapFrogs		mainGame;
	SpriteBatch		spriteBatch;
	Texture2D		splashTexture;
	boolean			isDrawn;
	// seconds the splash stays before the full-screen ad
	float			splashTime = 2.0f;

	public CSplashScreen(TapFrogs mGame)
	{
		mainGame	= mGame;
		spriteBatch	= mainGame.spriteBatch;
		isDrawn		= false;
	}

	@Override
	public void draw(Color defaultSceneColor)
	{
		spriteBatch.Begin();
		spriteBatch.Draw(splashTexture, Vector2.Zero, defaultSceneColor);
		spriteBatch.End();
		isDrawn = true;
	}

	@Override
	public void update(float time)
	{
		// The game data loads once the splash is on screen, then the ad loads behind it.
		if(isDrawn && !mainGame.allGameDataLoaded)
		{
			mainGame.loadGameData();
			mainGame.loadFullScreenAd();
		}
		if(mainGame.allGameDataLoaded && mainGame.isinSplash && mainGame.globalScreenTimer >= splashTime)
		{
			// Clearing isinSplash first makes the ad show only once.
			mainGame.isinSplash = false;
			mainGame.showFullScreenAd();
		}
	}

	@Override
	public void LoadContent(ContentManager Content)
	{
		splashTexture = Content.LoadTexture2D("gfx/splash");
	}
}
