package com.dordadex.http.update;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * A shared pretty-printing Gson, used to format JSON for logs.
 */
public class JsonConvertor {
    private static class Holder {
        private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    }

    private JsonConvertor() {
    }

    public static Gson getInstance() {
        return Holder.GSON;
    }
}
