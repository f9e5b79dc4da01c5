package com.dordadex.http.update.bean;

import android.content.Context;

import com.dordadex.utils.ConfigUtils;

/**
 * The game's own config asset (config.json).
 */
public class GameConfig {
    private String game_id;

    public String getGame_id() {
        return game_id;
    }

    /**
     * An empty config (game_id null) when the asset is missing or unreadable.
     */
    public static GameConfig jsonToObject(Context context, String assetName) {
        GameConfig config = ConfigUtils.readConfig(context, assetName, GameConfig.class);
        return config == null ? new GameConfig() : config;
    }
}
