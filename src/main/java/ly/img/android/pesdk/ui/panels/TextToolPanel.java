/*
 * Edits the text of a plain text layer in a multi-line input, with the same keyboard and layout
 * handling as TextDesignToolPanel. On leaving without saving, applyText changes the text of the
 * sticker config found at attach or, when none was found, builds a new config and layer from the
 * font, colors and alignment stored in UiStateText. It removes the selected text layer when the
 * trimmed text is empty. Unapplied input survives a detach in pendingText, and the
 * blocked-character filter is installed only when outline drawing is off.
 */
package ly.img.android.pesdk.ui.panels;

import textres.Ids;
import textres.Layouts;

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

import ly.img.android.pesdk.backend.layer.LayerConstants;
import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.config.TextStickerConfig;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.CanvasSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateText;
import ly.img.android.pesdk.utils.AnimatorEndListener;
import app.license.AppContextHolder;
import ly.img.android.pesdk.backend.model.chunk.RectCache;
import text.TextLayout;

public class TextToolPanel extends AbstractToolPanel implements ViewTreeObserver.OnGlobalLayoutListener, TextView.OnEditorActionListener {

    private static final int layoutResourceId = Layouts.textPanel;
    @Nullable
    private View optionsView;
    @Nullable
    private View panelView;
    @Nullable
    private EditText editText;
    /**
     * Sticker config of the text layer selected at attach; applyText replaces it with the config
     * it creates.
     */
    @Nullable
    private TextStickerConfig stickerConfig;
    /**
     * True when attach found a selected text layer; applyText uses it to choose between editing in
     * place and creating a layer, and never changes it.
     */
    private boolean hasExistingSticker = false;
    private LayerListSettings layerList;
    @Nullable
    private TextLayout textMeasurer;

    /**
     * Input left in the field at the last detach; when non-empty it replaces the layer's text on
     * the next attach.
     */
    private String pendingText = "";
    private UiConfigText uiConfig;
    private AssetConfig assetConfig;
    @Nullable
    private View previewContainer = null;
    @Nullable
    private View bottomBar = null;
    /**
     * Root of the panel's view tree, where the bottom bar is looked up.
     */
    @Nullable
    private View rootView = null;

    @Keep
    public TextToolPanel(@NonNull StateHandler stateHandler) {
        super(stateHandler);
        uiConfig = stateHandler.getStateModel(UiConfigText.class);
        assetConfig = stateHandler.getStateModel(AssetConfig.class);
        layerList = stateHandler.getStateModel(LayerListSettings.class);
    }

    /**
     * Returns the selected layer only if it is a plain text layer, otherwise null.
     */
    private TextLayerSettings getTextLayerSettings() {
        AbsLayerSettings layerSettings = layerList.getSelectedLayer();
        if (layerSettings instanceof TextLayerSettings) {
            return (TextLayerSettings) layerSettings;
        } else {
            return null;
        }
    }

