/*
 * Parses the single nested "taskInfo" object into a TaskInfo, where TaskInfoParse reads a
 * "taskList" array. A "msg" key makes it return that string instead.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.model.TaskInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskInfoParse2 extends BaseParser<Object> {

    @Override
    public Object parseJSON(String s) throws JSONException {
        JSONObject jso = new JSONObject(s);
        String tasks = null;
        Object result = null;
        if (!jso.has("msg")) {

            tasks = jso.getString("taskInfo");
            TaskInfo taskInfo = JSON.parseObject(tasks, TaskInfo.class);
            result = taskInfo;
        } else {
            tasks = jso.getString("msg");
            result = tasks;
        }
        return result;
    }
}
