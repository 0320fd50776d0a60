/*
 * Lists chapters the user has not paid for, showing each name with a content count and a prompt to
 * buy. Every tap goes to the Buy screen. The clazz passed in names the hosting fragment and picks
 * which count is shown: questions for tests, or videos, slides or podcasts.
 */
package com.beldelor.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldelor.R;
import com.beldelor.activities.Buy;
import com.beldelor.beans.ChapterDTO;
import com.beldelor.fragments.ChaptersPodcastsFragment;
import com.beldelor.fragments.ChaptersSlidesFragment;
import com.beldelor.fragments.ChaptersTestsFragment;
import com.beldelor.fragments.ChaptersVideosFragment;

import java.util.List;

public class UnpaidChapterListAdapter extends RecyclerView.Adapter<UnpaidChapterListAdapter.ViewHolder> {

    private List<ChapterDTO> data;
    private Context context;
    /**
     * Only compared with equals against four fragment classes in onBindViewHolder; it is never
     * instantiated.
     */
    private Class clazz;

    public UnpaidChapterListAdapter(List<ChapterDTO> data, Context context, Class clazz) {
        this.data = data;
        this.context = context;
        this.clazz = clazz;
    }

    @Override
    public UnpaidChapterListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.unpaid_chapter_list_element, parent, false);
        return new UnpaidChapterListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UnpaidChapterListAdapter.ViewHolder holder, int position) {
        holder.chapterName.setText(data.get(position).getName());
        // For ChaptersTestsFragment and a chapter with 30 questions, the row reads "has 30
        // questions". If clazz matches none of the four classes, neither the count nor the status
        // text is set, so the views keep whatever they already held.
        if (clazz.equals(ChaptersTestsFragment.class)){
            holder.numberOfQuestions.setText("has " + data.get(position).getNumberOfQuestions() + " questions");
            holder.chaptersCompleted.setText("buy to start learning");
        } else if (clazz.equals(ChaptersVideosFragment.class)) {
            holder.numberOfQuestions.setText("has " + data.get(position).getNumberOfVideos() + " videos");
            holder.chaptersCompleted.setText("buy to start learning");
        } else if (clazz.equals(ChaptersSlidesFragment.class)) {
            holder.numberOfQuestions.setText("has " + data.get(position).getNumberOfSlides() + " slides");
            holder.chaptersCompleted.setText("buy to start learning");
        } else if (clazz.equals(ChaptersPodcastsFragment.class)) {
            holder.numberOfQuestions.setText("has " + data.get(position).getNumberOfPodcasts() + " podcasts");
            holder.chaptersCompleted.setText("buy to start learning");
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the row's text views and makes the whole row clickable.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView startTest;
        public TextView subscriptionRequired;
        public TextView chapterName;
        public TextView numberOfQuestions;
        public TextView chaptersCompleted;

        public ViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            chapterName = itemView.findViewById(R.id.chapterName);
            numberOfQuestions = itemView.findViewById(R.id.numberOfQuestions);
            chaptersCompleted = itemView.findViewById(R.id.chaptersCompleted);
        }

        /**
         * Every row leads to the same purchase screen, so the tapped position is not needed.
         */
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, Buy.class);
            context.startActivity(intent);
        }
    }
}
