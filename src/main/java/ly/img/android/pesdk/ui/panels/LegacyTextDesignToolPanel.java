/*
 * Lets the user type a text-design layer's text and pick its color. onAttached fills a multi-line
 * input from the selected text-design layer (or the stored default color), where any pendingText
 * wins, and registers a global layout listener that sizes the input and shifts the bottom bar,
 * color list and input container into the visible area. The show animation opens the soft keyboard
 * when it ends. onBeforeDetach hides the keyboard, stores the color in UiStateTextDesign and, when
 * apply is false, commits the text by creating, updating or removing a layer. onDetached keeps the
 * typed text in pendingText for the next attach.
 */
package ly.img.android.pesdk.ui.panels;

import textdesign.LayoutIds;

import textdesign.ViewIds;

import views.ViewUtils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.license.AppContextHolder;

import ly.img.android.pesdk.backend.model.chunk.RectCache;

import editor.ResourceIds;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.CanvasSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.text_design.layout.TextDesign;
import ly.img.android.pesdk.ui.adapter.ItemListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateTextDesign;
import ly.img.android.pesdk.ui.panels.item.ColorItem;
import ly.img.android.pesdk.utils.AnimatorEndListener;
import ly.img.android.pesdk.utils.FloatMath;
import text.TextLayout;

