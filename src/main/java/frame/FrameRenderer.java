/*
 * Draws a frame asset as a bitmap stretched into a target rectangle on a canvas. draw prepares a
 * paint and checks that the target rectangle overlaps the bounds, then asks composeBitmap for the
 * image. composeBitmap loads the frame bitmap and, for sticky assets, layers the preview bitmap on
 * top of it through compose. Nothing is cached, so each draw call requests the bitmaps again.
 */
package frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.FrameAsset;
import ly.img.android.pesdk.utils.BitmapUtils;

public class FrameRenderer {
    private FrameAsset frameAsset;

    public FrameRenderer(FrameAsset asset) {
        this.frameAsset = asset;
    }

    /**
     * No bitmap is built for an empty frame. A null result is replaced by BitmapUtils.NOTHING_BITMAP.
     */
    public static Bitmap composeBitmap(FrameAsset asset, Rect bounds, RectF scaledBounds) {
        ImageSource frame = asset.getFrameSource();
        ImageSource objectFrame = asset.getPreviewSource();
        Bitmap frameBmp;
        if (!asset.isEmpty()) {
            frameBmp = frame.getBitmap(bounds, scaledBounds);
            // The preview layer is requested only when the frame bitmap exists; a missing preview
            // keeps the plain frame.
            if (asset.isSticky() && frameBmp != null) {
                Bitmap objectBmp = objectFrame.getBitmap(bounds, scaledBounds);
                if (objectBmp != null) {
                    frameBmp = compose(frameBmp, objectBmp);
                }
            }
        } else {
            frameBmp = null;
        }
        if (frameBmp == null) {
            return BitmapUtils.NOTHING_BITMAP;
        }
        return frameBmp;
    }

    /** A copy of {@code bottom} with {@code top} drawn over it, stretched to its size. */
    private static Bitmap compose(Bitmap bottom, Bitmap top) {
        // A mutable copy is needed because a Canvas draws only into a mutable bitmap, and it
        // leaves the frame bitmap unchanged.
        Bitmap result = bottom.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(top, null, new Rect(0, 0, result.getWidth(), result.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    public void draw(Canvas canvas, Rect bounds, RectF scaledBounds, float alpha, Paint paint) {
        Paint bitmapPaint;
        // The default paint filters the bitmap for smoother scaling and turns off edge
        // anti-aliasing.
        if (paint == null) {
            bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(false);
            bitmapPaint.setFilterBitmap(true);
        } else {
            bitmapPaint = paint;
        }

        canvas.save();
        // The inner translate undoes this one, so the bitmap lands at scaledBounds in the canvas's
        // original coordinates.
        canvas.translate(bounds.left, bounds.top);
        RectF exactBounds = new RectF(bounds);
        // Nothing is drawn when scaledBounds lies outside the bounds; rectangles that only touch
        // at an edge also count as not intersecting.
        if (RectF.intersects(exactBounds, scaledBounds)) {
            canvas.save();
            canvas.translate(-bounds.left, -bounds.top);
            Bitmap composedBitmap = composeBitmap(this.frameAsset, bounds, scaledBounds);
            canvas.drawBitmap(composedBitmap, null, scaledBounds, bitmapPaint);
            canvas.restore();
        }

        canvas.restore();
    }
}
