/*
 * Computes edge rectangles for frames whose horizontal strips run the full width while the
 * vertical strips fit between them. FrameCacheBase supplies bounds, scaledSize, createRectF and
 * getFrameA to getFrameD. The side strips call getFrameA and getFrameD, so the horizontal strips
 * must be computable before the vertical ones.
 */
package ly.img.android.pesdk.backend.frame;

import frame.FrameCacheBase;

public class HorizontalInsideLayout extends FrameCacheBase {

    private CustomPatchFrameAsset asset;

    public HorizontalInsideLayout(CustomPatchFrameAsset asset) {
        this.asset = asset;
    }

    /**
     * Caps keep their source aspect ratio at strip height scaledSize and are floored to whole
     * pixels. For example, a 40x80 cap at scaledSize 20 gets width floor(40*20/80) = 10. Caps are
     * laid out only when both exist; otherwise the start and end rects stay empty and the center
     * spans the full width.
     */
    private PatchRects topBottomRects(FrameImageGroup group, float topOffset) {
        PatchRects rects = new PatchRects();
        float spaceA = 0;
        float spaceC = 0;
        float spaceB = bounds.width();


        if (group != null) {
            if (group.startTile != null && group.endTile != null) {

                spaceA = (int) Math.floor(
                        (group.startTile.getSourceSize().width * scaledSize)
                                / group.startTile.getSourceSize().height
                );
                spaceC = (int) Math.floor(
                        (group.endTile.getSourceSize().width * scaledSize)
                                / group.endTile.getSourceSize().height
                );

                spaceB -= spaceA + spaceC;
                rects.startRect = createRectF(0, topOffset, spaceA, scaledSize);
                rects.endRect = createRectF(bounds.width() - spaceC, topOffset, spaceC, scaledSize);
            }
        }
        rects.centerRect = createRectF(spaceA, topOffset, spaceB, scaledSize);
        return rects;
    }

    /**
     * The vertical space left after the two horizontal strips is shared by the caps and the
     * center, and the caps scale by scaledSize over the center tile's source width. For example,
     * height 500, strips 20 high and caps 30 high each give a center starting at y 50 with height
     * 400. Without a center tile, all three rects stay empty.
     */
    private PatchRects leftRightRects(FrameImageGroup group, float leftOffset) {
        PatchRects topRects = getFrameA();
        PatchRects bottomRects = getFrameD();

        PatchRects rects = new PatchRects();

        float spaceA = 0;
        float spaceB = 0;
        float spaceC = bounds.height() - topRects.centerRect.height() - bottomRects.centerRect.height();

        if (group != null && group.centerTile != null) {

            float scale = scaledSize / group.centerTile.getSourceSize().width;

            spaceB = topRects.centerRect.height();

            if (group.startTile != null && group.endTile != null) {

                spaceA = (int) Math.floor(group.startTile.getSourceSize().height * scale);
                spaceB += spaceA;
                spaceC -= spaceA;
                float spaceEnd = (int) Math.floor(group.endTile.getSourceSize().height * scale);
                spaceC -= spaceEnd;

                rects.startRect = createRectF(leftOffset, topRects.centerRect.height(), scaledSize, spaceA);
                rects.endRect = createRectF(leftOffset, bounds.height() - bottomRects.centerRect.height() - spaceEnd, scaledSize, spaceEnd);
            }
            rects.centerRect = createRectF(leftOffset, spaceB, scaledSize, spaceC);
        }
        return rects;
    }

    @Override
    public PatchRects createFrameA() {
        // Frame A is built from the bottom group and sits scaledSize above the bottom edge.
        return topBottomRects(asset.bottomGroup, bounds.height() - scaledSize);
    }

    @Override
    public PatchRects createFrameB() {
        return leftRightRects(asset.leftGroup, 0);
    }

    @Override
    public PatchRects createFrameC() {
        return leftRightRects(asset.rightGroup, bounds.width() - scaledSize);
    }

    @Override
    public PatchRects createFrameD() {
        // Frame D is built from the top group at y 0.
        return topBottomRects(asset.topGroup, 0);
    }

}
