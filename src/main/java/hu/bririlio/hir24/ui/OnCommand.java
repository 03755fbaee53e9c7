/*
 * One action run on a toggled object, which reports back through the listener.
 */
package hu.bririlio.hir24.ui;

public interface OnCommand {

    public void onCommandExecuted(Object object, OnCommandChangeListener.OnCommandExecuted listener);

}
