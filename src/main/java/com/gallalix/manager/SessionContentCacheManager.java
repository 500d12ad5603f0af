/*
 * Caches a conversation's text in preferences through PreferenceUtil. The name argument selects
 * the store, and compoundKey builds the entry key. For the IM name the id is dropped, so every IM
 * conversation between the same two ids shares one key. Reads fall back to "" when nothing is
 * stored.
 */
package com.gallalix.manager;

import android.content.Context;

import com.gallalix.utils.PreferenceUtil;

public class SessionContentCacheManager {
    public static final String IM = "IM_SESSION";

    public static final String COMMENT = "COMMENT_SESSION";

    public static final String EXPTION = "使用name字段不在改工具类里头的异常";

    public static void saveSession(Context context, String name, String id, String fromId, String toId, String sessionContent) {
        // IM 会话不区分 id
        if (IM.equals(name)) {
            id = null;
        }
        PreferenceUtil.setPrefString(context, name, 0, compoundKey(id, fromId, toId), sessionContent);
    }

    public static String getSessionContent(Context context, String name, String id, String fromId, String toId) {
        if (IM.equals(name)) {
            id = null;
        }
        return PreferenceUtil.getPrefString(context, name, 0, compoundKey(id, fromId, toId), "");
    }

    /**
     * Returns null when either party id is null or empty. With from "a" and to "b", an id of null
     * gives "a_b" and an id of "7" gives "7_a_b".
     */
    public static String compoundKey(String id, String fromId, String toId) {
        if (fromId == null || fromId.equals("") || toId == null || toId.equals("")) {
            return null;
        }
        if (id == null) {
            return fromId + "_" + toId;
        }
        return id + "_" + fromId + "_" + toId;
    }
}
