/*
 * Gson-based conversion helpers, all taking their Gson from GsonBuilderUtil.create(). fromJson and
 * toJson swallow errors and fall back to null or an empty JSON literal. isSuccess, getData,
 * getMessage and pbcLoginTimeout parse a server reply into BaseData and read its status, data or
 * message without throwing.
 */
package com.melsarix.ka.android.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.melsarix.ka.android.base.domain.BaseData;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * JSON 工具类
 */
public class JSONUtils {
	/**
	 * 时间格式
	 */
	public static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss SSS";

	public static final double SINCE_VERSION_10 = 1.0d;
	public static final double SINCE_VERSION_11 = 1.1d;
	public static final double SINCE_VERSION_12 = 1.2d;

	public static final double UNTIL_VERSION_10 = 1.0d;
	public static final double UNTIL_VERSION_11 = 1.1d;
	public static final double UNTIL_VERSION_12 = 1.2d;

	/**
	 * 空对象
	 */
	public static final String EMPTY_JSON = "{}";

	/**
	 * 空集合
	 */
	public static final String EMPTY_JSON_ARRAY = "[]";

	/**
	 * 默认执行成功的 Result code
	 */
	public static final String SUCCESS_RESULT = "1";
	
	/**
	 * 登录超时
	 */
	public static final String PBC_LOGIN_TIMEOUT = "302";

	/**
	 * 构造函数
	 */
	private JSONUtils() {
		// Throwing here also stops instantiation through reflection, so the class stays
		// static-only.
		throw new AssertionError();
	}

	/**
	 * 根据特定字符串转换成相应的对象,<br />
	 * 该方法使用了 Gson Json 中的 TypeToken.
	 * 
	 * @param json
	 * @param token
	 * @return
	 */
	public static <T> T fromJson(String json, TypeToken<T> token) {
		// Null or empty input returns null without parsing; a parse failure is logged with the
		// input and the target type name and also returns null.
		T result = null;
		if (!StringUtils.isEmpty(json)) {
			Gson gson = GsonBuilderUtil.create();
			try {
				result = gson.fromJson(json, token.getType());
			} catch (Exception e) {
				e.printStackTrace();
				
				Log.e(json + " 无法转换为 " + token.getRawType().getName() + " 对象!", e.getMessage());
			}
		}
		return result;
	}

	/**
	 * 根据特定字符串转换成相应的对象
	 * 
	 * @param json
	 * @param token
	 * @return
	 */
	public static <T> T fromJson(String json, Class<T> token) {
		// Behaves like the TypeToken variant, except that a failure is logged without printing a
		// stack trace.
		T result = null;
		if (!StringUtils.isEmpty(json)) {
			Gson gson = GsonBuilderUtil.create();
			try {
				result = gson.fromJson(json, token);
			} catch (Exception e) {
				Log.e(json + " 无法转换为 " + token.getName() + " 对象!", e.getMessage());
			}
		}

		return result;
	}

	/**
	 * 对象转换成 json 字符串
	 * 
	 * @param target
	 * @return
	 */
	public static String toJson(Object target) {
		// A null target gives "{}"; if serialization throws, collections, iterators, enumerations
		// and arrays fall back to "[]" and anything else to "{}".
		String result = EMPTY_JSON;
		if (null != target) {
			Gson gson = GsonBuilderUtil.create();
			try {
				result = gson.toJson(target);
			} catch (Exception e) {
				Log.w("目标对象 " + (target.getClass().getName()) + " 转换 JSON 字符串时，发生异常！",
						e.getMessage());

				if (target instanceof Collection
						|| target instanceof Iterator
						|| target instanceof Enumeration
						|| target.getClass().isArray()) {
					result = EMPTY_JSON_ARRAY;
				}
			}
		}
		return result;
	}

	/**
	 * 根据特定的文本描述, 判断是否执行成功
	 * 
	 * @param result
	 * @return
	 */
	public static boolean isSuccess(String result) {
		try {
			BaseData data = JSONUtils.fromJson(result,
					BaseData.class);
			// Success means a parsed object whose status is exactly "1"; empty or malformed input
			// gives null and so false.
			return null != data && SUCCESS_RESULT.equals(data.getStatus());
		} catch (Exception e) {
		}
		return false;
	}

	public static JsonObject getData(String result) {
		JsonObject jsonData = null;
		try {
			BaseData data = JSONUtils.fromJson(result,
					BaseData.class);
			// Null or unparseable input makes data null, and the resulting exception is caught, so
			// null is returned.
			jsonData = data.getData();
			return jsonData;
		} catch (Exception e) {
		}
		return jsonData;
	}
	
	
	public static String getMessage(String result) {
		String message = "";
		try {
			BaseData data = JSONUtils.fromJson(result,
					BaseData.class);
			// Falls back to an empty string when the reply cannot be parsed; otherwise returns
			// whatever the parsed BaseData reports as its message.
			message = data.getMessage();
			return message;
		} catch (Exception e) {
		}
		return message;
	}

	public static boolean pbcLoginTimeout(String result) {
		// 解析出错时按超时处理
		boolean timeout = true;
		try {
			BaseData data = JSONUtils.fromJson(result,
					BaseData.class);
			// Returns true when status is "302". fromJson already catches parse errors and returns
			// null, so empty or malformed input reaches the assignment below and yields false.
			if (null != data && PBC_LOGIN_TIMEOUT.equals(data.getStatus())) {
				return timeout;
			}
			timeout = false;
		} catch (Exception e) {
		}
		return timeout;
	}
}
