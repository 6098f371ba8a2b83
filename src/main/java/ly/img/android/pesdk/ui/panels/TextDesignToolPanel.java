/*
 * Edits the text of a text-design layer in a multi-line input and, when the panel is left without
 * saving the image, writes the trimmed text back through applyText. That call creates a layer from
 * the design and color held in the UI state, updates the selected layer, or removes it when the
 * text is empty. While attached, a global-layout listener sizes the preview area to the visible
 * screen and lifts the bottom bar above the visible bottom edge. It also sets how many rows the
 * input shows. The show animation opens the keyboard when it finishes, and onBeforeDetach closes
 * it and unregisters the listener. Input left in the field at detach is kept and restored on the
 * next attach.
 */
package ly.img.android.pesdk.ui.panels;

import textdesignres.Ids;
import textdesignres.Layouts;

import views.ViewUtils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.IBinder;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import commonres.ResourceIds;

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.CanvasSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.text_design.layout.TextDesign;
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateTextDesign;
import ly.img.android.pesdk.utils.AnimatorEndListener;
import ly.img.android.pesdk.utils.FloatMath;
import app.license.AppContextHolder;
import ly.img.android.pesdk.backend.model.chunk.RectCache;
import text.TextLayout;

public class TextDesignToolPanel extends AbstractToolPanel implements ViewTreeObserver.OnGlobalLayoutListener, TextView.OnEditorActionListener {

    private static final int layoutResourceId = Layouts.textDesignPanel;
    private UiStateTextDesign uiState;
    /**
     * Set in onAttached only when the selected layer is a text-design layer; while it is null,
     * applyText creates a new layer instead of editing one.
     */
    private TextDesignLayerSettings layerSettings;
    @Nullable
    private View optionsView;
    @Nullable
    private EditText editText;
    private View bottomBar = null;
    private View previewContainer = null;
    private LayerListSettings layerList;
    /**
     * Created in onAttached with the edit field's typeface and size; onGlobalLayout uses its text
     * descent as the height of one input row and reads it without a null check.
     */
    @Nullable
    private TextLayout textMeasurer;
    /**
     * Whatever the input held at the last detach; when non-empty it wins over the layer's own text
     * on the next attach.
     */
    private String pendingText = "";

    private UiConfigTextDesign uiConfig;
    @Nullable
    private View panelView;

