// Stand-in for the Weibo SDK class of this name, written from the app's calls: a request token made
// locally, with the callback it was asked for and, once authorized, its verifier and user.
package com.weibo.net;

public class RequestToken {
	private final String token;
	final String callback;
	String verifier;
	String userId;

	RequestToken(String token, String callback) {
		this.token = token;
		this.callback = callback;
	}

	public String getToken() {
		return token;
	}
}
