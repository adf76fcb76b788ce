package com.prilanor.tapfrogs;

// saved games store the ordinal: keep this order
public enum EBLOCKTYPE {
	BLUE, PINK, GREEN, YELLOW, RED, ROW, CROSS, COLUMN, CHANGER
}
