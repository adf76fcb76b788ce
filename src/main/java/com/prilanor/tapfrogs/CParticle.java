/*
 * Holds one sprite particle with position, velocity, scale and an optional lifetime; update moves
 * it and draw renders it centered on its position. A positive lifetime gives constant-velocity
 * motion and a linear fade until it expires, while a lifetime of 0 never expires.
 */
package com.prilanor.tapfrogs;

import com.prilanor.engine.Color;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CParticle
{
	GameActivity		mGame;
	Vector2				pos;
	Vector2				velocity;
	float				scale;
	float				lifeTime;
	float               maxLifeTime;
	Texture2D			mTexture;
	Vector2				origin;
	public boolean		isThere = false;

	Color sceneColor;
    
	
	public CParticle(GameActivity game)
	{
		mGame		= game;
		pos			= new Vector2();
		origin		= new Vector2();
		velocity	= new Vector2();
		sceneColor	= new Color(Color.White);
	}

	public void init(Texture2D tex, Vector2 ipos, Vector2 vel)
	{
		// Scale 1 and lifetime 0: the particle never expires and never fades.
		init(tex, ipos, vel, 1.0f, 0);
	}
	
	public void init(Texture2D tex, Vector2 ipos, Vector2 vel, float iscale, float imaxLifeTime)
	{
		mTexture		= tex;
		pos.X			= ipos.X;
		pos.Y			= ipos.Y;
		origin.X		= tex.halfWidth;
		origin.Y		= tex.halfHeight;
		velocity.X		= vel.X;
		velocity.Y		= vel.Y;
		isThere			= true;
		scale			= iscale;
		lifeTime		= 0;
		maxLifeTime   	= imaxLifeTime;
	}
	
	public boolean update(float time)
	{
		boolean updated = false;
		
		lifeTime += time;
		// Once expired, update returns false and leaves the position alone, while lifeTime keeps
		// growing.
		if(maxLifeTime > 0 && lifeTime > maxLifeTime)
		{
			isThere = false;
		}
		else
		{
			// without a lifetime limit the particle accelerates over time
			if(maxLifeTime > 0)
			{
				pos.X	+= velocity.X * time;
				pos.Y	+= velocity.Y * time;
			}
			else
			{
				pos.X	+=	velocity.X * lifeTime * time;
				pos.Y	+=	velocity.Y * lifeTime * time;
			}
			updated	 = true;
		}
		return updated;
	}
	
	public void draw(Color defaultSceneColor)
	{
		// One Color object is reused for every draw; its alpha is reset from the scene each call.
		sceneColor.A = defaultSceneColor.A;
		if(maxLifeTime > 0)
		{
			// Linear fade: alpha 255 at age 0.5 of lifetime 2 gives 255 - 63 = 192, and RGB is
			// then set equal to alpha.
			sceneColor.A -= (int)(sceneColor.A * (lifeTime/maxLifeTime));
		}
		sceneColor.B = sceneColor.G = sceneColor.R = sceneColor.A;
		
		mGame.spriteBatch.Draw(mTexture, pos, null, sceneColor, 0, origin, scale, SpriteEffects.None, 0);
	}
}
