/*
 * Contract for parsers that read a feed from a feedUrl string into a list.
 */
package com.braretix.lib.xml;

import java.util.List;

public interface IFeedParser<T> {

	List<T> parse(String feedUrl);
	
}
