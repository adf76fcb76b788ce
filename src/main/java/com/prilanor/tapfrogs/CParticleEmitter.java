/*
 * A fixed pool of eight particles sharing one texture, started by init with an area, velocity
 * range, scale and lifetime range. update counts down the emit time and adds emittPerSecond times
 * elapsed seconds to a fractional backlog, but releases nothing itself; the caller's emitt() turns
 * the whole part of that backlog into particles. isThere stays true while emitting or while any
 * particle lives.
 */
package com.prilanor.tapfrogs;

import com.prilanor.engine.Color;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CParticleEmitter
{
	GameActivity		mGame;
	CParticle[]			particles;
	Texture2D			mTexture;
	Vector2				areaMin;
	Vector2				areaMax;
	Vector2				velocityA;
	Vector2				velocityB;
	float				scale;
	float				maxLifeTime;
	float				minLifeTime;
	float				emittPerSecond;
	float				emittTime;
	float				toEmitt;
	Vector2				tmpPos;
	Vector2				tmpVelocity;
	public boolean		isThere = false;

	public CParticleEmitter(GameActivity game)
	{
		mGame		= game;
		// The pool never grows: requests beyond the free slots are dropped.
		particles	= new CParticle[8];
		for(int i = 0; i < particles.length; i++)
			particles[i] = new CParticle(game);
		areaMin		= new Vector2();
		areaMax		= new Vector2();
		velocityA	= new Vector2();
		velocityB	= new Vector2();
		tmpPos		= new Vector2();
		tmpVelocity	= new Vector2();
	}

	/**
	 * Particles start at random in the area between areaMin and areaMax, with a velocity between
	 * velA and velB, and live between iminLifeTime and imaxLifeTime. emitt() adds iemittPerSecond
	 * particles a second for iemittTime; emitt(count) adds count at once.
	 */
	public void init(Texture2D tex, Vector2 iareaMin, Vector2 iareaMax, Vector2 velA, Vector2 velB, float iscale,
			float imaxLifeTime, float iminLifeTime, float iemittPerSecond, float iemittTime)
	{
		mTexture		= tex;
		areaMin.X		= iareaMin.X;
		areaMin.Y		= iareaMin.Y;
		areaMax.X		= iareaMax.X;
		areaMax.Y		= iareaMax.Y;
		velocityA.X		= velA.X;
		velocityA.Y		= velA.Y;
		velocityB.X		= velB.X;
		velocityB.Y		= velB.Y;
		scale			= iscale;
		maxLifeTime		= imaxLifeTime;
		minLifeTime		= iminLifeTime;
		emittPerSecond	= iemittPerSecond;
		emittTime		= iemittTime;
		toEmitt			= 0;
		for(CParticle particle : particles)
			particle.isThere = false;
		isThere			= true;
	}

	float between(float a, float b)
	{
		// Uniform in [a, b); a and b may come in either order.
		return a + (b - a) * mGame.random.nextFloat();
	}

	public void emitt(int count)
	{
		for(CParticle particle : particles)
		{
			// Stops once count particles have started; leftover demand with no free slot is lost.
			if(count <= 0)
				break;
			if(!particle.isThere)
			{
				tmpPos.X		= between(areaMin.X, areaMax.X);
				tmpPos.Y		= between(areaMin.Y, areaMax.Y);
				tmpVelocity.X	= between(velocityA.X, velocityB.X);
				tmpVelocity.Y	= between(velocityA.Y, velocityB.Y);
				particle.init(mTexture, tmpPos, tmpVelocity, scale, between(minLifeTime, maxLifeTime));
				count--;
			}
		}
	}

	public void emitt()
	{
		// At 30 per second and a 0.05 s frame, toEmitt gains 1.5; this starts 1 and keeps 0.5 for
		// later.
		emitt((int)toEmitt);
		toEmitt -= (int)toEmitt;
	}

	public void update(float time)
	{
		boolean alive = false;
		// The check comes before the subtraction, so the frame that takes emittTime below zero
		// still adds to the backlog.
		if(emittTime > 0)
		{
			emittTime	-= time;
			toEmitt		+= emittPerSecond * time;
			alive		= true;
		}
		for(CParticle particle : particles)
		{
			if(particle.isThere)
			{
				particle.update(time);
				alive |= particle.isThere;
			}
		}
		isThere = alive;
	}

	public void draw(Color defaultSceneColor)
	{
		for(CParticle particle : particles)
		{
			if(particle.isThere)
				particle.draw(defaultSceneColor);
		}
	}
}
