/*
 * Every overload catches all exceptions and returns null instead. The Class overload suits plain
 * types. The JavaType and TypeReference overloads keep generic element types, such as
 * List<TestResultDTO>, that erasure would otherwise lose.
 */
package com.beldelor.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON through one shared ObjectMapper. Bad input gives null instead of an exception.
 */
public class JsonUtil {

    /**
     * One instance is reused because an ObjectMapper is costly to build and can be shared across
     * threads once it is configured.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    public static String serialize(Object object) {
        try {
            return mapper.writeValueAsString(object);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T deserialize(String json, Class<T> clazz) {
        try {
            // A null result cannot tell malformed input from the JSON literal null, since both
            // give null.
            return mapper.readValue(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T deserialize(String json, JavaType type) {
        try {
            return mapper.readValue(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T deserialize(String json, TypeReference<T> type) {
        try {
            return mapper.readValue(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
