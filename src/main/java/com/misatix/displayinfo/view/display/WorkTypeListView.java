/*
 * Uses the same paged list layout as the team list, configured for work types. It sets its own
 * title, a WorkTypeRecyclerAdapter over the inherited listData, a yellow indicator colour, a 38dp
 * top margin instead of 35dp, and its own entrance animation.
 */
package com.misatix.displayinfo.view.display;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misatix.displayinfo.R;
import com.misatix.displayinfo.util.UiUtil;

public class WorkTypeListView extends RecyclerViewPagerView {
    public WorkTypeListView(@NonNull Context context) {
        super(context);
    }

    public WorkTypeListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkTypeListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        final Context context = getContext();

        // Six entries per page; set after super.init() so it replaces the inherited field's value.
        mCount = 6;
        tvTitle.setText(">>  在线工种信息  <<");

        mAdapter = new WorkTypeRecyclerAdapter(context, listData);
        mViewPager.setAdapter(mAdapter);

        // Same yellow that WorkTypeItemAdapter passes for the in-area count.
        indicatorView.setSelectColor(0xfff6ff6e);

        // As in TeamListView, deferred through post; the instanceof check skips null or
        // margin-less params.
        post(() -> {
            setPadding(UiUtil.dip2px(context, 15), 0, UiUtil.dip2px(context, 15), 0);

            final ViewGroup.LayoutParams layoutParams = mViewPager.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;

                marginLayoutParams.topMargin = UiUtil.dip2px(context, 38);
                marginLayoutParams.bottomMargin = UiUtil.dip2px(context, 15);
            }
        });
    }

    @Override
    protected int getAnimResId() {
        return R.anim.work_type_in;
    }
}
