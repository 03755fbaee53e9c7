/*
 * Turns a CompoundButton's check changes into one of two commands. It passes the button's tag as
 * the command's object, along with a shared completion listener.
 */
package hu.bririlio.hir24.ui;

import android.widget.CompoundButton;

public class OnCommandChangeListener implements CompoundButton.OnCheckedChangeListener {

    private OnCommandExecuted mOnCommandExecuted;
    private OnCommand mOnCommand;
    private OnCommand mOffCommand;

    public OnCommandChangeListener(OnCommandExecuted listener) {
        mOnCommandExecuted = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Object object = buttonView.getTag();
        if (isChecked) {
            mOnCommand.onCommandExecuted(object, mOnCommandExecuted);
        } else {
            mOffCommand.onCommandExecuted(object, mOnCommandExecuted);
        }
    }

    public void setOnCommand(OnCommand command) {
        mOnCommand = command;
    }

    public void setOffCommand(OnCommand command) {
        mOffCommand = command;
    }

    /**
     * A command calls this once it has finished, whatever the outcome.
     */
    public static interface OnCommandExecuted {

        public void onCommandExecuted();
    }
}