    @Keep
    public TextDesignToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        uiConfig = stateHandler.getStateModel(UiConfigTextDesign.class);
        uiState = stateHandler.getStateModel(UiStateTextDesign.class);
        layerList = stateHandler.getStateModel(LayerListSettings.class);
    }

    @Override
    protected void onAttached(Context context, @NonNull View view) {
        super.onAttached(context, view);
        // Stored before setLayoutListenerEnabled(true) below, which does nothing while panelView
        // is null.
        panelView = view;
        bottomBar = view.getRootView().findViewById(ResourceIds.bottomBar);
        editText = view.findViewById(Ids.textInput);
        optionsView = view.findViewById(Ids.optionsView);
        previewContainer = view.findViewById(Ids.previewContainer);


        // Five lines is only the starting size; onGlobalLayout later sets min and max lines to the
        // number of rows that fit.
        editText.setSingleLine(false);
        editText.setLines(5);

        // A one-element array, so this call replaces any filters the layout gave the field with
        // just the blocked-character filter.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = TextLayout.blockedCharFilter();

        editText.setFilters(filterArray);

        AbsLayerSettings layerSettings = layerList.getSelectedLayer();
        String text = "";
        if (layerSettings instanceof TextDesignLayerSettings) {
            this.layerSettings = (TextDesignLayerSettings) layerSettings;
            text = this.layerSettings.getText();
        }

        // Unapplied text from the previous detach overrides the selected layer's text.
        if (!pendingText.isEmpty()) {
            text = pendingText;
        }

        editText.setText(text);
        // Places the caret after the last character.
        editText.setSelection(editText.getText().toString().length());
        setLayoutListenerEnabled(true);

        textMeasurer = new TextLayout();

        // Matching the paint to the edit field makes the measured descent match the rows actually
        // drawn in the input.
        android.graphics.Paint paint = textMeasurer.getPaint();
        paint.setTypeface(editText.getTypeface());
        paint.setTextSize(editText.getTextSize());
    }

    /**
     * Color from the text-design UI state, applied both to new layers and to edited ones.
     */
    protected int getColor() {
        return uiState.getColor();
    }

    @Override
    protected int onBeforeDetach(View view, boolean imageSaved) {
        super.onBeforeDetach(view, imageSaved);
        if (optionsView != null) {

            AnimatorSet animatorSet = new AnimatorSet();

            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(optionsView, "translationY", optionsView.getTranslationY(), optionsView.getMeasuredHeight())
            );
            animatorSet.addListener(new AnimatorEndListener(view));
            animatorSet.setDuration(300);
            animatorSet.start();
        }

        setLayoutListenerEnabled(false);
        setKeyboardVisible(false);
        if (!imageSaved) {
            if (editText != null) {
                String text = editText.getText().toString().trim();
                applyText(text);
            }
        }
        return 300;
    }

    @Override
    protected void onDetached() {

        // Remembered before the view goes away so onAttached can restore it.
        if (editText != null) {
            pendingText = editText.getText().toString();
        } else {
            pendingText = "";
        }

        // The bottom bar is looked up again from the panel's root and its translation reset,
        // undoing the lift made in onGlobalLayout.
        View rootView = this.panelView != null ? this.panelView.getRootView() : null;
        View bottomBar = rootView != null ? rootView.findViewById(ResourceIds.bottomBar) : null;
        if (bottomBar != null) {
            bottomBar.setTranslationY(0);
        }
    }

    /**
     * Text arrives trimmed from onBeforeDetach. Empty text removes the current layer if there is
     * one and otherwise does nothing. Non-empty text either edits the existing layer (text, color,
     * reselect) or builds a new layer from the design whose identifier is in UiStateTextDesign.
     */
    private void applyText(String text) {


        if (!text.trim().isEmpty()) {
            if (layerSettings == null) {
                StateHandler stateHandler = getStateHandler();

                // Get the current settings from the state handler
                UiStateTextDesign textDesignMenuState = stateHandler.getStateModel(UiStateTextDesign.class);
                AssetConfig assetConfig = stateHandler.getStateModel(AssetConfig.class);

                TextDesign textDesign = assetConfig.getAsset(TextDesign.class, textDesignMenuState.getDesignIdentifier());


                TextDesignLayerSettings layerSettings = stateHandler
                        .createState(TextDesignLayerSettings.class, textDesign);
                layerSettings.setText(text);
                layerSettings.setColor(getColor());

                CanvasSettings canvasSettings = stateHandler.getStateModel(CanvasSettings.class);
                // With auto-select the new layer becomes the selection; otherwise it is only added
                // and saveEndState records the change.
                if (canvasSettings.getAutoSelectSprites()) {
                    this.layerList.addAndSelectLayer(layerSettings);
                } else {
                    this.layerList.addLayer(layerSettings);
                    saveEndState();
                }
            } else {
                layerSettings.setText(text);
                layerSettings.setColor(getColor());
                this.layerList.setSelectedLayer(this.layerSettings);
            }
        } else if (this.layerSettings != null) {
            this.layerList.removeLayer(layerSettings);
        }
    }

    /**
     * Showing requests focus first because showSoftInput targets the given view; hiding goes
     * through the field's window token.
     */
    private void setKeyboardVisible(boolean visible) {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) AppContextHolder.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (visible) {
                editText.requestFocusFromTouch();
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            } else {
                IBinder iBinder = editText.getWindowToken();
                imm.hideSoftInputFromWindow(iBinder, 0);
            }
        }
    }

    @Override
    protected Class[] getHistorySettings() {
        return new Class[]{LayerListSettings.class};
    }

    @Override
    protected int getLayoutResource() {
        return layoutResourceId;
    }

    @Override
    protected Animator createExitAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 1, 0),
                ObjectAnimator.ofFloat(view, "translationY", 0, view.getHeight())
        );
        animatorSet.addListener(new AnimatorEndListener(view));
        animatorSet.setDuration(300);
        return animatorSet;
    }

    @Override
    protected Animator createShowAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.playTogether(
                ObjectAnimator.ofFloat(optionsView, "alpha", 0, 1),
                ObjectAnimator.ofFloat(optionsView, "translationY", optionsView.getHeight(), 0)
        );
        animatorSet.addListener(new AnimatorEndListener(optionsView));

        animatorSet.setDuration(300);

        animatorSet.addListener(new Animator.AnimatorListener() {
            // onAnimationEnd also runs after a cancel, so this flag makes a cancelled show hide
            // the keyboard instead of opening it.
            boolean canceled = false;

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                setKeyboardVisible(!canceled);

            }

            @Override
            public void onAnimationCancel(Animator animator) {
                canceled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        return animatorSet;
    }

    @Override
    public void onGlobalLayout() {
        if (panelView != null) {
            Rect screenFrame = ViewUtils.getVisibleRect(panelView.getRootView());

            int[] posOnDecorView = new int[2];
            panelView.getLocationOnScreen(posOnDecorView);
            if (posOnDecorView[1] < screenFrame.top) {
                posOnDecorView[1] += screenFrame.top;
            }

            if (editText != null && bottomBar != null && previewContainer != null) {
                previewContainer.getLayoutParams().height = (int) (screenFrame.height() - bottomBar.getHeight());
                previewContainer.invalidate();

                float startPos = ViewUtils.getScreenTop(this.bottomBar);
                float endPos = startPos + bottomBar.getHeight();

                float offset = endPos - screenFrame.bottom;

                // A bar already inside the visible frame gives a negative offset, clamped to 0, so
                // it is never pushed down.
                bottomBar.setTranslationY(-Math.max(0, offset));

                float moveUpStartPos = ViewUtils.getScreenTop(this.previewContainer);
                // The preview is shifted down below the bar only when the bar's top lies above the
                // vertical middle of the visible frame.
                if (startPos < screenFrame.centerY()) {
                    this.previewContainer.setTranslationY(Math.max(0, endPos - moveUpStartPos));
                }

                // At least one row, even when the space left above the bar is smaller than one
                // descent.
                int currentRowNum = Math.max(1, (int) ((screenFrame.height() - bottomBar.getHeight()) / textMeasurer.getTextDescent()));
                // The line settings are only written when the row count changes.
                if (currentRowNum != editText.getMaxLines()) {
                    editText.setMinLines(currentRowNum);
                    editText.setMaxLines(currentRowNum);
                }
                FloatMath.setVerticalBounds(screenFrame, startPos + bottomBar.getTranslationY(), endPos + bottomBar.getTranslationY());
            }
            // The frame is handed back to the cache, so it must not be used after this line.
            RectCache.recycle(screenFrame);
        }
    }

    /**
     * Removing first means enabling twice never registers the listener twice; disabling also
     * resets the input's and the bottom bar's translation. Does nothing before attach.
     */
    public void setLayoutListenerEnabled(boolean enabled) {
        if (this.panelView != null) {
            panelView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            if (enabled) {
                panelView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            } else {
                this.editText.setTranslationY(0);
                if (bottomBar != null) {
                    bottomBar.setTranslationY(0);
                }
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        UiStateMenu uiStateMenu = getStateHandler().getStateModel(UiStateMenu.class);
        uiStateMenu.leaveTool(false);

        return true;
    }

}
