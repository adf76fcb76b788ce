/*
 * The effects value SpriteBatch.Draw accepts; only None exists.
 */
package com.prilanor.engine;

public enum SpriteEffects
{
	None
}
