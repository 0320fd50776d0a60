/*
 * Shows the chapters offered for tests in a RecyclerView. onCreateView inflates the layout, takes
 * the app's analytics tracker and starts a background task; the task GETs the meta/chapters list,
 * not the only-chapters list the slide and podcast screens use, and if anything throws it uses the
 * list Globals returns from fetchAllPaidChapters. onPostExecute then either shows a service error
 * or binds the list to a PaidChapterListAdapter and hands it to saveAllPaidChapters, which feeds
 * the next fallback. onResume sends a screen view on every resume.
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
import com.beldelor.activities.TestHome;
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

public class ChaptersTestsFragment extends Fragment {

    private Context context;
    private RecyclerView paidChaptersScroll;
    private RecyclerView.Adapter paidChaptersScrollAdapter;
    private RecyclerView.LayoutManager paidChaptersScrollLayoutManager;
    /**
     * Written on the background thread and read in onPostExecute; AsyncTask orders those calls, so
     * no extra locking is used.
     */
    private List<ChapterDTO> paidChapters;
    /**
     * Static, so all instances share one tracker; each onCreateView overwrites it, and onResume
     * relies on that call having run first, which the fragment lifecycle ensures.
     */
    private static Tracker mTracker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chaptersfortests,
                container, false);
        // The host activity, kept for onPostExecute to build the layout manager and adapter and to
        // show the error.
        context = this.getActivity();
        mTracker = ((BeldeLor)getActivity().getApplication()).getDefaultTracker();

        paidChaptersScroll = view.findViewById(R.id.freeChaptersRecyclerView);
        // Runs doInBackground off the main thread; the view is returned at once, so the list stays
        // empty until onPostExecute binds it.
        new ChaptersTestsTasks().execute();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("Chapter Tests");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private class ChaptersTestsTasks extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            try {
                // The body is read as a raw string and deserialized into a list of ChapterDTO on
                // the next line.
                ResponseEntity<String> data = Globals.getInstance().getRestTemplate().exchange(Globals.getInstance().REST_ENDPOINT + "meta/chapters?from=TESTS&subject=pmp",
                        HttpMethod.GET, NetworkUtil.getEntity(null), String.class);
                paidChapters = JsonUtil.deserialize(data.getBody(), TypeFactory.defaultInstance().constructCollectionType(List.class, ChapterDTO.class));
            } catch (Exception e) {
                // Any exception, from the network, an error HTTP status or JSON parsing, lands
                // here; a null fallback makes onPostExecute show the service error.
                paidChapters = Globals.getInstance().fetchAllPaidChapters();
            }

            // The result is unused; the list reaches onPostExecute through the field.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after doInBackground, so touching views here is allowed.
            if (paidChapters == null) {
                UIUtil.showServiceError(context);
            }

            if(paidChapters != null) {
                paidChaptersScrollLayoutManager = new LinearLayoutManager(context);
                paidChaptersScroll.setLayoutManager(paidChaptersScrollLayoutManager);

                // Passes this fragment's class and the TestHome activity class along with the list
                // and context.
                paidChaptersScrollAdapter = new PaidChapterListAdapter(paidChapters, context, ChaptersTestsFragment.class, TestHome.class);
                paidChaptersScroll.setAdapter(paidChaptersScrollAdapter);
            }

            if (paidChapters != null) {
                // Saves whichever list was shown, including one from the fallback, so the fallback
                // always returns the last list displayed.
                Globals.getInstance().saveAllPaidChapters(paidChapters);
            }
        }
    }

}
