/*
 * Reports an app download to a fixed statistics endpoint. addDownCount packs the values into form
 * fields, and postResponse sends them as a UTF-8 form POST through a fresh client that is shut
 * down afterwards. A non-200 status or any error yields null, which addDownCount passes on as a
 * null result. The call blocks the calling thread until the request finishes.
 */
package com.braretix.lib.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * @TODO 通用接口集合
 */
public class CommonWebAPI {
	/**
	 * @TODO 添加下载次数统计
	 * @param appName
	 *            应用名称
	 * @param appPhoneType
	 *            手机型号
	 * @param appVersion
	 *            版本号
	 * @param imei
	 *            手机标识
	 * @param appDownSource
	 *            下载来源
	 * @return 接口返回JSON数据，失败时返回null
	 */
	public JSONObject addDownCount(String appName, String appPhoneType, String appVersion, String imei,
			String appDownSource) {
		JSONObject obj = null;
		String apiURL = "http://www.api-host.example/parkapi/AddDownCount";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appName", appName));
		params.add(new BasicNameValuePair("appPhoneType", appPhoneType));
		params.add(new BasicNameValuePair("appVersion", appVersion));
		params.add(new BasicNameValuePair("IMEI", imei));
		params.add(new BasicNameValuePair("appDownSource", appDownSource));
		try {
			String strResult = postResponse(params, apiURL);
			// An empty or null body returns null; a JSON parse error is swallowed and also returns
			// null.
			if (null != strResult && !"".equals(strResult)) {
				obj = new JSONObject(strResult);
			}
		} catch (Exception e) {
		}
		return obj;
	}

	private String postResponse(List<NameValuePair> params, String postUrl) {
		String strResult = null;
		String uriAPI = postUrl;
		DefaultHttpClient client = new DefaultHttpClient();

		try {
			HttpPost httpRequest = new HttpPost(uriAPI);
			if (params != null && params.size() > 0) {
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}
			HttpResponse httpResponse = client.execute(httpRequest);
			// Only a 200 response body is returned; any other status leaves the result null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even when the request fails, so each call releases its client's connections.
			client.getConnectionManager().shutdown();
		}

		return strResult;
	}
}
