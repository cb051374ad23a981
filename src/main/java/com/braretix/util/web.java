/*
 * Calls the park service's HTTP API: each request method builds form parameters, posts them
 * through postResponse to a fixed endpoint, and parses the reply as a JSONObject, turning any
 * failure into null. postResponse creates and shuts down a new DefaultHttpClient on each call,
 * keeps no state between requests, and returns a body only for status 200. UploadImg uses
 * HttpURLConnection instead and streams the raw file bytes as the request body. GetFullImgUrl only
 * builds a resized image address and makes no request. Every network call is synchronous.
 */
package com.braretix.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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

public class web {

    /**
     * 获得车库详情
     * @param id 车库ID
     * @return 车库详情，失败返回null
     */
    public JSONObject GetParkDetails(int id){
        
        // Stays null on a non-200 status, an empty body, a network error or a reply that isn't a
        // JSON object; SystemSettings.AddToFavorite treats null as failure.
        JSONObject jsonObj = null;
        try {
            String uriAPI = "http://www.parkservice.example/service/Park";
            
            List<NameValuePair> params = new ArrayList<NameValuePair>(); 
            // The id is sent as a decimal string form field.
            params.add(new BasicNameValuePair("id", "" + id)); 
            
            String strResult = postResponse(params, uriAPI);
            if (strResult != null && !"".equals(strResult)) {
                jsonObj = new JSONObject(strResult);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        
        return jsonObj;
    }
    
    /**
     * 得到评论列表
     * @param params 参数
     * @return 评论列表，失败返回null
     */
    public JSONObject GetParkComment(List<NameValuePair> params){
        
        JSONObject jsonObj = null;
        try {
            String uriAPI = "http://www.parkservice.example/service/CommentList";
            // Callers supply every field; the list is form-encoded as given, and an empty or null
            // list sends no body.
            String strResult = postResponse(params, uriAPI);
            if (strResult != null && !"".equals(strResult)) {
                jsonObj = new JSONObject(strResult);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        
        return jsonObj;
    }
    
    /**
     * 通过关键词搜索获取车库列表
     * @param params 参数信息
     * @return 根据条件搜索到的车库列表
     */
    public JSONObject GetListByKeywords(List<NameValuePair> params){
        
        JSONObject jsonObj = null;
        try {
            String uriAPI = "http://www.parkservice.example/service/KeyWords";
            // Same flow as GetParkComment; only the endpoint differs.
            String strResult = postResponse(params, uriAPI);
            if (strResult != null && !"".equals(strResult)) {
                jsonObj = new JSONObject(strResult);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        
        return jsonObj;
    }
    
    /**
     * 通过区域搜索获取车库列表
     * @param params 参数信息
     * @return 根据区域搜索到的车库信息
     */
    public JSONObject GetListByAreaSearch(List<NameValuePair> params){
        
        JSONObject jsonObj = null;
        try {
            String uriAPI = "http://www.parkservice.example/service/AreaParkList";
            // Same flow as GetParkComment; only the endpoint differs.
            String strResult = postResponse(params, uriAPI);
            if (strResult != null && !"".equals(strResult)) {
                jsonObj = new JSONObject(strResult);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        
        return jsonObj;
    }
    
    /**
     * 搜索附近车库
     * @param params 搜索参数
     * @return 根据条件搜索到的车库列表
     */
    public JSONObject GetListBySearch(List<NameValuePair> params){
        
        JSONObject jsonObj = null;
        try {
            String uriAPI = "http://www.parkservice.example/service/NearParkList";
            // Same flow as GetParkComment; only the endpoint differs.
            String strResult = postResponse(params, uriAPI);
            if (strResult != null && !"".equals(strResult)) {
                jsonObj = new JSONObject(strResult);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj;
    }
    
    /** 拼出指定尺寸和类型的图片地址 */
    public String GetFullImgUrl(String rootFoler, String photoUrl, int width, int height, String type){
        
        // An empty string is returned when photoUrl is null or empty.
        String newUrl = "";
        String photoResizePath= "http://res10.imgstore.example/";
        if (photoUrl != null && !"".equals(photoUrl) && photoResizePath != null && photoResizePath != "") {
            String extName = ".jpg";
            // Strips every slash and every ".jpg" from photoUrl, flattening the path into one
            // name. Example: "a/b.jpg" with folder "park", 200, 150 and type "c" gives the root
            // followed by "park/ab_200x150_c.jpg".
            String photoName = photoUrl.replace("/", "").replace(extName, "");
            StringBuilder sbUrl = new StringBuilder();
            sbUrl.append(photoResizePath).append(rootFoler).append("/").append(photoName)
                    .append("_").append(width).append("x").append(height);
            // The extension is always .jpg, whatever the source file type was.
            sbUrl.append("_").append(type).append(extName);
            newUrl = sbUrl.toString();
        }
        return newUrl;
    }
    
    public boolean PostComment(int parkID, 
            String score, 
            String strComment,
            int userID,
            String userName,
            String userAvatar){
        
        // Stays false on any failure.
        boolean success = false;
        try {
            String uriAPI = "http://www.parkservice.example/service/ScoreAndComment";
            List<NameValuePair> params = new ArrayList<NameValuePair>(); 
            params.add(new BasicNameValuePair("id", "" + parkID)); 
            params.add(new BasicNameValuePair("scores", score)); 
            params.add(new BasicNameValuePair("comment", strComment));
            params.add(new BasicNameValuePair("userid", String.valueOf(userID)));
            params.add(new BasicNameValuePair("username", userName));
            params.add(new BasicNameValuePair("avatar", userAvatar));
            
            // A null result makes the JSONObject constructor throw; that is caught, so a failed
            // post returns false.
            String strResult = postResponse(params, uriAPI);
            
            JSONObject jsonObj = new JSONObject(strResult);
            // The outcome comes from the reply's IsSuccess boolean; a missing key throws and
            // leaves false.
            success = jsonObj.getBoolean("IsSuccess");
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return success;
    }
    
    /**
     * 登录IPark
     * @param email 用户名
     * @param password 密码
     * @return 服务器返回的登录结果，参数为空或失败时返回null
     */
    public JSONObject Login(String email, String password){
        
        JSONObject jsonObj = null;
        
        // Blank or whitespace-only input returns null without a request; values that pass are sent
        // untrimmed.
        if (email == null || "".equals(email.trim()) 
                || password == null || "".equals(password.trim())) {
            return null;
        }
        
        try{
            String uriAPI = "http://www.parkservice.example/service/login";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("Email", email));
            params.add(new BasicNameValuePair("Password", password));
            String strResult = postResponse(params, uriAPI);
            if (strResult != null && !"".equals(strResult)) {
                jsonObj = new JSONObject(strResult);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj;
    }
    
    /**
     * 注册IPark
     * @param email 用户名
     * @param password 密码
     * @param nickName 昵称
     * @return 服务器返回的注册结果，参数为空或失败时返回null
     */
    public JSONObject Reg(String email, String password, String nickName){
        
        JSONObject jsonObj = null;
        
        // All three fields must be non-blank, otherwise null is returned without a request.
        if (email == null || "".equals(email.trim()) 
                || password == null || "".equals(password.trim())
                || nickName == null || "".equals(nickName.trim())) {
            return null;
        }
        
        try{
            String uriAPI = "http://www.parkservice.example/service/reguser";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("Email", email));
            params.add(new BasicNameValuePair("Password", password));
            params.add(new BasicNameValuePair("NickName", nickName));
            params.add(new BasicNameValuePair("Source", "3"));
            String strResult = postResponse(params, uriAPI);
            if (strResult != null && !"".equals(strResult)) {
                jsonObj = new JSONObject(strResult);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj;
    }
    
    /**
     * 得到服务器上Android最新的APK版本
     * @return 服务器返回的版本信息，失败返回null
     */
    public JSONObject GetAPKServerVersion(){
        
        JSONObject jsonObj = null;
        try {
            String uriAPI = "http://www.parkservice.example/service/GetAndroidParkVersion";
            // With null params, postResponse sends a POST with no entity.
            String strResult = postResponse(null, uriAPI);
            if (strResult != null && !"".equals(strResult)) {
                jsonObj = new JSONObject(strResult);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        
        return jsonObj;
    }
    
    /**
     * 提交新的车库
     * @param params 车库信息
     * @return 服务器返回的结果，失败返回null
     */
    public JSONObject AddPark(List<NameValuePair> params){
        
        JSONObject jsonObj = null;
        try {
            // AddPark and EditPark post to the same endpoint; the only difference between them is
            // the params that callers pass.
            String uriAPI = "http://www.parkservice.example/service/AppPark";
            String strResult = postResponse(params, uriAPI);
            if (strResult != null && !"".equals(strResult)) {
                jsonObj = new JSONObject(strResult);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        
        return jsonObj;
    }
    
    /**
     * 修改车库信息
     * @param params 编辑车库的参数信息
     * @return 服务器返回的结果，失败返回null
     */
    public JSONObject EditPark(List<NameValuePair> params){
        
        JSONObject jsonObj = null;
        try {
            // Same endpoint as AddPark.
            String uriAPI = "http://www.parkservice.example/service/AppPark";
            String strResult = postResponse(params, uriAPI);
            if (strResult != null && !"".equals(strResult)) {
                jsonObj = new JSONObject(strResult);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        
        return jsonObj;
    }
    
    /**
     * 图片上传
     * @param imageFilePath 图片的本地路径
     * @param folder 图片上传到的目标文件夹名称
     * @return 服务器返回的文本，失败返回空字符串
     */
    public String UploadImg(String imageFilePath, String folder) {

        // The file name is the text after the last slash, or the whole path if it has no slash; it
        // is URL-encoded into the query string.
        String fileName = imageFilePath.substring(imageFilePath.lastIndexOf("/") + 1);
        
        String imageurl = "";
        String actionUrl = "http://upload.imgstore.example/uploadstream/uploadimages?fileFolder="
                + folder + "&filename=" + URLEncoder.encode(fileName);
        try {
            URL uri = new URL(actionUrl);
            HttpURLConnection con = (HttpURLConnection) uri.openConnection();
            // 允许输入输出流
            con.setDoInput(true);
            // Output must be enabled before getOutputStream, which HttpURLConnection otherwise
            // rejects.
            con.setDoOutput(true);
            con.setUseCaches(false);
            // 使用POST方法
            con.setRequestMethod("POST");
            DataOutputStream dataOutput = new DataOutputStream(con.getOutputStream());
            File file = new File(imageFilePath);
            InputStream is = null;
            
            FileInputStream fStream = new FileInputStream(file);
            // Copies the file in 1024-byte chunks; the body is the raw file bytes with no
            // multipart framing, and the name travels only in the query.
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int length = -1;

            while ((length = fStream.read(buffer)) != -1) {
                dataOutput.write(buffer, 0, length);
            }
            fStream.close();
            dataOutput.flush();
            
            is = con.getInputStream();
            StringBuffer response = new StringBuffer();
            int ch;
            while ((ch = is.read()) != -1) {
                // Each byte is mapped to one char, and the collected text is trimmed before it is
                // returned.
                response.append((char) ch);
            }
            imageurl = response.toString().trim();
            is.close();
            dataOutput.close();
            con.disconnect();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return imageurl;
    }
    
    /**
     * 以post的方式访问网络服务，根据请求参数返回对应的文本
     * @param params 参数
     * @param postUrl 访问的url
     * @return 返回的内容
     */
    private String postResponse(List<NameValuePair> params, String postUrl){
        
        String uriAPI = postUrl;
        // A new client is created on each call; the finally block shuts down its connection
        // manager after success, a non-200 status or an exception.
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpPost httpRequest = new HttpPost(uriAPI);
            if (params != null && params.size() > 0) {
                // Parameters are form-encoded as UTF-8; with null or empty params no entity is set
                // and the POST has an empty body.
                httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            }
            
            HttpResponse httpResponse = client.execute(httpRequest);
            // Only status 200 is accepted; any other code, including other 2xx codes, falls
            // through to null.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                return EntityUtils.toString(httpResponse.getEntity());
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            client.getConnectionManager().shutdown();
        }
        return null;
    }
}
