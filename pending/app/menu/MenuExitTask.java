package app.menu;

import events.StateChanges;

import ly.img.android.pesdk.utils.ThreadUtils;

class MenuExitTask extends ThreadUtils.MainThreadRunnable {

    final StateChanges changes;

    MenuExitTask(StateChanges changes) {
        super();

        this.changes = changes;
    }

    @Override
    public void run() {
        changes.call(30, null, MenuToolHandler.noopCall);
    }
}
