/*
 * Computes edge rectangles for frames whose vertical strips run the full height while the
 * horizontal strips fit between them, mirroring HorizontalInsideLayout. The horizontal strips call
 * getFrameB and getFrameC, so the side strips must be computable first. FrameCacheBase supplies
 * bounds, scaledSize and createRectF.
 */
package ly.img.android.pesdk.backend.frame;

import frame.FrameCacheBase;

public class VerticalInsideLayout extends FrameCacheBase {


    private CustomPatchFrameAsset asset;

    public VerticalInsideLayout(CustomPatchFrameAsset asset) {
        this.asset = asset;
    }

    /**
     * The width left between the side strips is shared by the caps and the center, and cap widths
     * scale by scaledSize over the center tile's source width, floored. For example, width 400,
     * side strips 20 wide, a scale of 0.5 and caps 40 wide give caps of 20 and a center starting
     * at x 40 with width 320. Without a center tile, all rects stay empty.
     */
    private PatchRects topBottomRects(FrameImageGroup group, float topOffset) {

        PatchRects rects = new PatchRects();

        PatchRects leftRects = getFrameB();
        PatchRects rightRects = getFrameC();

        float spaceA;
        float spaceB;
        float spaceC = bounds.width() - leftRects.centerRect.width() - rightRects.centerRect.width();
        spaceA = 0;

        if (group != null && group.centerTile != null) {

            float scale = scaledSize / group.centerTile.getSourceSize().width;

            spaceB = leftRects.centerRect.width();

            if (group.startTile != null && group.endTile != null) {

                spaceA = (int) Math.floor(group.startTile.getSourceSize().width * scale);
                spaceB += spaceA;
                spaceC -= spaceA;
                float spaceEnd = (int) Math.floor(group.endTile.getSourceSize().width * scale);
                spaceC -= spaceEnd;

                rects.startRect = createRectF(leftRects.centerRect.width(), topOffset, spaceA, scaledSize);
                rects.endRect = createRectF(bounds.width() - rightRects.centerRect.width() - spaceEnd, topOffset, spaceEnd, scaledSize);
            }

            rects.centerRect = createRectF(spaceB, topOffset, spaceC, scaledSize);
        }
        return rects;
    }

    /**
     * Caps keep their source aspect ratio at strip width scaledSize. For example, a 20x60 cap at
     * scaledSize 10 is floor(60*10/20) = 30 high. Both caps are needed; otherwise the center
     * covers the full height and the cap rects stay empty. Here spaceB holds the end cap's height.
     */
    private PatchRects leftRightRects(FrameImageGroup group, float leftOffset) {

        PatchRects rects = new PatchRects();

        float spaceA = 0;
        float spaceB = 0;
        float spaceC = bounds.height();

        if (group != null) {
            if (group.startTile != null && group.endTile != null) {

                spaceA = (int) Math.floor((
                        group.startTile.getSourceSize().height * scaledSize) /
                        group.startTile.getSourceSize().width
                );
                spaceB = (int) Math.floor(
                        (group.endTile.getSourceSize().height * scaledSize) /
                                group.endTile.getSourceSize().width
                );

                spaceC -= spaceA + spaceB;

                rects.startRect = createRectF(leftOffset, 0, scaledSize, spaceA);
                rects.endRect = createRectF(leftOffset, bounds.height() - spaceB, scaledSize, spaceB);
            }
        }
        rects.centerRect = createRectF(leftOffset, spaceA, scaledSize, spaceC);
        return rects;
    }


    @Override
    public PatchRects createFrameA() {
        // Frame A is built from the bottom group and placed scaledSize above the bottom edge,
        // while frame D below uses the top group at y 0.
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
        return topBottomRects(asset.topGroup, 0);
    }

}
