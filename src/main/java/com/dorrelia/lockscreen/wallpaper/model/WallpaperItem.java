/*
 * Holds one wallpaper's creation time, sort value, id and image URL. parseItems builds them from a
 * JSON array of objects whose keys are create_time, url, sort and wid.
 */
package com.dorrelia.lockscreen.wallpaper.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 壁纸详情
 */
public class WallpaperItem implements Serializable {
    public String createTime;
    public String sort;
    public String wid;
    public String url;

    public static List<WallpaperItem> parseItems(String json){
        List<WallpaperItem> wallpapers = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            // Each key is required: one missing key throws JSONException, which ends the loop and
            // returns only the items read before it.
            for (int i = 0; i != array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                WallpaperItem item = new WallpaperItem();
                item.createTime =obj.getString("create_time");
                item.url = obj.getString("url");
                item.sort = obj.getString("sort");
                item.wid = obj.getString("wid");
                wallpapers.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  wallpapers;
    }
}
