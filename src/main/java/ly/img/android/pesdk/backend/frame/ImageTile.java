/*
 * Draws one image source into a target rect, either as a single bitmap stretched to fill it or as
 * a row or column of equal tiles scaled to the rect's thickness. Each draw decodes a fresh bitmap
 * from the ImageSource at the pixel size it needs, and tiled bitmaps are recycled afterwards. The
 * tileRect field is scratch space that every tiled draw overwrites.
 */
package ly.img.android.pesdk.backend.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import frame.TileMode;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.ImageSize;

public class ImageTile implements Parcelable {
    private RectF tileRect = new RectF();
    private ImageSource source;

    public ImageTile(ImageSource source) {
        this.source = source;
    }

    private Bitmap getScaledBitmap(float width, float height, boolean antialiasing) {
        return decodeBitmap(Math.round(width), Math.round(height), antialiasing);
    }

    private Bitmap decodeBitmap(int width, int height, boolean antialiasing) {
        return source.getBitmap(width, height, antialiasing);
    }

    /**
     * Nothing is drawn unless rectF meets cropRect. Stretch mode decodes one antialiased bitmap at
     * the rect size; every other mode tiles.
     */
    public void drawTiled(Canvas canvas, RectF rectF, TileMode mode, boolean isHorizontal, RectF cropRect, Paint paint) {
        if (RectF.intersects(rectF, cropRect)) {
            if (mode == TileMode.Stretch) {
                Bitmap stretchedBitmap = getScaledBitmap(rectF.width(), rectF.height(), true);
                canvas.drawBitmap(stretchedBitmap, null, rectF, paint);
            } else {

                ImageSize byBounds = getSourceSize();

                float tileWidth;
                float tileHeight;
                int iMax;
                float fullSize;
                float overhead;

                // Tiles are scaled so their thickness matches the rect. The tile count is
                // ceil(length / scaled tile length), with at least 1, and each tile is then
                // widened to ceil(length / count) so the tiles cover the rect. The overhead is how
                // many whole pixels that overshoots. For example, width 101, a 30x20 source and
                // height 20 give 4 tiles of width 26 and an overhead of 104 - 101 = 3.
                if (isHorizontal) {
                    float sizeFraction = (rectF.height() / byBounds.height);
                    tileHeight = (int) Math.ceil(byBounds.height * sizeFraction);
                    iMax = Math.max(1, (int) Math.ceil(rectF.width() / (byBounds.width * sizeFraction)));
                    fullSize = (float) iMax * (float) Math.ceil(rectF.width() / (float) iMax);
                    overhead = (int) fullSize - (int) rectF.width();
                    tileWidth = (float) Math.ceil(rectF.width() / (float) iMax);
                } else {
                    float sizeFraction = (rectF.width() / byBounds.width);
                    tileWidth = (int) Math.ceil(byBounds.width * sizeFraction);
                    iMax = Math.max(1, (int) Math.ceil(rectF.height() / (byBounds.height * sizeFraction)));
                    fullSize = (float) iMax * (float) Math.ceil(rectF.height() / (float) iMax);
                    overhead = (int) fullSize - (int) rectF.height();
                    tileHeight = (float) Math.ceil(rectF.height() / (float) iMax);
                }


                Bitmap tileBitmap = getScaledBitmap(
                        tileWidth,
                        tileHeight,
                        false
                );
                tileRect.set(rectF.left, rectF.top, rectF.left + tileWidth, rectF.top + tileHeight);
                // The layer is bounded by rectF, so any part of the last tile that overshoots is
                // clipped. The matching restore comes after the loop.
                canvas.saveLayer(rectF, null, Canvas.ALL_SAVE_FLAG);
                float spaceInverter = 0;
                int cutter = 0;
                // Every cutter-th tile is picked out, and spaceInverter decides whether those
                // tiles or all the others shrink by one pixel. The overhead never exceeds iMax, so
                // cutter is at least 1. In the example, 3 > 2 gives cutter 4 / 1 = 4 and
                // spaceInverter 1, so tiles 1 to 3 shrink and the widths become 25, 25, 25, 26,
                // summing to 101.
                if (overhead != 0) {
                    cutter = (int) iMax / Math.max(1, (int) (overhead > iMax / 2f ? iMax - overhead : overhead));
                    spaceInverter = overhead > iMax / 2f ? 1 : 0;
                }

                // Only one axis advances, so the loop ends once the next tile would start at or
                // past the rect's far edge.
                for (int i = 1; tileRect.left < rectF.right && tileRect.top < rectF.bottom; i++) {

                    // Spread the rounding overhead by shrinking selected tiles by one pixel
                    if (overhead != 0 && spaceInverter == (i % cutter != 0 ? 1 : 0)) {
                        if (isHorizontal) {
                            tileRect.right -= 1;
                        } else {
                            tileRect.bottom -= 1;
                        }
                    }

                    // Tiles outside the visible crop are not drawn, but they still advance the
                    // position.
                    if (RectF.intersects(tileRect, cropRect)) {
                        canvas.drawBitmap(tileBitmap, null, tileRect, paint);
                    }

                    if (isHorizontal) {
                        tileRect.left = tileRect.right;
                        tileRect.right += tileWidth;
                    } else {
                        tileRect.top = tileRect.bottom;
                        tileRect.bottom += tileHeight;
                    }
                }

                // The bitmap is decoded for each call and freed here, so it must not be kept
                // beyond this draw.
                tileBitmap.recycle();
                canvas.restore();

            }
        }
    }

    /**
     * In Stretch mode the orientation flag has no effect.
     */
    public void drawStretched(Canvas canvas, RectF rectF, RectF cropRect, Paint paint) {
        drawTiled(canvas, rectF, TileMode.Stretch, false, cropRect, paint);
    }

    public ImageSize getSourceSize() {
        return source.getSize();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // tileRect and source are written in the order the Parcel constructor reads them.
        dest.writeParcelable(this.tileRect, flags);
        dest.writeParcelable(this.source, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageTile> CREATOR = new Creator<ImageTile>() {
        @Override
        public ImageTile createFromParcel(Parcel source) {
            return new ImageTile(source);
        }

        @Override
        public ImageTile[] newArray(int size) {
            return new ImageTile[size];
        }
    };

    protected ImageTile(Parcel in) {
        this.tileRect = in.readParcelable(RectF.class.getClassLoader());
        this.source = in.readParcelable(ImageSource.class.getClassLoader());
    }
}
