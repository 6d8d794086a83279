/*
 * Abstract pager adapter whose items are pages, each a List of
 * DisplayBusinessManager.InTotalEntity. Every page inflates adapter_pager_recycler_view and
 * exposes its nested RecyclerView through ViewHolder. Subclasses bind each page's entries.
 */
package com.misatix.displayinfo.view.display;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.misatix.displayinfo.R;
import com.misatix.displayinfo.base.BaseRecyclerAdapter;
import com.misatix.displayinfo.business.display.DisplayBusinessManager;

import java.util.List;

public abstract class RecyclerViewPagerAdapter extends BaseRecyclerAdapter<RecyclerViewPagerAdapter.ViewHolder, List<DisplayBusinessManager.InTotalEntity>> {
    /**
     * listData is the page-split list that RecyclerViewPagerView fills in notifyListChanged.
     */
    RecyclerViewPagerAdapter(Context context,List<List<DisplayBusinessManager.InTotalEntity>> listData){
        super(context, listData);
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.adapter_pager_recycler_view,viewGroup,false));
    }

    class ViewHolder extends BaseRecyclerAdapter.ViewHolder{
        RecyclerView recyclerView;
        ViewHolder(@NonNull View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recycler_view);
        }
    }
}
