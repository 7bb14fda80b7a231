/*
 * Draws a progress ring inside the view's padded bounds: a faint full-length track, then a white
 * arc whose sweep grows with mProgress, then the number, its suffix and a bottom caption. Each
 * setter stores its value and calls invalidate, and onDraw works out all geometry again from the
 * current size, so a resized view needs nothing extra. Sizes are turned into pixels once, in the
 * constructor.
 */
package com.vivo.sda.ui.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * An open ring (gap at the bottom) filled clockwise in proportion to the progress (0 to 100),
 * with the progress number and suffix text in the middle and the bottom text in the gap.
 */
public class ArcProgress extends View {

    /**
     * Upper bound of the progress and the divisor that turns it into a sweep angle.
     */
    private static final int MAX = 100;
    /** Degrees the full ring spans; the rest is the gap at the bottom. */
    private static final float ARC_ANGLE = 270f;

    /**
     * The paints and the rect are made once and reset in each onDraw, so drawing creates no new
     * objects.
     */
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();

    /**
     * Converted with the display metrics at construction; onDraw does not convert them again.
     */
    private final float mStrokeWidth;
    private final float mProgressTextSize;
    private final float mSuffixTextSize;
    private final float mBottomTextSize;

    private int mProgress = 0;
    private String mSuffixText = "%";
    private String mBottomText = "";

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here; attrs and defStyleAttr go only to View, and no custom
     * attributes are read.
     */
    public ArcProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mStrokeWidth = dp(4);
        mProgressTextSize = sp(40);
        mSuffixTextSize = sp(15);
        mBottomTextSize = sp(10);
        mArcPaint.setStyle(Paint.Style.STROKE);
        // Round caps reach half a stroke width past each end of the arc, so a progress of 0 still
        // shows a dot.
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setStrokeWidth(mStrokeWidth);
        mTextPaint.setColor(Color.WHITE);
    }

    /**
     * Values outside 0 to 100 are clamped; the view is redrawn.
     */
    public void setProgress(int progress) {
        // For example, 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * A null text hides the caption, because onDraw skips it.
     */
    public void setBottomText(String bottomText) {
        mBottomText = bottomText;
        invalidate();
    }

    public void setSuffixText(String suffixText) {
        mSuffixText = suffixText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the rect's edge, so an inset of half its width keeps it inside
        // the padding; if the view is not square, the ring is an ellipse.
        float half = mStrokeWidth / 2;
        mArcRect.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        // 0 degrees is 3 o'clock; the ring starts at the lower left and ends at the lower right.
        float startAngle = 90f + (360f - ARC_ANGLE) / 2;
        // Alpha 0x40 gives a track that is about a quarter opaque.
        mArcPaint.setColor(0x40FFFFFF);
        canvas.drawArc(mArcRect, startAngle, ARC_ANGLE, false, mArcPaint);
        mArcPaint.setColor(Color.WHITE);
        // The sweep is computed in float: progress 40 gives 270 * 40 / 100 = 108 degrees, starting
        // at 135.
        canvas.drawArc(mArcRect, startAngle, ARC_ANGLE * mProgress / MAX, false, mArcPaint);

        float centerX = mArcRect.centerX();
        float centerY = mArcRect.centerY();
        String text = String.valueOf(mProgress);
        mTextPaint.setTextSize(mProgressTextSize);
        float textWidth = mTextPaint.measureText(text);
        // Ascent is negative and descent positive, so taking away half their sum puts the middle
        // of the glyphs at centerY.
        float baseline = centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(text, centerX - textWidth / 2, baseline, mTextPaint);
        if (mSuffixText != null) {
            mTextPaint.setTextSize(mSuffixTextSize);
            // Only the number is centred; the suffix starts 2dp to its right on the same baseline,
            // so the smaller suffix lines up with the number's bottom.
            canvas.drawText(mSuffixText, centerX + textWidth / 2 + dp(2), baseline, mTextPaint);
        }
        if (mBottomText != null) {
            mTextPaint.setTextSize(mBottomTextSize);
            float bottomWidth = mTextPaint.measureText(mBottomText);
            // Lifting the baseline by the descent keeps descenders above the rect's bottom edge,
            // inside the gap.
            canvas.drawText(mBottomText, centerX - bottomWidth / 2,
                    mArcRect.bottom - mTextPaint.descent(), mTextPaint);
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
