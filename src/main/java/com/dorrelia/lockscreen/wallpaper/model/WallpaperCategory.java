/*
 * Holds one wallpaper category from the server: its id, name and paging counts, plus the items
 * loaded so far. parseCategories builds categories from a JSON array. updateItems grows the item
 * list page by page, or restarts it on a refresh.
 */
package com.dorrelia.lockscreen.wallpaper.model;

import com.peltatec.util.ParseUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 壁纸分类
 */
public class WallpaperCategory implements Serializable {
    public String sid;
    public String name;
    public int total;
    public int totalPage;
    public int page=0;

    private ArrayList<WallpaperItem> items = new ArrayList<>();

    public  static List<WallpaperCategory>parseCategories(String json){
        List<WallpaperCategory> categories = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            // A JSONException from any element stops the loop, and the categories parsed before it
            // are still returned.
            for (int i = 0; i != array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                WallpaperCategory category = new WallpaperCategory();
                category.sid =obj.getString("sid");
                category.name = obj.getString("name");
                // total is read as a string through ParseUtils.toInt with 0 as the second
                // argument, while totalPage must be a JSON number.
                category.total = ParseUtils.toInt(obj.getString("total"),0);
                category.totalPage = obj.getInt("totalPage");
                categories.add(category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  categories;
    }

    public ArrayList<WallpaperItem> getItems(){
        // Returns the live list, so whatever a caller changes also changes this category.
        return  items;
    }

    /**
     * Refreshing page 1 with 20 items leaves 20; loading page 2 with 20 more leaves 40.
     */
    public void updateItems(List<WallpaperItem> items, int page, boolean isRefresh) {
        if (isRefresh) {
            this.items.clear();
        }
        // page is updated even when the new page is null or empty.
        this.page = page;
        if (items != null&&items.size()>0) {
            this.items.addAll(items);
        }
    }
}
