/*
 * Builds the dashboard screen. It inflates the layout, wires navigation buttons to other
 * activities, and starts two background tasks: one loads the chapter lists and one loads the
 * question of the day from the REST endpoint. Each task writes its result into fields of the
 * fragment in doInBackground, then reads them in onPostExecute on the main thread to fill
 * carousels, counters and progress bars. When a request fails, a task falls back to the copies
 * kept in Globals, and it writes any list or question it ends up with back to Globals. The user's
 * progress comes from the UserDTO read once from Globals when the view is created.
 */
package com.beldelor.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldelor.BeldeLor;
import com.beldelor.R;
import com.beldelor.activities.Base;
import com.beldelor.activities.Buy;
import com.beldelor.activities.History;
import com.beldelor.activities.Home;
import com.beldelor.activities.QuestionOfTheDay;
import com.beldelor.adapters.ChapterThumbnailAdapter;
import com.beldelor.adapters.PodcastThumbnailAdapter;
import com.beldelor.adapters.SlideThumbnailAdapter;
import com.beldelor.adapters.VideoThumbnailAdapter;
import com.beldelor.beans.ChapterDTO;
import com.beldelor.beans.TestQuestionDTONoChapterDTO;
import com.beldelor.beans.UserDTO;
import com.beldelor.enums.Purchase;
import com.beldelor.persistence.Globals;
import com.beldelor.utils.JsonUtil;
import com.beldelor.utils.NetworkUtil;
import com.beldelor.utils.UIUtil;
import com.beldelor.utils.Util;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class DashboardFragment extends Fragment {

	/**
	 * Activity captured in onCreateView and used for intents, adapters and
	 * UIUtil.showServiceError, including from the tasks' onPostExecute after their requests
	 * finish.
	 */
	private Context context;

	private RecyclerView videosScroll;
	private RecyclerView.Adapter videosScrollAdapter;
	private RecyclerView.LayoutManager videosScrollLayoutManager;
	
	private RecyclerView chaptersScroll;
	private RecyclerView.Adapter chaptersScrollAdapter;
	private RecyclerView.LayoutManager chaptersScrollLayoutManager;

	private RecyclerView slidesScroll;
	private RecyclerView.Adapter slidesScrollAdapter;
	private RecyclerView.LayoutManager slidesScrollLayoutManager;

	private RecyclerView podcastsScroll;
	private RecyclerView.Adapter podcastsScrollAdapter;
	private RecyclerView.LayoutManager podcastsScrollLayoutManager;
	
	/**
	 * Read once in onCreateView and not refreshed in onResume. When it is null, the overlay stays
	 * visible and the progress figures are not filled.
	 */
	private UserDTO userDTO;
	/**
	 * Written by QuestionOfTheDayTasks on its background thread and read in its onPostExecute. It
	 * is null only if both the request and the cache lookup produce nothing.
	 */
	private TestQuestionDTONoChapterDTO testQuestionDTO;
	/**
	 * Written by DashboardTasks in doInBackground and read in its onPostExecute. allChapters
	 * drives the tests carousel and count, and allOnlyChapters drives the video, podcast and slide
	 * carousels and totals.
	 */
	private List<ChapterDTO> allChapters;
	private List<ChapterDTO> allOnlyChapters;
	
	private TextView lastTestScore;
	private TextView lastTestName;
	private TextView chaptersCompleted;
	private TextView chapterLeft;
	private TextView videosCompleted;
	private TextView videosLeft;
	private TextView chaptersButton;
	private TextView podcastsButton;
	private TextView slidesButton;
	private TextView videosButton;
	private TextView difference;
	private ImageView upOrDown;
	private RelativeLayout status;
	private RelativeLayout overlay;
	private TextView loginBut;
	private TextView questionOfTheDayButton;
	private LinearLayout viewAllScores;
	
	private ProgressBar videosProgressBar;
	private ProgressBar chapterProgressBar;
	
	private LinearLayout offer;
	
	private LinearLayout onlineClassButton;
	
	private LinearLayout questionOfTheDay;
	
	private TextView buyResources;
	
	/**
	 * Static, so every instance of this fragment shares one tracker. It is assigned in
	 * onCreateView, which runs before onResume uses it.
	 */
	private static Tracker mTracker;
	private TextView questionOfTheDayText;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dashboard, container, false);
		
		context = getActivity();

		mTracker = ((BeldeLor) getActivity().getApplication()).getDefaultTracker();

		status = view.findViewById(R.id.status);
		
		videosScroll = view.findViewById(R.id.videosRecyclerView);
		
		chaptersScroll = view.findViewById(R.id.chaptersRecyclerView);

		podcastsScroll = view.findViewById(R.id.podcastsRecyclerView);

		slidesScroll = view.findViewById(R.id.slidesRecyclerView);

		videosButton = view.findViewById(R.id.videosButton);
		
		chaptersButton = view.findViewById(R.id.chaptersButton);
		
		podcastsButton = view.findViewById(R.id.podcastsButton);

		slidesButton = view.findViewById(R.id.slidesButton);
		
		videosCompleted = view.findViewById(R.id.videosCompleted);
		
		videosProgressBar = view.findViewById(R.id.videosProgressBar);
		
		videosLeft = view.findViewById(R.id.videosLeft);
		
		chaptersCompleted = view.findViewById(R.id.chaptersCompleted);
		
		chapterProgressBar = view.findViewById(R.id.chaptersProgressBar);
		
		chapterLeft = view.findViewById(R.id.chaptersLeft);
		
		lastTestScore = view.findViewById(R.id.lastTestScore);
		
		lastTestName = view.findViewById(R.id.lastTestName);
		
		viewAllScores = view.findViewById(R.id.viewAllScores);
		
		overlay = view.findViewById(R.id.overlay);
		
		loginBut = view.findViewById(R.id.loginBut);
		
		questionOfTheDayButton = view.findViewById(R.id.questionOfTheDayButton);
		
		offer = view.findViewById(R.id.offer);

		buyResources = view.findViewById(R.id.buyResources);
		
		difference = view.findViewById(R.id.difference);

		upOrDown = view.findViewById(R.id.upOrDown);

		onlineClassButton = view.findViewById(R.id.onlineClassButton);

		questionOfTheDay = view.findViewById(R.id.questionOfTheDay);
		questionOfTheDayText = view.findViewById(R.id.questionOfTheDayText);

		// This snapshot decides both the purchase check below and the progress figures drawn once
		// the chapter task finishes.
		userDTO = Globals.getInstance().fetchUser();

		// Both tasks start each time the view is created, so a recreated view fetches chapters and
		// the question again.
		new DashboardTasks().execute();
		new QuestionOfTheDayTasks().execute();
		
		viewAllScores.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, History.class));
			}
		});

		// Each list button opens Base with a fragmentName extra that selects the screen to show.
		// The chapters button asks for "tests", not "chapters".
		videosButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    Intent intent = new Intent(context, Base.class);
			    intent.putExtra("fragmentName", "videos");
			    startActivity(intent);
			}
		});
		
		chaptersButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    Intent intent = new Intent(context, Base.class);
			    intent.putExtra("fragmentName", "tests");
			    startActivity(intent);
			}
		});

		podcastsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    Intent intent = new Intent(context, Base.class);
			    intent.putExtra("fragmentName", "podcasts");
			    startActivity(intent);
			}
		});

		slidesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    Intent intent = new Intent(context, Base.class);
			    intent.putExtra("fragmentName", "slides");
			    startActivity(intent);
			}
		});

		offer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, Buy.class));				
			}
		});
		
		// Users holding the PMP_MENTORING purchase never see the buy link. Everyone else,
		// including a null user, gets a link to Buy.
		if(userDTO != null && userDTO.hasPurchase(Purchase.PMP_MENTORING)) {
			buyResources.setVisibility(View.GONE);
		} else {
			buyResources.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(context, Buy.class));				
				}
			});
		}
		
		onlineClassButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_VIEW hands the page to whatever app handles web links, outside this app.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.learning-portal.example/online-courses/pmp"));
				startActivity(intent);
			}
		});

		loginBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, Home.class));
			}
		});
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// The screen name is set before the hit is built, so this view is recorded under that name
		// on every resume.
		mTracker.setScreenName("Dashboard");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	private class DashboardTasks extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			// The error is reported when either list is missing, yet rendering continues below
			// with whichever list did arrive.
			if(allChapters == null || allOnlyChapters == null) {
				UIUtil.showServiceError(context);
			}
			
			if(allOnlyChapters != null) {
				// Totals are sums of per-chapter counts. For example, chapters holding 3, 2 and 0
				// videos give "View all videos (5)".
				int numberOfVideos = 0;
				int numberOfPodcasts = 0;
		        int numberOfSlides = 0;
				for(ChapterDTO chapter : allOnlyChapters) {
		        	numberOfVideos += chapter.getNumberOfVideos();
					numberOfPodcasts += chapter.getNumberOfPodcasts();
		            numberOfSlides += chapter.getNumberOfSlides();
				}
				if(allChapters != null) {
					// The tests count is the size of allChapters, unlike the other three labels,
					// which sum counts over allOnlyChapters.
					chaptersButton.setText("View all tests (" + allChapters.size() + ")");
				}
				videosButton.setText("View all videos (" + numberOfVideos + ")");
				podcastsButton.setText("View all podcasts (" + numberOfPodcasts + ")");
				slidesButton.setText("View all slides (" + numberOfSlides + ")");
			}
			
			if(allChapters != null) {

				// Each carousel gets its own horizontal LinearLayoutManager, because a
				// RecyclerView layout manager can be attached to only one RecyclerView.
				chaptersScrollLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
				chaptersScroll.setLayoutManager(chaptersScrollLayoutManager);
				chaptersScrollAdapter = new ChapterThumbnailAdapter(allChapters, context);
				chaptersScroll.setAdapter(chaptersScrollAdapter);
			}

			if(allOnlyChapters != null) {
				
				videosScrollLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
				videosScroll.setLayoutManager(videosScrollLayoutManager);
				// The video, podcast and slide adapters all take the same allOnlyChapters list.
				videosScrollAdapter = new VideoThumbnailAdapter(allOnlyChapters, context);
				videosScroll.setAdapter(videosScrollAdapter);

				podcastsScrollLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
				podcastsScroll.setLayoutManager(podcastsScrollLayoutManager);
				podcastsScrollAdapter = new PodcastThumbnailAdapter(allOnlyChapters, context);
				podcastsScroll.setAdapter(podcastsScrollAdapter);

				slidesScrollLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
				slidesScroll.setLayoutManager(slidesScrollLayoutManager);
				slidesScrollAdapter = new SlideThumbnailAdapter(allOnlyChapters, context);
				slidesScroll.setAdapter(slidesScrollAdapter);
			}
			
			if(allChapters != null) {
				// This also re-saves lists that came from the cache, so the stored copy is always
				// the last one shown.
				Globals.getInstance().saveAllChapters(allChapters);
			}
			
			if(allOnlyChapters != null) {
				Globals.getInstance().saveAllOnlyChapters(allOnlyChapters);
			}
			
			// Progress figures need both the chapter list and a stored user. Otherwise the else
			// branch keeps the overlay, with its login button, on top and disables viewAllScores.
			if(allChapters != null && userDTO != null) {
				overlay.setVisibility(View.GONE);
				
				// Only a count of exactly 1 takes the singular wording. Zero reads "0 chapter
				// tests passed".
				if(userDTO.numberOfChapterTestsPassed() == 1) {
					chaptersCompleted.setText(userDTO.numberOfChapterTestsPassed() + " chapter test passed");
				} else {
					chaptersCompleted.setText(userDTO.numberOfChapterTestsPassed() + " chapter tests passed");
				}
				// The percentage is rounded down. For example, 1 of 3 tests gives 33
				// on the progress bar.
				chapterProgressBar.setProgress(Util.percentage(userDTO.numberOfChapterTestsPassed(), userDTO.totalNumberOfChapterTests()));
				// The count left is the number of "only chapters" minus the number of tests
				// passed. For example, 12 chapters with 4 passed gives "Only 8 left".
				if(allOnlyChapters != null) {
					chapterLeft.setText("Only " + (allOnlyChapters.size() - userDTO.numberOfChapterTestsPassed()) + " left");
				}

				if(userDTO.numberOfVideosWatched() == 1) {
					videosCompleted.setText(userDTO.numberOfVideosWatched() + " chapter video watched");
				} else {
					videosCompleted.setText(userDTO.numberOfVideosWatched() + " chapter videos watched");
				}
				// Rounded down like the chapter bar. For example, 15 watched of 40 gives 37.
				videosProgressBar.setProgress(Util.percentage(userDTO.numberOfVideosWatched(), userDTO.totalNumberOfVideos()));
				// Unlike the chapter count, this uses the user's own video total. For example, 40
				// total and 15 watched gives "Only 25 left".
				videosLeft.setText("Only " + (userDTO.totalNumberOfVideos() - userDTO.numberOfVideosWatched()) + " left");
				
				// Both the score and the name must be present. If either is missing, the score and
				// the history link are hidden and a placeholder prompt is shown.
				if(userDTO.lastTestScore() != null && userDTO.lastTestName() != null) {
					lastTestScore.setText(userDTO.lastTestScore() + "%");
					lastTestName.setText("Your last test score (" + userDTO.lastTestName() + ")");
				} else {
					lastTestScore.setVisibility(View.GONE);
					lastTestName.setText("No tests attempted.. Try now!");
					viewAllScores.setVisibility(View.GONE);
				}
				// The listener decides by comparing the displayed text, so this placeholder string
				// must match the one set above exactly, or a user with no tests would be sent to
				// History.
				lastTestName.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!lastTestName.getText().equals("No tests attempted.. Try now!")) {
							startActivity(new Intent(context, History.class));							
						}
					}
				});
				// Zero hides the arrow and the figure, a positive value shows the up arrow, and a
				// negative value shows the down arrow.
				if(userDTO.difference() == 0) {
					upOrDown.setVisibility(View.GONE);
					difference.setVisibility(View.GONE);
				} else if(userDTO.difference() > 0) {
					upOrDown.setImageResource(R.drawable.up);
				} else {
					upOrDown.setImageResource(R.drawable.down);
				}
				// The text is set even when the view is hidden. For example, -5 shows "-5%" beside
				// the down arrow.
				difference.setText(userDTO.difference() + "%");
			} else {
				overlay.setVisibility(View.VISIBLE);
				viewAllScores.setEnabled(false);
			}
			// The status block is made visible only here, after the chapter task has finished,
			// whichever branch ran.
			status.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... urls) {
			try {
                // Both requests run in sequence on this background thread. The lists are only
                // assigned here, and the views are touched only in onPostExecute.
                ResponseEntity<String> responseEntity = Globals.getInstance().getRestTemplate().exchange(Globals.getInstance().REST_ENDPOINT + "meta/chapters?from=DASHBOARD&subject=pmp",
                    HttpMethod.GET, NetworkUtil.getEntity(null), String.class);
				allChapters = JsonUtil.deserialize(responseEntity.getBody(), TypeFactory.defaultInstance().constructCollectionType(List.class, ChapterDTO.class));
				responseEntity = Globals.getInstance().getRestTemplate().exchange(Globals.getInstance().REST_ENDPOINT + "meta/only-chapters?from=DASHBOARD&subject=pmp",
                    HttpMethod.GET, NetworkUtil.getEntity(null), String.class);
                allOnlyChapters = JsonUtil.deserialize(responseEntity.getBody(), TypeFactory.defaultInstance().constructCollectionType(List.class, ChapterDTO.class));
            } catch(Exception e) {
				// Fall back to the locally cached chapters
				allChapters = Globals.getInstance().fetchAllChapters();
				// Any exception from either request replaces both lists, so a failure in the
				// second request also discards a freshly fetched allChapters in favour of the
				// cached one.
				allOnlyChapters = Globals.getInstance().fetchAllOnlyChapters();
			}
			
			// The returned string is never used. The outcome travels through the fields instead.
			return null;
		}
	}
	
	private class QuestionOfTheDayTasks extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			if(testQuestionDTO != null) {
			    // Drag-and-drop questions are not offered here. Both the card and its heading are
			    // hidden, and the question is still saved below.
			    if(testQuestionDTO.getType().equals("DRAG_AND_DROP")) {
			        questionOfTheDay.setVisibility(View.GONE);
                    questionOfTheDayText.setVisibility(View.GONE);
                } else {
                    // The question is HTML. One registered-sign markup pattern is swapped for a
                    // version with an extra small level before rendering in legacy mode.
                    questionOfTheDayButton.setText(HtmlCompat.fromHtml(testQuestionDTO.getQuestion().replace("<sup><small> &reg;</small></sup>", "<sup><small><small>&#174;</small></small></sup>"), HtmlCompat.FROM_HTML_MODE_LEGACY));

                    questionOfTheDayButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, QuestionOfTheDay.class);
                            // The whole DTO travels as an Intent extra, so QuestionOfTheDay
                            // receives this question rather than fetching its own.
                            intent.putExtra("testQuestionDTO", testQuestionDTO);
                            context.startActivity(intent);
                        }
                    });
                }
			}
			if(testQuestionDTO != null) {
				// The question is saved whatever its type, so a later failed request can fall back
				// to it.
				Globals.getInstance().saveQuestionOfTheDay(testQuestionDTO);
			}

		}

		@Override
		protected String doInBackground(String... urls) {
			
			try {
				ResponseEntity<String> responseEntity = Globals.getInstance().getRestTemplate().exchange(Globals.getInstance().REST_ENDPOINT + "questions/question-of-the-day?subject=pmp",
						HttpMethod.GET, NetworkUtil.getEntity(null), String.class);
				// The body is a single question object, unlike the chapter endpoints, which return
				// lists.
				testQuestionDTO = JsonUtil.deserialize(responseEntity.getBody(), TestQuestionDTONoChapterDTO.class);
			} catch(Exception e) {
				// Fall back to the locally cached question
				testQuestionDTO = Globals.getInstance().fetchQuestionOfTheDay();
			}
			return null;
		}
	}
}