    @Override
    protected void onAttached(Context context, @NonNull View view) {
        super.onAttached(context, view);
        panelView = view;
        rootView = view.getRootView();
        bottomBar = rootView.findViewById(ResourceIds.bottomBar);
        editText = view.findViewById(Ids.textInput);
        optionsView = view.findViewById(Ids.optionsView);
        previewContainer = view.findViewById(Ids.previewContainer);


        // The sticker config is taken from the selected text layer, and its presence decides
        // between edit and create later.
        TextLayerSettings textLayerSettings = getTextLayerSettings();
        stickerConfig = textLayerSettings != null ? textLayerSettings.getStickerConfig() : null;

        hasExistingSticker = this.stickerConfig != null;

        String text = "";
        // Pending input wins over the existing sticker text; with neither, the field starts empty.
        if (!pendingText.isEmpty()) {
            text = pendingText;
        } else if (stickerConfig != null) {
            text = stickerConfig.getText();
        }

        editText.setText(text);
        editText.setSingleLine(false);
        editText.setLines(5);
        // Places the caret after the last character.
        editText.setSelection(editText.getText().length());

        // The blocked-character filter is installed only while the text layer does not draw
        // blocked characters (isOutlineEnabled).
        if (!LayerConstants.isOutlineEnabled) {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = TextLayout.blockedCharFilter();

            editText.setFilters(filterArray);
        }

        // panelView is already set above, so the layout listener really registers here.
        setLayoutListenerEnabled(true);

        textMeasurer = new TextLayout();

        // The paint copies the field's typeface and size so its descent matches one row of the
        // input.
        Paint paint = textMeasurer.getPaint();
        paint.setTypeface(editText.getTypeface());
        paint.setTextSize(editText.getTextSize());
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
        // Keeps the current input for the next attach.
        pendingText = editText != null ? editText.getText().toString() : null;

        // Root view and bottom bar are looked up afresh, and the bar's lift from onGlobalLayout is
        // undone.
        rootView = this.panelView != null ? this.panelView.getRootView() : null;
        bottomBar = rootView != null ? rootView.findViewById(ResourceIds.bottomBar) : null;
        if (bottomBar != null) {
            bottomBar.setTranslationY(0);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        UiStateMenu uiStateMenu = getStateHandler().getStateModel(UiStateMenu.class);
        uiStateMenu.leaveTool(false);

        return true;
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
            // onAnimationEnd also runs after a cancel, and this flag tells the two cases apart.
            boolean canceled = false;

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setKeyboardVisible(!canceled);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return animatorSet;
    }

    @Override
    public void onGlobalLayout() {

        if (panelView != null) {
            Rect screenFrame = ViewUtils.getVisibleRect(panelView.getRootView());

            // Position of the panel on screen
            int[] posOnDecorView = new int[2];
            panelView.getLocationOnScreen(posOnDecorView);

            if (posOnDecorView[1] < screenFrame.top) {
                posOnDecorView[1] += screenFrame.top;
            }

            if (editText != null && bottomBar != null && previewContainer != null) {

                previewContainer.getLayoutParams().height = (int) (screenFrame.height() - bottomBar.getHeight());
                previewContainer.invalidate();

                float startPos = ViewUtils.getScreenTop(bottomBar);
                float endPos = startPos + bottomBar.getHeight();

                float offset = endPos - screenFrame.bottom;

                // A negative offset is clamped to 0, so the bar is only ever lifted, never
                // lowered.
                bottomBar.setTranslationY(-Math.max(0, offset));

                float moveUpStartPos = ViewUtils.getScreenTop(this.previewContainer);
                // The preview moves down below the bar only when the bar's top lies above the
                // middle of the visible frame.
                if (startPos < screenFrame.centerY()) {
                    this.previewContainer.setTranslationY(Math.max(0, endPos - moveUpStartPos));
                }

                // Rows are the space above the bar divided by one descent, never fewer than one.
                int currentRowNum = Math.max(1, (int) ((screenFrame.height() - bottomBar.getHeight()) / textMeasurer.getTextDescent()));
                if (currentRowNum != editText.getMaxLines()) {
                    editText.setMinLines(currentRowNum);
                    editText.setMaxLines(currentRowNum);
                }
                ly.img.android.pesdk.utils.FloatMath.setVerticalBounds(screenFrame, startPos + bottomBar.getTranslationY(), endPos + bottomBar.getTranslationY());
            }

            // The frame goes back to the cache and must not be used after this.
            RectCache.recycle(screenFrame);
        }
    }

    /**
     * Removing first prevents a duplicate registration; disabling also resets the input's and the
     * bar's translation. Does nothing before attach.
     */
    public void setLayoutListenerEnabled(boolean enabled) {
        if (this.panelView != null) {
            this.panelView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            if (enabled) {
                this.panelView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            } else {
                this.editText.setTranslationY(0);
                if (bottomBar != null) {
                    bottomBar.setTranslationY(0);
                }
            }
        }
    }

    /**
     * Called from onBeforeDetach with trimmed text; empty text removes the layer selected now,
     * which need not be the one found at attach.
     */
    public void applyText(String text) {
        TextLayerSettings textLayerSettings = getTextLayerSettings();

        if (!text.trim().isEmpty()) {
            // In-place edit changes the existing config's text, and notifyConfigChanged() is then called on the
            // current text layer.
            if (hasExistingSticker && stickerConfig != null) {
                stickerConfig.setText(text);
                if (textLayerSettings != null) {
                    textLayerSettings.notifyConfigChanged();
                }
            } else {
                StateHandler stateHandler = getStateHandler();

                // Get the current settings from the state handler
                UiStateText textMenuState = stateHandler.getStateModel(UiStateText.class);

                // The font id is the one TextFontOptionToolPanel.selectFont last stored in the
                // text UI state.
                FontAsset fontAsset = assetConfig.getAsset(FontAsset.class,
                        textMenuState.getFontId()
                );

                int color = textMenuState.getForegroundColor();
                int backgroundColor = textMenuState.getBackgroundColor();
                Paint.Align align = textMenuState.getAlign();

                // The new config is kept in the field as well as passed to the new layer.
                this.stickerConfig = new TextStickerConfig(text, align, fontAsset, color, backgroundColor);
                TextLayerSettings layerSettings = stateHandler
                        .createState(TextLayerSettings.class, stickerConfig);

                CanvasSettings canvasSettings = stateHandler.getStateModel(CanvasSettings.class);
                // With auto-select the layer becomes the selection; otherwise it is only added and
                // saveEndState records the change.
                if (canvasSettings.getAutoSelectSprites()) {
                    layerList.addAndSelectLayer(layerSettings);
                } else {
                    layerList.addLayer(layerSettings);
                    saveEndState();
                }
            }
        } else if (textLayerSettings != null) {
            layerList.removeLayer(textLayerSettings);
        }
    }

    /**
     * Showing requests focus first because showSoftInput targets the given view; hiding uses the
     * field's window token.
     */
    public void setKeyboardVisible(boolean visible) {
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
}
