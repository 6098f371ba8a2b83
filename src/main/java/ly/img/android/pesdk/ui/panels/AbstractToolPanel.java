/*
 * Base for editor tool panels. attach() adds a bottom-aligned ToolPanelView to a parent, leaves it
 * INVISIBLE, and the view starts inflating its layout through ViewInflater. When inflation
 * finishes, preAttach, onAttached, saveInitialState and refresh run, and the show animator plays
 * on a later frame. detach() unregisters from the StateHandler, commits or rewinds the panel's
 * HistoryState level, plays the exit animator and removes the view once that animator's duration
 * has passed. isActivated and isInitiated gate the posted callbacks, and one cached history level
 * is shared by the save, revert, undo and redo methods.
 */
package ly.img.android.pesdk.ui.panels;

import licensing.LicenseGuard;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.license.Feature;

import inflation.ViewInflater;
import inflation.ViewInflater.InflateListener;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.activity.ImgLyActivity;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

public abstract class AbstractToolPanel {


    /**
     * Duration in milliseconds, passed to Animator.setDuration for show, exit and slider
     * animations.
     */
    protected static final int ANIMATION_DURATION = 300;


    private final StateHandler stateHandler;
    protected float uiDensity;
    /**
     * True from attach() until detach() starts; posted callbacks read it to see whether the panel
     * is still wanted on screen.
     */
    private boolean isActivated = false;
    /**
     * Set only after onAttached and saveInitialState have run and cleared again in onBeforeDetach;
     * it decides whether an exit animator is built.
     */
    private boolean isInitiated = false;
    private EditorShowState showState;
    /**
     * Animator now running on the tool view; it is cancelled before a new show or exit animator
     * starts, so two animators never drive the same alpha and translation.
     */
    private Animator currentAnimator = null;

    /**
     * Field initializers run before the constructor body and before subclass fields are set, so
     * getHistoryLevel overrides must not read instance state. Only compared with
     * USE_PARENT_HISTORY, to switch the history steps off.
     */
    protected int toolHistoryLevel = getHistoryLevel();
    /**
     * Negative means not resolved yet; resolveHistoryLevel fills it in on first use.
     */
    private int calculatedHistoryLevel = -999;
    protected final Class<? extends Settings>[] historySettings;

    /**
     * Special getHistoryLevel results: -1 reuses the level of this panel's menu entry and -2 uses
     * one above it. Any other value is taken as a literal level.
     */
    protected static final int USE_PARENT_HISTORY = -1;
    protected static final int HIGHER_THEN_CHILD_HISTORY = -2;

    @Keep
    public AbstractToolPanel(@NonNull final StateHandler stateHandler) {
        this.stateHandler = stateHandler;
        this.showState = stateHandler.getStateModel(EditorShowState.class);
        // Virtual call from the constructor, so an override runs before its own class's fields are
        // initialized. A null result becomes an empty array, so the history calls always receive
        // an array.
        Class<? extends Settings>[] historySettings = getHistorySettings();
        if (historySettings != null) {
            this.historySettings = historySettings;
        } else {
            this.historySettings = new Class[0];
        }
    }

    /**
     * Turns the getHistoryLevel definition into a concrete level and caches it. Example: with the
     * default HIGHER_THEN_CHILD_HISTORY and a menu entry at level 1, the first call stores 2 and
     * later calls return 2 without reading the menu again. A literal level is returned without
     * being cached, so it is re-read on every call.
     */
    private int resolveHistoryLevel() {
        if (calculatedHistoryLevel < 0) {
            int levelDef = getHistoryLevel();
            switch (levelDef) {
                case HIGHER_THEN_CHILD_HISTORY:
                    calculatedHistoryLevel = readMenuHistoryLevel() + 1;
                    break;
                case USE_PARENT_HISTORY:
                    calculatedHistoryLevel = readMenuHistoryLevel();
                    break;
                default:
                    return levelDef;
            }
        }

        return calculatedHistoryLevel;
    }

