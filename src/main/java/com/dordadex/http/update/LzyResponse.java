/*
 * Generic envelope for server answers; the caller's type argument sets the type of data. Java
 * serialization of it succeeds only if data is serializable too.
 */
package com.dordadex.http.update;

import java.io.Serializable;

/**
 * The server's answer {"code":0,"message":"...","data":...}; code 0 is success.
 */
public class LzyResponse<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public T data;

    @Override
    public String toString() {
        return "LzyResponse{code=" + code + ", message='" + message + "', data=" + data + "}";
    }
}
