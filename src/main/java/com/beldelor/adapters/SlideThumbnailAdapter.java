/*
 * Shows each slide chapter as a card with its name, slide count, an access badge and a thumbnail
 * loaded by Picasso, and sends taps to the slide viewer, the purchase screen or the home screen.
 * The badge uses the user read from Globals when the adapter is built, but each tap reads the user
 * again. The two can therefore disagree if the user or their purchases change while the list is on
 * screen. Binding and taps both index the same chapter list by adapter position.
 */
package com.beldelor.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldelor.R;
import com.beldelor.activities.Buy;
import com.beldelor.activities.Home;
import com.beldelor.activities.Slide;
import com.beldelor.beans.ChapterDTO;
import com.beldelor.beans.UserDTO;
import com.beldelor.enums.Purchase;
import com.beldelor.persistence.Globals;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SlideThumbnailAdapter extends RecyclerView.Adapter<SlideThumbnailAdapter.ViewHolder> {

    /**
     * Chapters in display order. The constructor keeps this reference as given, so any change to
     * the list needs a matching notify call on the adapter.
     */
    private List<ChapterDTO> data;
    private Context context;
    /**
     * User snapshot taken once in the constructor. When it is null, every non-free chapter shows
     * UPGRADE.
     */
    private UserDTO userDTO;

    public SlideThumbnailAdapter(List<ChapterDTO> data, Context context) {
        this.data = data;
        this.context = context;
        this.userDTO = Globals.getInstance().fetchUser();
    }

    @Override
    public SlideThumbnailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chapter_card, parent, false);
        return new SlideThumbnailAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SlideThumbnailAdapter.ViewHolder holder, int position) {
        holder.chapterName.setText(data.get(position).getName());
        // A chapter with 12 slides reads "has 12 slides". The card layout is shared with the video
        // list, so the view named numberOfQuestions holds the slide count here.
        holder.numberOfQuestions.setText("has " + data.get(position).getNumberOfSlides() + " slides");

        // The badge checks run in order. A free chapter is FREE even with no user. Otherwise
        // PMP_SLIDES gives PAID. Anything else, including a null user, gives UPGRADE on red.
        if (data.get(position).getFree()) {
            holder.free.setText("FREE");
            holder.free.setBackgroundResource(R.drawable.green_card_no_shadow);

        } else if (userDTO != null && userDTO.hasPurchase(Purchase.PMP_SLIDES)) {
            holder.free.setText("PAID");
            holder.free.setBackgroundResource(R.drawable.green_card_no_shadow);

        } else {
            holder.free.setText("UPGRADE");
            holder.free.setBackgroundResource(R.drawable.red_card_no_shadow);

        }

        // Cancels any load still pending for this recycled ImageView, so an image requested for
        // the row's earlier chapter cannot replace this one.
        Picasso.with(context).cancelRequest(holder.image);
        // The image file name is the chapter's url value plus ".png". The placeholder shows until
        // the load completes.
        Picasso.with(context)
                .load("https://www.learning-portal.example/assets/images/slides-chapters/" + data.get(position).getUrl() + ".png")
                .placeholder(R.drawable.default_thumbnail)
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the card's views once per inflated row and handles taps on the whole card.
     * chaptersCompleted is looked up, but its text is never set in this adapter.
     */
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
            // getAdapterPosition() can return NO_POSITION (-1) during a pending layout change; such
            // a tap is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            ChapterDTO chapterDTO = data.get(position);
            UserDTO userDTO = Globals.getInstance().fetchUser();

            // Free chapters open even with no user. A non-free chapter with no user goes to Home,
            // and a user without PMP_SLIDES goes to Buy.
            if(chapterDTO.getFree()) {
                goToSlide(chapterDTO);
            } else if (userDTO != null) {
                if(userDTO.hasPurchase(Purchase.PMP_SLIDES)) {
                    goToSlide(chapterDTO);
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
     * Starts Slide with the chapter under the "chapterDTO" extra. For putExtra to accept it,
     * ChapterDTO has to be Serializable or Parcelable.
     */
    private void goToSlide(ChapterDTO chapterDTO) {
        Intent intent = new Intent(context, Slide.class);
        intent.putExtra( "chapterDTO", chapterDTO);
        context.startActivity(intent);
    }
}
