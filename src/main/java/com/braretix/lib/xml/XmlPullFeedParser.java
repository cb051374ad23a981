/*
 * Base for pull parsers. parse(String) opens a stream from the feed address and hands a configured
 * XmlPullParser to the subclass's setMessage, while parse(XmlPullParser) skips the stream and
 * calls setMessage directly.
 */
package com.braretix.lib.xml;

import android.util.Xml;

import com.braretix.lib.util.Common;

import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public abstract class XmlPullFeedParser<T> extends BaseFeedParser<T> {
	public XmlPullFeedParser() {
		super();
	}
	
	@Override
	public List<T> parse(String feedUrl) {
		getURL(feedUrl);
		XmlPullParser parser = Xml.newPullParser();
		InputStream in = null;
		try {
			in = getInputStream();
			// A null encoding lets the parser detect it from the document.
			parser.setInput(in, null);
			List<T> messages = setMessage(parser);
			return messages;
		} catch (Exception e) {
			// Any failure, including from opening the stream, is rethrown unchecked.
			throw new RuntimeException(e);
		} finally {
			Common.closeStream(in, null);
		}
	}
	
	public List<T> parse(XmlPullParser parser) {
		return setMessage(parser);
	}

	/**
	 * 进行解析
	 */
	protected abstract List<T> setMessage(XmlPullParser parser);
}
