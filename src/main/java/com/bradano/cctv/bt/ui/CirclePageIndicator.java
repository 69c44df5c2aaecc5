/*
 * The indicator registers itself as the pager's page-change listener and stores the page and
 * scroll fraction it reports in mCurrentPage and mPageOffset. It then invalidates so that onDraw
 * repaints, and passes each event on to the listener given to setOnPageChangeListener. The
 * measured width depends on the adapter's page count, so notifyDataSetChanged requests a new
 * layout as well as a redraw. Nothing is drawn until setViewPager has supplied a pager with an
 * adapter, because getCount returns 0 before that.
 */
package com.bradano.cctv.bt.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.bradano.cctv.R;

/**
 * One circle per pager page, the current one filled. Without snap the filled circle also follows
 * the scroll between pages; in edit mode the last page (the extra empty one) is
 * drawn as a ring.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Circle radius in pixels. Centres are 3 radii apart, which leaves one radius of space between
     * neighbours, and the ring stroke is a third of it.
     */
    private final float mRadius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    /**
     * Fraction from 0 to 1 of the way from mCurrentPage toward the next page. onDraw adds it only
     * when snap is off.
     */
    private float mPageOffset;
    private boolean mSnap;
    private boolean mEditable;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicatorAttr);
        mFillPaint.setColor(a.getColor(R.styleable.CirclePageIndicatorAttr_fillColor, Color.WHITE));
        mPagePaint.setColor(a.getColor(R.styleable.CirclePageIndicatorAttr_pageColor, Color.GRAY));
        // The default is 4 dp in pixels. For example, at density 2 the radius is 8 px.
        mRadius = a.getDimension(R.styleable.CirclePageIndicatorAttr_radius, 4 * getResources().getDisplayMetrics().density);
        // The framework requires the TypedArray to be recycled, and this happens only after every
        // attribute has been read.
        a.recycle();
        // The stroke width only shows on the ring drawn in edit mode, since the other circles are
        // filled.
        mPagePaint.setStrokeWidth(mRadius / 3);
    }

    public void setSnap(boolean snap) {
        mSnap = snap;
        invalidate();
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
        invalidate();
    }

    private int getCount() {
        // Without a pager or adapter this returns 0, so onMeasure sizes for a single circle and
        // onDraw draws nothing.
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For 4 pages at radius 8 with no padding, the width is 3 × 24 + 16 = 88, plus 1 to make
        // up for the cast truncating.
        int width = (int) (getPaddingLeft() + getPaddingRight() + Math.max(getCount() - 1, 0) * 3 * mRadius + 2 * mRadius) + 1;
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius) + 1;
        // resolveSize lets an exact or at-most size from the parent override the computed one.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float step = 3 * mRadius;
        // Centres the row across the full width, ignoring padding. For a width of 100, 4 pages and
        // a step of 24, left is 14 and the centres fall at 14, 38, 62 and 86.
        float left = (getWidth() - (count - 1) * step) / 2;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // The style is set on every pass because the paint is shared. Otherwise the ring's
            // STROKE style would carry over to the first circle of the next draw.
            mPagePaint.setStyle(mEditable && i == count - 1 ? Paint.Style.STROKE : Paint.Style.FILL);
            canvas.drawCircle(left + i * step, cy, mRadius, mPagePaint);
        }
        // Drawn last so it covers the page circle beneath it. For page 1 at offset 0.5 with left
        // 14 and step 24, the centre is 14 + 1.5 × 24 = 50, halfway between the second and third
        // circles.
        canvas.drawCircle(left + (mCurrentPage + (mSnap ? 0 : mPageOffset)) * step, cy, mRadius, mFillPaint);
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // This replaces whatever listener the pager had, so other code must register through
        // setOnPageChangeListener to keep receiving page events.
        mViewPager.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(item);
        }
        // The indicator updates here directly, so it moves even when no pager is set.
        mCurrentPage = item;
        mPageOffset = 0;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // With snap on, scroll progress is ignored and the filled circle moves only when
        // onPageSelected fires.
        if (!mSnap) {
            mCurrentPage = position;
            mPageOffset = positionOffset;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The offset is cleared so that a settled page draws exactly on its circle in both modes.
        mCurrentPage = position;
        mPageOffset = 0;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
