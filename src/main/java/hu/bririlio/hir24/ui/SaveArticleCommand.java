/*
 * Stores the toggled article in the storage model when online, and otherwise shows a no-connection
 * dialog.
 */
package hu.bririlio.hir24.ui;

import hu.bririlio.hir24.AppData;
import hu.bririlio.hir24.R;
import hu.bririlio.hir24.entity.Article;
import hu.bririlio.hir24.model.StorageViewModel;
import hu.bririlio.hir24.util.Utils;
import hu.bririlio.hir24.util.ViewUtils;

public class SaveArticleCommand implements OnCommand {

    @Override
    public void onCommandExecuted(Object object, OnCommandChangeListener.OnCommandExecuted listener) {

        if (Utils.isOnline()) {
            Article article = (Article) object;
            AppData appdata = AppData.getInstance();
            StorageViewModel storageModel = appdata.getStorageModel();
            storageModel.storeArticle(article);
        }else {
            ViewUtils.showSimpleDialog(R.string.dialogNoConnectionTitle, R.string.dialogNoConnectionText);
        }
        // The listener fires in both cases, so callers hear back even when nothing was stored.
        listener.onCommandExecuted();
    }

}
