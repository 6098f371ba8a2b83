/*
 * Shows a sample brush stroke: a fixed four-point zigzag painted with the current size, hardness
 * and color, drawn by a PreviewRenderer in onDraw. onSizeChanged builds the RelativeContext from
 * the view's rect inset by a border and then builds the preview. The setters only store values, so
 * refresh must be called to rebuild and redraw with them.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import brush.PreviewRenderer;

import ly.img.android.pesdk.backend.model.chunk.RectCache;

import ly.img.android.pesdk.backend.brush.models.Brush;
import ly.img.android.pesdk.backend.brush.models.PaintChunk;
import ly.img.android.pesdk.backend.brush.models.Painting;
import ly.img.android.pesdk.utils.RelativeContext;

public class BrushToolPreviewView extends RecyclerView {
    private Painting painting;
    private double brushSize = 0.05f;
    private int brushColor = Color.WHITE;
    private float brushHardness = 1f;
    private RelativeContext relativeContext;
    private PreviewRenderer previewRenderer;

    public BrushToolPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrushToolPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        painting = new Painting();

        // A RecyclerView is a ViewGroup, and a ViewGroup skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
    }

    private void rebuildPreview() {
        Brush brush = new Brush(brushSize, brushHardness, brushColor);
        // Existing chunks are cleared first so each rebuild holds exactly one stroke.
        painting.getChunks().clear();

        PaintChunk paintChunk = painting.startPaintChunk(brush);

        // Points go from (0,0) to (1,1), alternating between y 0 and 1, so the stroke zigzags
        // across the relative context.
        painting.addPoint(0f, 0f);
        painting.addPoint(0.25f, 1f);
        painting.addPoint(0.5f, 0f);
        painting.addPoint(1f, 1f);

        painting.finishCurrentChunk();

        previewRenderer = new PreviewRenderer(paintChunk, relativeContext);

        // The view is drawn through a hardware layer that uses the renderer's layer paint.
        setLayerType(View.LAYER_TYPE_HARDWARE, previewRenderer.getLayerPaint());
    }

    public void refresh() {
        rebuildPreview();
        // postInvalidate lets refresh be called off the UI thread.
        postInvalidate();
    }

    public RelativeContext getRelativeContext() {
        return relativeContext;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (previewRenderer != null) {
            previewRenderer.draw(canvas, 0f);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Example: brushSize 0.05 and density 2 give ceil(20.05) = 21 px of border on every side.
        int border = (int) Math.ceil(brushSize + 10 * getResources().getDisplayMetrics().density);
        relativeContext = new RelativeContext(RectCache.obtain(
                border,
                border,
                w - border,
                h - border
        ));

        rebuildPreview();
    }

    public void setColor(int brushColor) {
        this.brushColor = brushColor;
    }

    public void setHardness(float brushHardness) {
        this.brushHardness = brushHardness;
    }

    public void setSize(double brushSize) {
        this.brushSize = brushSize;
    }
}
