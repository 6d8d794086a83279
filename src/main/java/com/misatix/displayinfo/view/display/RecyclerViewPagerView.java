/*
 * Abstract frame that shows InTotalEntity totals as ViewPager2 pages of mCount items each, with an
 * IndicatorView tracking the current page. notifyListChanged chunks a flat list into pages and
 * refreshes the indicator and mAdapter. switchPage plays a subclass-chosen animation and 300 ms
 * later advances one page, wrapping to the first. Subclasses supply getAnimResId and must assign
 * mAdapter before notifyListChanged runs; switchPage does nothing until mViewPager has an adapter.
 */
package com.misatix.displayinfo.view.display;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.misatix.displayinfo.R;
import com.misatix.displayinfo.business.display.DisplayBusinessManager;
import com.misatix.displayinfo.widget.IndicatorView;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerViewPagerView extends FrameLayout {
    /**
     * Entries per page; 6 unless a subclass changes it before data arrives.
     */
    protected int mCount = 6;
    protected IndicatorView indicatorView;
    protected ViewPager2 mViewPager;
    protected List<List<DisplayBusinessManager.InTotalEntity>> listData = new ArrayList<>();
    protected RecyclerViewPagerAdapter mAdapter;
    private Animation mAnimation;
    protected TextView tvTitle;
    public RecyclerViewPagerView(@NonNull Context context) {
        super(context);
        init();
    }

    public RecyclerViewPagerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecyclerViewPagerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    protected abstract int getAnimResId();
    /**
     * Called from every constructor. The page callback keeps the indicator in step with both
     * swipes and programmatic page changes.
     */
    protected void init(){
        inflate(getContext(),R.layout.view_recycler_view_pager,this);
        tvTitle = findViewById(R.id.tv_title);
        mViewPager = findViewById(R.id.view_pager);
        indicatorView = findViewById(R.id.indicator_view);
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                indicatorView.setCurrent(mViewPager.getCurrentItem());
            }
        });
    }

    /**
     * Example: 14 entries with mCount 6 give pages of 6, 6 and 2, since i/6 runs 0 to 2 and a new
     * page is added whenever that index reaches listData.size(). A null or empty list leaves zero
     * pages and zero indicator points. listData is cleared and refilled in place, so an adapter
     * that holds this same list sees the new pages.
     */
    public void notifyListChanged(List<DisplayBusinessManager.InTotalEntity> inTotalEntityList){
        if(!listData.isEmpty())
            listData.clear();
        if(inTotalEntityList != null && !inTotalEntityList.isEmpty()){
            int count = 0;
            for(int i=0; i< inTotalEntityList.size(); i++){
                count = i/mCount;
                if(count >= listData.size()){
                    List<DisplayBusinessManager.InTotalEntity> wt = new ArrayList<>();
                    listData.add(wt);
                }
                listData.get(count).add(inTotalEntityList.get(i));
            }
        }
        indicatorView.setPointCount(listData.size());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The page changes 300 ms into the 1000 ms animation, and without ViewPager2's own smooth
     * scroll, so the visible motion comes from the animation.
     */
    public void switchPage(){
        startScrollAnim();
        postDelayed(this::switchToNextPage,300);
    }
    private void startScrollAnim(){
        // The animation is loaded once and reused on later switches. Its end listener detaches it
        // from the pager.
        if(mAnimation == null){
            mAnimation = AnimationUtils.loadAnimation(getContext(), getAnimResId());
            mAnimation.setDuration(1000);
            mAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mViewPager.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        mViewPager.setAnimation(mAnimation);
        mAnimation.start();
    }
    /**
     * Example: with 3 pages, index 2 wraps to 0. With 1 page, or with 0 pages where count-1 is -1,
     * nextIndex is 0. The indicator is set directly as well, because onPageSelected is not
     * guaranteed to fire when the index does not change.
     */
    private void switchToNextPage(){
        if(mViewPager.getAdapter() == null)
            return;
        int count = mViewPager.getAdapter().getItemCount();
        int currIndex = mViewPager.getCurrentItem();
        int nextIndex;
        if(currIndex < count-1){
            nextIndex = currIndex + 1;
        }else{
            nextIndex = 0;
        }
        mViewPager.setCurrentItem(nextIndex,false);
        indicatorView.setCurrent(nextIndex);
    }
}
