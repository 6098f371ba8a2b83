/*
 * Main-thread task that reads the menu and load state from its captured change set and refreshes a
 * MenuTextButton's label and enabled state.
 */
package app.menu;

import events.StateChanges;

import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.utils.ThreadUtils;

class LoadSourceInfoTask extends ThreadUtils.MainThreadRunnable {

    final StateChanges changes;
    /**
     * Must be a MenuTextButton, because run casts it.
     */
    final Object target;

    LoadSourceInfoTask(StateChanges changes, Object target) {
        super();

        this.changes = changes;
        this.target = target;
    }

    @Override
    public void run() {
        LoadState loadState = (LoadState) changes.get(LoadState.class);

        ((MenuTextButton) target).update(changes.get(UiStateMenu.class), loadState);
    }
}
