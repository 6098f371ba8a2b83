package app.menu;

import events.StateChanges;

import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.utils.ThreadUtils;

class LoadSourceInfoTask extends ThreadUtils.MainThreadRunnable {

    final StateChanges changes;

    LoadSourceInfoTask(StateChanges changes) {
        super();

        this.changes = changes;
    }

    @Override
    public void run() {
        LoadState loadState = (LoadState) changes.get(LoadState.class);

        throw null;
    }
}
