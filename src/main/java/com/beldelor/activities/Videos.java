/*
 * Plays a chapter's videos in a WebView with a list of them below, letting the user switch videos
 * and see which were watched. The chapter comes in as the "chapterDTO" intent extra; the static
 * currentIndex, reset to 0 on create, names the playing video and is read by the initial load, row
 * clicks, row highlighting and progress logging. The hosted video page reports completion through
 * a JavaScript bridge, which for a stored user posts a video log and then reloads the user so the
 * list's watched status can update. Fullscreen playback swaps the WebView for a separate
 * container.
 */
package com.beldelor.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldelor.BeldeLor;
import com.beldelor.R;
import com.beldelor.beans.ChapterDTO;
import com.beldelor.beans.UserDTO;
import com.beldelor.beans.VideoDTO;
import com.beldelor.persistence.Globals;
import com.beldelor.utils.JsonUtil;
import com.beldelor.utils.NetworkUtil;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class Videos extends AppCompatActivity {
    private Context context;
    private WebView webView;
    private TextView videoTitle;
    private TextView videoDescription;
    DrawerActions drawerActions;
    private RecyclerView videosScroll;
    private RecyclerView.Adapter videosScrollAdapter;
    private RecyclerView.LayoutManager videosLayoutManager;
    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    private Toolbar toolbar;
    private TextView loginButton;
    private UserDTO userDTO;
    private ChapterDTO chapterDTO;
    /**
     * Static, so every Videos instance shares it and each onCreate resets it to 0; onCreate's
     * get(0) needs the chapter to have at least one video.
     */
    public static int currentIndex;
    private static Tracker mTracker;
    private FrameLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Fullscreen view currently shown for the WebView, or null; a non-null value makes a second
     * show request end at once and tells onHideCustomView it has work to do.
     */
    private View mCustomView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.videos);
        mTracker = ((BeldeLor) getApplication()).getDefaultTracker();

        this.context = this;

        drawer = findViewById(R.id.drawer);
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close);
        toolbar = findViewById(R.id.action_bar);

        drawer.addDrawerListener(toggle);
        toggle.syncState();

        ImageView menuButton = findViewById(R.id.menubutton);
        menuButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (drawer.isDrawerOpen(Gravity.LEFT)) {
                    drawer.closeDrawer(Gravity.LEFT);
                } else {
                    drawer.openDrawer(Gravity.LEFT);
                }
            }
        });

        setSupportActionBar(toolbar);
        drawerActions = new DrawerActions(this, drawer);
        drawerActions.actions();

        // LOGIN
        loginButton = findViewById(R.id.loginButton);
        customViewContainer = findViewById(R.id.customViewContainer);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginButton.getText().equals("Log in"))
                    startActivity(new Intent(context, Home.class));
            }
        });
        UserDTO user = Globals.getInstance().fetchUser();
        if (user != null) {
            loginButton.setText(user.getName());
        } else {
            loginButton.setText("Log in");
        }

        // Precondition: the launching intent must carry a "chapterDTO" extra, or the reads below
        // fail on a null reference.
        this.chapterDTO = (ChapterDTO) getIntent().getExtras().get("chapterDTO");
        Videos.currentIndex = 0;

        this.webView = findViewById(R.id.webview);
        this.videoTitle = findViewById(R.id.videoTitle);
        this.videoDescription = findViewById(R.id.videoDescription);
        // JavaScript must be on for the page to run scripts and reach the "Android" bridge added
        // below.
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Passing true also clears disk-cached files, so the video page is fetched again on each
        // creation.
        this.webView.clearCache(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setSaveFormData(true);
        // The page reaches this object as window.Android; only methods annotated with
        // @JavascriptInterface are callable from it.
        this.webView.addJavascriptInterface(new IframeInterface(this), "Android");
        this.webView.setWebChromeClient(new MyWebChromeClient());

        // Free chapters pass the YouTube URL; others pass the Vimeo URL plus an access-check
        // address and the stored token as query parameters.
        if (this.chapterDTO.getFree()) {
            this.webView.loadUrl(Globals.getInstance().BASE_ENDPOINT + "/assets/static/video.html?source=android&video_url=" + this.chapterDTO.getVideos().get(Videos.currentIndex).getYoutubeVideoUrl());
        } else {
            this.webView.loadUrl(Globals.getInstance().BASE_ENDPOINT + "/assets/static/video.html?source=android&subject=pmp&video_url=" + this.chapterDTO.getVideos().get(Videos.currentIndex).getVimeoVideoUrl() + "&access_url=" + Globals.getInstance().REST_ENDPOINT + "users/has-video&token=" + Globals.getInstance().fetchToken());
        }
        String titleText = this.chapterDTO.getVideos().get(Videos.currentIndex).getVideoTitle();
        // Only the exact spaced ® markup is rewritten before HTML rendering; the description below
        // gets the same treatment.
        titleText = titleText.replace("<sup><small> &reg;</small></sup>", "<sup><small><small>&#174;</small></small></sup>");
        this.videoTitle.setText(HtmlCompat.fromHtml(titleText, HtmlCompat.FROM_HTML_MODE_LEGACY));
        String descriptionText = this.chapterDTO.getVideos().get(Videos.currentIndex).getDescription();
        descriptionText = descriptionText.replace("<sup><small> &reg;</small></sup>", "<sup><small><small>&#174;</small></small></sup>");
        this.videoDescription.setText(HtmlCompat.fromHtml(descriptionText, HtmlCompat.FROM_HTML_MODE_LEGACY));

        this.videosScroll = findViewById(R.id.videosRecyclerView);
        this.videosLayoutManager = new LinearLayoutManager(this);
        this.videosScroll.setLayoutManager(videosLayoutManager);
        this.videosScrollAdapter = new VideoListAdapter();
        this.videosScroll.setAdapter(videosScrollAdapter);
    }

    /**
     * Each row reads chapterDTO and the static currentIndex when bound, so rebinding a row
     * recomputes both its highlight and its watched status.
     */
    public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView videoName;
            public TextView videoDuration;
            public TextView videoStatus;
            public TextView playButton;

            public ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                this.videoName = itemView.findViewById(R.id.videoName);
                this.videoDuration = itemView.findViewById(R.id.videoDuration);
                this.videoStatus = itemView.findViewById(R.id.videoStatus);
                this.playButton = itemView.findViewById(R.id.playButton);
            }

            @Override
            public void onClick(View v) {
                // The clicked row becomes the current video, which both the log task and the row
                // highlight read. A tap while the list is mid-update has no position and is ignored.
                if (this.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                Videos.currentIndex = this.getAdapterPosition();
                String titleText = chapterDTO.getVideos().get(Videos.currentIndex).getVideoTitle();
                titleText = titleText.replace("<sup><small> &reg;</small></sup>", "<sup><small><small>&#174;</small></small></sup>");
                videoTitle.setText(HtmlCompat.fromHtml(titleText, HtmlCompat.FROM_HTML_MODE_LEGACY));
                String descriptionText = chapterDTO.getVideos().get(Videos.currentIndex).getDescription();
                descriptionText = descriptionText.replace("<sup><small> &reg;</small></sup>", "<sup><small><small>&#174;</small></small></sup>");
                videoDescription.setText(HtmlCompat.fromHtml(descriptionText, HtmlCompat.FROM_HTML_MODE_LEGACY));
                if (chapterDTO.getFree()) {
                    // Both branches here also append the video's id as video_id.
                    webView.loadUrl(Globals.getInstance().BASE_ENDPOINT + "/assets/static/video.html?source=android&subject=pmp&video_url=" + chapterDTO.getVideos().get(currentIndex).getYoutubeVideoUrl() + "&video_id=" + chapterDTO.getVideos().get(currentIndex).getVideoId());
                } else {
                    webView.loadUrl(Globals.getInstance().BASE_ENDPOINT + "/assets/static/video.html?source=android&subject=pmp&video_url=" + chapterDTO.getVideos().get(currentIndex).getVimeoVideoUrl() + "&access_url=" + Globals.getInstance().REST_ENDPOINT + "users/has-video&token=" + Globals.getInstance().fetchToken() + "&video_id=" + chapterDTO.getVideos().get(currentIndex).getVideoId());
                }
                // Every row is rebound, not only the old and new selections, so the previous
                // highlight clears and the new row gains it; with 5 videos this issues 5 change
                // notifications.
                for (int i = 0; i < Videos.this.chapterDTO.getVideos().size(); i++) {
                    VideoListAdapter.this.notifyItemChanged(i);
                }
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_element, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The user is read from Globals on each bind, so a user saved by UserTasks is picked
            // up on the next rebind.
            UserDTO userDTO = Globals.getInstance().fetchUser();
            // Builds a label such as "3 of 8: Title" from the video's number, the list size and
            // the title after the ® rewrite.
            holder.videoName.setText(HtmlCompat.fromHtml(chapterDTO.getVideos().get(position).getVideoNumber() + " of " + Videos.this.chapterDTO.getVideos().size() + ": " + chapterDTO.getVideos().get(position).getVideoTitle().replace("<sup><small> &reg;</small></sup>", "<sup><small><small>&#174;</small></small></sup>"), HtmlCompat.FROM_HTML_MODE_LEGACY));
            holder.videoDuration.setText("duration: " + chapterDTO.getVideos().get(position).getDuration());
            // No stored user gives a login prompt; a user with progress data gets watched or not
            // watched for this video within this chapter.
            if (userDTO == null) {
                holder.videoStatus.setText("login to track progress");
            } else if (userDTO.getUserProgressDTO() != null) {
                if (userDTO.hasWatchedVideo(chapterDTO.getVideos().get(position).getVideoId(), chapterDTO.getChapterId())) {
                    holder.videoStatus.setText("watched");
                } else {
                    holder.videoStatus.setText("not watched");
                }
            }
            // The current row hides its play button and uses the selected card; other rows show
            // the button and the plain card.
            if (Videos.currentIndex == position) {
                holder.playButton.setVisibility(View.GONE);
                setViewBackgroundWithoutResettingPadding(holder.itemView, R.drawable.white_card_selected);
            } else {
                holder.playButton.setVisibility(View.VISIBLE);
                setViewBackgroundWithoutResettingPadding(holder.itemView, R.drawable.white_card);
            }
        }

        /**
         * Setting a background resource can replace the view's padding with the drawable's own, so
         * the four paddings are saved first and restored after, keeping rows the same size when
         * the highlight moves.
         */
        private void setViewBackgroundWithoutResettingPadding(final View v, final int backgroundResId) {
            final int paddingBottom = v.getPaddingBottom(), paddingLeft = v.getPaddingLeft();
            final int paddingRight = v.getPaddingRight(), paddingTop = v.getPaddingTop();
            v.setBackgroundResource(backgroundResId);
            v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }

        @Override
        public int getItemCount() {
            return chapterDTO.getVideos().size();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("Videos");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Hands every URL decision to the base WebViewClient.
     */
    class myWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);

        }
    }

    /**
     * Moves HTML5 fullscreen video out of the WebView into customViewContainer and back, keeping
     * the callback needed to end it.
     */
    class MyWebChromeClient extends WebChromeClient {

        private View mVideoProgressView;

        private Bitmap mDefaultVideoPoster;

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            onShowCustomView(view, callback);
        }


        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {


            // if a view already exists then immediately terminate the new one
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // The view and callback are kept so onHideCustomView can remove the view and notify
            // the WebView.
            mCustomView = view;
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated once and cached for later loads; a null parent leaves the layout unattached
            // so the WebView can place it.
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(Videos.this);
                mVideoProgressView = inflater.inflate(R.layout.video_progress, null);
            }
            return mVideoProgressView;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // Runs on every hide, before the null check, so it repeats even when no custom view is
            // showing.
            Videos.this.drawerActions.actions();
            if (mCustomView == null)
                return;

            webView.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.GONE);

            // Hide the custom view.
            mCustomView.setVisibility(View.GONE);

            // Remove the custom view from its container.
            customViewContainer.removeView(mCustomView);
            // Notifies the WebView that fullscreen has ended; clearing mCustomView afterwards lets
            // the next show request go ahead.
            customViewCallback.onCustomViewHidden();

            mCustomView = null;
        }
    }

    /**
     * Bridge object whose annotated method the video page calls when playback ends.
     */
    private class IframeInterface {
        Context context;

        public IframeInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void sendVideoFinishedEvent() {
            // Only a stored user triggers logging, so viewing without a login sends nothing.
            if (Globals.getInstance().fetchUser() != null) {
                new VideoLogTask().execute();
            }
        }

    }

    /**
     * First of two chained tasks: posts the log, then onPostExecute starts UserTasks.
     */
    private class VideoLogTask extends AsyncTask<String, Void, String> {
        // The finished video, taken when the event arrives, so a row chosen meanwhile is not logged.
        private final int index = currentIndex;

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Form fields with a single videoId entry, turned into the request entity by
                // NetworkUtil.getEntity.
                MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();
                map.add("videoId", String.valueOf(chapterDTO.getVideos().get(index).getVideoId()));
                Globals.getInstance().getRestTemplate().exchange(
                        Globals.getInstance().REST_ENDPOINT + "video-logs/save",
                        HttpMethod.POST,
                        NetworkUtil.getEntity(map),
                        String.class);

            } catch (Exception e) {
                // A failed post is only logged; onPostExecute still starts the user reload.
                Log.e("Error", "doInBackground: ", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread after the post, whether it succeeded or failed.
            new UserTasks().execute();
        }
    }

    /**
     * Reloads the current user from the server and saves it in Globals so bound rows can show the
     * new watched state.
     */
    private class UserTasks extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                ResponseEntity<String> response = Globals.getInstance().getRestTemplate().exchange(
                        Globals.getInstance().REST_ENDPOINT + "users/user?subject=pmp",
                        HttpMethod.GET,
                        NetworkUtil.getEntity(null),
                        String.class);
                // Deserialising and saving happen only after a successful GET; any exception skips
                // both, leaving the field and the stored user as they were.
                Videos.this.userDTO = JsonUtil.deserialize(response.getBody(), UserDTO.class);
                Globals.getInstance().saveUser(Videos.this.userDTO);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The field is set only by this task, so nothing is rebound until a reload succeeds;
            // then the row at currentIndex is rebound and rereads the saved user.
            if (userDTO != null) {
                videosScroll.getAdapter().notifyItemChanged(Videos.currentIndex);
            }
        }
    }
}
