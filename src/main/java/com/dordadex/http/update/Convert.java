/*
 * Funnels every JSON parse and serialise call in the http.update package through one shared Gson
 * instance. Inputs can be a String, a Reader or a streaming JsonReader, and targets can be a Class
 * or a full generic Type. The formatJson helpers re-parse JSON into a tree before handing it to
 * JsonConvertor.getInstance().
 */
package com.dordadex.http.update;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * Json实体类适配器,统一管理Json的解析
 */
public class Convert {

    /**
     * Holder-class idiom: the Gson is built on the first create() call, when GsonHolder is first
     * touched, and JVM class initialisation makes that creation happen once even across threads.
     */
    private static class GsonHolder {
        private static Gson gson = new Gson();
    }

    private static Gson create() {
        return GsonHolder.gson;
    }

    public static <T> T fromJson(String json, Class<T> cls) throws JsonIOException, JsonSyntaxException {
        return create().fromJson(json, cls);
    }

    public static <T> T fromJson(String json, Type type) {
        return create().fromJson(json, type);
    }

    public static <T> T fromJson(JsonReader reader, Type type) throws JsonIOException, JsonSyntaxException {
        return create().fromJson(reader, type);
    }

    public static <T> T fromJson(Reader reader, Class<T> cls) throws JsonSyntaxException, JsonIOException {
        return create().fromJson(reader, cls);
    }

    public static <T> T fromJson(Reader reader, Type type) throws JsonIOException, JsonSyntaxException {
        return create().fromJson(reader, type);
    }
    
	public static String toJson(Object src) {
		return create().toJson(src);
	}

	public static String toJson(Object src, Type typeOfSrc) {
		return create().toJson(src, typeOfSrc);
	}

    /**
     * Any parse or conversion exception returns the input string unchanged, so text that is not
     * JSON passes through as it came.
     */
    public static String formatJson(String json) {
        try {
            JsonElement jsonElement = new JsonParser().parse(json);
            return JsonConvertor.getInstance().toJson(jsonElement);
        } catch (Exception e) {
            return json;
        }
    }
    
    public static String formatJson(Object obj) {
        try {
            JsonElement jsonElement = new JsonParser().parse(toJson(obj));
            return JsonConvertor.getInstance().toJson(jsonElement);
        } catch (Exception e) {
            return e.getMessage();
        }
    }
}
