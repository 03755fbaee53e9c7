/*
 * Binds a save toggle: checking saves the tagged article, and unchecking asks to remove it.
 */
package hu.bririlio.hir24.ui;

public class OnArticleStateChangeListener extends OnCommandChangeListener {

    public OnArticleStateChangeListener(OnCommandChangeListener.OnCommandExecuted listener) {
        super(listener);
        setOnCommand(new SaveArticleCommand());
        setOffCommand(new RemoveArticleCommand());
    }

}
