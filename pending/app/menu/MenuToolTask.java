package app.menu;

import events.StateChanges;

import ly.img.android.pesdk.utils.ThreadUtils;

class MenuToolTask extends ThreadUtils.MainThreadRunnable {

    final StateChanges changes;

    MenuToolTask(StateChanges changes) {
        super();

        this.changes = changes;
    }

    @Override
    public void run() {
        changes.call(30, null, LoadStateMenuHandler.noopCall);
    }
}
