/*
 * Draws a string as scoreboard tiles, each character centred in its own filled box with a 7dp gap
 * between boxes. Each box is textSize wide and 1.5 × textSize tall. Text size, box size and font
 * metrics are fixed once in init, from the attribute or a 35sp default. onMeasure and onDraw both
 * derive the layout from them and the current text. setText is its one setter and triggers both
 * relayout and redraw.
 */
package com.misatix.displayinfo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.misatix.displayinfo.R;
import com.misatix.displayinfo.util.UiUtil;

public class ScoreboardTextView extends View {
    private TextPaint mTextPaint;
    private Paint.FontMetricsInt mFontMetrics;
    private int mTextBackgroundColor = 0xffee8b33;
    private int mTextSize = 0;
    private int mTextColor = 0xffffffff;
    private int dividerWidth = 0;
    private String mText;
    private int mTextRectWidth;
    private int mTextRectHeight;

    public ScoreboardTextView(Context context) {
        super(context);
        init();
    }

    public ScoreboardTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
        init();
    }

    public ScoreboardTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
        init();
    }

    private void initAttrs(AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ScoreboardTextView);
            mTextBackgroundColor = typedArray.getColor(R.styleable.ScoreboardTextView_scoreTextBackground, mTextBackgroundColor);
            mTextColor = typedArray.getColor(R.styleable.ScoreboardTextView_scoreTextColor, mTextColor);
            // 0 when absent, so init substitutes 35sp.
            mTextSize = typedArray.getDimensionPixelSize(R.styleable.ScoreboardTextView_scoreTextSize, 0);
            // May be null; measuring and drawing treat null like empty text, giving zero width and
            // nothing drawn.
            mText = typedArray.getString(R.styleable.ScoreboardTextView_scoreText);

            typedArray.recycle();
        }
    }

    private void init() {
        final Context context = getContext();

        if (mTextSize <= 0) {
            mTextSize = UiUtil.sp2px(context, 35);
        }

        dividerWidth = UiUtil.dip2px(context, 7);

        // Computed once here; nothing later changes the text size, so these sizes and the cached
        // metrics stay consistent.
        mTextRectWidth = mTextSize;
        mTextRectHeight = mTextSize + mTextSize / 2;

        mTextPaint = new TextPaint();
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        // Read after setTextSize, since the metrics depend on the size set just above.
        mFontMetrics = mTextPaint.getFontMetricsInt();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
            if (TextUtils.isEmpty(mText)) {
                widthSize = 0;
            } else {
                // No gap after the last box: 3 characters with 70px boxes and a 14px gap give 210
                // + 28 = 238px.
                widthSize = mTextRectWidth * mText.length() + (mText.length() - 1) * dividerWidth;
            }
        }

        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            heightSize = mTextRectHeight;
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!TextUtils.isEmpty(mText)) {
            final char[] charArray = mText.toCharArray();
            int startX = 0;
            for (char text : charArray) {
                // One paint serves both fills, so its colour is switched before each box and each
                // glyph.
                mTextPaint.setColor(mTextBackgroundColor);
                canvas.drawRect(startX, 0, startX + mTextRectWidth, mTextRectHeight, mTextPaint);

                mTextPaint.setColor(mTextColor);
                // top is negative, so using its negation as the baseline puts the font's top edge
                // at y = 0.
                int baseLineY = -mFontMetrics.top;

                // With CENTER alignment x is the box midpoint, e.g. 35 for the first 70px box.
                canvas.drawText(String.valueOf(text), startX + mTextRectWidth / 2f, baseLineY, mTextPaint);

                startX = startX + mTextRectWidth + dividerWidth;
            }
        }
    }

    public void setText(String text) {
        mText = text;
        // Text length changes the measured width, so layout is requested as well as a redraw.
        requestLayout();
        invalidate();
    }
}
