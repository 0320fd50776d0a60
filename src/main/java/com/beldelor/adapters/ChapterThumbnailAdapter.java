/*
 * Shows chapter test cards with name, question count, the signed-in user's score status, an access
 * badge and a thumbnail, and routes each tap by access. Binding uses the user read from Globals
 * once when the adapter is built, while each tap reads the user again. Tapping a free chapter, or
 * a paid chapter the user has bought, opens TestHome with the chapter as the "chapterDTO" extra.
 * Otherwise a signed-in user is sent to Buy and a signed-out user to Home.
 */
package com.beldelor.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.beldelor.R;
import com.beldelor.activities.Buy;
import com.beldelor.activities.Home;
import com.beldelor.activities.TestHome;
import com.beldelor.beans.ChapterDTO;
import com.beldelor.beans.UserDTO;
import com.beldelor.enums.Purchase;
import com.beldelor.persistence.Globals;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChapterThumbnailAdapter extends RecyclerView.Adapter<ChapterThumbnailAdapter.ViewHolder> {
    private List<ChapterDTO> data;
    /**
     * User captured when the adapter is built; null means no one was signed in, and binding then
     * shows the login prompt and never the PAID badge.
     */
    private UserDTO userDTO;

    private Context context;


    public ChapterThumbnailAdapter(List<ChapterDTO> data, final Context context) {
        this.data = data;
        this.context = context;
        this.userDTO = Globals.getInstance().fetchUser();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chapter_card, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.chapterName.setText(data.get(position).getName());
        holder.numberOfQuestions.setText("has " + data.get(position).getNumberOfQuestions() + " questions");

        // Every branch sets the progress text, so a recycled card never keeps another chapter's
        // status.
        if (userDTO == null) {
            holder.chaptersCompleted.setText("Login to track progress");
        } else {
            // A score of 0 or less counts as not attempted. The 65 boundary is inclusive: for
            // example, 72 shows "Score: 72% (Passed)" and 40 shows "Score: 40% (Failed)".
            if (userDTO.testScore(data.get(position).getChapterId()) > 0) {
                final String score = "Score: " + userDTO.testScore(data.get(position).getChapterId());
                if (userDTO.testScore(data.get(position).getChapterId()) >= 65) {
                    holder.chaptersCompleted.setText(HtmlCompat.fromHtml("<font color='#00A63F'>" + score + "% (Passed)</font>", HtmlCompat.FROM_HTML_MODE_LEGACY));
                } else {
                    holder.chaptersCompleted.setText(HtmlCompat.fromHtml("<font color='#DB1802'>" + score + "% (Failed)</font>", HtmlCompat.FROM_HTML_MODE_LEGACY));
                }
            } else {
                holder.chaptersCompleted.setText("Not Attempted");
            }
        }

        // FREE is checked first, so a free chapter shows FREE even if the user bought it;
        // otherwise the purchase is found by mapping the chapter id through Purchase.get.
        if (data.get(position).getFree()) {
            holder.free.setText("FREE");
            holder.free.setBackgroundResource(R.drawable.green_card_no_shadow);
        } else if (userDTO != null && userDTO.hasPurchase(Purchase.get(data.get(position).getChapterId()))) {
            holder.free.setText("PAID");
            holder.free.setBackgroundResource(R.drawable.green_card_no_shadow);
        } else {
            holder.free.setText("UPGRADE");
            holder.free.setBackgroundResource(R.drawable.red_card_no_shadow);
        }

        // Stops any load still pending for this reused ImageView, so an image meant for the
        // previous row cannot arrive after rebinding; the placeholder shows until the new image
        // loads.
        Picasso.with(context).cancelRequest(holder.image);
        Picasso.with(context).load("https://www.learnportal.example/assets/images/tests-chapters/" + data.get(position).getUrl() + ".png")
                        .placeholder(R.drawable.default_thumbnail).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    /**
     * Shared by the free and purchased branches of onClick; the chapter is passed under the key
     * "chapterDTO".
     */
    private void goToTestHome(final ChapterDTO chapterDTO) {
        final Intent intent = new Intent(context, TestHome.class);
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
            // Position is NO_POSITION while the list is being updated, so the tap is ignored
            // rather than used as an index into the data.
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;

            final ChapterDTO chapterDTO = data.get(position);
            // Read fresh on each tap, unlike the field used for binding, so a sign-in made after
            // the adapter was built still counts here.
            final UserDTO userDTO = Globals.getInstance().fetchUser();

            if (chapterDTO.getFree()) {
                goToTestHome(chapterDTO);
                return;
            }

            if (userDTO != null) {
                if (userDTO.hasPurchase(Purchase.get(chapterDTO.getChapterId()))) {
                    goToTestHome(chapterDTO);
                } else {
                    context.startActivity(new Intent(context, Buy.class));
                }
            } else {
                context.startActivity(new Intent(context, Home.class));
            }
        }
    }
}
