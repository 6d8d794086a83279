/*
 * Binds each page of work-type entries to a two-column grid, and each entry to a cell with its
 * name and an "in-area/total" count. The outer adapter creates a new GridLayoutManager and
 * WorkTypeItemAdapter on every page bind. The inner adapter only reads its entries and does no
 * cache lookup, so totals come straight from each entity.
 */
package com.misatix.displayinfo.view.display;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;

import com.misatix.displayinfo.R;
import com.misatix.displayinfo.base.BaseRecyclerAdapter;
import com.misatix.displayinfo.business.display.DisplayBusinessManager;
import com.misatix.displayinfo.util.StringFormatUtil;

import java.util.List;

public class WorkTypeRecyclerAdapter extends RecyclerViewPagerAdapter {
    WorkTypeRecyclerAdapter(Context context, List<List<DisplayBusinessManager.InTotalEntity>> listData) {
        super(context, listData);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Fresh on every bind, so a recycled page holder never keeps the previous page's grid or
        // rows.
        holder.recyclerView.setLayoutManager(new GridLayoutManager(context, 2));

        WorkTypeItemAdapter workTypeItemAdapter = new WorkTypeItemAdapter(context, listData.get(position));
        holder.recyclerView.setAdapter(workTypeItemAdapter);
    }

    static class WorkTypeItemAdapter extends BaseRecyclerAdapter<WorkTypeItemAdapter.ViewHolder, DisplayBusinessManager.InTotalEntity> {
        WorkTypeItemAdapter(Context context, List<DisplayBusinessManager.InTotalEntity> listData) {
            super(context, listData);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(inflater.inflate(R.layout.adapter_work_type_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            DisplayBusinessManager.InTotalEntity entity = listData.get(position);
            holder.tvName.setText(entity.getName());
            // In-area 5 and total 12 give "5/12". String.valueOf(5), i.e. "5", is passed alongside
            // it with the same yellow as WorkTypeListView's indicator.
            String inCountText = String.format("%s/%s", entity.getInArea(), entity.getTotal());
            holder.tvCount.setText(StringFormatUtil.formatStringColor(inCountText, String.valueOf(entity.getInArea()), 0xfff6ff6e));
        }

        class ViewHolder extends BaseRecyclerAdapter.ViewHolder {
            private TextView tvName;
            private TextView tvCount;

            ViewHolder(View itemView) {
                super(itemView);

                tvName = itemView.findViewById(R.id.tv_name);
                tvCount = itemView.findViewById(R.id.tv_count);
            }
        }
    }
}
