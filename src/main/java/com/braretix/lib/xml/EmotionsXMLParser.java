/*
 * Turns emotion XML into a list of Emotions, one per emotion element, copying phrase, url, is_hot
 * and is_common text from its child elements. The static helpers take either a source string,
 * handled by the inherited stream path, or a ready XmlPullParser such as a resource parser. Both
 * end in setMessage.
 */
package com.braretix.lib.xml;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class EmotionsXMLParser extends XmlPullFeedParser<Emotions> {

	public static List<Emotions> parseByString(String feedUrl) {
		EmotionsXMLParser parser = new EmotionsXMLParser();
		return parser.parse(feedUrl);
	}
	
	public static List<Emotions> parseByString(XmlPullParser xmlPullParser) {
		EmotionsXMLParser parser = new EmotionsXMLParser();
		return parser.parse(xmlPullParser);
	}
	
	// names of the XML tags
	static final String CHANNEL = "";
	static final String FEEDURL = "";

	static final String EMOTION = "emotion";
	static final String PHRASE = "phrase";
	static final String URL = "url";
	static final String ISHOT = "is_hot";
	static final String ISCOMMON = "is_common";
	static final String TYPE = "type";
	
	@Override
	protected List<Emotions> setMessage(XmlPullParser parser) {
		List<Emotions> messages = new ArrayList<Emotions>();
		int eventType;
		try {
			eventType = parser.getEventType();

			Emotions currentMessage = null;
			boolean done = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (done) {
					break;
				}
				String name;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					messages = new ArrayList<Emotions>();
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase(EMOTION)) {
						currentMessage = new Emotions();
					} else if (currentMessage != null) {
						if (name.equalsIgnoreCase(PHRASE)) {
							// nextText() moves the parser to the child's end tag, so the END_TAG
							// case below never sees phrase, url, is_hot or is_common.
							currentMessage.setPhrase(parser.nextText());
						} else if (name.equalsIgnoreCase(URL)) {
							currentMessage.setUrl(parser.nextText());
						} else if (name.equalsIgnoreCase(ISHOT)) {
							currentMessage.setIsHot(parser.nextText());
						} else if (name.equalsIgnoreCase(ISCOMMON)) {
							currentMessage.setIsCommon(parser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase(EMOTION) && currentMessage != null) {
						// An emotion is kept only once its end tag is reached. Tag names match
						// ignoring case.
						messages.add(currentMessage);
					} else if(name.equalsIgnoreCase(CHANNEL)) {
						done = true;
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			// Parser and I/O errors reach callers unchecked.
			throw new RuntimeException(e);
		}
		return messages;
	}
	
}
