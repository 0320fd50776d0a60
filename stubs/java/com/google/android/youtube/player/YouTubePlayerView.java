// Stand-in for the YouTube Android Player API's com.google.android.youtube.player.YouTubePlayerView:
// an empty view whose player only remembers the video it is cued (tests read getCuedVideo()).
// initialize answers on the main looper, after the caller's onCreate, as the real view does.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private String cuedVideo;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        final YouTubePlayer player = new YouTubePlayer() {
            @Override
            public void cueVideo(String videoId) {
                cuedVideo = videoId;
            }

            // Style ignored, unlike the real player, which restyles its controls.
            @Override
            public void setPlayerStyle(PlayerStyle style) {
            }
        };
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }

    /** Test hook: the id of the video last cued, or null. */
    public String getCuedVideo() {
        return cuedVideo;
    }
}
