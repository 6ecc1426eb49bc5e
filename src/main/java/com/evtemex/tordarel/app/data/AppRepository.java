/*
 * Shapes db.AppRepository's queries for the screens. Single-row lookups return the first match or
 * null, messages are filtered by user_id, and the city list is built from two queries into a list
 * the caller supplies. Nothing is cached, so each call queries the database again.
 */
package com.evtemex.tordarel.app.data;

import android.content.Context;

import com.evtemex.tordarel.app.model.AppInfo;
import com.evtemex.tordarel.app.model.AppInfo2;
import com.evtemex.tordarel.app.model.CategoryInfo;
import com.evtemex.tordarel.app.model.ChatMessage;
import com.evtemex.tordarel.app.model.CityInfo;
import com.evtemex.tordarel.app.ui.adapter.CityItem;

import java.util.List;

/** The screens' view of the local store (see db.AppRepository, which keeps it). */
public final class AppRepository {
    public static AppInfo2 findById(String id, Context context) {
        return com.evtemex.tordarel.app.db.AppRepository.findApp(id, context);
    }

    public static AppInfo2 findByName(String appName, Context context) {
        // Rows come back in id order, so when several apps share an app_name, the first one by id
        // wins.
        List<AppInfo2> apps = com.evtemex.tordarel.app.db.AppRepository.queryApps(context, "app_name = ?", appName);
        return apps.isEmpty() ? null : apps.get(0);
    }

    public static AppInfo findByAppId(String id, Context context) {
        List<AppInfo> apps = com.evtemex.tordarel.app.db.AppRepository.queryAppInfos(context, "id = ?", id);
        return apps.isEmpty() ? null : apps.get(0);
    }

    public static AppInfo getAppInfo(String id, Context context) {
        return findByAppId(id, context);
    }

    public static List<AppInfo> findAll(Context context) {
        return com.evtemex.tordarel.app.db.AppRepository.queryAppInfos(context, null);
    }

    public static List<ChatMessage> getMessages(String appCode, String userId, Context context) {
        return com.evtemex.tordarel.app.db.AppRepository.queryMessages(context, appCode, "user_id", userId);
    }

    /**
     * All cities for the city list: the row of the located city ("&"), the hot cities ("#"), then
     * every city by pinyin.
     */
    public static void loadAllCities(List<CityItem> out, Context context) {
        List<CityInfo> all = com.evtemex.tordarel.app.db.AppRepository.queryCities(context, null);
        // With no cities stored, out is left untouched and gets no located-city row either.
        if (all.isEmpty()) {
            return;
        }
        // The "&" row carries no city. The "#" rows repeat the hot cities, which appear again
        // under their own pinyin in the full list.
        out.add(new CityItem("&", null));
        for (CityInfo city : com.evtemex.tordarel.app.db.AppRepository.queryCities(context, "hot = 1")) {
            out.add(new CityItem("#", city));
        }
        for (CityInfo city : all) {
            out.add(new CityItem(city.pinyin, city));
        }
    }

    /** Cities whose name or pinyin starts with the keyword. */
    public static void searchCities(String keyword, List<CityItem> out, Context context) {
        // Prefix match: "bei" becomes "bei%" for the name and "BEI%" for the pinyin. A null
        // keyword throws NullPointerException.
        String like = keyword.trim() + "%";
        for (CityInfo city : com.evtemex.tordarel.app.db.AppRepository.queryCities(context,
                "name LIKE ? OR pinyin LIKE ?", like, like.toUpperCase())) {
            out.add(new CityItem(city.pinyin, city));
        }
    }

    public static void loadCategories(CategoryInfo parent, List out, Context context) {
        com.evtemex.tordarel.app.db.AppRepository.loadCategories(parent, out, context);
    }
}
