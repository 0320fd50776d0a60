/*
 * Lists chapters for one of four content sections and opens toClazz for a tapped chapter; the
 * section is chosen by comparing fromClazz with the tests, videos, slides and podcasts fragment
 * classes. Binding shows the section's item count. Paid chapters also get the start button and,
 * for tests or videos, progress text; unpaid chapters show the subscription notice instead. Tests
 * show the user's best score and a Start or Resume button, while videos show how many have been
 * watched. A tap first stops with a toast when the video or podcast list is empty, then opens
 * toClazz for paid chapters or Buy for unpaid ones.
 */
package com.beldelor.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beldelor.R;
import com.beldelor.activities.Buy;
import com.beldelor.activities.Podcasts;
import com.beldelor.activities.Videos;
import com.beldelor.beans.ChapterDTO;
import com.beldelor.beans.UserDTO;
import com.beldelor.fragments.ChaptersPodcastsFragment;
import com.beldelor.fragments.ChaptersSlidesFragment;
import com.beldelor.fragments.ChaptersTestsFragment;
import com.beldelor.fragments.ChaptersVideosFragment;
import com.beldelor.persistence.Globals;

import java.io.Serializable;
import java.util.List;

public class PaidChapterListAdapter extends RecyclerView.Adapter<PaidChapterListAdapter.ViewHolder> {
    private List<ChapterDTO> data;

    private Context context;

    /**
     * Fragment class of the host screen, matched by equals against four fragment classes; if it
     * matches none of them, binding sets only the chapter name.
     */
    private Class fromClazz;
    /**
     * Activity opened for paid chapters; it is compared by identity with Videos and Podcasts to
     * decide whether the empty-content check runs first.
     */
    private Class toClazz;

