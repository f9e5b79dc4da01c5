/*
 * Envelope for answers without data. toLzyResponse copies code and message into an
 * LzyResponse<Void> whose data stays null, so code written for LzyResponse can take it.
 */
package com.dordadex.http.update;

import java.io.Serializable;

/**
 * An answer without data: {"code":0,"message":"..."}.
 */
public class SimpleResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public int code;
    public String message;

    public LzyResponse<Void> toLzyResponse() {
        LzyResponse<Void> lzyResponse = new LzyResponse<>();
        lzyResponse.code = code;
        lzyResponse.message = message;
        return lzyResponse;
    }
}
