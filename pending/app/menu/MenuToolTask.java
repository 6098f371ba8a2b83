package app.menu;

import state.StateChanges;

import ly.img.android.pesdk.utils.ThreadUtils;

class MenuToolTask extends ThreadUtils.f_2 {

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
