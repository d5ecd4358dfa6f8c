package com.ixvovik.driver.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JacksonUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Returns null, after logging, when the text is not JSON of that class.
     */
    public static <T> T readValue(String json, Class<T> clazz) {
        try {
            return MAPPER.readValue(json, clazz);
        } catch (Exception e) {
            Logger.INSTANCE.e("JSON解析失败:" + json);
            return null;
        }
    }
}
