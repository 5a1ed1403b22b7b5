// Plain stand-in for the Youku player SDK, which can't be had.
package com.youku.player;

import com.youku.player.base.YoukuBasePlayerManager;

/** Quality changes: the stand-in decodes nothing, so no quality is available (result 0). */
public class ApiManager {
    private static final ApiManager INSTANCE = new ApiManager();

    public static ApiManager getInstance() {
        return INSTANCE;
    }

    /** @return 0: the quality is not available (nothing is played here) */
    public int changeVideoQuality(VideoQuality quality, YoukuBasePlayerManager manager) {
        return 0;
    }
}
