package com.dordadex.http.update;

import java.io.IOException;

/**
 * A business error of the server (non-zero code). An IOException, so OkHttp hands it from an
 * interceptor to the request's failure callback.
 */
public class IllegalResponseException extends IOException {
    private final int code;

    public IllegalResponseException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
