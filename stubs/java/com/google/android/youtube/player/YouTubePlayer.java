// Stand-in for the YouTube Android Player API's com.google.android.youtube.player.YouTubePlayer.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void cueVideo(String videoId);

    void setPlayerStyle(PlayerStyle style);

    /**
     * Only DEFAULT; the library's enum also has MINIMAL and CHROMELESS.
     */
    enum PlayerStyle {
        DEFAULT
    }

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }
}
