/*
 * Shows video chapters as cards with their name, video count, the user's watched count, an access
 * badge and a Picasso thumbnail. Taps go to the video list, the purchase screen or the home
 * screen. Binding uses the user read from Globals at construction, while each tap reads the user
 * again, so badge and tap outcome can differ if the user changes while the list is visible. A
 * chapter with no videos is caught on tap before any access check.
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

import androidx.recyclerview.widget.RecyclerView;

import com.beldelor.R;
import com.beldelor.activities.Buy;
import com.beldelor.activities.Home;
import com.beldelor.activities.Videos;
import com.beldelor.beans.ChapterDTO;
import com.beldelor.beans.UserDTO;
import com.beldelor.enums.Purchase;
import com.beldelor.persistence.Globals;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VideoThumbnailAdapter extends RecyclerView.Adapter<VideoThumbnailAdapter.ViewHolder> {

    private List<ChapterDTO> data;
    private Context context;
    /**
     * User snapshot taken once. When it is null, the watched count is not written and every
     * non-free chapter shows UPGRADE.
     */
    private UserDTO userDTO;

    public VideoThumbnailAdapter(List<ChapterDTO> data, Context context) {
        this.data = data;
        this.context = context;
        this.userDTO = Globals.getInstance().fetchUser();
    }

    @Override
    public VideoThumbnailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chapter_card, parent, false);
        return new VideoThumbnailAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoThumbnailAdapter.ViewHolder holder, int position) {
        holder.chapterName.setText(data.get(position).getName());
        holder.numberOfQuestions.setText("has " + data.get(position).getNumberOfVideos() + " videos");

        // With no user, the watched text is not written, so a recycled card keeps its earlier or
        // layout text. For a chapter with 3 watched videos, the line reads "3 videos watched".
        if (userDTO != null) {
            holder.chaptersCompleted.setText(userDTO.numberOfVideosWatched(data.get(position).getChapterId()) + " videos watched");
        }

        // Same order as the slide badge, but checked against PMP_VIDEOS. Free gives FREE;
        // otherwise the purchase gives PAID; otherwise the badge shows UPGRADE on red.
        if (data.get(position).getFree()) {
            holder.free.setText("FREE");
            holder.free.setBackgroundResource(R.drawable.green_card_no_shadow);

        } else if (userDTO != null && userDTO.hasPurchase(Purchase.PMP_VIDEOS)) {
            holder.free.setText("PAID");
            holder.free.setBackgroundResource(R.drawable.green_card_no_shadow);

        } else {
            holder.free.setText("UPGRADE");
            holder.free.setBackgroundResource(R.drawable.red_card_no_shadow);

        }

        // Drops a load still pending for this reused ImageView, so the previous chapter's
        // thumbnail cannot arrive late and overwrite this one.
        Picasso.with(context).cancelRequest(holder.image);
        Picasso.with(context)
                .load("https://www.learning-portal.example/assets/images/videos-chapters/" + data.get(position).getUrl() + ".png")
                .placeholder(R.drawable.default_thumbnail)
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView chapterName;
        public TextView numberOfQuestions;
        public TextView chaptersCompleted;
        public TextView free;
        public ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            chapterName = itemView.findViewById(R.id.chapterName);
            numberOfQuestions = itemView.findViewById(R.id.numberOfQuestions);
            chaptersCompleted = itemView.findViewById(R.id.chaptersCompleted);
            image = itemView.findViewById(R.id.image);
            free = itemView.findViewById(R.id.free);
        }

        @Override
        public void onClick(View v) {
            // May be NO_POSITION (-1) while the list is mid-update; such a tap is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            ChapterDTO chapterDTO = data.get(position);
            UserDTO userDTO = Globals.getInstance().fetchUser();

            // An empty video list shows the coming-soon toast and stops, even for a free or
            // purchased chapter. getVideos() has to return a non-null list here.
            if (chapterDTO.getVideos().size() == 0) {
                Toast.makeText(context,"Videos for " + chapterDTO.getName() + " COMING SOON.", Toast.LENGTH_LONG).show();
            } else if(chapterDTO.getFree()) {
                goToVideos(chapterDTO);
            } else if (userDTO != null) {
                if(userDTO.hasPurchase(Purchase.PMP_VIDEOS)) {
                    goToVideos(chapterDTO);
                } else {
                    Intent intent = new Intent(context, Buy.class);
                    context.startActivity(intent);
                }
            } else {
                Intent intent = new Intent(context, Home.class);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Opens Videos with the chapter under the "chapterDTO" extra, the same key the slide list
     * uses.
     */
    private void goToVideos(ChapterDTO chapterDTO) {
        Intent intent = new Intent(context, Videos.class);
        intent.putExtra( "chapterDTO", chapterDTO);
        context.startActivity(intent);
    }
}
