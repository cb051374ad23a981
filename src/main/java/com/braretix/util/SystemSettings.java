/*
 * Persists the app's local state: the current city with its map coordinates, a Weibo token triple,
 * one cached park record, the signed-in user's profile and a first-guide flag are kept in
 * SharedPreferences, while favourite parks are kept as a JSON array in a text file read and
 * written through Utils. GetCurCity and ChangeCurCity both call SaveCityMapPosition, so the stored
 * longitude and latitude follow the city that GetCurCityPosition later reads. AddToFavorite asks
 * the web class for full park details before appending them, so it blocks on a network request.
 * The two static tables are built lazily on first use and then shared by every caller.
 */
package com.braretix.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemSettings {
    
    /**保存到本地的MyStore文件夹名称*/
    private static final String MYSTORE_FILEDIR = "IPark/MyStore";
    /**保存到本地的MyStore文件名称*/
    private static final String MYSTORE_FILENAME = "mystore.txt";
    /**最多只能收藏10个车库*/
    public static final int MYSTORE_MAXNUM = 10;
    
    /**城市附带的地理数据*/
    private static HashMap<String, double[]> cityPosition = null;
    /** 所有的城市列表 */
    private static List<String> arrayCity = null;
    
    
    /** 得到当前城市名 */
    public static String GetCurCity(Context context){
        
        // The "Settings" file is shared with the user profile, the city coordinates and the guide
        // flag, so key names here must not clash with theirs.
        SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        String city = settings.getString("curCityName", "");
        // An empty or missing value means no city has been chosen yet; the default is committed so
        // that later reads skip this branch.
        if ("".equals(city)) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("curCityName", "上海");
            editor.commit();
            city = "上海";
        }
        // Coordinates are refreshed on every read, so a city whose position was never saved gets
        // it here.
        SaveCityMapPosition(context, city);
        return city;
    }
    
    /** 修改当前城市名称 */
    public static void ChangeCurCity(Context context, String city){
        
        // A null or empty name is ignored, which leaves the previous city and its coordinates in
        // place.
        if (city == null || "".equals(city)) {
            return;
        }
        SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("curCityName", city);
        editor.commit();
        // Coordinates are written only when the new city is a key of cityPosition; for any other
        // name, the previous city's coordinates stay stored.
        SaveCityMapPosition(context, city);
    }
    
    /**
     * 删除新浪微博Token令牌
     */
    public static void RemoveWeiboToken(Context context){
        
        // All three keys are removed in one commit, so GetWeiboToken returns null afterwards.
        SharedPreferences Token = context.getSharedPreferences("WeiboToken", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = Token.edit();
        editor.remove("Token");
        editor.remove("Secret");
        editor.remove("User_id");
        editor.commit();
    }
    
    /**
     * 添加新浪微博的Token令牌
     * @param context 上下文
     * @param token 令牌
     * @param secret 密钥
     * @param user_id 用户ID
     */
    public static void AddWeiboToken(Context context, String token, String secret, String user_id){
        
        // Values are stored unchecked; if any of them is empty, GetWeiboToken reports no token.
        SharedPreferences Token = context.getSharedPreferences("WeiboToken", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = Token.edit();
        editor.putString("Token", token);
        editor.putString("Secret", secret);
        editor.putString("User_id", user_id);
        editor.commit();
    }
    
    /**
     * 得到新浪微博令牌信息
     * @param context 上下文
     * @return 如果成功，返回{"Token":"", "Secret":"", "User_id":""}
     */
    public static JSONObject GetWeiboToken(Context context){
        
        JSONObject jsonObj = null;
        try{
            SharedPreferences Token = context.getSharedPreferences("WeiboToken", Context.MODE_PRIVATE);
            String token = Token.getString("Token", "");
            String secret = Token.getString("Secret", "");
            String user_id = Token.getString("User_id", "");
            // An object is built only when all three values are non-empty; otherwise the result
            // stays null, and callers read null as no token.
            if (!"".equals(token) && !"".equals(secret) && !"".equals(user_id)) {
                jsonObj = new JSONObject();
                jsonObj.put("Token", token);
                jsonObj.put("Secret", secret);
                jsonObj.put("User_id", user_id);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj;
    }
    
    /**
     * 把车库信息存储在本地SharedPreferences
     * @param context 上下文
     * @param parkID 车库ID
     * @param parkName 车库名称
     * @param comment 车库描述
     * @param scoreParkNum 停车数量评分
     * @param scorePrice 收费情况评分
     * @param scoreHealth 车库健康评分
     * @param scoreParkHard 停车难度评分
     * @param scoreParkTips 停车提示评分
     */
    public static void AddParkInfo(Context context,
            int parkID, 
            String parkName, 
            String comment,
            int scoreParkNum,
            int scorePrice,
            int scoreHealth,
            int scoreParkHard,
            int scoreParkTips){
        
        // "Parkitem" holds one park at a time; each call overwrites the keys written by the
        // previous call.
        SharedPreferences parkitem = context.getSharedPreferences("Parkitem", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = parkitem.edit();
        
        editor.putInt("parkID", parkID);
        editor.putString("parkName", parkName);
        editor.putString("comment", comment);
        // Key names differ from parameter names: scoreParkNum goes to ParkingCountScore,
        // scorePrice to ParkingSpaceScore, scoreHealth to GarageHealthScore, scoreParkHard to
        // ParkingDifficultyScore and scoreParkTips to DrivingSignageScore. GetParkInfo reads these
        // same keys.
        editor.putInt("ParkingCountScore", scoreParkNum);
        editor.putInt("ParkingSpaceScore", scorePrice);
        editor.putInt("GarageHealthScore", scoreHealth);
        editor.putInt("ParkingDifficultyScore", scoreParkHard);
        editor.putInt("DrivingSignageScore", scoreParkTips);
        
        editor.commit();
    }
    
    /**
     * 读取存储在本地SharedPreferences中的车库信息
     * @param context 上下文
     * @return 如果成功，返回{"parkID":0, "ParkingCountScore":00, "ParkingSpaceScore":00, "GarageHealthScore":00, 
     *              "ParkingDifficultyScore":00, "DrivingSignageScore":00,
     *              "parkName":"", "comment":""} 否则为null
     */
    public static JSONObject GetParkInfo(Context context){
        
        JSONObject jsonObj = null;
        try{
            SharedPreferences parkitem = context.getSharedPreferences("Parkitem", Context.MODE_PRIVATE);

            // The object is built even when nothing was stored, so a fresh install yields parkID
            // 0, zero scores and empty strings. Callers must therefore check parkID rather than
            // null, which comes back only if put throws.
            jsonObj = new JSONObject();
            jsonObj.put("parkID", parkitem.getInt("parkID", 0));
            jsonObj.put("ParkingCountScore", parkitem.getInt("ParkingCountScore", 0));
            jsonObj.put("ParkingSpaceScore", parkitem.getInt("ParkingSpaceScore", 0));
            jsonObj.put("GarageHealthScore", parkitem.getInt("GarageHealthScore", 0));
            jsonObj.put("ParkingDifficultyScore", parkitem.getInt("ParkingDifficultyScore", 0));
            jsonObj.put("DrivingSignageScore", parkitem.getInt("DrivingSignageScore", 0));
            jsonObj.put("parkName", parkitem.getString("parkName", ""));
            jsonObj.put("comment", parkitem.getString("comment", ""));

        }catch (Exception e) {
            e.printStackTrace();
        }
        
        return jsonObj;
    }
    
    
    /**
     * 判断是否收藏了parkID车库
     * @param context 上下文
     * @param parkID 车库ID
     * @return 收藏了返回true，否则未false
     */
    public static boolean IsFavoriteContainPark(Context context, int parkID){
        
        boolean result = false;
        // Null or blank file content means there are no favourites, and the result is false.
        String data = Utils.readFileData(context, MYSTORE_FILEDIR, MYSTORE_FILENAME);
        if (data != null && !"".equals(data.trim())) {
            try {
                JSONArray arrPark = new JSONArray(data);
                for (int i = 0; i < arrPark.length(); i++) {
                    // Matches on the "ID" field of each entry as fetched by GetParkDetails; an
                    // entry without it throws JSONException, which is caught and leaves the result
                    // false.
                    if (arrPark.getJSONObject(i).getInt("ID") == parkID) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * 保存收藏的车库，存到本地文件中
     * @param parkID 车库ID
     * @return 0 超过最大收藏数量； 1 收藏重复； 2 收藏成功； -1 收藏失败
     */
    public static int AddToFavorite(Context context, int parkID){
        
        try{
            // Return codes: 0 when the list is full, 1 when the park is already present, 2 when it
            // was added, and -1 when details can't be fetched or anything throws.
            String data = Utils.readFileData(context, MYSTORE_FILEDIR, MYSTORE_FILENAME);
            // With no file content yet, a new array is started from the fetched details; the ID
            // and limit checks are not needed for the first favourite.
            if (data == null || data.equals("")) {
                JSONArray array = new JSONArray();
                web webclient = new web();
                JSONObject jsonObj = webclient.GetParkDetails(parkID);
                if (jsonObj == null) {
                    return -1;
                }
                array.put(jsonObj);
                Utils.writeFileData(context, MYSTORE_FILEDIR, MYSTORE_FILENAME, array.toString());
                return 2;
            }
            
            JSONArray array = new JSONArray(data);
            // A non-positive parkID or an empty parsed array skips this block and ends at the
            // final -1.
            if (parkID > 0 && array != null && array.length() > 0) {
                
                // The limit is checked before the duplicate scan, so a full list returns 0 even
                // for a park it already holds. Example: with 10 entries, adding one of them again
                // gives 0, not 1.
                if (array.length() >= SystemSettings.MYSTORE_MAXNUM) {
                    return 0;
                }
                
                for (int i = 0; i < array.length(); i++) {
                    if (parkID == array.getJSONObject(i).getInt("ID")) {
                        return 1;
                    }
                }
                    
                // Details are fetched only after both checks pass, so rejected calls make no
                // request.
                web webclient = new web();
                JSONObject jsonObj = webclient.GetParkDetails(parkID);
                if (jsonObj == null) {
                    return -1;
                }
                array.put(jsonObj);
                // The whole array is rewritten, with the new park appended at the end.
                Utils.writeFileData(context, MYSTORE_FILEDIR, MYSTORE_FILENAME, array.toString());
                return 2;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
    
    /** 按照parkID删除收藏的车库 */
    public static boolean DelFavoriteParkByID(Context context, int parkID){
        
        // Starts true, so a missing or blank file counts as success with nothing removed.
        boolean result = true;
        String data = Utils.readFileData(context, MYSTORE_FILEDIR, MYSTORE_FILENAME);
        if (data != null && !"".equals(data.trim())) {
            JSONArray newjsonArray = new JSONArray();
            try {
                JSONArray jsonArray = new JSONArray(data);
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        // Every entry whose ID differs is copied, so all entries matching parkID
                        // are dropped, not just the first.
                        if (parkID != jsonArray.getJSONObject(j).getInt("ID")) {
                            newjsonArray.put(jsonArray.getJSONObject(j));
                        }
                    }
                }
                
                // An emptied list is written as an empty string rather than "[]", which matches
                // the blank check used by the readers and AddToFavorite's first-favourite branch.
                if (newjsonArray.length() > 0) {
                    Utils.writeFileData(context, MYSTORE_FILEDIR, MYSTORE_FILENAME, newjsonArray.toString());
                }else {
                    Utils.writeFileData(context, MYSTORE_FILEDIR, MYSTORE_FILENAME, "");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                result = false;
            }
        }
        return result;
    }
    
    /** 删除所有收藏的车库 */
    public static boolean DelAllFavorite(Context context){
        
        try {
            // Empty content is what every reader treats as no favourites.
            Utils.writeFileData(context, MYSTORE_FILEDIR, MYSTORE_FILENAME, "");
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /** 获得收藏车库的个数 */
    public static int GetFavoriteParkNum(Context context){
        
        // The count stays 0 for a missing, blank or unparsable file.
        int count = 0;
        String data = Utils.readFileData(context, MYSTORE_FILEDIR, MYSTORE_FILENAME);
        JSONArray jsonArray;
        if (data != null && !"".equals(data.trim())) {
            try {
                jsonArray = new JSONArray(data);
                count = jsonArray.length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return count;
    }
    
    /** 获得收藏的车库 */
    public static JSONArray GetAllFavorite(Context context){
        // Returns null rather than an empty array for a missing, blank or unparsable file, so
        // callers must check for null.
        JSONArray jsonArray = null;
        String data = Utils.readFileData(context, MYSTORE_FILEDIR, MYSTORE_FILENAME);
        if (data != null && !"".equals(data.trim())) {
            try {
                jsonArray = new JSONArray(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }
    
    
    /**
     * 保存用户信息到本地
     * @param context 上下文
     * @param obj 用户信息
     * @return 成功返回true，失败返回false
     */
    public static boolean SaveUserInfo(Context context, JSONObject obj){
        
        boolean result = false;
        try{
            SharedPreferences userInfo = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = userInfo.edit();
            
            // getInt and getString throw if obj lacks UserID, Email or NickName; the exception is
            // caught before commit runs, so nothing is saved and false is returned.
            editor.putInt("UserID", obj.getInt("UserID"));
            editor.putString("Email", obj.getString("Email"));
            // Any stored Password is cleared in the same commit as the new profile.
            editor.remove("Password");// 密码不保存到本地
            editor.putString("NickName", obj.getString("NickName"));
            editor.commit();
            
            result = true;
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return result;
    }
    
    /**
     * 得到用户信息
     * @param context 上下文
     * @return 成功返回用户信息({"UserID":0, "Email":"", "Password":"", "NickName":""})，失败返回空
     */
    public static JSONObject GetUserInfo(Context context){
        
        JSONObject jsonObj = null;
        try{
            jsonObj = new JSONObject();
            SharedPreferences userInfo = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            // Missing keys fall back to 0 and empty strings, so a signed-out state shows as UserID
            // 0 rather than as null.
            jsonObj.put("UserID", userInfo.getInt("UserID", 0));
            jsonObj.put("Email", userInfo.getString("Email", ""));
            jsonObj.put("Password", userInfo.getString("Password", ""));
            jsonObj.put("NickName", userInfo.getString("NickName", ""));
        }catch (Exception ex){
            ex.printStackTrace();
            // Null is returned only when building the object throws.
            jsonObj = null;
        }
        
        return jsonObj;
    }
    
    /**
     * 删除本地保存的用户信息
     * @param context 上下文
     */
    public static void RemoveUserInfo(Context context){
        
        try{
            SharedPreferences userInfo = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = userInfo.edit();
            // Only profile keys are removed; the city, coordinates and guide flag in the same file
            // survive.
            editor.remove("UserID");
            editor.remove("Email");
            editor.remove("Password");
            editor.remove("NickName");
            editor.commit();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    
    /**
     * 按照城市存储每个城市的经纬度等地理信息
     * @param city 城市名称
     */
    public static void SaveCityMapPosition(Context context, String city){
        
        // Each array is {longitude, latitude}, the index order that GetCurCityPosition reads back.
        if (cityPosition == null) {
            cityPosition = new HashMap<String, double[]>();
            cityPosition.put("北京", new double[]{116.39357889101, 39.931281263592});
            cityPosition.put("上海", new double[]{121.48033686539, 31.242178686332});
            cityPosition.put("深圳", new double[]{114.12221063536, 22.560042781625});
            cityPosition.put("广州", new double[]{113.27318595677, 23.122482294787});
        }
        
        if (cityPosition.containsKey(city)) {
            double[] curPosition = cityPosition.get(city);
            SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Coordinates are stored as strings and parsed back with Double.parseDouble.
            editor.putString("curCityLng", String.valueOf(curPosition[0]));
            editor.putString("curCityLat", String.valueOf(curPosition[1]));
            editor.commit();
        }
    }
    
    /**
     * 得到当前城市的地理信息
     * @return 0是经度，1是纬度
     */
    public static double[] GetCurCityPosition(Context context){
        
        double[] position = new double[2];
        SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // The "0" defaults give {0.0, 0.0} when no coordinates were ever saved.
        position[0] = Double.parseDouble(settings.getString("curCityLng", "0"));
        position[1] = Double.parseDouble(settings.getString("curCityLat", "0"));

        return position;
    }
    
    
    /** 所有的城市列表 */
    public static List<String> getCityList(){
        
        // This insertion order is the order callers get; it is separate from cityPosition, whose
        // HashMap keeps no order.
        if (null == arrayCity) {
            arrayCity = new ArrayList<String>();
            arrayCity.add("上海");
            arrayCity.add("北京");
            arrayCity.add("广州");
            arrayCity.add("深圳");
        }
        return arrayCity;
    }
    
    /**
     * 记录已经显示过引导信息
     * @param context 上下文
     */
    public static void SetFirstGuide(Context context){
        
        try{
            SharedPreferences userInfo = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = userInfo.edit();
            // IsFirstGuide treats any positive value as seen; 1 is written.
            editor.putInt("IsFirstGuide", 1);
            editor.commit();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    
    /**
     * 判断是否已经显示过引导信息
     * @param context 上下文
     * @return true说明已经看过引导，false说明未看过引导
     */
    public static boolean IsFirstGuide(Context context){
        
        boolean result = false;
        try{
            SharedPreferences userInfo = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            // Returns true once SetFirstGuide has run, meaning the guide has already been shown;
            // the default 0 gives false on a fresh install.
            int firstGuide = userInfo.getInt("IsFirstGuide", 0);
            if (firstGuide > 0) {
                result = true;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return result;
    }
}
