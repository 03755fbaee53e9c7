/*
 * Asks the user to confirm removing an article, and removes it from the storage model only on OK.
 * The object and listener are kept in fields between onCommandExecuted and the dialog click, so
 * one confirmation is handled at a time.
 */
package hu.bririlio.hir24.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import hu.bririlio.hir24.AppData;
import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.entity.Article;
import hu.bririlio.hir24.model.StorageViewModel;

public class RemoveArticleCommand implements OnCommand, DialogInterface.OnClickListener {

    private Object mObject;
    private OnCommandChangeListener.OnCommandExecuted mCommandExecuted;

    @Override
    public void onCommandExecuted(Object object, OnCommandChangeListener.OnCommandExecuted listener) {

        mObject = object;
        mCommandExecuted = listener;

        Activity context = StaticContextApplication.getCurrentActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialogRemoveArticleTitle);
        builder.setMessage(R.string.dialogRemoveArticleText);
        builder.setPositiveButton(android.R.string.ok, this);
        builder.setNegativeButton(android.R.string.cancel, this);
        // Back and outside taps can't dismiss the dialog, so it closes through a button and
        // onClick reports completion.
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int buttonClicked) {

        switch (buttonClicked) {
            // Cancel skips to the shared cleanup: nothing is removed, but the listener still
            // fires.
            case DialogInterface.BUTTON_POSITIVE:
                Article article = (Article) mObject;
                AppData appdata = AppData.getInstance();
                StorageViewModel storageModel = appdata.getStorageModel();
                storageModel.removeArticle(article);
                break;
        }

        mObject = null;
        mCommandExecuted.onCommandExecuted();
        mCommandExecuted = null;
    }
}
