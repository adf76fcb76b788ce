/*
 * Which blend drawSpriteBatch sets per sprite: AlphaBlend, or Additive for glow-like sums.
 */
package com.prilanor.engine;

public enum BlendState
{
	AlphaBlend, Additive
}
