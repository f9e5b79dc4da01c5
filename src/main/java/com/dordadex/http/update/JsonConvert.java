/*
 * Turns an HTTP response body into T for the okgo Converter interface. convertResponse resolves
 * the target type once, then dispatches on the kind of Type to one of three parsers. Each parser
 * streams the body through Convert and closes the response, except String, JSONObject and
 * JSONArray targets, which read the whole body as text. LzyResponse bodies are also checked: a
 * Void payload goes through SimpleResponse, and any other payload throws IllegalStateException
 * when its code is not HttpConstants.SUCCESS_CODE.
 */
package com.dordadex.http.update;

import com.dordadex.http.constant.HttpConstants;
import com.google.gson.stream.JsonReader;
import com.lzy.okgo.convert.Converter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonConvert<T> implements Converter<T> {

    private Type type;
    private Class<T> clazz;

    public JsonConvert() {
    }

    public JsonConvert(Type type) {
        this.type = type;
    }

    public JsonConvert(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        if (type == null) {
            if (clazz == null) {
                // 如果没有通过构造函数传进来,就自动的解析父类的泛型
                Type genType = getClass().getGenericSuperclass();
                // With the no-argument constructor this only works on a subclass that fixes T,
                // e.g. new JsonConvert<UserBean>() {}; a plain instance has Object as its generic
                // superclass and the cast throws ClassCastException. The result is kept in type,
                // so later calls skip the reflection.
                type = ((ParameterizedType) genType).getActualTypeArguments()[0];
            } else {
                return parseClass(response, clazz);
            }
        }
        // For example, List<Bean> and LzyResponse<Bean> take the parameterized path and Bean.class
        // goes to parseClass, while generic arrays and type variables fall through to parseType.
        if (type instanceof ParameterizedType) {
            return parseParameterizedType(response, (ParameterizedType) type);
        } else if (type instanceof Class) {
            return parseClass(response, (Class<?>) type);
        } else {
            return parseType(response, type);
        }
    }

    private T parseClass(Response response, Class<?> rawType) throws Exception {
        if (rawType == null) return null;
        ResponseBody body = response.body();
        if (body == null) return null;

        JsonReader jsonReader = new JsonReader(body.charStream());
        if (rawType == String.class) {
            //noinspection unchecked
            return (T) body.string();
        } else if (rawType == JSONObject.class) {
            //noinspection unchecked
            return (T) new JSONObject(body.string());
        } else if (rawType == JSONArray.class) {
            //noinspection unchecked
            return (T) new JSONArray(body.string());
        } else {
            T t = Convert.fromJson(jsonReader, rawType);
            response.close();
            return t;
        }
    }

    private T parseType(Response response, Type type) throws Exception {
        if (type == null) return null;
        ResponseBody body = response.body();

        if (body == null) return null;
        JsonReader jsonReader = new JsonReader(body.charStream());
        T t = Convert.fromJson(jsonReader, type);
        response.close();
        return t;
    }

    private T parseParameterizedType(Response response, ParameterizedType type) throws Exception {
        if (type == null) return null;
        ResponseBody body = response.body();
        if (body == null) return null;
        JsonReader jsonReader = new JsonReader(body.charStream());
        Type rawType = type.getRawType();                     // 泛型的实际类型
        Type typeArgument = type.getActualTypeArguments()[0]; // 泛型的参数
        if (rawType != LzyResponse.class) {
            T t = Convert.fromJson(jsonReader, type);
            response.close();
            return t;
        } else {
            // A Void payload is read as SimpleResponse and converted, and this path does no code
            // check.
            if (typeArgument == Void.class) {
                SimpleResponse simpleResponse = Convert.fromJson(jsonReader, SimpleResponse.class);
                response.close();
                return (T) simpleResponse.toLzyResponse();
            } else {
                // The response is closed before the code check, so the body is released even when
                // the exception is thrown; its message becomes the exception text.
                LzyResponse lzyResponse = Convert.fromJson(jsonReader, type);
                response.close();
                int code = lzyResponse.code;
                if (code != HttpConstants.SUCCESS_CODE) {
                    throw new IllegalStateException(lzyResponse.message);
                }
                return (T) lzyResponse;
            }
        }
    }

}
