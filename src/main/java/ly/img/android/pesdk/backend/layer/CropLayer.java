package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.backend.model.chunk.TransformMatrix;
import crop.CropHandle;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import ly.img.android.pesdk.backend.layer.base.TransformAwareLayer;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.MathUtils;
import ly.img.android.pesdk.utils.TouchGesture;

/**
 * Layer that renders the crop frame, grid lines and handles on top of the image.
 */
public class CropLayer extends TransformAwareLayer {
  // Visual configuration. Density values are multiplied by getUiDensity() at draw time.
  public static float CORNER_HEIGHT = 14;
  /**
   * Snap radius in density units; a touch farther than SNAP_DISTANCE * getUiDensity() from every corner
   * selects no handle and starts move mode.
   */
  public static float SNAP_DISTANCE = 40;
  public static float TOUCH_PADDING = 8;
  public static int FRAME_COLOR = 0x99FFFFFF;
  public static int DIM_COLOR = 0xAA000000;
  public static int BORDER_COLOR = 0x66FFFFFF;
  public static int CORNER_COLOR = 0xFFFFFFFF;
  public static float HANDLE_STROKE = 2f;
  public static float FRAME_STROKE = 2f;
  public static float GRID_STROKE = 1f;
  public static float CORNER_WIDTH = 14;
  /**
   * The corner inset is the handle arm length plus two density units, so frame edges stop just
   * short of the L-shaped handles.
   */
  public static float CORNER_INSET_X = CORNER_WIDTH + 2;
  public static float CORNER_INSET_Y = CORNER_HEIGHT + 2;

  /**
   * Sides of the image rectangle that block crop corners from leaving the image bounds.
   */
  private enum ClipSide {
    /**
     * Each side tests and clamps points in image coordinates, so callers must map touch and corner
     * points through the inverted world transformation first.
     */
    TOP {
      @Override
      boolean isOutside(float[] point, Rect imageRect) {
        return point[1] < imageRect.top;
      }

      @Override
      void clampToSide(float[] point, Rect imageRect) {
        // The point array holds a line from the dragged corner to its opposite corner; the corner
        // slides along that line until it meets the top edge instead of dropping straight onto it.
        point[0] = MathUtils.getXForY(point, imageRect.top);
        point[1] = imageRect.top;
      }
    },
    BOTTOM {
      @Override
      boolean isOutside(float[] point, Rect imageRect) {
        return point[1] > imageRect.bottom;
      }

      @Override
      void clampToSide(float[] point, Rect imageRect) {
        point[0] = MathUtils.getXForY(point, imageRect.bottom);
        point[1] = imageRect.bottom;
      }
    },
    LEFT {
      @Override
      boolean isOutside(float[] point, Rect imageRect) {
        return point[0] < imageRect.left;
      }

      @Override
      void clampToSide(float[] point, Rect imageRect) {
        // The y value is computed before x is overwritten, because getYForX reads the original
        // point pair.
        point[1] = MathUtils.getYForX(point, imageRect.left);
        point[0] = imageRect.left;
      }
    },
    RIGHT {
      @Override
      boolean isOutside(float[] point, Rect imageRect) {
        return point[0] > imageRect.right;
      }

      @Override
      void clampToSide(float[] point, Rect imageRect) {
        point[1] = MathUtils.getYForX(point, imageRect.right);
        point[0] = imageRect.right;
      }
    };

    abstract boolean isOutside(float[] point, Rect imageRect);

    abstract void clampToSide(float[] point, Rect imageRect);
  }

  private Paint strokePaint;
  private Paint borderPaint;
  private Paint clearPaint;
  private Rect imageBounds;
  private float scale = 1;
  private TransformMatrix tempMatrix = TransformMatrix.obtain();
  /**
   * Field initializers run before the constructor body, so getStateHandler() must already be
   * usable when this initializer runs.
   */
  private final TransformSettings transformSettings = getStateHandler().getStateModel(TransformSettings.class);
  private float startScale = 1;
  private float[] anchorPoint;
  private MultiRect startRect;
  private float touchStartX;
  private float touchStartY;
  private CropHandle activeHandle;
  private boolean initialized;

