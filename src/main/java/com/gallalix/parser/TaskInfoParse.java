/*
 * Returns the "taskList" array as a list of TaskInfo, or the "msg" string when that key is
 * present.
 */
package com.gallalix.parser;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.gallalix.model.TaskInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskInfoParse extends BaseParser<Object> {

    @Override
    public Object parseJSON(String s) throws JSONException {
        JSONObject jso = new JSONObject(s);
        String tasks = null;
        Object result = null;
        // Writes a fixed separator line to the debug log on every call, before either branch runs.
        Log.d("msg", "========================");
        if (!jso.has("msg")) {

            tasks = jso.getString("taskList");
            List<TaskInfo> taskInfoList = JSON.parseArray(tasks, TaskInfo.class);
            result = taskInfoList;
        } else {
            // The tasks variable is reused to hold the msg text, and that text becomes the result.
            tasks = jso.getString("msg");
            result = tasks;
        }
        return result;
    }
}
