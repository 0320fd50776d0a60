/*
 * Lists test questions for review with their number, attempted status and a marker icon, and
 * returns to the previous screen at a chosen question. Tapping an attempted or marked question
 * stores its position through BeldeLor.setCurrentIndex and then triggers back navigation on the
 * hosting Activity. Tapping any other question only shows a toast.
 */
package com.beldelor.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beldelor.BeldeLor;
import com.beldelor.R;
import com.beldelor.beans.TestResponseDTO;

import java.util.List;

public class ReviewQuestionsListAdapter extends RecyclerView.Adapter<ReviewQuestionsListAdapter.ViewHolder> {
    private List<TestResponseDTO> data;

    /**
     * Must be an Activity, because onClick casts it to one in order to go back.
     */
    private Context context;

    public ReviewQuestionsListAdapter(final List<TestResponseDTO> data, final Context context) {
        this.data = data;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.review_questions_list_element, parent, false);

        final ViewHolder viewHolder = new ViewHolder(view);
        // Holders are never recycled, so each row keeps its own views instead of having them
        // reused for other questions.
        viewHolder.setIsRecyclable(false);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ReviewQuestionsListAdapter.ViewHolder holder, final int position) {
        holder.questionNumber.setText(data.get(position).getQuestionNumber() + ".");

        // A null or empty response counts as not attempted for the status text.
        if (data.get(position).getResponse() != null && !data.get(position).getResponse().equals("")) {
            holder.questionStatus.setText("Attempted");
        } else {
            holder.questionStatus.setText("Not Attempted");
        }

        if (data.get(position).isMarked()) {
            holder.markedImage.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space in the layout whether or not it is shown.
            holder.markedImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView questionNumber;
        public TextView questionStatus;
        public ImageView markedImage;

        public ViewHolder(@NonNull final View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            this.questionNumber = itemView.findViewById(R.id.questionNumber);
            this.questionStatus = itemView.findViewById(R.id.questionStatus);
            this.markedImage = itemView.findViewById(R.id.markedImage);
        }

        @Override
        public void onClick(final View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;

            // The tap checks isAttempted while the status text is derived from the response; the
            // index is stored before onBackPressed, so it is already in place when navigation
            // starts.
            if (data.get(position).isAttempted() || data.get(position).isMarked()) {
                BeldeLor.setCurrentIndex(position);
                ((Activity)context).onBackPressed();
            } else {
                Toast.makeText(context, "Question not attempted or marked for review!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
