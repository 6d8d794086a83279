/*
 * Shows team entries as pages of four in a pager with a dot indicator under a team heading. init
 * wires a TeamRecyclerAdapter to the inherited listData. notifyListChanged therefore only has to
 * rebuild that list of pages in place, resize the indicator and notify the adapter. Padding and
 * pager margins are applied later, through the view's message queue.
 */
package com.misatix.displayinfo.view.display;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misatix.displayinfo.R;
import com.misatix.displayinfo.business.display.DisplayBusinessManager;
import com.misatix.displayinfo.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class TeamListView extends RecyclerViewPagerView {
    /**
     * Entries per page; used as the divisor when entries are assigned to pages.
     */
    protected int mCount = 4;

    public TeamListView(@NonNull Context context) {
        super(context);
    }

    public TeamListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TeamListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        final Context context = getContext();
        tvTitle.setText(">>  班组  <<");

        mAdapter = new TeamRecyclerAdapter(context, listData);
        mViewPager.setAdapter(mAdapter);

        indicatorView.setSelectColor(0xff40c1fd);

        // Deferred with post so it runs after init returns; the instanceof check also skips the
        // margins when the pager has no layout params, because instanceof is false for null.
        post(() -> {
            setPadding(UiUtil.dip2px(context, 15), 0, UiUtil.dip2px(context, 15), 0);

            final ViewGroup.LayoutParams layoutParams = mViewPager.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;

                marginLayoutParams.topMargin = UiUtil.dip2px(context, 35);
                marginLayoutParams.bottomMargin = UiUtil.dip2px(context, 15);
            }
        });
    }

    @Override
    public void notifyListChanged(List<DisplayBusinessManager.InTotalEntity> list) {
        // listData is the same list the adapter holds, so it is emptied and refilled rather than
        // replaced.
        if (!listData.isEmpty()) {
            listData.clear();
        }
        if (list != null && !list.isEmpty()) {
            // 去掉“其它”后按每页mCount个分页
            int index = 0;
            int count = 0;
            for (int i = 0; i < list.size(); i++) {
                // Only an exact match is dropped; skipped entries don't advance count, so they
                // leave no hole in the paging.
                if (TextUtils.equals(list.get(i).getName(), "其它")) {
                    continue;
                }
                // Post-increment divides the count before this entry. With mCount 4, kept entries
                // 0–3 land on page 0 and 4–7 on page 1, so nine entries including one "其它" make
                // two full pages.
                index = count++ / mCount;
                // 需要时新建一页
                if (index >= listData.size()) {
                    ArrayList<DisplayBusinessManager.InTotalEntity> innerList = new ArrayList<>();
                    listData.add(innerList);
                }

                listData.get(index).add(list.get(i));
            }
        }
        // A null or empty list leaves zero pages and zero indicator points.
        indicatorView.setPointCount(listData.size());

        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getAnimResId() {
        return R.anim.team_in;
    }
}
