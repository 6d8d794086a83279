/*
 * Base for RecyclerView adapters that holds a context, an inflater built from that context and a
 * list of items of type T. Subclasses create and bind the views, and the item count comes from the
 * list.
 */
package com.misatix.displayinfo.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> listData;

    public BaseRecyclerAdapter(Context context, List<T> listData) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listData = listData;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so the adapter can be built before any data arrives.
        // The list is kept by reference, so later changes made by the caller are seen here.
        return listData == null ? 0 : listData.size();
    }

    /**
     * A holder with no fields of its own, for subclasses that need only the item view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