    public PaidChapterListAdapter(final List<ChapterDTO> data, final Context context,
                              Class fromClazz, Class toClazz) {
        this.data = data;
        this.context = context;
        this.fromClazz = fromClazz;
        this.toClazz = toClazz;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.paid_chapter_list_element, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PaidChapterListAdapter.ViewHolder holder, final int position) {
        // Read on every bind, so the scores and watch counts shown are those of the current user;
        // only the paid tests and videos branches use it.
        final UserDTO userDTO = Globals.getInstance().fetchUser();

        holder.chapterName.setText(data.get(position).getName());
        if (fromClazz.equals(ChaptersTestsFragment.class)) {
            holder.numberOfQuestions.setText("has " + data.get(position).getNumberOfQuestions() + " questions");
            // Each branch sets the visibility of all three toggled views, because a recycled row
            // may still carry the opposite state from its previous chapter.
            if (data.get(position).getPaid()) {
                holder.chaptersCompleted.setVisibility(View.VISIBLE);
                holder.startButton.setVisibility(View.VISIBLE);
                holder.subscriptionRequired.setVisibility(View.GONE);

                // The score text is only shown when the score is above 0. Otherwise it is cleared,
                // so a recycled row never keeps another chapter's score.
                if (userDTO.testScore(data.get(position).getChapterId()) > 0) {
                    holder.chaptersCompleted.setText("your best score : " + userDTO.testScore(data.get(position).getChapterId()) + "%");
                } else {
                    holder.chaptersCompleted.setText("");
                }

                // A paused chapter shows Resume, otherwise Start; both branches set the text,
                // background and text colour, so nothing carries over from a reused row.
                if (data.get(position).getPaused()) {
                    holder.startButton.setText("Resume");
                    holder.startButton.setBackgroundResource(R.drawable.yellow_button);
                    holder.startButton.setTextColor(Color.parseColor("#D8273D52"));
                } else {
                    holder.startButton.setText("Start");
                    holder.startButton.setBackgroundResource(R.drawable.green_button);
                    holder.startButton.setTextColor(Color.parseColor("#FFFFFF"));
                }
            } else {
                holder.chaptersCompleted.setVisibility(View.GONE);
                holder.startButton.setVisibility(View.GONE);
                holder.subscriptionRequired.setVisibility(View.VISIBLE);
            }
        } else if (fromClazz.equals(ChaptersVideosFragment.class)) {
            holder.numberOfQuestions.setText("has " + data.get(position).getNumberOfVideos() + " videos");
            if (data.get(position).getPaid()) {
                holder.chaptersCompleted.setVisibility(View.VISIBLE);
                holder.startButton.setVisibility(View.VISIBLE);
                holder.subscriptionRequired.setVisibility(View.GONE);

                // The empty-string prefix turns the count into text; for example, 3 gives "3
                // videos watched".
                holder.chaptersCompleted.setText("" + userDTO.numberOfVideosWatched(data.get(position).getChapterId()) + " videos watched");
            } else {
                holder.chaptersCompleted.setVisibility(View.GONE);
                holder.startButton.setVisibility(View.GONE);
                holder.subscriptionRequired.setVisibility(View.VISIBLE);
            }
        } else if (fromClazz.equals(ChaptersSlidesFragment.class)) {
            holder.numberOfQuestions.setText("has " + data.get(position).getNumberOfSlides() + " slides");
            // Slides never show progress text, so it is hidden whether or not the chapter is paid.
            holder.chaptersCompleted.setVisibility(View.GONE);
            if (data.get(position).getPaid()) {
                holder.startButton.setVisibility(View.VISIBLE);
                holder.subscriptionRequired.setVisibility(View.GONE);
            } else {
                holder.startButton.setVisibility(View.GONE);
                holder.subscriptionRequired.setVisibility(View.VISIBLE);
            }
        } else if (fromClazz.equals(ChaptersPodcastsFragment.class)) {
            holder.numberOfQuestions.setText("has " + data.get(position).getNumberOfPodcasts() + " podcasts");
            // Podcasts, like slides, hide the progress text in both the paid and unpaid cases.
            holder.chaptersCompleted.setVisibility(View.GONE);
            if (data.get(position).getPaid()) {
                holder.startButton.setVisibility(View.VISIBLE);
                holder.subscriptionRequired.setVisibility(View.GONE);
            } else {
                holder.startButton.setVisibility(View.GONE);
                holder.subscriptionRequired.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView chapterName;
        public TextView numberOfQuestions;
        public TextView chaptersCompleted;
        public TextView startButton;
        public TextView subscriptionRequired;

        public ViewHolder(@NonNull final View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.chapterName = itemView.findViewById(R.id.chapterName);
            this.numberOfQuestions = itemView.findViewById(R.id.numberOfQuestions);
            this.chaptersCompleted = itemView.findViewById(R.id.chaptersCompleted);
            this.startButton = itemView.findViewById(R.id.startButton);
            this.subscriptionRequired = itemView.findViewById(R.id.subscriptionRequired);
        }

        @Override
        public void onClick(final View v) {
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;

            ChapterDTO chapterDTO = data.get(position);

            // The content check runs before the paid check, so an unpaid chapter with no videos or
            // podcasts gets the toast rather than the Buy screen.
            if (toClazz == Videos.class) {
                if (chapterDTO.getVideos().size() == 0) {
                    Toast.makeText(context, "Videos for " + chapterDTO.getName() + " COMING SOON.", Toast.LENGTH_LONG).show();
                    return;
                }
            } else if (toClazz == Podcasts.class) {
                if (chapterDTO.getPodcasts().size() == 0) {
                    Toast.makeText(context, "Podcasts for " + chapterDTO.getName() + " COMING SOON.", Toast.LENGTH_LONG).show();
                    return;
                }
            }

            if (data.get(position).getPaid()) {
                final Intent intent = new Intent(context, toClazz);
                // The cast selects the Serializable overload of putExtra for the chapter.
                intent.putExtra("chapterDTO", (Serializable) data.get(position));
                context.startActivity(intent);
            } else {
                final Intent intent = new Intent(context, Buy.class);
                context.startActivity(intent);
            }
        }
    }
}
