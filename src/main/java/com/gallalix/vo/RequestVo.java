/*
 * Bundles one request as public fields read and written directly: a context, the URL, string
 * parameters, a file and a reply parser.
 */
package com.gallalix.vo;

import android.content.Context;

import com.gallalix.parser.BaseParser;

import java.io.File;
import java.util.HashMap;

/**
 * 文件上传请求VO
 *
 */
public class RequestVo {
	public Context context;
	/**
	 * 请求地址
	 */
	public String requestUrl;
	/**
	 * 请求的参数
	 */
	public HashMap<String, String> requestDataMap;
	/**
	 * 上传的文件
	 */
	public File file;
	/**
	 * 返回结果解析类
	 */
	public BaseParser<?> jsonParser;
}