public class LegacyTextDesignToolPanel extends AbstractToolPanel implements ViewTreeObserver.OnGlobalLayoutListener,
    TextView.OnEditorActionListener {
  private static final int layoutResource = LayoutIds.textPanel;
  private UiConfigTextDesign config;
  private LayerListSettings layerListSettings;
  private EditText textInput;
  /**
   * Used only to read a text descent for the line count in onGlobalLayout.
   */
  private TextLayout textMeasurer;
  private View bottomBar = null;
  private View contentView;
  private View inputContainer = null;
  private TextDesignLayerSettings layerSettings;
  private View panelView;
  private RecyclerView colorList;
  private ItemListAdapter colorAdapter;
  /**
   * Holds a color value taken from a ColorItem's asset, and the same int is written back through
   * setDefaultColorIndex on detach.
   */
  private int selectedColor = 0;
  /**
   * Text carried from one detach to the next attach; an empty value means the layer's own text is
   * used.
   */
  private String pendingText = "";

  @Keep
  public LegacyTextDesignToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    config = stateHandler.getState(UiConfigTextDesign.class);
    layerListSettings = stateHandler.getStateModel(LayerListSettings.class);
  }

  private void toggleKeyboard(boolean visible) {
    // Does nothing before onAttached sets textInput.
    if (textInput != null) {
      InputMethodManager imm = (InputMethodManager) AppContextHolder.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (visible) {
        // The input is focused before showSoftInput, since the keyboard is shown for that view.
        textInput.requestFocusFromTouch();
        imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
      } else {
        imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
      }
    }
  }

  private void applyColor(ColorItem item) {
    // Only records the color; no layer changes until commitText runs on detach.
    selectedColor = item.getColorAsset().getColor();
  }

  private void commitText(String text, int color) {
    // Three outcomes: non-blank text with no cached layer builds a new layer using the design id
    // kept in UiStateTextDesign; non-blank text with a cached layer updates its text and color and
    // reselects it; blank text such as "   " removes the cached layer if there is one.
    if (!text.trim().isEmpty()) {
      if (layerSettings == null) {
        StateHandler stateHandler = getStateHandler();
        UiStateTextDesign textDesignState = stateHandler.getState(UiStateTextDesign.class);
        AssetConfig assetConfig = stateHandler.getState(AssetConfig.class);
        TextDesign design = assetConfig.getAsset(TextDesign.class, textDesignState.getDesignIdentifier());
        TextDesignLayerSettings newLayerSettings = stateHandler.createState(TextDesignLayerSettings.class, design);
        newLayerSettings.setText(text);
        newLayerSettings.setColor(color);

        CanvasSettings canvasState = stateHandler.getState(CanvasSettings.class);
        boolean autoSelectSprite = canvasState.getAutoSelectSprites();
        // With auto-selection the new layer is added and selected without saving an end state
        // here; otherwise it is only added and an end state is saved.
        if (autoSelectSprite) {
          layerListSettings.addAndSelectLayer(newLayerSettings);
        } else {
          layerListSettings.addLayer(newLayerSettings);
          saveEndState();
        }
      } else {
        layerSettings.setText(text);
        layerSettings.setColor(color);
        layerListSettings.setSelectedLayer(layerSettings);
      }
    } else {
      if (layerSettings != null) {
        layerListSettings.removeLayer(layerSettings);
      }
    }
  }

  @Override
  protected Animator createExitAnimator(View view) {
    AnimatorSet set = new AnimatorSet();
    // The view fades and slides down by its own height over 300 ms.
    set.playTogether(
      ObjectAnimator.ofFloat(view, "alpha", 1, 0),
      ObjectAnimator.ofFloat(view, "translationY", 0, view.getHeight())
    );
    set.addListener(new AnimatorEndListener(view));
    set.setDuration(300);
    return set;
  }

  @Override
  protected Animator createShowAnimator(View view) {
    AnimatorSet set = new AnimatorSet();
    // The content view, not the passed view, fades in and slides up from its own height.
    set.playTogether(
      ObjectAnimator.ofFloat(contentView, "alpha", 0, 1),
      ObjectAnimator.ofFloat(contentView, "translationY", contentView.getHeight(), 0)
    );
    set.addListener(new AnimatorEndListener(contentView));
    set.setDuration(300);

    set.addListener(new Animator.AnimatorListener() {
      boolean cancelled = false;

      @Override
      public void onAnimationStart(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // Animator calls onAnimationEnd after a cancel too, so a cancelled show hides the keyboard
        // and a finished one opens it.
        toggleKeyboard(!cancelled);
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        cancelled = true;
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }
    });


    return set;
  }


  @Override
  protected int getLayoutResource() {
    return layoutResource;
  }

  @Override
  protected void onAttached(Context context, View view) {
    super.onAttached(context, view);

    panelView = view;
    bottomBar = view.getRootView().findViewById(ResourceIds.bottomBar);
    textInput = view.findViewById(ViewIds.textInput);
    contentView = view.findViewById(ViewIds.contentView);
    colorList = view.findViewById(ViewIds.colorList);
    inputContainer = view.findViewById(ViewIds.inputContainer);
    textInput.setSingleLine(false);
    // Five lines is only the starting size; onGlobalLayout later sets the min and max lines to fit
    // the visible height.
    textInput.setLines(5);
    textInput.setFilters(new InputFilter[]{TextLayout.blockedCharFilter()});

    String text = "";
    AbsLayerSettings layer = layerListSettings.getSelectedLayer();
    if (layer instanceof TextDesignLayerSettings) {
      layerSettings = (TextDesignLayerSettings) layer;
      selectedColor = layerSettings.getColor();
      text = layerSettings.getText();
    } else {
      // Without a selected text-design layer, the color comes from the default stored on an
      // earlier detach.
      selectedColor = getStateHandler().getState(UiStateTextDesign.class).getDefaultColorIndex();
    }

    // Non-empty pending text from the last detach replaces the layer's text.
    if (!pendingText.isEmpty()) {
      text = pendingText;
    }

    textInput.setText(text);
    // The cursor is placed after the last character.
    textInput.setSelection(textInput.getText().length());

    setLayoutListener(true);

    textMeasurer = new TextLayout();
    // The measuring paint copies the input's typeface and size so the descent matches what the
    // input draws.
    Paint textPaint = textMeasurer.getPaint();
    textPaint.setTypeface(textInput.getTypeface());
    textPaint.setTextSize(textInput.getTextSize());

    colorAdapter = new ItemListAdapter();
    colorAdapter.setData(config.getColorList());

    // The first color item whose color equals selectedColor is selected and scrolled to; if none
    // matches, no item is selected.
    for (ColorItem colorItem : (ArrayList<ColorItem>) config.getColorList()) {
      if (colorItem.getColorAsset().getColor() == selectedColor) {
        colorAdapter.setSelection(colorItem);
        colorList.scrollToPosition(colorAdapter.indexOf(colorItem));
        break;
      }
    }

    colorList.setAdapter(colorAdapter);
    colorAdapter.setOnItemClickListener(item -> applyColor((ColorItem) item));
  }

  @Override
  protected int onBeforeDetach(View view, boolean apply) {
    // The base result is ignored; this method returns 300, matching the slide-out duration below.
    super.onBeforeDetach(view, apply);

    if (apply) {
      // On apply the selection is cleared, and the text is not committed further down.
      layerListSettings.setSelectedLayer(null);
    }

    if (contentView != null) {
      AnimatorSet set = new AnimatorSet();
      set.playTogether(
        ObjectAnimator.ofFloat(contentView, "translationY", contentView.getTranslationY(), contentView.getMeasuredHeight())
      );
      set.addListener(new AnimatorEndListener(view));
      set.setDuration(300);
      set.start();
    }

    // The listener is removed before the keyboard is hidden so the layout passes that follow no
    // longer move views, and the input and bottom bar offsets are reset to 0.
    setLayoutListener(false);
    toggleKeyboard(false);

    StateHandler stateHandler = getStateHandler();

    UiStateTextDesign textDesignState = stateHandler.getState(UiStateTextDesign.class);
    // The chosen color becomes the default for the next attach without a selected layer.
    textDesignState.setDefaultColorIndex(selectedColor);

    if (!apply && textInput != null) {
      // Only when apply is false is the trimmed input text committed with the chosen color.
      commitText(textInput.getText().toString().trim(), selectedColor);
    }

    return 300;
  }


  @Override
  protected void onDetached() {
    // Set the tmp pending Text to recover later if needed.
    pendingText = textInput != null ? textInput.getText().toString() : null;
    View findViewById = null;
    View rootView = panelView != null ? panelView.getRootView() : null;
    if (rootView != null) {
      findViewById = rootView.findViewById(ResourceIds.bottomBar);
    }

    if (findViewById != null) {
      // Undoes any upward shift applied to the bottom bar by onGlobalLayout.
      findViewById.setTranslationY(0);
    }
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    StateHandler stateHandler = getStateHandler();
    UiStateMenu stateMenu = stateHandler.getState(UiStateMenu.class);
    // Any editor action, such as the keyboard's action key, leaves the tool with false and
    // consumes the event.
    stateMenu.leaveTool(false);
    return true;
  }

  @Override
  public void onGlobalLayout() {
    if (panelView != null) {
      Rect bounds = ViewUtils.getVisibleRect(panelView.getRootView());
      int[] location = new int[2];
      panelView.getLocationOnScreen(location);
      if (location[1] < bounds.top) {
        location[1] += bounds.top;
      }

      if (textInput != null && bottomBar != null && inputContainer != null) {
        ViewGroup.LayoutParams onLayoutChangeListener = inputContainer.getLayoutParams();
        // The input container fills the visible height minus the bar; with a 1200 px visible area
        // and a 150 px bar, it becomes 1050 px.
        onLayoutChangeListener.height = bounds.height() - bottomBar.getHeight();
        inputContainer.invalidate();

        float top = ViewUtils.getScreenTop(bottomBar);
        float bottom = top + bottomBar.getHeight();
        float overlap = bottom - bounds.bottom;
        // The bar is lifted by however far its bottom passes the visible bottom; a bar spanning
        // 1800 to 1950 with a visible bottom of 1200 is moved up by 750, and a bar already inside
        // gets 0.
        bottomBar.setTranslationY(-Math.max(0, overlap));

        FloatMath.setVerticalBounds(bounds, bottomBar.getTranslationY() + top, bottomBar.getTranslationY() + bottom);

        // Check collision for the color list
        float listTop = ViewUtils.getScreenTop(colorList);
        float listBottom = listTop + colorList.getHeight();
        overlap = listBottom - bounds.bottom;
        // The color list is lifted by the same rule, measured against the bounds as they stand
        // after the previous call.
        colorList.setTranslationY(-Math.max(0, overlap));

        FloatMath.setVerticalBounds(bounds, listTop + colorList.getTranslationY(), listBottom + colorList.getTranslationY());

        float inputTop = ViewUtils.getScreenTop(inputContainer);

        // Only when the bar's top lies in the upper half of the bounds is the input container
        // pushed down to the bar's bottom, never by a negative amount.
        if (top < bounds.centerY()) {
          inputContainer.setTranslationY(bottom - inputTop < 0 ? 0 : bottom - inputTop);
        }

        // Line count is the available height divided by the text descent, at least 1; with 1050 px
        // and a 10 px descent that gives 105.
        int lines = Math.max(1, (int) ((bounds.height() - bottomBar.getHeight()) / textMeasurer.getTextDescent()));

        // Lines are set only when the count changes, because setting them triggers another layout
        // pass that calls this method again.
        if (lines != textInput.getMaxLines()) {
          textInput.setMinLines(lines);
          textInput.setMaxLines(lines);
        }
      }
      // The rect is handed back to RectCache once all uses of bounds are done.
      RectCache.recycle(bounds);
    }
  }

  /**
   * Start or stop the current Layout listeners
   *
   * @param state true to enable listener false to disable and reset to original position
   */
  public void setLayoutListener(boolean state) {
    if (panelView == null) {
      // Before onAttached there is no view to observe, so nothing happens.
      return;
    }
    ViewTreeObserver observer = panelView.getViewTreeObserver();
    // Removing first means that enabling the listener several times still leaves a single
    // registration.
    observer.removeOnGlobalLayoutListener(this);
    if (state) {
      panelView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    } else {
      textInput.setTranslationY(0);
      if (bottomBar != null) {
        bottomBar.setTranslationY(0);
      }
    }
  }
}
