/*
 * Plain holder filled by DriverRomParser, with package-visible fields.
 */
package com.alnofen.emu;

/**
 * What drvrom.xml tells of one game: its board (driver) name and type filter index.
 */
class GameInfo {
	String board;
	int type;
}
