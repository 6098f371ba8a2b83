/*
 * Builds a vertical RecyclerView grid whose number of columns follows the available width. The
 * constructor reads an optional column width from XML attributes, installs an ItemAdapter and
 * attaches the nested GridAutofitLayoutManager with item animations switched off. That manager
 * starts with one span and, on each layout pass where the size or the column width has changed,
 * sets the span count to the padded width divided by the column width. The adapter is dropped
 * again when the view leaves the window.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import res.Styleables;

public class GridListView extends RecyclerView {

  public GridListView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GridListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // Without XML attributes there is no TypedArray, so the column width falls back to -1, which
    // the layout manager replaces by 48dp.
    TypedArray ta = attrs == null ? null
        : context.getTheme().obtainStyledAttributes(attrs, Styleables.GRID_LIST_VIEW, defStyleAttr, 0);

    int columnWidthPx = ta == null ? -1 :
        ta.getDimensionPixelSize(Styleables.COLUMN_WIDTH, -1);
    if (ta != null) {
      ta.recycle();
    }

    setHasFixedSize(true);
    setAdapter(new ItemAdapter());

    // The orientation is set to vertical before the manager is attached.
    LinearLayoutManager layoutManager = new GridAutofitLayoutManager(getContext(), columnWidthPx);
    layoutManager.setOrientation(RecyclerView.VERTICAL);
    setLayoutManager(layoutManager);
    setItemAnimator(null);
  }

  @Override
  protected void onDetachedFromWindow() {
    // After detaching, the view has no adapter until setAdapter is called again.
    setAdapter(null);
    super.onDetachedFromWindow();
  }

  @Override
  public void setAdapter(Adapter adapter) {
    super.setAdapter(adapter);
  }

  /**
   * Grid layout manager that derives its span count from a fixed column width.
   */
  public class GridAutofitLayoutManager extends GridLayoutManager {
    private int columnWidth;
    private boolean needsRecalc = true;
    private int lastWidth;
    private int lastHeight;

    public GridAutofitLayoutManager(Context context, int columnWidthPx) {
      // Starts with one span; the real count is set on the first layout pass once width and height
      // are known.
      super(context, 1);
      setColumnWidth(computeColumnWidth(context, columnWidthPx));
    }

    private int computeColumnWidth(Context context, int columnWidthPx) {
      // A missing or non-positive width becomes 48dp in pixels; for example, at a display density
      // of 2.0 that is 96 px.
      if(columnWidthPx <= 0) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
            context.getResources().getDisplayMetrics()
        );
      } else {
        return columnWidthPx;
      }
    }

    @Override
    public void onLayoutChildren(Recycler recycler, State state) {
      int width = getWidth();
      int height = getHeight();
      // The span count is recomputed only when it is flagged stale or the size changed, and only
      // with positive sizes. Example: width 1080, no padding, column 96 gives 1080 / 96 = 11
      // spans; Math.max keeps at least one span when the padding or the column exceeds the width.
      if ((needsRecalc || width != lastWidth || height != lastHeight) && columnWidth > 0 && width > 0 && height > 0) {
        int spanCount;
        if (getOrientation() == VERTICAL) {
          spanCount = Math.max(1,
              (width - getPaddingRight() - getPaddingLeft()) / columnWidth);
        } else {
          spanCount = Math.max(1,
              (height - getPaddingTop() - getPaddingBottom()) / columnWidth);
        }
        setSpanCount(spanCount);
        needsRecalc = false;
        lastWidth = width;
        lastHeight = height;
      }
      super.onLayoutChildren(recycler, state);
    }

    public void setColumnWidth(int newColumnWidth) {
      // Non-positive or unchanged widths are ignored, so the span count is not needlessly flagged
      // for recomputation.
      if (newColumnWidth > 0 && newColumnWidth != columnWidth) {
        columnWidth = newColumnWidth;
        needsRecalc = true;
      }
    }
  }
}
