/*
 * Bars fill the width between the paddings and are separated by a gap of 2 dp; the view is twice
 * that gap tall plus its vertical padding. The highlighted bar follows mCurrentPage, which changes
 * only in setCurrentItem and onPageSelected. Events that reach this view are forwarded to the
 * listener set by setOnPageChangeListener, which is a different slot from the one passed to
 * setViewPager. The bar count is read from the adapter on every draw, so a count change only needs
 * a redraw.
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
 * One line segment per pager page across the view's width, the current one in the selected colour.
 * The listener given with the pager becomes the pager's own listener and is expected to hand the
 * page events on to this view.
 */
public class LinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mSelectedPaint = new Paint();
    private final Paint mUnselectedPaint = new Paint();
    /**
     * The gap between bars in pixels. It also sets the bar thickness, since the measured height is
     * twice this value.
     */
    private final float mGap;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    public LinePageIndicator(Context context) {
        this(context, null);
    }

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinePageIndicatorStyle);
        mSelectedPaint.setColor(a.getColor(R.styleable.LinePageIndicatorStyle_selectedColor, Color.WHITE));
        a.recycle();
        // The unselected colour is fixed gray and cannot be changed through attributes.
        mUnselectedPaint.setColor(Color.GRAY);
        mGap = 2 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2 the gap is 4 px, so with no padding the height is 8 px.
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mGap);
        // The width comes from the parent's spec, because the bars stretch to whatever width they
        // are given.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        // For a width of 100 px with no padding, 4 pages and a 4 px gap, each bar is (100 − 12) /
        // 4 = 22 px and the bars start at 0, 26, 52 and 78.
        float width = (getWidth() - getPaddingLeft() - getPaddingRight() - (count - 1) * mGap) / count;
        for (int i = 0; i < count; i++) {
            float left = getPaddingLeft() + i * (width + mGap);
            canvas.drawRect(left, getPaddingTop(), left + width, getHeight() - getPaddingBottom(),
                    i == mCurrentPage ? mSelectedPaint : mUnselectedPaint);
        }
    }

    public void setViewPager(ViewPager view, ViewPager.OnPageChangeListener listener) {
        mViewPager = view;
        // This view receives pager events only if the listener passed in is this view, or one that
        // calls it.
        mViewPager.setOnPageChangeListener(listener);
        // Only a redraw is requested, because the measured size does not depend on the page count.
        invalidate();
    }

    public void setViewPager(ViewPager view, int initialPosition, ViewPager.OnPageChangeListener listener) {
        setViewPager(view, listener);
        setCurrentItem(initialPosition);
    }

    public void setCurrentItem(int item) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(item);
        }
        mCurrentPage = item;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scroll progress is not drawn; the highlight switches only when a page is selected.
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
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
