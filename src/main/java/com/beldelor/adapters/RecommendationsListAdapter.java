/*
 * Binds each RecommendationDTO to a row inflated from recommendation_list_element and puts its
 * text in the row's TextView. ViewHolder looks that view up once, so rebinding a recycled row
 * skips the search.
 */
package com.beldelor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beldelor.R;
import com.beldelor.beans.RecommendationDTO;

import java.util.List;

/**
 * Lists the recommendations, one row each.
 */
public class RecommendationsListAdapter extends RecyclerView.Adapter<RecommendationsListAdapter.ViewHolder> {
    private List<RecommendationDTO> data;

    public RecommendationsListAdapter(final List<RecommendationDTO> data) {
        // The list is kept as passed, not copied; changes to it appear only after the adapter is
        // notified.
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // Inflated with the parent for layout sizing but not attached, since RecyclerView attaches
        // rows itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommendation_list_element, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecommendationsListAdapter.ViewHolder holder, final int position) {
        holder.recommendation.setText(data.get(position).getRecommendation());
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView recommendation;

        public ViewHolder(@NonNull final View itemView) {
            super(itemView);

            this.recommendation = itemView.findViewById(R.id.recommendation);
        }
    }
}
