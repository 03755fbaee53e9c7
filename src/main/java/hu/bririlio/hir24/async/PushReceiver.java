/*
 * Handles a push broadcast by turning its "u" extra into a queued notification for the article
 * details screen, then opening that screen. It builds a NotificationData with the URL and a
 * NotificationParent tagged by that URL, and queues both with the NotificationManager. If no
 * current activity is known, it starts the launcher activity; otherwise it opens the article
 * details screen from the current activity. Each received push is then recorded as an OPEN_PUSH
 * page visit.
 */
package hu.bririlio.hir24.async;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.net.spns.NotificationManager;
import hu.bririlio.hir24.net.spns.NotificationManager.NotificationData;
import hu.bririlio.hir24.net.spns.NotificationManager.NotificationParent;
import hu.bririlio.hir24.net.tagging.TagManager;
import hu.bririlio.hir24.net.tagging.Tags;
import hu.bririlio.hir24.ui.activity.ArticleDetailsActivity;
import hu.bririlio.hir24.ui.activity.LaunchActivity;

public class PushReceiver extends BroadcastReceiver {

    private static final String EXTRA_URL = "u";

    @Override
    public void onReceive(Context context, Intent intent) {
        String url = intent.getStringExtra(EXTRA_URL);

        NotificationData data = new NotificationData();
        data.url = url;

        final NotificationParent parent = new NotificationParent();
        parent.clazz = ArticleDetailsActivity.class;
        // The tag is the details activity class name, then "://", then the URL; a URL "x" gives
        // "<class name>://x".
        parent.tag = ArticleDetailsActivity.class.getName() + "://" + data.url;

        NotificationManager.getInstance(context).queue(context, parent, data);

        final Activity current = StaticContextApplication.getCurrentActivity();
        if (current == null) {
            TagManager.initialize(context);
            // Here the parent is queued a second time through the overload without data, but only
            // on this no-activity path.
            NotificationManager.getInstance(context).queue(context, parent);

            final Intent i = new Intent(context, LaunchActivity.class);
            // A receiver's Context is not an Activity, so Android requires NEW_TASK to start an
            // activity from it.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.setAction(Intent.ACTION_MAIN);
            context.startActivity(i);
        } else {
            final Intent i = new Intent(current, ArticleDetailsActivity.class);
            // Only the tag is passed, which is the same value the queued parent carries.
            i.putExtra(NotificationParent.EXTRA_TAG, parent.tag);
            current.startActivity(i);
        }

        TagManager.tagPageVisit(Tags.OPEN_PUSH);
	}
}
