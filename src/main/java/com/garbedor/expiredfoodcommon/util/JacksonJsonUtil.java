/*
 * Converts JSON text to a typed object with Jackson, with a switch for unknown keys.
 */
package com.garbedor.expiredfoodcommon.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Jackson 的 JSON 转换
 */
public class JacksonJsonUtil {

	/**
	 * JSON 文本转为对象；ignoreUnknown 为 true 时忽略类中没有的字段
	 */
	public static <T> T jsonToBean(String json, Class<T> cls, boolean ignoreUnknown) throws IOException {
		// A new mapper on each call, so no settings carry over between calls.
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, !ignoreUnknown);
		// Malformed JSON, or an unknown key when ignoreUnknown is false, throws and reaches the
		// caller.
		return mapper.readValue(json, cls);
	}
}
