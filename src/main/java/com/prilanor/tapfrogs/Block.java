/*
 * Models one tile on the play field. init places it and picks its texture. Each update drops it at
 * 2000 units per time unit down to a floor clamp and slides it sideways toward a target x. The
 * five colour types also play random short texture-variant animations, and a CHANGER cycles the
 * type it shows every 2 time units. Position and collision rectangle are synced inside update.
 */
package com.prilanor.tapfrogs;

import com.prilanor.engine.Rectangle;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class Block {
	
	Texture2D	texture;
	Vector2		pos;
	EBLOCKTYPE 	changerType;
    int			row,column;
	boolean		changerNotification;
	float		MoveToX, notificationSignTimer, nextChangerType;
	float		animTimer = 0;
	int			animType = 0;
	float		animDurration = 0;
	EBLOCKTYPE	type;
	boolean 	isThere;
	TapFrogs	mainGame;
	Rectangle	rect;
	Vector2		tmpVector;
	
	
	/**
	 * Allocates pos, rect and tmpVector once; init copies values into them, so the caller's
	 * position vector is never kept.
	 */
	public Block(TapFrogs mGame)
	{
		mainGame			= mGame;
		changerNotification	= false;
		isThere				= false;
		
		pos					= new Vector2();
		rect				= new Rectangle();
		
		nextChangerType		= 0;
		tmpVector			= new Vector2();
	}
	
	public void init(Vector2 position, EBLOCKTYPE type)
	{
		// Schedules the first random animation: the draw is divided by 100, so 1500 becomes 15
		// time units before update calls newRandom.
		animTimer   = mainGame.randomNext(1000, 3000);
		animTimer  /= 100.0f;
		
		changerNotification = false;
		pos.X               = position.X;
		pos.Y               = position.Y;
		rect.X              = (int)pos.X;
		rect.Y              = (int)pos.Y;
		
		// The target starts equal to the position, so update does no horizontal slide until
		// setPosInColumn moves it.
		MoveToX    			= pos.X;
		rect.Width 			= (int)mainGame.blockSize.X;
		rect.Height			= (int)mainGame.blockSize.Y;
		isThere            = true;
		this.type			= type;

		if(type == EBLOCKTYPE.CHANGER)
		{
			changerType    		= mainGame.getBlockTypeFromInteger(mainGame.randomNext(5));
			nextChangerType		= 0;
			texture        		= mainGame.getBlockChangerTextureFromType(changerType);
		}
		else
			texture = mainGame.getBlockTextureFromType(type, 0);
		// For colour types an animation is picked at once, replacing the variant-0 texture just
		// set whenever the pick is non-zero.
		if(type == EBLOCKTYPE.RED ||
		   type == EBLOCKTYPE.GREEN ||
		   type == EBLOCKTYPE.BLUE ||
		   type == EBLOCKTYPE.PINK ||
		   type == EBLOCKTYPE.YELLOW)
			newRandom();
	}
	
	public void setPosInColumn(int column)
	{
		// Sets only the target x, and update does the sliding; e.g. column 2, block width 100 and
		// field x 40 give 240.
		MoveToX = column * mainGame.blockSize.X + mainGame.tapFieldPos.X;
	}
	
	/**
	 * Unlike init, this leaves animTimer and animType alone, so a running animation's end in
	 * update resets the texture to variant 0 of the new type.
	 */
	void changeTypeTo(EBLOCKTYPE type)
	{
		this.type = type;
		
		if(type == EBLOCKTYPE.CHANGER)
		{
			nextChangerType = 0;
			
			changerType = mainGame.getBlockTypeFromInteger(mainGame.randomNext(5));

			texture = mainGame.getBlockChangerTextureFromType(changerType);
		}
		else
		{
			texture = mainGame.getBlockTextureFromType(type, 0);
		}
	}
	
	void setAnimType(int type)
	{
		animType = type;
	}
	
	/**
	 * A draw of 0 keeps variant 0, a draw of 1 or 2 becomes variant 1 shown for 0.1 units, and
	 * anything above 2 rerolls with randomNext(4). Every variant except 1 lasts 0.5 units before
	 * update restores variant 0.
	 */
	void newRandom()
	{
		animType = mainGame.randomNext(5);
		if(animType > 0)
		{
			if(animType > 2)
				animType = mainGame.randomNext(4);
			else
				animType = 1;
		}
		if(animType == 1)
			animDurration = 0.1f;
		else
			animDurration = 0.5f;
		switch(animType)
		{
			case 0:
				texture = mainGame.getBlockTextureFromType(type,  0);
				break;
			case 1:
				texture = mainGame.getBlockTextureFromType(type,  1);
				break;
			case 2:
				texture = mainGame.getBlockTextureFromType(type,  2);
				break;
			case 3:
				texture = mainGame.getBlockTextureFromType(type,  3);
				break;
		}
	}
	
	void update(float time)
	{
		if(type == EBLOCKTYPE.RED ||
		   type == EBLOCKTYPE.GREEN ||
		   type == EBLOCKTYPE.BLUE ||
		   type == EBLOCKTYPE.PINK ||
		   type == EBLOCKTYPE.YELLOW)
		{
			if(animTimer <=  0)
			{
				newRandom();
				animTimer   = mainGame.randomNext(1000, 3000);
				animTimer  /= 100;
			}
			animTimer -= time;
			if(animDurration > 0)
			{
				animDurration -= time;
				if(animDurration <= 0)
					texture = mainGame.getBlockTextureFromType(type,  0);
			}
		}
		pos.Y += 2000*time;
		
		if(pos.X != MoveToX)
		{
			// Moves 1000 units per time unit and snaps to the target on overshoot, so pos.X ends
			// exactly at MoveToX and the != test stops further moves.
			if(pos.X < MoveToX)
			{
				pos.X += time*1000;
				if(pos.X > MoveToX)
					pos.X = MoveToX;
			}
			else
			{
				pos.X -= time*1000;
				if(pos.X < MoveToX)
					pos.X = MoveToX;
			}
			rect.X = (int)pos.X;
		}
		
		// Cleared on every call, so true lasts only for the update in which the changer switched
		// type.
		changerNotification = false;
		
		if(type == EBLOCKTYPE.CHANGER)
		{
			notificationSignTimer += time;
			
			if(notificationSignTimer > 1)
				notificationSignTimer = 1;
			
			nextChangerType += time;
			if(nextChangerType >= 2)
			{
				changerNotification		= true;
				notificationSignTimer	= 0;
				// Any ordinal at or past RED's wraps to 0; any lower one steps up by one.
				int nexttype = changerType.ordinal();
				if(nexttype >= EBLOCKTYPE.RED.ordinal())
				{
					nexttype = 0;
				} else
				{
					nexttype++;
				}
				changerType				= mainGame.getBlockTypeFromInteger(nexttype);
				texture					= mainGame.getBlockChangerTextureFromType(changerType);
				nextChangerType			= 0;
			}
		}
		
		// The floor is the field's Height minus half its Y; rect.Y is synced after this clamp.
		if(pos.Y > mainGame.tapFieldPos.Height - mainGame.tapFieldPos.Y / 2)
			pos.Y = mainGame.tapFieldPos.Height - mainGame.tapFieldPos.Y / 2;
		
		rect.Y = (int)pos.Y;
	}
	
	void destroy()
	{
		isThere = false;
	}
	
}
