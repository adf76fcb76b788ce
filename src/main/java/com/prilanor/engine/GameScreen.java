/*
 * A screen the game can load, update by elapsed time and draw with a colour.
 */
package com.prilanor.engine;

public interface GameScreen
{
	void draw(Color defaultSceneColor);

	void update(float time);

	void LoadContent(ContentManager Content);
}