    protected Class[] getHistorySettings() {
        return new Class[]{};
    }

    public ImgLyActivity getActivity() {
        // Works only while toolView is set, that is between attach and removal of the view; the
        // view's context is cast to ImgLyActivity.
        return (ImgLyActivity) toolView.getContext();
    }

    public StateHandler getStateHandler() {
        return stateHandler;
    }

    protected abstract int getLayoutResource();

    public boolean isAcceptable() {
        return true;
    }

    // is cancelable by detach(true)
    public boolean isCancelable() {
        return true;
    }

    protected void preAttach(Context context, @NonNull View view) {

    }

    protected void onAttached(Context context, View view) {

    }

    public void onDetach() {

    }

    public void refresh() {

    }

    protected abstract void onDetached();


    /**
     * Looks up this panel's entry in UiStateMenu. Without an entry the base level counts as 0,
     * which gives 1 for HIGHER_THEN_CHILD_HISTORY and 0 for USE_PARENT_HISTORY.
     */
    private int readMenuHistoryLevel() {
        UiStateMenu uiStateMenu = stateHandler.getStateModel(UiStateMenu.class);
        UiStateMenu.MenuEntry entry = uiStateMenu.getEntryFor(this);

        return entry != null ? entry.getHistoryLevel() : 0;
    }

    private void startShowAnimation(final View view) {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        view.setVisibility(View.VISIBLE);
        currentAnimator = createShowAnimator(view);
        currentAnimator.start();

        // The listener is registered only once the panel is shown; detach unregisters it again.
        if (stateHandler != null) {
            stateHandler.registerListener(this);
        }
    }

    /**
     * Final step of attach, run after inflation. The view stays GONE while onAttached builds the
     * UI and the initial history snapshot is taken. The show animation is then posted to a later
     * frame and skipped if detach ran in the meantime.
     */
    private void completeAttach(View view, Context context) {
        view.setVisibility(View.GONE);
        // this call for build in view
        onAttached(context, view);

        // Runs after onAttached and before isInitiated and refresh, so the baseline is stored
        // before refresh runs.
        saveInitialState();

        isInitiated = true;
        refresh();

        view.post(new Runnable() {
            @Override
            public void run() {
                if (isActivated) {
                    startShowAnimation(view);
                }
            }
        });
    }

    public final View attach(@NonNull ViewGroup viewGroup) {
        // A missing license is only reported for the feature; attaching goes on regardless.
        if (!allowedByLicense()) {
            LicenseGuard.reportUnlicensed(feature());
        }

        uiDensity = viewGroup.getResources().getDisplayMetrics().density;
        isActivated = true;
        parentView = viewGroup;


        View view;

        // A view left over from an earlier attach that has not been removed yet is reused. No new
        // inflation starts for it, so the onInflateFinished path leading to onAttached does not
        // run again.
        if (toolView == null) {
            Context context = viewGroup.getContext();
            // Building the view starts inflating getLayoutResource(); setup continues in
            // ToolPanelView.onInflateFinished.
            toolView = new ToolPanelView(this, context, getLayoutResource());
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            toolView.setLayoutParams(rlp);
        }

        view = toolView;

        // A view can have only one parent, so it is taken out of any previous parent before
        // addView.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        viewGroup.addView(view);
        // INVISIBLE keeps the view in layout so sizes can be measured, but it is not drawn until
        // completeAttach and the show animator take over.
        view.setVisibility(View.INVISIBLE);

        return view;
    }

    /**
     * Posts completeAttach instead of calling it, so it runs after the inflated layout has been
     * added to the container.
     */
    protected final void callAttached(final Context context, @NonNull final View viewToShow) {
        viewToShow.post(new Runnable() {
            @Override
            public void run() {
                completeAttach(viewToShow, context);
            }
        });
    }

