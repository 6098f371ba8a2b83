/*
 * Paints a CustomPatchFrameAsset onto a canvas inside the given bounds. Each draw call builds a
 * fresh layout strategy for the asset's mode and hands it the bounds moved to the origin plus the
 * scale. It then fetches the four PatchRects from the strategy and lets each edge's ImageTiles
 * fill them. The strategy field is shared between draw and the private side helpers, so the
 * helpers only work after draw has set it and called updateBounds.
 */
package ly.img.android.pesdk.backend.frame;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import frame.FrameCacheBase;
import frame.InsideMode;
import frame.Orientation;
import ly.img.android.pesdk.backend.model.chunk.RectCache;

public class CustomPatchFrameRenderer {
    private CustomPatchFrameAsset asset;

    /**
     * Replaced on every draw. For a mode outside the two switch cases it keeps whatever an earlier
     * draw left, or stays null.
     */
    private FrameCacheBase strategy;

    public CustomPatchFrameRenderer(CustomPatchFrameAsset asset) {
        this.asset = asset;
    }

    private void drawBottom(Canvas canvas, RectF visibleBounds, Paint p) {
        drawGroup(canvas, strategy.getFrameD(), asset.bottomGroup, visibleBounds, Orientation.Horizontal, p);
    }

    private void drawLeft(Canvas canvas, RectF visibleBounds, Paint p) {
        drawGroup(canvas, strategy.getFrameB(), asset.leftGroup, visibleBounds, Orientation.Vertical, p);
    }

    private void drawRight(Canvas canvas, RectF visibleBounds, Paint p) {
        drawGroup(canvas, strategy.getFrameC(), asset.rightGroup, visibleBounds, Orientation.Vertical, p);
    }

    /**
     * Skips the edge when either group or rects is null. The center tile is repeated along the
     * edge direction, horizontal for top and bottom and vertical for the sides, while the start
     * and end caps are always stretched to fill their rects.
     */
    private synchronized void drawGroup(
            Canvas canvas,
            PatchRects rects,
            FrameImageGroup group,
            RectF visibleBounds,
            Orientation orientation,
            Paint p
    ) {
        if (group != null && rects != null) {
            if (group.centerTile != null) {
                group.centerTile.drawTiled(canvas, rects.centerRect, group.tileMode, Orientation.Horizontal == orientation, visibleBounds, p);
            }
            if (group.startTile != null) {
                group.startTile.drawStretched(canvas, rects.startRect, visibleBounds, p);
            }
            if (group.endTile != null) {
                group.endTile.drawStretched(canvas, rects.endRect, visibleBounds, p);
            }
        }
    }

    private void drawTop(Canvas canvas, RectF visibleBounds, Paint p) {
        drawGroup(canvas, strategy.getFrameA(), asset.topGroup, visibleBounds, Orientation.Horizontal, p);

    }

    public void draw(Canvas c, Rect bounds, RectF visibleBounds, float scale, Paint p) {

        switch (asset.layout) {
            case HorizontalInside:
                strategy = new HorizontalInsideLayout(asset);
                break;
            case VerticalInside:
                strategy = new VerticalInsideLayout(asset);
                break;
            default:
                break;
        }

        // Layout rects are computed from (0,0), so the canvas is shifted to the bounds corner here
        // and restored at the end.
        c.save();
        c.translate(bounds.left, bounds.top);

        // The caller's visible rect is copied rather than changed, then moved into the same
        // shifted space. For example, bounds at (100, 50) turn a visible rect of (100, 50, 500,
        // 400) into (0, 0, 400, 350).
        visibleBounds = new RectF(visibleBounds);
        visibleBounds.offset(-bounds.left, -bounds.top);

        // A cached Rect of the same size, placed at the origin, feeds updateBounds and goes back
        // to the cache right afterwards.
        Rect contentBounds = RectCache.obtain(bounds);
        contentBounds.offsetTo(0, 0);
        strategy.updateBounds(contentBounds, scale);
        RectCache.recycle(contentBounds);

        // Define draw order
        if (asset.layout == InsideMode.HorizontalInside) {
            // Sides drawn later paint over earlier ones where they meet. So horizontal-inside
            // draws top and bottom last, and vertical-inside draws left and right last.
            drawRight(c, visibleBounds, p);
            drawLeft(c, visibleBounds, p);
            drawTop(c, visibleBounds, p);
            drawBottom(c, visibleBounds, p);
        } else {
            drawTop(c, visibleBounds, p);
            drawBottom(c, visibleBounds, p);
            drawRight(c, visibleBounds, p);
            drawLeft(c, visibleBounds, p);
        }

        c.restore();
    }

}
