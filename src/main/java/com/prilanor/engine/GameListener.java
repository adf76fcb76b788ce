/*
 * Hooks a game supplies: content loading, per-frame update and draw, surface events and buy
 * dialog.
 */
package com.prilanor.engine;

public interface GameListener
{
	void LoadContent(ContentManager Content);

	void Update(float elapsedSeconds);

	void Draw();

	void surfaceChanged();

	void newSufaceCreated();

	void createBuyDialog();

	void showBuyDialog();
}
