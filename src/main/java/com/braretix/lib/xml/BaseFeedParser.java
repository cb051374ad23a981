/*
 * Base for feed parsers. A subclass stores its address with getURL, then opens a stream to it with
 * getInputStream. Both methods wrap checked failures in RuntimeException.
 */
package com.braretix.lib.xml;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 解析器基类：保存地址并打开它的输入流
 */
public abstract class BaseFeedParser<T> implements IFeedParser<T> {
	private URL feedUrl;

	protected BaseFeedParser() {
	}

	// 保存要解析的地址
	protected void getURL(String feedUrl) {
		try {
			this.feedUrl = new URL(feedUrl);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	// 打开地址的输入流
	protected InputStream getInputStream() {
		try {
			return feedUrl.openConnection().getInputStream();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
