/*
 * Lists the audio files of the chapter passed in the launching intent, lets the user download,
 * delete and pick them, and plays downloaded files through one reused MediaPlayer with play, seek,
 * next and previous controls. onCreate wires the views, selects the first downloaded file and
 * starts a 4-second checker that refreshes the list and retries selection while nothing is chosen.
 * currentIndex is shared by the list, the controls and the notification code, and is -1 until a
 * file is selected. adjustPlayerButtons derives each control's state from currentIndex and the
 * download state. While the screen is paused, a broadcast receiver turns notification actions into
 * the same button clicks, and seekbar changes refresh the notification through the bound service.
 */
package com.beldelor.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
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
import com.beldelor.helpers.NotificationGenerator;
import com.beldelor.helpers.PodcastChapter;
import com.beldelor.helpers.PodcastFile;
import com.beldelor.persistence.Globals;
import com.beldelor.services.DownloadService;
import com.beldelor.services.NotificaitonService;
import com.beldelor.utils.Util;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Podcasts extends AppCompatActivity implements View.OnClickListener {

   /**
    * Position in getPodcastFiles() of the file loaded into the player, or -1 while none is. Next
    * and previous step it by one, and rows compare against it to decide the highlight.
    */
   public int currentIndex;
   private DrawerLayout drawer;
   private RecyclerView.Adapter podcastscrollAdapter;
   private RecyclerView.LayoutManager podcastsLayoutManager;
   private ActionBarDrawerToggle toggle;
   private RecyclerView podcastscroll;
   private Toolbar toolbar;
   private ImageView seekBack;
   private ImageView play;
   private ImageView seekForward;
   private SeekBar seekBar;
   private Handler seekbarHandler;
   private Runnable runnable;
   private ImageView nextButton;
   private ImageView previousButton;
   private PodcastChapter podcastChapter;
   private Context context;
   private MediaPlayer mediaPlayer;
   private TextView progressTextView;
   /**
    * Last progress text built from the seekbar, kept so the notification can repeat it.
    */
   private String progressText;
   private TextView loginButton;
   DrawerActions drawerActions;
   public boolean playCurrent = false;
   NotificaitonService notificaitonService;

   /**
    * True from onPause until the next onResume or onDestroy. It marks that playerBroadcastReceiver
    * is registered, so the receiver is unregistered only once, and it lets seekbar changes refresh
    * the notification.
    */
   private boolean playerNotificationOn = false;
   private static Tracker mTracker;
   /**
    * Guards unbindService, which is called in both onPause and onDestroy.
    */
   private boolean serviceBound = false;


   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.podcasts);
      // Tracker used in onResume to record a screen view each time the screen returns.
      mTracker = ( (BeldeLor) getApplication()).getDefaultTracker();
      this.context = this;
      // Set before the list and the progress checker first read it, so both start from "nothing
      // selected".
      this.currentIndex = -1;
      this.drawer = findViewById(R.id.drawer);
      toggle = new ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close);
      toolbar = findViewById(R.id.action_bar);

      drawer.addDrawerListener(toggle);
      toggle.syncState();

      ImageView menuButton = findViewById(R.id.menubutton);
      menuButton.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View view) {
            // The menu button toggles the drawer on the left edge.
            if (drawer.isDrawerOpen(Gravity.LEFT))
               drawer.closeDrawer(Gravity.LEFT);
            else
               drawer.openDrawer(Gravity.LEFT);
         }
      });


      setSupportActionBar(toolbar);
      drawerActions = new DrawerActions(this, drawer);
      drawerActions.actions();

      loginButton = findViewById(R.id.loginButton);
      loginButton.setOnClickListener(new View.OnClickListener(){

         @Override
         public void onClick(View view) {
            // Compares the shown text with the literal set below when no user is stored, so only
            // the signed-out label opens Home. While a user's name is shown, a tap does nothing.
            if(loginButton.getText().equals("Log in")) {
               Intent intent = new Intent(context, Home.class);
               startActivity(intent);
            }
         }
      });

      UserDTO userDTO = Globals.getInstance().fetchUser();
      if(userDTO != null)
         loginButton.setText(userDTO.getName());
      else
         loginButton.setText("Log in");


      // podcast chapter from intent
      podcastChapter = new PodcastChapter(
              ( ChapterDTO )  getIntent().getExtras().get("chapterDTO"),
              context);

      // Podcasts recycler view
      podcastscroll = findViewById(R.id.podcastsRecyclerView);
      // The adapter reads podcastChapter, so it is created only after the chapter is built.
      podcastsLayoutManager = new LinearLayoutManager(this);
      podcastscroll.setLayoutManager(podcastsLayoutManager);
      podcastscrollAdapter = new PodcastListAdapter();
      podcastscroll.setAdapter(podcastscrollAdapter);

      //player buttons
      seekBack = findViewById(R.id.seekBack);
      play = findViewById(R.id.play);
      seekForward = findViewById(R.id.seekForward);
      seekBar = findViewById(R.id.seekbar);
      // Created on the thread running onCreate; it schedules the one-second seekbar ticks.
      seekbarHandler = new Handler();
      nextButton = findViewById(R.id.nextButton);
      previousButton = findViewById(R.id.previousButton);
      progressTextView = findViewById(R.id.progressTextView);

      // All five player buttons go to this activity's onClick, which tells them apart by view id.
      seekBack.setOnClickListener(this);
      play.setOnClickListener(this);
      seekForward.setOnClickListener(this);
      nextButton.setOnClickListener(this);
      previousButton.setOnClickListener(this);

      // select first successfully downloaded file
      selectPodcastAutomatically();

      // monitors progress of download
      startProgressChecker();

      //start notification service
      Intent i = new Intent(this, NotificaitonService.class);
      // Started as well as bound, so the service keeps running after onPause unbinds it. Binding
      // hands over its LocalBinder through serviceConnection.
      startService(i);
      bindService(i, serviceConnection, BIND_AUTO_CREATE);

   }

   /**
    * Picks the first file, in list order, that DownloadService reports as downloaded, and loads it
    * paused. Example: files 0 and 1 missing, file 2 downloaded, gives currentIndex 2 with the play
    * icon shown. With none downloaded it stays -1, no player is loaded, and adjustPlayerButtons
    * disables the controls.
    */
   private void selectPodcastAutomatically(){
      // Reset first, so an earlier selection whose file was deleted does not survive the scan.
      currentIndex = -1;
      // select file
      for(int index = 0; index < podcastChapter.getPodcastFiles().size(); index++){
         if(DownloadService.isDownloaded(context, podcastChapter.getPodcastFiles().get(index).getPodcastUrl())) {
            currentIndex = index;
            break;
         }
      }

      //select current file
      if(currentIndex >= 0){
         loadPodcast(false);
      }
      adjustPlayerButtons();
   }

   /**
    * A control is switched off by making it unclickable and dimming it to 0.3 alpha. Next and
    * previous light up only when the neighbouring file is downloaded, and the player controls only
    * when the current file is.
    */
   private void adjustPlayerButtons(){
      if(showNextButton()) {
         this.nextButton.setClickable(true);
         this.nextButton.setAlpha(1f);
      } else {
         this.nextButton.setClickable(false);
         this.nextButton.setAlpha(0.3f);
      }

      if(showPreviousButton()) {
         this.previousButton.setClickable(true);
         this.previousButton.setAlpha(1f);
      } else {
         this.previousButton.setClickable(false);
         this.previousButton.setAlpha(0.3f);
      }

      if(isDownloaded(currentIndex)){
         enablePlayer();
      } else {
         disablePlayer();
      }

   }

   /**
    * At index 0 there is no previous file. With currentIndex -1 it checks index -2, which
    * isDownloaded rejects.
    */
   private boolean showPreviousButton() {
      if(currentIndex == 0)
         return false;
      else
         return isDownloaded(currentIndex - 1);


   }

   /**
    * Stops at a gap: with files 0 and 2 downloaded and 1 not, next stays off at 0 even though 2 is
    * ready.
    */
   private boolean showNextButton() {
      if(currentIndex == (podcastChapter.getPodcastFiles().size()-1))
         return false;
      else
         return isDownloaded(currentIndex + 1);

   }

   /**
    * The seekbar is disabled rather than made unclickable, so dragging stops too.
    */
   private void disablePlayer(){
      this.seekBack.setAlpha(0.3f);
      this.play.setAlpha(0.3f);
      this.seekForward.setAlpha(0.3f);
      this.seekBar.setAlpha(0.3f);
      this.seekBack.setClickable(false);
      this.play.setClickable(false);
      this.seekForward.setClickable(false);
      this.seekBar.setEnabled(false);
   }

   private void enablePlayer(){
      this.seekBack.setAlpha(1f);
      this.play.setAlpha(1f);
      this.seekForward.setAlpha(1f);
      this.seekBar.setAlpha(1f);
      this.seekBack.setClickable(true);
      this.play.setClickable(true);
      this.seekForward.setClickable(true);
      this.seekBar.setEnabled(true);
   }


   /**
    * Sets the seekbar range to the duration in milliseconds, so progress values and seeks use the
    * same unit as getCurrentPosition and seekTo.
    */
   MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
         seekBar.setMax(mediaPlayer.getDuration());
         changeSeekbar();
      }
   };



   /**
    * When the next file is available, completion takes the same path as tapping next. Otherwise it
    * only restores the play icon.
    */
   MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
         if(nextButton.isClickable())
            nextButton.callOnClick();
         else
            play.setImageResource(R.drawable.playcircle);

      }
   };

   /**
    * Copies the player position into the seekbar and, while playing, reposts itself after 1000 ms.
    * Once the player is paused or finished, no new tick is posted, so pause ends the loop and
    * start in onClick restarts it. onDestroy clears every pending tick.
    */
   private void changeSeekbar() {
      seekBar.setProgress(mediaPlayer.getCurrentPosition());

      if(mediaPlayer.isPlaying()) {
         runnable = new Runnable() {
            @Override
            public void run() {
               changeSeekbar();
            }
         };
         seekbarHandler.postDelayed(runnable, 1000);
      }

   }
   @Override
   public void onClick(View view) {
      switch (view.getId()) {
         case R.id.play:
            // Toggles: pause when playing, otherwise start and restart the seekbar ticks.
            if(mediaPlayer != null && mediaPlayer.isPlaying()){
               mediaPlayer.pause();
               play.setImageResource(R.drawable.playcircle);
            }else {
               mediaPlayer.start();
               changeSeekbar();
               play.setImageResource(R.drawable.pause);
            }
            break;
         case R.id.seekBack:
            // Steps back 5000 ms, 5 seconds; for example, from 12000 it seeks to 7000.
            mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - 5000);
            break;
         case R.id.seekForward:
            mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + 5000);
            break;
         case R.id.nextButton:
            // Loads and starts the neighbouring file, then recomputes the buttons for the new
            // index and redraws the rows to move the highlight.
            currentIndex++;
            loadPodcast(true);
            adjustPlayerButtons();
            this.podcastscrollAdapter.notifyDataSetChanged();
            break;
         case R.id.previousButton:
            currentIndex--;
            loadPodcast(true);
            adjustPlayerButtons();
            this.podcastscrollAdapter.notifyDataSetChanged();
            break;
      }
   }

   /**
    * Reuses one MediaPlayer: reset returns it to idle so a new data source can be set. The path
    * joins the internal files directory, the file's podcast url and ".m4a", the suffix deleteFile
    * also gets. prepare runs synchronously. Any exception is only printed, leaving the icon as it
    * was.
    */
   private void loadPodcast(boolean play){
      try {
         if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();
         mediaPlayer.reset();
         String file = getFilesDir().getPath() + "/" + this.podcastChapter.getPodcastFiles().get(this.currentIndex).getPodcastUrl() + ".m4a";
         mediaPlayer.setDataSource(file);
         mediaPlayer.setOnPreparedListener(onPreparedListener);
         mediaPlayer.setOnCompletionListener(onCompletionListener);
         // The seekbar listener reads mediaPlayer, so it is attached here, once a player exists.
         seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
         mediaPlayer.prepare();
         if (play) {
            mediaPlayer.start();
            this.play.setImageResource(R.drawable.pause);
         } else {
            this.play.setImageResource(R.drawable.playcircle);
         }
      } catch (Exception e){
         e.printStackTrace();
      }
   }

   /**
    * Fires for user drags and for setProgress in changeSeekbar. Only drags seek, so the ticks do
    * not feed back into the player. The text uses position and max, and the notification is
    * refreshed only while the screen is paused.
    */
   SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
         if( fromUser ){
            mediaPlayer.seekTo( progress );
         }
         progressText = Util.getProgressFormat(progress,(seekBar).getMax());
         progressTextView.setText(progressText);
         if(playerNotificationOn)
            addOrUpdateNotification();
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
   };

   /**
    * Keeps the service reference that addOrUpdateNotification needs and tracks the bound state for
    * unbinding.
    */
   ServiceConnection serviceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
         NotificaitonService.LocalBinder binder = (NotificaitonService.LocalBinder) iBinder;
         notificaitonService = binder.getService();
         serviceBound = true;
      }

      @Override
      public void onServiceDisconnected(ComponentName componentName) {
         serviceBound = false;
      }
   };

   /**
    * Out-of-range indexes, such as -1 or one past the last file, count as not downloaded, so the
    * neighbour checks need no bounds tests of their own.
    */
   private boolean isDownloaded(int index){
      if(index < 0 || index > (this.podcastChapter.getPodcastFiles().size() - 1))
         return false;
      return DownloadService.isDownloaded(context, this.podcastChapter.getPodcastFiles().get(index).getPodcastUrl());
   }

   private void addOrUpdateNotification(){
      // Nothing is shown until a file is selected, because the title is built from the current
      // file, nor before the notification service is connected.
      if(this.currentIndex >= 0 && notificaitonService != null) {
         notificaitonService.showNotificaiton(context, this.podcastChapter.getChapterName() + " - " + this.podcastChapter.getPodcastFiles().get(currentIndex).getPodcastName(), showPreviousButton(), this.mediaPlayer.isPlaying(), showNextButton(), progressText);
      }
   }

   /**
    * One row per file. Each bind rereads currentIndex and the download state, so
    * notifyDataSetChanged is how the activity refreshes the highlight and the progress.
    */
   public class PodcastListAdapter extends RecyclerView.Adapter<PodcastListAdapter.ViewHolder>{

      public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
         private TextView podcastName;
         private TextView podcastDuration;
         private ImageView downloadButton;
         private TextView progress;
         private ImageView deleteButton;

         public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            podcastName = itemView.findViewById(R.id.podcastName);
            podcastDuration = itemView.findViewById(R.id.podcastDuration);
            downloadButton = itemView.findViewById(R.id.downloadButton);
            progress = itemView.findViewById(R.id.progress);
            deleteButton = itemView.findViewById(R.id.deleteButton);
            deleteButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  // The position is NO_POSITION while a row is being laid out or removed; such
                  // taps are ignored.
                  int position = getAdapterPosition();
                  if(position == RecyclerView.NO_POSITION) return;
                  DownloadService.deleteFile(context, podcastChapter.getPodcastFiles().get(position).getPodcastUrl(), ".m4a");
                  podcastscrollAdapter.notifyDataSetChanged();
                  // Selection is rerun only if no file has ever been loaded. Once a player exists,
                  // currentIndex stays as it is, and the progress checker's adjustPlayerButtons
                  // dims the controls if its file was removed.
                  if( mediaPlayer == null )
                     selectPodcastAutomatically();
               }
            });
            // Each new row recomputes the player buttons from the current download state.
            adjustPlayerButtons();
         }

         @Override
         public void onClick(View view) {
            // Taking a downloaded row selects it and starts playback. Any other tap on a valid row
            // starts its download.
            int position = getAdapterPosition();
            if(position >= 0 && DownloadService.isDownloaded(context, podcastChapter.getPodcastFiles().get(position).getPodcastUrl())) {
               currentIndex = position;
               podcastscrollAdapter.notifyDataSetChanged();
               loadPodcast(true);
            }
            else {
               if(position != -1)
               {
                  // The request names the chapter and the file. The access token is appended only
                  // when a user is stored.
                  String proxyPodcastUrl = "https://podcasts.example/downloader/download-podcast?subject=pmp&chapterUrl=" + podcastChapter.getChapterUrl() + "&podcastUrl=" + podcastChapter.getPodcastFiles().get(position).getPodcastUrl();
                  if(Globals.getInstance().fetchUser() != null)
                     proxyPodcastUrl = proxyPodcastUrl+ "&accessToken=" + Globals.getInstance().fetchToken();
                  // Passes the file name and its url key, which later isDownloading and
                  // getDownloadProgress calls use to show progress.
                  DownloadService.downloadFile(context, Uri.parse(proxyPodcastUrl), podcastChapter.getPodcastFiles().get(position).getPodcastName(), podcastChapter.getPodcastFiles().get(position).getPodcastUrl());
                  podcastscrollAdapter.notifyDataSetChanged();
               }
            }
         }
      }


      @Override
      public PodcastListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.podcast_list_element, parent, false);
         return new ViewHolder(view);
      }

      @Override
      public void onBindViewHolder( ViewHolder holder, int position) {
         // Label "number of total: name". The replace swaps one registered-mark markup for a
         // smaller one before the HTML is parsed with flags 0, the legacy mode.
         holder.podcastName.setText(HtmlCompat.fromHtml(podcastChapter.getPodcastFiles().get(position).getPodcastNumber()
                 + " of " +  podcastChapter.getPodcastFiles().size() + ": "
                 + podcastChapter.getPodcastFiles().get(position).getPodcastName().replace("<sup><small> &reg;</small></sup>","<sup><small><small>&#174;</small></small></sup>"), 0));
         holder.podcastDuration.setText("duration: " + podcastChapter.getPodcastFiles().get(position).getPodcastDuration());
         boolean isDownloaded = DownloadService.isDownloaded(context, podcastChapter.getPodcastFiles().get(position).getPodcastUrl());
         // The highlight needs the file to still be downloaded, so a deleted current file loses
         // it.
         if(currentIndex == position && isDownloaded)
               setViewBackgroundWithoutResettingPadding(holder.itemView, R.drawable.white_card_selected);
         else
            setViewBackgroundWithoutResettingPadding(holder.itemView, R.drawable.white_card);
         // Each row is in one of three states: downloaded (delete shown), downloading (percent
         // shown) or neither (download shown).
         if(isDownloaded){
            holder.downloadButton.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.VISIBLE);
         } else if(DownloadService.isDownloading(context, podcastChapter.getPodcastFiles().get(position).getPodcastUrl())){
            holder.downloadButton.setVisibility(View.GONE);
            holder.progress.setVisibility(View.VISIBLE);
            holder.progress.setText("progress... " + DownloadService.getDownloadProgress(context,podcastChapter.getPodcastFiles().get(position).getPodcastUrl()) + "%");
            holder.deleteButton.setVisibility(View.GONE);
         } else {
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
         }

      }

      /**
       * setBackgroundResource can replace the padding with the drawable's own, so the four sides
       * are saved and put back.
       */
      private void setViewBackgroundWithoutResettingPadding(final View v, final int backgroundResId) {
         final int paddingBottom = v.getPaddingBottom(), paddingLeft = v.getPaddingLeft();
         final int paddingRight = v.getPaddingRight(), paddingTop = v.getPaddingTop();
         v.setBackgroundResource(backgroundResId);
         v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
      }

      @Override
      public int getItemCount() {
         return podcastChapter.getPodcastFiles().size();
      }

   }

   /**
    * Registered only while the screen is paused. It maps each notification action to the matching
    * button click, so the logic is the same as on screen; play and pause both toggle. Afterwards
    * it redraws the notification with the new state.
    */
   public class PlayerBroadcastReceiver extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {
         if(intent.getAction().equals(NotificationGenerator.NOTIFY_PREVIOUS))
            previousButton.callOnClick();
         else if (intent.getAction().equals(NotificationGenerator.NOTIFY_NEXT)){
            nextButton.callOnClick();
         } else if (intent.getAction().equals(NotificationGenerator.NOTIFY_SEEK_FORWARD)){
            seekForward.callOnClick();
         } else if (intent.getAction().equals(NotificationGenerator.NOTIFY_SEEK_BACK)){
            seekBack.callOnClick();
         } else if(intent.getAction().equals(NotificationGenerator.NOTIFY_PLAY)){
            play.callOnClick();
         } else if(intent.getAction().equals(NotificationGenerator.NOTIFY_PAUSE)){
            play.callOnClick();
         }

         addOrUpdateNotification();
      }
   }

   private PlayerBroadcastReceiver playerBroadcastReceiver;


   /**
    * Shows the notification, listens for its actions and unbinds the service while the screen is
    * away.
    */
   @Override
   protected void onPause() {
      super.onPause();
      addOrUpdateNotification();
      IntentFilter filter = new IntentFilter();
      filter.addAction(NotificationGenerator.NOTIFY_PREVIOUS);
      filter.addAction(NotificationGenerator.NOTIFY_NEXT);
      filter.addAction(NotificationGenerator.NOTIFY_SEEK_FORWARD);
      filter.addAction(NotificationGenerator.NOTIFY_SEEK_BACK);
      filter.addAction(NotificationGenerator.NOTIFY_PLAY);
      filter.addAction(NotificationGenerator.NOTIFY_PAUSE);
      playerBroadcastReceiver = new PlayerBroadcastReceiver();
      registerReceiver( playerBroadcastReceiver, filter);
      playerNotificationOn = true;
      if(serviceBound) {
         unbindService(serviceConnection);
         serviceBound = false;
      }
   }

   /**
    * Records the screen view, removes the player notification and unregisters the receiver if
    * onPause registered it.
    */
   @Override
   protected void onResume() {
      super.onResume();
      mTracker.setScreenName("Podcasts");
      mTracker.send(new HitBuilders.ScreenViewBuilder().build());
      NotificationGenerator.removePlayerNotification();
      if(playerNotificationOn) {
         unregisterReceiver(playerBroadcastReceiver);
         playerNotificationOn = false;
      }
   }

   /**
    * Stops the progress checker, then stops playback and clears the seekbar ticks before releasing
    * the player. It also removes the notification, unregisters the receiver and unbinds the
    * service if each is still active.
    */
   @Override
   protected void onDestroy() {
      super.onDestroy();
      stopProgressChecker();
      if( mediaPlayer != null && mediaPlayer.isPlaying() )
         mediaPlayer.stop();
      // The seekbar updates end before the player is released.
      seekbarHandler.removeCallbacksAndMessages(null);
      if( mediaPlayer != null )
         mediaPlayer.release();
      NotificationGenerator.removePlayerNotification();
      if(playerNotificationOn) {
         unregisterReceiver(playerBroadcastReceiver);
         playerNotificationOn = false;
      }
      if(serviceBound) {
         unbindService(serviceConnection);
         serviceBound = false;
      }
   }

   /**
    * The progress checker posts its ticks here, every PROGRESS_DELAY milliseconds (4000, 4
    * seconds). The flag keeps a second chain from starting.
    */
   Handler downloadProgressHandler = new Handler();
   private boolean isProgressCheckerRunning = false;
   private static final int PROGRESS_DELAY = 4000;

   /**
    * Refreshes download progress in the list every 4 seconds, picks a file once one finishes
    * downloading and updates next and previous.
    */
   private Runnable progressChecker = new Runnable() {
      @Override
      public void run() {
         try {
            // Redraws every row so the download percentages and the buttons follow
            // DownloadService.
            podcastscrollAdapter.notifyDataSetChanged();

            //select player file automatically if not set
            if(currentIndex == -1){
               selectPodcastAutomatically();
            } else {
               // a file next to the selected one may have finished downloading
               adjustPlayerButtons();
            }
         } finally {
            // reschedule even if the update above throws an exception
            downloadProgressHandler.postDelayed(progressChecker, PROGRESS_DELAY);
         }
      }
   };

   /**
    * Runs the first tick at once on the caller's thread; that tick schedules the following ones.
    */
   private void startProgressChecker() {
      if(!isProgressCheckerRunning) {
         progressChecker.run();
         isProgressCheckerRunning = true;
      }
   }

   /**
    * Removes the pending tick so the chain ends, and clears the flag so it can be started again.
    */
   private void stopProgressChecker() {
      downloadProgressHandler.removeCallbacks(progressChecker);
      isProgressCheckerRunning = false;
   }


}
