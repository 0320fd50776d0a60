/*
 * Lists past test results as a chapter name and a colour-coded score, and opens the scorecard for
 * a tapped result. A tap passes the chapter as the "chapterDTO" extra. It also passes the result
 * id through BeldeLor static state and clears the temporary responses before starting Scorecard.
 */
package com.beldelor.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.beldelor.BeldeLor;
import com.beldelor.R;
import com.beldelor.activities.Scorecard;
import com.beldelor.beans.TestResultDTO;

import java.util.List;

public class HistoryListAdapter extends RecyclerView.Adapter<HistoryListAdapter.ViewHolder> {
    private List<TestResultDTO> data;

    private Context context;

    public HistoryListAdapter(final List<TestResultDTO> data, final Context context) {
        this.data = data;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_list_elements, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final HistoryListAdapter.ViewHolder holder, final int position) {
        holder.chapterName.setText(data.get(position).getChapterDTO().getName());
        // intValue() drops any fractional part before the comparison, so only a whole part of 65
        // or more takes the passing colour; the shown text still uses the full score value.
        if (data.get(position).getScore().intValue() >= 65) {
            holder.chapterScore.setText(HtmlCompat.fromHtml("<font color='#00A63F'>" + data.get(position).getScore() + "%</font>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else {
            holder.chapterScore.setText(HtmlCompat.fromHtml("<font color='#DB1802'>" + data.get(position).getScore() + "%</font>", HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView chapterName;
        public TextView chapterScore;

        public ViewHolder(@NonNull final View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            this.chapterName = itemView.findViewById(R.id.chapterName);
            this.chapterScore = itemView.findViewById(R.id.chapterScore);
        }

        @Override
        public void onClick(final View v) {
            final int position = getAdapterPosition();
            // Ignores taps while the holder has no adapter position, for example during a list
            // update.
            if (position == RecyclerView.NO_POSITION) return;

            final Intent toScorecard = new Intent(context, Scorecard.class);
            toScorecard.putExtra("chapterDTO", data.get(position).getChapterDTO());
            // The static result id and the cleared responses are set before startActivity; setting
            // the responses to null drops any left over from an earlier test.
            BeldeLor.setTestResultId(data.get(position).getTestResultId());
            BeldeLor.setTempResponses(null);
            context.startActivity(toScorecard);
        }
    }
}
