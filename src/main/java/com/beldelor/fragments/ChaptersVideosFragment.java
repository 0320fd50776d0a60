/*
 * Shows the chapters that have videos as a vertical list. onCreateView inflates the layout, takes
 * the analytics tracker and starts a background task. The task requests the chapter list from the
 * REST endpoint and falls back to the list Globals returns if the request or parsing throws. Back
 * on the UI thread it either shows a service error or binds the list to the RecyclerView and
 * stores it through Globals. A screen view is reported on each resume.
 */
package com.beldelor.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldelor.BeldeLor;
import com.beldelor.R;
import com.beldelor.activities.Videos;
import com.beldelor.adapters.PaidChapterListAdapter;
import com.beldelor.beans.ChapterDTO;
import com.beldelor.persistence.Globals;
import com.beldelor.utils.JsonUtil;
import com.beldelor.utils.NetworkUtil;
import com.beldelor.utils.UIUtil;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class ChaptersVideosFragment extends Fragment {
	private Context context;

	private List<ChapterDTO> paidOnlyChapters;
	private RecyclerView paidChaptersScroll;
	private RecyclerView.Adapter paidChaptersScrollAdapter;
	private RecyclerView.LayoutManager paidChaptersScrollLayoutManager;

	/**
	 * Static, so all instances share it; onResume depends on onCreateView having assigned it
	 * first.
	 */
	private static Tracker mTracker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.chaptersforvideos, container, false);
		context = getActivity();
		mTracker = ((BeldeLor) getActivity().getApplication()).getDefaultTracker();

		paidChaptersScroll = v.findViewById(R.id.freeChaptersRecyclerView);
		// The task writes paidOnlyChapters from its background thread, and onPostExecute reads it
		// back on the UI thread.
		new ChaptersVideosTasks().execute();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		mTracker.setScreenName("Chapter Videos");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	private class ChaptersVideosTasks extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... strings) {
			try {
				String url = Globals.getInstance().REST_ENDPOINT + "meta/only-chapters?from=VIDEOS&subject=pmp";
				ResponseEntity<String> response = Globals.getInstance().getRestTemplate().exchange(url, HttpMethod.GET, NetworkUtil.getEntity(null), String.class);
				paidOnlyChapters = JsonUtil.deserialize(response.getBody(), TypeFactory.defaultInstance().constructCollectionType(List.class, ChapterDTO.class));
			} catch (Exception e) {
				// This catches any failure, such as network, HTTP status or JSON errors; if the
				// fallback is also null, onPostExecute shows the error.
				paidOnlyChapters = Globals.getInstance().fetchPaidChaptersOnlyVideos();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			if (paidOnlyChapters == null) {
				UIUtil.showServiceError(context);
			}
			if (paidOnlyChapters != null) {
				paidChaptersScrollLayoutManager = new LinearLayoutManager(context);
				paidChaptersScroll.setLayoutManager(paidChaptersScrollLayoutManager);
				paidChaptersScrollAdapter = new PaidChapterListAdapter(paidOnlyChapters, context, ChaptersVideosFragment.class, Videos.class);
				paidChaptersScroll.setAdapter(paidChaptersScrollAdapter);
			}

			// Only a non-null list is stored, so a failed load leaves the stored list unchanged; a
			// fallback list is written back unchanged.
			if (paidOnlyChapters != null) {
				Globals.getInstance().savePaidChaptersOnlyVideos(paidOnlyChapters);
			}
		}
	}
}