    /**
     * canceldDeted true rewinds the panel's history level and false commits it (see
     * onBeforeDetach). When the panel is not attached nothing happens, so a second detach is
     * ignored.
     */
    public final void detach(boolean canceldDeted) {
        if (isAttached()) {

            if (stateHandler != null) {
                stateHandler.unregisterListener(this);
            }

            isActivated = false;

            // onBeforeDetach is evaluated here as the delay argument. The save or revert and the
            // exit animation therefore happen only when a parent view is known, and the view is
            // removed once the returned delay has passed.
            if (parentView != null) {
                toolView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeToolView();
                    }
                }, onBeforeDetach(toolView, canceldDeted));
            }

            onDetach();

        }


    }

    private void removeToolView() {
        // If attach ran again before the delayed removal, isActivated is true and the view and
        // its references are kept.
        if (isActivated) {
            return;
        }
        if (parentView != null) {
            parentView.removeView(toolView);
        }
        parentView = null;
        toolView = null;
    }


    /**
     * Default is one level above this panel's menu entry. Overrides may return USE_PARENT_HISTORY,
     * HIGHER_THEN_CHILD_HISTORY or a fixed level.
     */
    protected int getHistoryLevel() {
        return HIGHER_THEN_CHILD_HISTORY;
    }

    /**
     * Returns the delay in ms before the view is removed. Example: an initiated panel whose exit
     * animator lasts 300 returns 300. A panel that never finished initiating returns the duration
     * of its cancelled show animator, or 0 if it has none.
     */
    protected int onBeforeDetach(@NonNull final View theView, boolean canceldDeted) {
        if (!canceldDeted) {
            saveEndState();
        } else {
            revertChanges();
        }

        // The level is cleared only after the commit or rewind above has run on it. The -1 overlap
        // then clears the stage overlap set while the panel was shown.
        resetLevelHistory();
        updateStageOverlapping(-1);

        int duration = 0;

        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        Animator animator = currentAnimator;
        if (isInitiated) {
            // An exception from createExitAnimator is printed and the previous animator is kept,
            // so detach still finishes.
            try {
                animator = createExitAnimator(theView);
                animator.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        currentAnimator = animator;
        isInitiated = false;

        return currentAnimator != null ? (int) currentAnimator.getDuration() : duration;
    }


    protected abstract Animator createExitAnimator(View view);

    protected abstract Animator createShowAnimator(View view);

    /**
     * Skipped for USE_PARENT_HISTORY, so a panel that shares its parent's level does not clear the
     * parent's steps.
     */
    protected final void resetLevelHistory() {
        if (toolHistoryLevel != USE_PARENT_HISTORY) {
            int level = resolveHistoryLevel();
            HistoryState historyState = getHistoryState();
            historyState.clearLevel(level);
            historyState.removeLevelClasses(level);
        }
    }

    /**
     * Example: at level 2, settings missing from level 1 are saved there as a baseline, and level
     * 2 is marked as holding historySettings. A level below 1 has no level beneath it, so it is
     * skipped.
     */
    protected void saveInitialState() {
        if (toolHistoryLevel != USE_PARENT_HISTORY) {
            int initialLevel = resolveHistoryLevel();
            if (initialLevel >= 1) {
                HistoryState historyState = getHistoryState();
                historyState.saveMissingSettings(initialLevel - 1, historySettings);
                historyState.setLevelClasses(initialLevel, historySettings);
            }
        }
    }

    /**
     * Commits into the level below, where saveInitialState stored the baseline; for example, level
     * 2 commits into level 1.
     */
    protected void saveEndState() {
        if (historySettings == null) {
            return;
        }

        if (toolHistoryLevel != USE_PARENT_HISTORY) {
            int endLevel = resolveHistoryLevel();
            if (endLevel >= 1) {
                getHistoryState().commitClasses(endLevel - 1, historySettings);
            }
        }
    }

    public void revertChanges() {
        revertToInitialState();
    }

    protected void revertToInitialState() {
        if (historySettings == null) {
            return;
        }

        // Rewinds the panel's own level, not the level below that save and commit use.
        if (toolHistoryLevel != USE_PARENT_HISTORY) {
            int endLevel = resolveHistoryLevel();
            getHistoryState().rewind(endLevel);
        }
    }


    /**
     * Unlike the save and revert methods, redo, undo and saveLocalState do not check
     * USE_PARENT_HISTORY and act on the resolved level directly.
     */
    public void redoLocalState() {
        getHistoryState().redo(resolveHistoryLevel());
    }

    public void undoLocalState() {
        int level = resolveHistoryLevel();
        HistoryState historyState = getHistoryState();

        // Settings missing at this level are saved before undo runs on the same level.
        historyState.saveMissingSettings(level, historySettings);

        historyState.undo(level);
    }

    public void saveLocalState() {
        getHistoryState().commitClasses(resolveHistoryLevel(), historySettings);
    }

    /**
     * Reports how much of the stage the panel covers; the code here passes -1 when nothing is
     * covered.
     */
    public void updateStageOverlapping(int overlapping) {
        if (showState != null) {
            showState.setStageOverlapping(overlapping);
        }
    }

    public boolean canDetach() {
        return true;
    }

    public void onDetachPrevented(Boolean canceldDeted) {

    }

    /**
     * Becomes false as soon as detach starts or the view leaves its window, even while the exit
     * animation is still running.
     */
    public boolean isAttached() {
        return toolView != null && isActivated;
    }

    @Deprecated
    public boolean isInited() {
        return isInitiated();
    }

    public boolean isInitiated() {
        return toolView != null && isInitiated;
    }

    public boolean isReady() {
        return isAttached() && isInitiated();
    }

    /**
     * Root view of a panel. It inflates the panel's layout into itself and, when inflation
     * finishes, hands control back to the panel through preAttach and then callAttached.
     */
    public static class ToolPanelView extends RelativeLayout implements InflateListener {
        private final AbstractToolPanel panel;

        public ToolPanelView(AbstractToolPanel panel, Context context, int layoutResId) {
            super(context);
            this.panel = panel;

            ViewInflater layoutInflater =
                    new ViewInflater(ImgLyActivity.contextWrapperOf(getContext()));
            layoutInflater.inflate(layoutResId, this, this);
        }


        @Override
        public void onInflateFinished(View inflatedView, int layoutResId, ViewGroup rootView) {
            panel.preAttach(getContext(), inflatedView);

            // preAttach sees the inflated layout before it is added, while onAttached later
            // receives this container.
            rootView.addView(inflatedView);
            panel.callAttached(getContext(), this);
        }

        public AbstractToolPanel getPanel() {
            return panel;
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            panel.onDetached();
            panel.toolView = null;
            panel.parentView = null;
        }
    }

    protected ViewGroup parentView;
    protected ToolPanelView toolView;

    /**
     * Panels compare by class only: any two instances of the same panel class are equal and share
     * a hash code.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        else if (getClass() == o.getClass()) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.getClass().hashCode();
    }

    @Override
    public String toString() {
        return getClass().getName();
    }

    public FragmentManager getSupportFragmentManager() {
        FragmentActivity activity = getActivity();
        // Returns null when there is no activity, instead of calling into it.
        return activity == null ? null : activity.getSupportFragmentManager();
    }

    /**
     * Get the Editor Configuration
     *
     * @return the current store Configuration.
     */
    public AssetConfig getConfig() {
        return getStateHandler().getStateModel(AssetConfig.class);
    }

    /**
     * @return the Feature that is needed to use the Panel
     * @see app.license.Feature
     */
    public Feature feature() {
        return null;
    }


    @NonNull
    protected HistoryState getHistoryState() {
        return getStateHandler().getStateModel(HistoryState.class);
    }

    /**
     * @return return allowed by the current set license
     */
    public final boolean allowedByLicense() {
        // A panel whose feature() is null, which is the default, needs no license.
        Feature requestedFeature = feature();

        return requestedFeature == null || getStateHandler().hasFeature(requestedFeature);
    }

    /**
     * @return return the view hierarchy of the panel
     */
    public View getPanelView() {
        return toolView;
    }

}
