/*
 * Draws a row of dash-shaped page indicators under a horizontally scrolling RecyclerView and
 * reserves room for them under each item. onDrawOver centers one dim dash per adapter item, then
 * takes the first visible item as the active page. The active dash is split between that page and
 * the next in proportion to how far the page has scrolled, so the highlight slides smoothly while
 * swiping. The layout manager must be a LinearLayoutManager.
 */
package com.jallato.miniforcerangerpuzzle.support;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class PageIndicatorDecoration extends RecyclerView.ItemDecoration {
    /**
     * Density comes from the system resources, so sizes are in dp regardless of the RecyclerView's
     * own context.
     */
    private final static float density = Resources.getSystem().getDisplayMetrics().density;
    private final int bottomOffset;
    private final float strokeWidth;
    private final float dotSize;
    private final float dotGap;
    private final Interpolator interpolator;
    private final Paint paint;
    /**
     * ARGB colors: active dashes are opaque white, inactive ones the same white with 0x66 alpha.
     */
    private int activeColor = 0xffffffff;
    private int inactiveColor = 0x66FFFFFF;
    public PageIndicatorDecoration() {

        // All sizes are dp scaled to pixels; at density 2 this gives a 32 px offset, 8 px stroke,
        // 32 px dashes and 16 px gaps.
        bottomOffset = (int) (density * 16);
        strokeWidth = density * 4;
        dotSize = density * 16;
        dotGap = density * 8;

        interpolator = new AccelerateDecelerateInterpolator();

        paint = new Paint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);

        // The RecyclerView must already have an adapter when the decoration draws.
        int itemCount = parent.getAdapter().getItemCount();

        // center horizontally, calculate width and subtract half from center
        float totalLength = dotSize * itemCount;
        // Math.max keeps the gap total at zero when there are no items. With 3 items at density 2,
        // dashes take 96 px and gaps 32 px, 128 px in all.
        float paddingBetweenItems = Math.max(0, itemCount - 1) * dotGap;
        float indicatorTotalWidth = totalLength + paddingBetweenItems;
        // Continuing the example, on a 1080 px wide list the row starts at (1080 - 128) / 2 = 476.
        float indicatorStartX = (parent.getWidth() - indicatorTotalWidth) / 2F;

        // center vertically in the allotted space
        float indicatorPosY = parent.getHeight() - bottomOffset / 2F;

        drawInactiveDots(canvas, indicatorStartX, indicatorPosY, itemCount);

        // find active page (which should be highlighted)
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        // The first visible item is taken as the active page; with nothing visible only the
        // inactive dashes are drawn.
        int activePosition = layoutManager.findFirstVisibleItemPosition();
        if (activePosition == RecyclerView.NO_POSITION) {
            return;
        }

        // find offset of active page (if the user is scrolling)
        final View activeChild = layoutManager.findViewByPosition(activePosition);
        // The active item's left edge runs from 0 down to -width while it scrolls away, so -left /
        // width gives 0..1 before interpolation; left -540 with width 1080 gives 0.5, which this
        // interpolator maps to 0.5.
        float left = activeChild.getLeft();
        int width = activeChild.getWidth();

        // on swipe the active item will be positioned from [-width, 0]
        // interpolate offset for smooth animation
        float progress = interpolator.getInterpolation(left * -1 / width);

        drawActiveDots(canvas, indicatorStartX, indicatorPosY, activePosition,
                progress, itemCount);
    }

    private void drawInactiveDots(Canvas canvas, float indicatorXPos,
                                  float indicatorYPos, int itemCount) {
        // width of item indicator including padding
        final float itemWidth = dotSize + dotGap;

        float start = indicatorXPos;
        paint.setColor(inactiveColor);
        for (int i = 0; i < itemCount; i++) {
            canvas.drawLine(start, indicatorYPos, start + dotSize,
                    indicatorYPos, paint);
            start += itemWidth;
        }
    }

    /**
     * The two pieces drawn in the swiping case have lengths dotSize - partialLength and
     * partialLength, so the highlighted total is always one dash.
     */
    private void drawActiveDots(Canvas canvas, float indicatorStartX,
                                float indicatorPosY, int highlightPosition, float progress, int itemCount) {
        // width of item indicator including padding
        final float itemWidth = dotSize + dotGap;

        paint.setColor(activeColor);
        // A progress of exactly 0 means the page is at rest, so one full dash is drawn over the
        // active position.
        if (progress == 0F) {
            // no swipe, draw a normal indicator
            float highlightStart = indicatorStartX + itemWidth
                    * highlightPosition;
            canvas.drawLine(highlightStart, indicatorPosY, highlightStart
                    + dotSize, indicatorPosY, paint);
        } else {
            float highlightStart = indicatorStartX + itemWidth
                    * highlightPosition;
            // At progress 0.25 with 32 px dashes, the active dash loses its first 8 px and the
            // next dash gains its first 8 px.
            float partialLength = dotSize * progress;

            // draw the cut off highlight
            canvas.drawLine(highlightStart + partialLength, indicatorPosY,
                    highlightStart + dotSize, indicatorPosY, paint);

            // draw the highlight overlapping to the next item as well
            if (highlightPosition < itemCount - 1) {
                // The spill-over onto the next dash is skipped on the last page, which has no next
                // dash.
                highlightStart += itemWidth;
                canvas.drawLine(highlightStart, indicatorPosY, highlightStart
                        + partialLength, indicatorPosY, paint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets the same bottom inset, and the indicator is drawn in the middle of that
        // strip.
        super.getItemOffsets(outRect, view, parent, state);
        // bottom offset for the indicator
        outRect.bottom = bottomOffset;
    }
}
