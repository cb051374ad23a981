/*
 * Data holder for one emoticon: its phrase, image URL and hot and common flags, all kept as
 * strings.
 */
package com.braretix.lib.xml;

/**
 * 表情实体
 */
public class Emotions {
	private String phrase;// 表情文字，如[哈哈]
	private String url;// 表情图片地址
	private String isHot;// 是否热门
	private String isCommon;// 是否常用

	public String getPhrase() {
		return phrase;
	}

	public void setPhrase(String phrase) {
		this.phrase = phrase;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setIsHot(String isHot) {
		this.isHot = isHot;
	}

	public void setIsCommon(String isCommon) {
		this.isCommon = isCommon;
	}
}