  private MultiRect workingRect;
  private Path cornerPath;

  /**
   * Resets the view state and recommits the current crop rect.
   */
  private void refreshCropRect(boolean forceAnimation, boolean updateSettings) {
    // Zero or missing sizes skip the refresh entirely, so scale and the anchor point keep their
    // previous values.
    if (imageBounds != null && imageBounds.width() > 0 && imageBounds.height() > 0 && sizeRect.width() > 0 && sizeRect.height() > 0) {
      scale = 1;
      anchorPoint[0] = 0;
      anchorPoint[1] = 0;

      MultiRect workingRect = transformSettings.obtainCropRect();
      commitRect(workingRect, forceAnimation, updateSettings);
      // The rect from obtainCropRect is pooled and must be recycled after the commit; commitRect
      // does not keep it.
      workingRect.recycle2();
      transformSettings.invalidateCropRect();
    }
  }

  public CropLayer(StateHandler stateHandler) {
    super(stateHandler);

    this.cornerPath = new Path();
    this.anchorPoint = new float[]{0, 0};
    this.startRect = MultiRect.obtainPermanent();
    this.workingRect = MultiRect.obtainPermanent();

    strokePaint = new Paint();
    strokePaint.setAntiAlias(true);

    borderPaint = new Paint();
    borderPaint.setAntiAlias(true);
    borderPaint.setColor(BORDER_COLOR);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setStrokeWidth(getUiDensity());

    clearPaint = new Paint();
    clearPaint.setAntiAlias(true);
    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

    // refreshCrop reads this flag to choose updateSettings = false for the first refresh after
    // construction.
    initialized = true;
  }

