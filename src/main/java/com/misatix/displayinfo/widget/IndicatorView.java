/*
 * Draws a row of page points. Each unselected point is a circle of radius r, the selected one is a
 * rounded bar 5r wide and 2r tall, and a 2r gap follows every point. Attributes are read first so
 * init can fall back to a 2dp radius and derive the gap from it. onMeasure and onDraw use the same
 * widths, so a wrap-sized view fits the row exactly, trailing gap included. setPointCount
 * re-clamps the selection and asks for layout; setCurrent and setSelectColor only redraw.
 */
package com.misatix.displayinfo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.misatix.displayinfo.R;
import com.misatix.displayinfo.util.UiUtil;

/**
 * 自定义指示器View
 */
public class IndicatorView extends View {
    /**
     * 未选中颜色
     */
    private int mNormalColor = 0xffd9d6d9;
    /**
     * 选中颜色
     */
    private int mSelectColor = 0xff40c1fd;
    /**
     * 指示点数量
     */
    private int mPointCount = 0;
    /**
     * 当前选中
     */
    private int mCurrent = 0;
    /**
     * 点半径
     */
    private int mPointRadius;
    /**
     * 点与点之间的宽度
     */
    private int dividerWidth = 0;
    /**
     * 绘制画笔
     */
    private Paint mPaint;

    public IndicatorView(Context context) {
        super(context);
        init();
    }

    public IndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
        init();
    }

    public IndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
        init();
    }

    private void initAttrs(AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.IndicatorView);
            mNormalColor = typedArray.getColor(R.styleable.IndicatorView_indicatorNormalColor, mNormalColor);
            mSelectColor = typedArray.getColor(R.styleable.IndicatorView_indicatorSelectColor, mSelectColor);
            // Defaults to 0 when absent so init can tell it was unset and substitute 2dp.
            mPointRadius = typedArray.getDimensionPixelSize(R.styleable.IndicatorView_indicatorRadius, 0);

            typedArray.recycle();
        }
    }

    private void init() {
        final Context context = getContext();

        if (mPointRadius <= 0) {
            mPointRadius = UiUtil.dip2px(context, 2);
        }

        // Must come after the radius fallback, or the gap would be 0 whenever no radius attribute
        // was given.
        dividerWidth = 2 * mPointRadius;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // EXACTLY keeps the parent's size; only wrap or unspecified sizing is computed from the
        // points.
        if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
            if (mPointCount <= 0) {
                widthSize = mPointRadius;
            } else {
                int selectPointWidth = mPointRadius * 5;
                int commonPointWidth = (mPointCount - 1) * mPointRadius * 2;

                // 5r + 2r(n-1) + 2rn = 3r + 4rn, which equals the sum of onDraw's advances. With r
                // = 2px and 3 points: 10 + 8 + 12 = 30px.
                widthSize = selectPointWidth + commonPointWidth + dividerWidth * mPointCount;
            }
        }

        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            // 3r leaves r/2 above and below the 2r-tall points.
            heightSize = 3 * mPointRadius;
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // x advances by point width plus gap. With r = 2px and the second of three points
        // selected, points start at 0, 8 and 22.
        int startCX = 0;
        for (int i = 0; i < mPointCount; i++) {
            if (i == mCurrent) {
                drawSelectPoint(canvas, mPaint, startCX);

                startCX = startCX + dividerWidth + 5 * mPointRadius;
            } else {
                drawNormalPoint(canvas, mPaint, startCX);

                startCX = startCX + dividerWidth + 2 * mPointRadius;
            }
        }
    }

    /**
     * 绘制未选中的点
     */
    private void drawNormalPoint(Canvas canvas, Paint paint, int startCX) {
        paint.setColor(mNormalColor);

        // Centre y of 1.5r matches the bar spanning r/2 to 2.5r, so both shapes share a vertical
        // centre.
        canvas.drawCircle(startCX + mPointRadius, mPointRadius + mPointRadius / 2f, mPointRadius, paint);
    }

    /**
     * 绘制选中的点
     */
    private void drawSelectPoint(Canvas canvas, Paint paint, int startX) {
        paint.setColor(mSelectColor);

        RectF rectF = new RectF();
        rectF.left = startX;
        rectF.top = mPointRadius / 2f;
        rectF.right = rectF.left + 5 * mPointRadius;
        rectF.bottom = rectF.top + 2 * mPointRadius;

        canvas.drawRoundRect(rectF, mPointRadius, mPointRadius, paint);
    }

    /**
     * 设置指示点数量
     */
    public void setPointCount(int count) {
        mPointCount = count;
        // Re-clamps the old selection against the new count: selection 4 with 3 points becomes 2,
        // and 0 points gives -1 and then 0.
        setCurrent(mCurrent);
        // Width depends on the count, so a new layout pass is needed, not just a redraw.
        requestLayout();
    }

    public void setCurrent(int current) {
        // Clamped to [0, count-1], or 0 when there are no points. Only invalidate follows, because
        // the selection does not change the measured width.
        mCurrent = current;
        if (mCurrent >= mPointCount) {
            mCurrent = mPointCount - 1;
        }
        if (mCurrent < 0) {
            mCurrent = 0;
        }
        invalidate();
    }

    public void setSelectColor(int color) {
        mSelectColor = color;
        invalidate();
    }
}
