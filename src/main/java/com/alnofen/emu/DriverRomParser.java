/*
 * Streams the XML through a pull parser and builds a map from lowercase game name to a GameInfo
 * that holds only board and type. All other attributes are ignored.
 */
package com.alnofen.emu;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads drvrom.xml: a drvroms element holding one game element per line, e.g.
 * <game name="sf2" title="Street Fighter II" board="CPS1" genre="8" type="0" players="2"
 * buttons="6" year="1991" maker="Capcom"/>. The map is keyed by the lowercase name.
 */
class DriverRomParser {
	static HashMap<String, GameInfo> parse(InputStream inputStream)
			throws XmlPullParserException, IOException {
		HashMap<String, GameInfo> games = new HashMap<String, GameInfo>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			// Any start tag named game counts, wherever it is nested.
			if (event == XmlPullParser.START_TAG && parser.getName().equals("game")) {
				GameInfo gameInfo = new GameInfo();
				gameInfo.board = parser.getAttributeValue(null, "board");
				// type must be an integer attribute, otherwise parseInt throws and the whole parse
				// fails. A missing name throws on toLowerCase.
				gameInfo.type = Integer.parseInt(parser.getAttributeValue(null, "type"));
				// When a name appears twice, the later entry replaces the earlier one.
				games.put(parser.getAttributeValue(null, "name").toLowerCase(), gameInfo);
			}
		}
		inputStream.close();
		return games;
	}
}
