/*
 * Shows podcast chapter cards with name, podcast count, an access badge and a thumbnail, and
 * routes each tap. Every non-free chapter depends on the single Purchase.PMP_PODCASTS purchase,
 * not on a per-chapter purchase. A tap on a chapter with no podcasts only shows a toast. Otherwise
 * free chapters, or users holding that purchase, open Podcasts with the chapter as the
 * "chapterDTO" extra; a signed-in user without it goes to Buy and a signed-out user to Home.
 * Binding uses the user read at construction, while taps read the user again.
 */
package com.beldelor.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beldelor.R;
import com.beldelor.activities.Buy;
import com.beldelor.activities.Home;
import com.beldelor.activities.Podcasts;
import com.beldelor.beans.ChapterDTO;
import com.beldelor.beans.UserDTO;
import com.beldelor.enums.Purchase;
import com.beldelor.persistence.Globals;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PodcastThumbnailAdapter extends RecyclerView.Adapter<PodcastThumbnailAdapter.ViewHolder> {
    private List<ChapterDTO> data;
    /**
     * Null when no user was signed in at construction; binding then never shows the PAID badge.
     */
    private UserDTO userDTO;

    private Context context;


    public PodcastThumbnailAdapter(List<ChapterDTO> data, final Context context) {
        this.data = data;
        this.context = context;
        this.userDTO = Globals.getInstance().fetchUser();
    }

    @NonNull
    @Override
    public PodcastThumbnailAdapter.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chapter_card, parent, false);

        return new PodcastThumbnailAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PodcastThumbnailAdapter.ViewHolder holder, final int position) {
        holder.chapterName.setText(data.get(position).getName());
        // The card layout is shared with the test cards, so the question-count view holds the
        // podcast count here.
        holder.numberOfQuestions.setText("has " + data.get(position).getNumberOfPodcasts() + " podcasts");

        // FREE is checked first; for example, a free chapter shows FREE even for a user who holds
        // the podcasts purchase.
        if (data.get(position).getFree()) {
            holder.free.setText("FREE");
            holder.free.setBackgroundResource(R.drawable.green_card_no_shadow);
        } else if (userDTO != null && userDTO.hasPurchase(Purchase.PMP_PODCASTS)) {
            holder.free.setText("PAID");
            holder.free.setBackgroundResource(R.drawable.green_card_no_shadow);
        } else {
            holder.free.setText("UPGRADE");
            holder.free.setBackgroundResource(R.drawable.red_card_no_shadow);
        }

        // Cancels any pending load on this reused ImageView before starting this row's load, so an
        // earlier row's image cannot land here.
        Picasso.with(context).cancelRequest(holder.image);
        Picasso.with(context).load("https://www.learnportal.example/assets/images/podcasts-chapters/" + data.get(position).getUrl() + ".png")
                .placeholder(R.drawable.default_thumbnail).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    /**
     * Used by both the free and purchased branches of onClick.
     */
    private void goToPodcasts(final ChapterDTO chapterDTO) {
        final Intent intent = new Intent(context, Podcasts.class);
        intent.putExtra("chapterDTO", chapterDTO);
        context.startActivity(intent);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView chapterName;
        public TextView numberOfQuestions;
        public TextView chaptersCompleted;
        public ImageView image;
        public TextView free;

        public ViewHolder(@NonNull final View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.chapterName = itemView.findViewById(R.id.chapterName);
            this.numberOfQuestions = itemView.findViewById(R.id.numberOfQuestions);
            this.chaptersCompleted = itemView.findViewById(R.id.chaptersCompleted);
            this.image = itemView.findViewById(R.id.image);
            this.free = itemView.findViewById(R.id.free);
        }

        @Override
        public void onClick(final View v) {
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;

            final ChapterDTO chapterDTO = data.get(position);
            // Read again on each tap, so the routing uses the current user rather than the one
            // captured at construction.
            final UserDTO userDTO = Globals.getInstance().fetchUser();

            // The empty check runs first, so even a free chapter with no podcasts stays on this
            // screen and shows the toast.
            if (chapterDTO.getPodcasts().size() == 0) {
                Toast.makeText(context, "Podcasts for " + chapterDTO.getName() + " COMING SOON.", Toast.LENGTH_LONG).show();
                return;
            }

            if (chapterDTO.getFree()) {
                goToPodcasts(chapterDTO);
                return;
            }

            if (userDTO != null) {
                if (userDTO.hasPurchase(Purchase.PMP_PODCASTS)) {
                    goToPodcasts(chapterDTO);
                } else {
                    context.startActivity(new Intent(context, Buy.class));
                }
            } else {
                context.startActivity(new Intent(context, Home.class));
            }
        }
    }
}
