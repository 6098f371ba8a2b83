/*
 * Base layer that keeps its own copy of the editor's world transformation and the view bounds, and
 * asks for a UI redraw when the transformation or its activation changes.
 * updateWorldTransformation copies the state's matrix into worldTransformation, and onSizeChanged
 * stores the size as a rect anchored at the origin. By default the layer is selectable and ignores
 * motion events.
 */
package ly.img.android.pesdk.backend.layer.base;

import android.graphics.Rect;

import ly.img.android.pesdk.backend.model.chunk.TransformMatrix;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.TouchGesture;

public abstract class TransformAwareLayer
extends LayerBase {
    protected TransformMatrix worldTransformation = TransformMatrix.create();
    protected Rect sizeRect = new Rect();

    // Copies the state's current transformation, then releases the temporary matrix.
    protected void updateWorldTransformation(EditorShowState editorShowState) {
        TransformMatrix transformMatrix = editorShowState.obtainWorldTransformation();
        this.worldTransformation.set(transformMatrix);
        transformMatrix.recycle();
        // The redraw is posted only after the copy, so the next UI draw sees the new matrix.
        this.postInvalidateUi();
    }

    public void invalidateLayer() {
        this.postInvalidateUi();
    }

    public TransformAwareLayer(StateHandler stateHandler) {
        super(stateHandler);
        // Marks the layer as drawing UI, which the invalidation posted on activation and
        // transformation changes relies on.
        this.setWillDrawUi(true);
    }

    @Override
    public void onMotionEvent(TouchGesture touchGesture) {
    }

    @Override
    public void onActivated() {
        super.onActivated();
        this.invalidateLayer();
    }

    @Override
    public void onDeactivated() {
        super.onDeactivated();
        this.invalidateLayer();
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // Width 1080 and height 1920 give the rect (0, 0, 1080, 1920); left and top are always
        // zero.
        this.sizeRect.set(0, 0, width, height);
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

}
