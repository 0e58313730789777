/*
 * setViewPager rebuilds the strip with one clickable title per pager page and listens to the
 * pager. Each scroll or selection goes through select, which colours the titles, scrolls the row
 * and stores the position and offset in the inner strip. In onDraw the strip paints the dividers
 * and an indicator bar that slides from one title toward the next by that offset. Colours come
 * only from the colorizer, so the strip draws nothing until setCustomTabColorizer is called.
 */
package com.obdania.gians.csfs.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles for a {@link ViewPager}: a tap on a title shows its page, and a bar under
 * the title of the page shown follows the pager as it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /** Colours of the indicator bar and of the divider after each tab. */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final TabStrip strip;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to the view's width when the titles take less room.
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        strip.colorizer = colorizer;
        strip.invalidate();
    }

    public void setViewPager(final ViewPager viewPager) {
        // Clearing first stops a second call from doubling the titles.
        strip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // The padding is 12 dp in pixels: at density 2.0 it is 24 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            strip.addView(tab);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                select(position, offset);
            }

            @Override
            public void onPageSelected(int position) {
                select(position, 0f);
            }
        });
        select(viewPager.getCurrentItem(), 0f);
    }

    private void select(int position, float offset) {
        strip.position = position;
        strip.offset = offset;
        for (int i = 0; i < strip.getChildCount(); i++) {
            ((TextView) strip.getChildAt(i)).setTextColor(i == position ? Color.BLACK : Color.GRAY);
        }
        strip.invalidate();
        View tab = strip.getChildAt(position);
        if (tab != null) {
            // Scrolls the row so the selected title sits at the left edge, shifted by the scroll
            // fraction. A title at 200 px that is 100 px wide, with offset 0.5, scrolls to 250.
            scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()), 0);
        }
    }

    private static class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private final float density = getResources().getDisplayMetrics().density;
        TabColorizer colorizer;
        int position;
        float offset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default, so without this the bar and dividers would
            // never show.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View tab = getChildAt(position);
            if (tab == null || colorizer == null) {
                return;
            }
            int height = getHeight();
            for (int i = 0; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);
                paint.setColor(colorizer.getDividerColor(i));
                // Draws a 1 dp divider centred on each title's right edge, over the middle half of
                // the height; the last title gets none.
                canvas.drawRect(child.getRight() - density / 2, height / 4f,
                        child.getRight() + density / 2, height * 3 / 4f, paint);
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(position + 1);
            if (offset > 0f && next != null) {
                // Each edge moves toward the matching edge of the next title by the offset. A
                // title at 0–100, the next at 100–250 and offset 0.4 give a bar from 40 to 160.
                left += offset * (next.getLeft() - left);
                right += offset * (next.getRight() - right);
            }
            paint.setColor(colorizer.getIndicatorColor(position));
            canvas.drawRect(left, height - 3 * density, right, height, paint);
        }
    }
}
