package com.prilanor.tapfrogs;

// saved games store the ordinal, and only GMODE_GAME (1) restores a board
public enum EGMODE {
	GMODE_START, GMODE_GAME, GMODE_SPLASHSCREEN, GMODE_HOWTOPLAY, GMODE_MENU
}
