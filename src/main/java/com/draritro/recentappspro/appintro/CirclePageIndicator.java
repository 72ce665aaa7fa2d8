/*
 * Draws one outlined dot for each page of the pager's adapter, plus a filled dot that slides
 * between them as the pager scrolls. setViewPager stores the pager, copies its current item and
 * registers a listener. The listener writes currentPage and pageOffset and asks for a redraw.
 * onDraw reads those two fields and the adapter's count on every pass. Until setViewPager is
 * called, and while the adapter is missing or has zero pages, nothing is drawn.
 */
package com.draritro.recentappspro.appintro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one circle per page of the pager and fills the current one, following the pager as it
 * moves.
 */
public class CirclePageIndicator extends View {
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int currentPage;
    private float pageOffset;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        // The stroke is 2 dp, turned into pixels through the display density.
        strokePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        fillPaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        currentPage = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPage = position;
                // During a swipe, positionOffset runs from 0 up to just under 1, so the filled dot
                // sits between position and the next page.
                pageOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                pageOffset = 0;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        float radius = 4 * getResources().getDisplayMetrics().density;
        float gap = 4 * radius;
        // This centres the row of dots. At density 1, radius is 4 and gap is 16; with 3 pages on a
        // 100 px view, left = (100 - 32) / 2 = 34, giving dots at 34, 50 and 66 around the centre
        // 50.
        float left = (getWidth() - (count - 1) * gap) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * gap, y, radius, strokePaint);
        }
        // With currentPage 1 and offset 0.5, the filled dot is drawn at 34 + 1.5 * 16 = 58,
        // halfway between the second and third dots.
        canvas.drawCircle(left + (currentPage + pageOffset) * gap, y, radius, fillPaint);
    }
}
