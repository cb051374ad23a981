// Stand-in for the Weibo SDK class of this name, written from the app's calls: a local sign-in
// service, no network. It makes request and access tokens, remembers the signed-in user, answers
// user info for an id and keeps the last status posted (lastStatus).
package com.weibo.net;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Sign-in runs in a fixed order on the one shared instance: getRequestToken, then authorize with a
 * URL carrying that token, then addOauthverifier with the returned verifier, then
 * generateAccessToken, which clears the request token. Until an access token exists, GetUserInfo
 * and Update throw through checkLogin.
 */
public class Weibo {
	public static final String APP_KEY = "parkapp_key";
	public static final String APP_SECRET = "parkapp_secret";
	public static final String URL_AUTHENTICATION = "http://api.weibo.example/oauth/authenticate";

	// 最后一条发出的微博内容
	public static volatile String lastStatus;

	private static Weibo instance;

	private RequestToken requestToken;
	private AccessToken accessToken;
	private String verifier;
	private String userId;

	public static synchronized Weibo getInstance() {
		if (instance == null)
			instance = new Weibo();
		return instance;
	}

	private static String random() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public RequestToken getRequestToken(Context context, String key, String secret, String callbackUrl) {
		requestToken = new RequestToken(random(), callbackUrl);
		return requestToken;
	}

	// 登录页：用户userId在授权页(URL_AUTHENTICATION?...oauth_token=...)登录后，
	// 返回带oauth_verifier的回调地址，由浏览器交给应用
	public static String authorize(String authorizeUrl, String userId) {
		RequestToken rt = getInstance().requestToken;
		if (rt == null || !rt.getToken().equals(Uri.parse(authorizeUrl).getQueryParameter("oauth_token")))
			throw new IllegalStateException("unknown oauth_token");
		rt.verifier = random();
		rt.userId = userId;
		return rt.callback + "?oauth_verifier=" + rt.verifier;
	}

	public void addOauthverifier(String oauthVerifier) {
		verifier = oauthVerifier;
	}

	// 校验verifier后换取access token，并记下登录的用户
	public AccessToken generateAccessToken(Context context, RequestToken token) {
		RequestToken rt = token != null ? token : requestToken;
		if (rt == null || rt.verifier == null || !rt.verifier.equals(verifier))
			throw new IllegalStateException("invalid oauth_verifier");
		accessToken = new AccessToken(random(), random());
		userId = rt.userId;
		requestToken = null;
		return accessToken;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(AccessToken token) {
		accessToken = token;
	}

	public String GetCurUserID() {
		return userId;
	}

	public void SetCurUserID(String id) {
		userId = id;
	}

	private void checkLogin() {
		if (accessToken == null)
			throw new IllegalStateException("not logged in");
	}

	public JSONObject GetUserInfo(Context context, Weibo weibo, String appKey, String uid) throws JSONException {
		checkLogin();
		JSONObject user = new JSONObject();
		user.put("id", uid);
		user.put("screen_name", "微博用户" + uid);
		user.put("profile_image_url", "http://res10.imgstore.example/Album/avatar_" + uid + ".jpg");
		return user;
	}

	public String Update(Context context, Weibo weibo, String appKey, String status, String lat, String lon)
			throws JSONException {
		checkLogin();
		lastStatus = status;
		JSONObject json = new JSONObject();
		json.put("text", status);
		json.put("user_id", userId);
		return json.toString();
	}
}
