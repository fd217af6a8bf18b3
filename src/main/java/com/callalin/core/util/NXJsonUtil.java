/*
 * Each method passes its arguments unchanged to the NXPJsonUtil function of the same name and
 * returns that result. All parsing and serializing rules therefore live in NXPJsonUtil, and
 * changes to them reach Java callers without edits here.
 */
package com.callalin.core.util;

import com.callalin.core_ktx.core.utils.NXPJsonUtil;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Static JSON helpers for the Java files; hands on to NXPJsonUtil.
 */
public final class NXJsonUtil {
    private NXJsonUtil() {
    }

    public static String toJsonString(Object object) {
        return NXPJsonUtil.toJsonString(object);
    }

    public static String toDefaultJsonString(Object object) {
        return NXPJsonUtil.toDefaultJsonString(object);
    }

    public static <T> T fromObject(String json, Class<T> clazz) {
        return NXPJsonUtil.fromObject(json, clazz);
    }

    public static <T> T fromObject(String json, Type type) {
        // The explicit type argument passes this method's T on, since a Type object, unlike a
        // Class, gives the compiler nothing to infer it from.
        return NXPJsonUtil.<T>fromObject(json, type);
    }

    public static JsonObject fromJsonString(String json) {
        return NXPJsonUtil.fromJsonString(json);
    }

    public static int getIntFromJsonObject(JsonObject jsonObject, String key) {
        return NXPJsonUtil.getIntFromJsonObject(jsonObject, key);
    }

    public static String getStringFromJsonObject(JsonObject jsonObject, String key) {
        return NXPJsonUtil.getStringFromJsonObject(jsonObject, key);
    }
}
