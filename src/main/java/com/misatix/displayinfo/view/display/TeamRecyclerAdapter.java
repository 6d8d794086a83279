/*
 * Binds each page of team entries to a vertical inner list, and each entry to a row with its name,
 * an "in-area/total" text and a progress bar. The outer adapter builds a fresh LinearLayoutManager
 * and TeamItemAdapter on every page bind, so each page shows the inner list it is given at that
 * moment. A row's total comes from the team count in AppDataCache when a cached team name matches.
 * Otherwise it falls back to the entity's own total.
 */
package com.misatix.displayinfo.view.display;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.misatix.displayinfo.R;
import com.misatix.displayinfo.base.BaseRecyclerAdapter;
import com.misatix.displayinfo.business.display.DisplayBusinessManager;
import com.misatix.displayinfo.common.AppDataCache;
import com.misatix.displayinfo.model.TeamInfoEntity;

import java.util.List;

public class TeamRecyclerAdapter extends RecyclerViewPagerAdapter {
    TeamRecyclerAdapter(Context context, List<List<DisplayBusinessManager.InTotalEntity>> listData) {
        super(context, listData);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A new layout manager and adapter on every bind, so a recycled page holder never keeps
        // the previous page's rows.
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(context));

        TeamItemAdapter teamItemAdapter = new TeamItemAdapter(context, listData.get(position));
        holder.recyclerView.setAdapter(teamItemAdapter);
    }

    static class TeamItemAdapter extends BaseRecyclerAdapter<TeamItemAdapter.ViewHolder, DisplayBusinessManager.InTotalEntity> {
        TeamItemAdapter(Context context, List<DisplayBusinessManager.InTotalEntity> listData) {
            super(context, listData);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(inflater.inflate(R.layout.adapter_team_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            DisplayBusinessManager.InTotalEntity entity = listData.get(position);
            int current = entity.getInArea();
            // Default denominator, replaced below when the cache holds a team with the same name.
            int sum = entity.getTotal();
            TeamInfoEntity teamInfoEntity = AppDataCache.getTeamInfoEntity();
            if (teamInfoEntity != null) {
                List<TeamInfoEntity.TotalBean> totalList = teamInfoEntity.getTotal();
                // No break, so if several cache entries share the name the last one wins. For
                // example, in-area 3 with entity total 10 and cached count 12 shows "3/12".
                for (int i = 0; i < totalList.size(); i++) {
                    if (totalList.get(i).getTeam__name().equals(entity.getName())) {
                        sum = totalList.get(i).getTeam_id__count();
                    }
                }
            }
            holder.tvTeamName.setText(entity.getName());
            holder.tvNumber.setText(String.format("%s/%s", current, sum));
            // Max is set before progress because ProgressBar clamps progress to the current max; 3
            // of 12 fills a quarter of the bar.
            holder.progressBar.setMax(sum);
            holder.progressBar.setProgress(current);
        }

        class ViewHolder extends BaseRecyclerAdapter.ViewHolder {
            private TextView tvTeamName;
            private ProgressBar progressBar;
            private TextView tvNumber;

            ViewHolder(View itemView) {
                super(itemView);

                tvTeamName = itemView.findViewById(R.id.tv_team_name);
                progressBar = itemView.findViewById(R.id.progress_bar);
                tvNumber = itemView.findViewById(R.id.tv_number);
            }
        }
    }
}
