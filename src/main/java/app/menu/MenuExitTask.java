/*
 * Main-thread task that passes its target to changes.call with MenuToolHandler.noopCall, which
 * casts it to MenuTextItem and refreshes its label.
 */
package app.menu;

import events.StateChanges;

import ly.img.android.pesdk.utils.ThreadUtils;

class MenuExitTask extends ThreadUtils.MainThreadRunnable {

    final StateChanges changes;
    final Object target;

    MenuExitTask(StateChanges changes, Object target) {
        super();

        this.changes = changes;
        this.target = target;
    }

    @Override
    public void run() {
        changes.call(30, target, MenuToolHandler.noopCall);
    }
}
