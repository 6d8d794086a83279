/*
 * Sets per-item offsets for a grid RecyclerView. Every item gets left and right padding from
 * verticalSpacing, and every row except the last gets bottom spacing from horizontalSpacing.
 * Despite their names, the fields are used exactly this way.
 */
package com.misatix.displayinfo.util;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int horizontalSpacing;
    private int verticalSpacing;

    public GridSpacingItemDecoration(int spanCount, int verticalSpacing, int horizontalSpacing) {
        this.spanCount = spanCount;
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horizontalSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // 当前所在行号和总行数
        int row = parent.getChildAdapterPosition(view) / spanCount + 1;
        // Without an adapter outRect is left untouched.
        if (null != parent.getAdapter()) {
            // Ceiling division: 7 items over 3 spans gives 3 rows, so position 6 (6/3+1 = 3) lands
            // in the last row and gets bottom 0.
            int rowCount = parent.getAdapter().getItemCount() % spanCount == 0 ? parent.getAdapter().getItemCount() / spanCount :
                    parent.getAdapter().getItemCount() / spanCount + 1;
            outRect.top = 0;
            outRect.right = outRect.left=verticalSpacing;
            //最后一行不添加bottom
            if (row!=rowCount){
                outRect.bottom=horizontalSpacing;
            } else {
                outRect.bottom=0;
            }
        }

    }
}
