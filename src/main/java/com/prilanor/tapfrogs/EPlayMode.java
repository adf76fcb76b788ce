/*
 * The two play modes: PMODE_RUSH and PMODE_PUZZLE.
 */
package com.prilanor.tapfrogs;

public enum EPlayMode {
	PMODE_RUSH, PMODE_PUZZLE
}