  private float distance(float[] p1, float[] p2) {
    float dx = p1[0] - p2[0];
    float dy = p1[1] - p2[1];
    return (float) Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * Draws the frame edges between the corner handles.
   */
  private void drawCorners(Canvas canvas, RectF rect) {
    strokePaint.setColor(FRAME_COLOR);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(getUiDensity() * FRAME_STROKE);
    float inX = CORNER_INSET_X * getUiDensity();
    float inY = CORNER_INSET_Y * getUiDensity();
    // With a rect narrower than two insets, right - inX would fall below left + inX; the max keeps
    // each segment from reversing.
    float maxX = Math.max(rect.right - inX, rect.left + inX);
    float maxY = Math.max(rect.bottom - inY, rect.top + inY);
    canvas.drawLines(new float[]{
      rect.left + inX, rect.top, maxX, rect.top,
      rect.left, rect.top + inY, rect.left, maxY,
      rect.right, rect.top + inY, rect.right, maxY,
      rect.left + inX, rect.bottom, maxX, rect.bottom
    }, strokePaint);
  }

  /**
   * Draws the inner rule-of-thirds grid lines.
   */
  private void drawGrid(Canvas canvas, RectF rect) {
    strokePaint.setColor(FRAME_COLOR);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(getUiDensity() * GRID_STROKE);
    canvas.drawLines(new float[]{
      rect.left, rect.top + 1f * rect.height() / 3f, rect.right, rect.top + 1f * rect.height() / 3f,
      rect.left, rect.top + 2f * rect.height() / 3f, rect.right, rect.top + 2f * rect.height() / 3f,
      rect.left + 1f * rect.width() / 3f, rect.top, rect.left + 1f * rect.width() / 3f, rect.bottom,
      rect.left + 2f * rect.width() / 3f, rect.top, rect.left + 2f * rect.width() / 3f, rect.bottom
    }, strokePaint);
  }

  /**
   * Darkens the canvas and clears a circle inside the crop rect.
   */
  private void drawVignette(Canvas canvas, RectF rect) {
    // The radius is half the width minus one frame stroke, rounded down, so the cleared circle
    // stays inside the frame line. Example: width 300 at density 2 gives floor((300 - 4) / 2) =
    // 148.
    float radius = (float) Math.floor((rect.width() - getUiDensity() * FRAME_STROKE) / 2f);
    // The CLEAR transfer mode in clearPaint punches a transparent hole through this dim fill.
    canvas.drawColor(Color.parseColor("#99000000"));
    canvas.drawCircle(rect.centerX(), rect.centerY(), radius, clearPaint);
  }

  /**
   * Dims the four regions outside the crop rect.
   */
  private void drawOutsideDim(Canvas canvas, RectF rect) {
    strokePaint.setColor(DIM_COLOR);
    strokePaint.setStyle(Paint.Style.FILL);
    int width = canvas.getWidth();
    int height = canvas.getHeight();
    canvas.drawRect(0, 0, width, rect.top, strokePaint);
    canvas.drawRect(0, rect.top, rect.left, rect.bottom, strokePaint);
    canvas.drawRect(rect.right, rect.top, width, rect.bottom, strokePaint);
    canvas.drawRect(0, rect.bottom, width, height, strokePaint);
  }

  /**
   * Draws a single L-shaped handle at one corner of the crop rect.
   */
  private void drawCornerHandle(Canvas canvas, MultiRect rect, CropHandle handle) {
    strokePaint.setColor(CORNER_COLOR);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeWidth(getUiDensity() * HANDLE_STROKE);
    cornerPath.reset();
    // Arms are capped at half the rect size so the handles of neighbouring corners never overlap
    // on a tiny crop.
    float w = Math.min(getUiDensity() * CORNER_WIDTH, rect.getWidth() / 2f);
    float h = Math.min(getUiDensity() * CORNER_HEIGHT, rect.getHeight() / 2f);
    switch (handle) {
      case TOP_LEFT:
        cornerPath.moveTo(0, h); cornerPath.lineTo(0, 0); cornerPath.lineTo(w, 0);
        break;
      case TOP_RIGHT:
        cornerPath.moveTo(0, h); cornerPath.lineTo(0, 0); cornerPath.lineTo(-w, 0);
        break;
      case BOTTOM_RIGHT:
        cornerPath.moveTo(0, -h); cornerPath.lineTo(0, 0); cornerPath.lineTo(-w, 0);
        break;
      case BOTTOM_LEFT:
        cornerPath.moveTo(0, -h); cornerPath.lineTo(0, 0); cornerPath.lineTo(w, 0);
        break;
      default:
        throw new RuntimeException("EDGE unknown");
    }
    float[] coords = rect.getEdgeCoords(handle);
    cornerPath.offset(coords[0], coords[1]);
    canvas.drawPath(cornerPath, strokePaint);
  }

  /**
   * Commits a crop rect to the show state.
   *
   * @param rect the rect to commit
   */
  private void commitRect(MultiRect rect, boolean animate, boolean now) {
    try {
      // The animate flag is not forwarded; only `now` reaches the show state.
      getShowState().commitCropRect(rect, getShowState().getVisibleStage(), now);
    } catch (SettingsState.UnattachedStateException err) {
      // state is not attached, nothing to commit
    }
  }

  /**
   * Returns a MultiRect that represents the rect which should be displayed in the layer.
   */
  private MultiRect getDisplayRect(TransformMatrix matrix) {
    MultiRect displayRect = transformSettings.transformCropRect(MultiRect.obtain(), matrix);

    if (transformSettings.getAspectFixed()) {
      // With a fixed aspect the display rect is first centred at that ratio, then forced to it, so
      // the drawn frame always matches the aspect.
      displayRect.centerWithAspect(transformSettings.getAspectRatio());
      displayRect.setAspectRatio(transformSettings.getAspectRatio());
    }

    // The minimum size keeps the rect from collapsing below the touch padding while it is dragged.
    displayRect.setMinSize(TOUCH_PADDING * getUiDensity());

    return displayRect;
  }

  /**
   * Moves the active handle to the touch point while keeping the crop inside the image bounds.
   *
   * @param mWorldTransformation The current transformation to world coords
   * @param workingRect The rect that receives the moved handle
   * @param touch The destination coordinates of the handle
   * @param pinToBounds indicate if the handle is pinned at the bounds
   * @return true if the crop had been clipped
   */
  private boolean moveEdgeHandles(TransformMatrix mWorldTransformation, MultiRect workingRect, float[] touch, boolean pinToBounds) {
    // This stays true unless the pinned path leaves the touch unclipped or the result is not
    // finite, so the return value needs both flags.
    boolean hasClipped = true;
    this.workingRect.copyFrom(workingRect);
    boolean clipped;
    if (pinToBounds) {
      clipped = false;
      // Points are clamped in image space and mapped back to world space; the inverted matrix is
      // pooled and recycled below.
      TransformMatrix matrix = mWorldTransformation.obtainInverted();
      float[] pointArray = new float[4];
      for (ClipSide clipSide : ClipSide.values()) {
        pointArray[0] = touch[0];
        pointArray[1] = touch[1];
        matrix.mapPoints(pointArray);
        if (clipSide.isOutside(pointArray, imageBounds)) {
          float[] start = this.workingRect.getEdgeCoords(activeHandle);
          float[] opposite = this.workingRect.getEdgeCoords(activeHandle.getOpposite());
          pointArray[0] = start[0];
          pointArray[1] = start[1];
          pointArray[2] = opposite[0];
          pointArray[3] = opposite[1];
          matrix.mapPoints(pointArray);
          clipSide.clampToSide(pointArray, imageBounds);
          // Clamping along a line parallel to the side divides by zero; non-finite results are
          // dropped and that side is left unclipped.
          if (isFinite(pointArray[0]) && isFinite(pointArray[1])) {
            mWorldTransformation.mapPoints(pointArray);
            this.workingRect.setEdgeValue(activeHandle, pointArray[0], pointArray[1]);
            clipped = true;
          }
        }
      }
      if (!clipped) {
        // No side was crossed, so the handle follows the touch directly.
        this.workingRect.setEdgeFromArray(activeHandle, touch);
        hasClipped = false;
      }
      matrix.recycle();
    } else {
      this.workingRect.setEdgeFromArray(activeHandle, touch);
      // In free mode each neighbour corner is first clamped along its edge, then the moved corner
      // along the diagonal, so all affected edges stay inside the image.
      clipped = clampToBounds(mWorldTransformation, activeHandle.getFirstNeighbor(), activeHandle.getFirstNeighbor().getSecondNeighbor(), this.workingRect);
      clipped |= clampToBounds(mWorldTransformation, activeHandle.getSecondNeighbor(), activeHandle.getSecondNeighbor().getFirstNeighbor(), this.workingRect);
      clipped |= clampToBounds(mWorldTransformation, activeHandle, activeHandle.getOpposite(), this.workingRect);
    }

    float[] coords = this.workingRect.getEdgeCoords(activeHandle);
    // A non-finite corner is never written back to the caller's rect, which keeps its previous
    // value.
    if (!isFinite(coords[0]) || !isFinite(coords[1])) {
      hasClipped = false;
    } else {
      workingRect.setEdgeFromArray(activeHandle, coords);
    }

    return clipped && hasClipped;
  }

  /**
   * Returns <code>true</code> if the given value is finite, <code>false</code> for any
   * other value e.g. NaN, or infinity.
   * @param f value to check
   * @return <code>true</code> if the given value is finite, <code>false</code> for any
   * other value.
   */
  public static boolean isFinite(float f) {
    // Comparing the absolute value with Float.MAX_VALUE rejects both infinities, and the NaN check
    // covers NaN.
    return !Float.isNaN(f) && Math.abs(f) <= Float.MAX_VALUE;
  }

  @Override
  public void onActivated() {
    super.onActivated();
    refreshCropRect(true, true);
    invalidateLayer();
  }

  @Override
  protected void updateWorldTransformation(EditorShowState editorShowState) {
    super.updateWorldTransformation(editorShowState);
  }

  @Override
  protected void onAttachedToUI(StateHandler stateHandler) {
    super.onAttachedToUI(stateHandler);
  }

  @Override
  public void onDeactivated() {
    super.onDeactivated();
    // The crop rect is invalidated before the refresh so the refresh reads a rebuilt rect.
    transformSettings.invalidateCropRect();
    refreshCropRect(false, true);
    invalidateLayer();
  }

  @Override
  protected void onDetachedFromUI(StateHandler stateHandler) {
    super.onDetachedFromUI(stateHandler);
  }

  @Override
  public void onDrawUI(Canvas canvas) {
    if (!isEnabled()) {
      return;
    }

    if (getShowState().isImageBorderVisible()) {
      canvas.save();
      canvas.concat(worldTransformation);
      canvas.drawRect(imageBounds, borderPaint);
      canvas.restore();
    }

    // The display rect comes from the pool and is recycled at the end of this draw.
    MultiRect cropRect = getDisplayRect(worldTransformation);

    if (transformSettings.getEffectiveAspect().isCircular()) {
      drawVignette(canvas, cropRect);
    }

    // Dimming is drawn after the vignette and before handles, grid and frame, so the white strokes
    // land on top.
    drawOutsideDim(canvas, cropRect);

    drawCornerHandle(canvas, cropRect, CropHandle.TOP_LEFT);
    drawCornerHandle(canvas, cropRect, CropHandle.TOP_RIGHT);
    drawCornerHandle(canvas, cropRect, CropHandle.BOTTOM_RIGHT);
    drawCornerHandle(canvas, cropRect, CropHandle.BOTTOM_LEFT);

    drawGrid(canvas, cropRect);
    drawCorners(canvas, cropRect);

    cropRect.recycle2();
  }

  @Override
  public void onMotionEvent(final TouchGesture event) {
    super.onMotionEvent(event);

    TouchGesture parent = event.getParent();

    if (!isEnabled()) {
      return;
    }

    MultiRect displayCrop = transformSettings.obtainCropRect();

    // Action up is tested before isEnded, so a release always commits immediately.
    if (event.isActionUp()) {
      // user released the frame -> commit the current crop
      MultiRect committedRect = transformSettings.obtainCropRect();
      commitRect(committedRect, true, true);
      committedRect.recycle2();
    } else if (event.isEnded()) {
      // touch started
      tempMatrix.set(worldTransformation);
      MultiRect currentRect = getDisplayRect(tempMatrix);
      activeHandle = null;
      if (event.getPointerCount() == 1) {
        // Resize mode needs exactly one pointer; multi-touch always starts move mode.
        activeHandle = findNearestHandle(currentRect, parent.getPoint(0));
      }
      if (activeHandle != null) {
        // corner selected -> resize mode
        float[] handlePos = currentRect.getEdgeCoords(activeHandle);
        touchStartX = handlePos[0];
        touchStartY = handlePos[1];
        startScale = getShowState().getScale();
        // The world matrix is frozen for the whole drag, so every move is measured against the
        // same transformation.
        tempMatrix.set(worldTransformation);
        startRect.copyFrom(displayCrop);
      } else {
        // no corner selected -> move mode
        touchStartX = displayCrop.centerX();
        touchStartY = displayCrop.centerY();
        startRect.copyFrom(displayCrop);
      }
      currentRect.recycle2();
    } else {
      // touch moved
      MultiRect currentRect = getDisplayRect(tempMatrix);
      if (activeHandle != null) {
        // resize mode
        TouchGesture.TransformDiff transformDiff = parent.getHistory();
        // The handle target is its start position plus the finger offset, not the raw finger
        // position, so grabbing slightly off the corner causes no jump.
        float[] eventDest = new float[]{touchStartX + transformDiff.xDiff, touchStartY + transformDiff.yDiff};
        transformDiff.recycle();
        boolean clipped = moveEdgeHandles(tempMatrix, currentRect, eventDest, transformSettings.getAspectFixed());
        applyMatrixToCrop(tempMatrix, currentRect);

        // With a fixed aspect the show state is notified only when the handle was clipped; free
        // resizing notifies on every move.
        if (!transformSettings.getAspectFixed() || clipped) {
          float[] edgeCoords = currentRect.getEdgeCoords(activeHandle);
          TransformMatrix invert = tempMatrix.obtainInverted();
          invert.mapPoints(edgeCoords);
          invert.recycle();

          TransformMatrix tmpMatrix = transformSettings.getTransformation();
          tmpMatrix.mapPoints(edgeCoords);
          tmpMatrix.recycle();

          // notify the show state about the handle movement
          getShowState().onCropHandleMoved(startScale, edgeCoords, eventDest);
        }
      } else {
        // move mode
        TouchGesture.TransformDiff transformDiff = event.getHistory();

        displayCrop.copyFrom(startRect);
        // Pinch is inverted, so spreading fingers (scale above 1) shrinks the crop. Example: scale
        // 2 halves each side.
        displayCrop.scaleFromCenter(1 / transformDiff.scale);
        displayCrop.centerAt(
          touchStartX - transformDiff.xDiff,
          touchStartY - transformDiff.yDiff);

        transformDiff.recycle();
        updateCropSettings(displayCrop);

        MultiRect committedRect = transformSettings.obtainCropRect();
        commitRect(committedRect, true, false);
        committedRect.recycle2();
      }
      currentRect.recycle2();
    }

    displayCrop.recycle2();

    invalidateLayer();
  }

  @Override
  public boolean doRespondOnClick(TouchGesture gesture) {
    return false;
  }

  @Override
  public boolean isRelativeToCrop() {
    return false;
  }

  @Override
  public void setImageRect(Rect imageBounds) {
    this.imageBounds = imageBounds;
  }

  public CropHandle findNearestHandle(MultiRect rect, float[] touch) {
    // Starting at the snap radius means only corners strictly closer qualify; on a tie the earlier
    // corner in HANDLES wins.
    float minDistance = SNAP_DISTANCE * getUiDensity();
    CropHandle nearest = null;
    for (CropHandle handle : CropHandle.HANDLES) {
      float dist = distance(touch, rect.getEdgeCoords(handle));
      if (dist < minDistance) {
        minDistance = dist;
        nearest = handle;
      }
    }
    return nearest;
  }

  /**
   * Refreshes the crop rect from the current settings.
   */
  protected void refreshCrop() {
    // The first refresh after construction, or any refresh while disabled, passes updateSettings =
    // false and clears the flag.
    if (initialized || !isEnabled()) {
      initialized = false;
      refreshCropRect(isEnabled(), false);
    } else {
      refreshCropRect(isEnabled(), true);
    }
    invalidateLayer();
  }

  protected void invalidateCropLayer() {
    invalidateLayer();
  }

  @Override
  public boolean equals(Object object) {
    // All instances of the same class compare equal, so only one such layer counts as distinct in
    // equality-based collections.
    return object != null && getClass() == object.getClass();
  }

  /**
   * This method update the crop setting to a new state.
   *
   * @param displayCrop the new crop rect that defines the new state of the crop
   */
  protected void updateCropSettings(MultiRect displayCrop) {
    transformSettings.applyCropRect(displayCrop);
  }

  /**
   * Clamps a changed crop edge so that it stays inside the image bounds.
   *
   * @param mWorldTransformation The current transformation to world coords
   * @param handle The edge that is changed
   * @param opositeHandle The other end of the clamped line
   * @param rect The rect which the edges are changed in
   * @return Return true if the crop had been clipped
   */
  public boolean clampToBounds(TransformMatrix mWorldTransformation, CropHandle handle, CropHandle opositeHandle, MultiRect rect) {
    boolean wasClipped = false;
    final TransformMatrix matrix = mWorldTransformation.obtainInverted();
    for (ClipSide clipSide : ClipSide.values()) {
      // Corners are read again for every side, so a clamp from an earlier side feeds into the
      // later checks.
      float[] start = rect.getEdgeCoords(handle);
      float[] opposite = rect.getEdgeCoords(opositeHandle);
      float[] pointArray = new float[]{start[0], start[1], opposite[0], opposite[1]};
      matrix.mapPoints(pointArray);
      if (clipSide.isOutside(pointArray, imageBounds)) {
        clipSide.clampToSide(pointArray, imageBounds);
        if (isFinite(pointArray[0]) && isFinite(pointArray[1])) {
          mWorldTransformation.mapPoints(pointArray);
          rect.setEdgeValue(handle, pointArray[0], pointArray[1]);
          wasClipped = true;
        }
      }
    }
    matrix.recycle();
    return wasClipped;
  }

  /**
   * Aligns the crop to follow a content transformation.
   *
   * @param mWorldTransformation the transformation matrix of the content
   * @param toMod                the crop that should be changed/modified
   */
  protected void applyMatrixToCrop(TransformMatrix mWorldTransformation, MultiRect toMod) {
    transformSettings.applyTransformation(mWorldTransformation, toMod);
  }
}
