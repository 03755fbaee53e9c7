/*
 * A settings and information screen with links to the imprint and privacy policy pages and
 * switches for breaking-news notifications and safe mode. The two links carry their target
 * activity class as their view tag, and the shared click handler opens it only when the device is
 * online. Each switch saves a change right away: the notification switch through
 * NotificationManager, keyed by its tag, and the safe-mode switch through PreferencesHandler.
 * setCheckBoxState sets their starting values under a flag that mutes those listeners. Tags are
 * saved when the screen leaves for good.
 */
package hu.bririlio.hir24.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import hu.bririlio.hir24.PreferencesHandler;
import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.net.spns.NotificationManager;
import hu.bririlio.hir24.net.spns.SpnsManager;
import hu.bririlio.hir24.net.tagging.TagManager;
import hu.bririlio.hir24.net.tagging.Tags;
import hu.bririlio.hir24.util.Utils;
import hu.bririlio.hir24.util.ViewUtils;

public class InfoActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * True only while setCheckBoxState sets a switch in code, so the change listeners skip saving
     * that starting value back.
     */
    private boolean mJustSetStartingValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);

        TextView imprintButton = (TextView) findViewById(R.id.info_imprint);
        imprintButton.setOnClickListener(this);
        imprintButton.setTag(ImprintActivity.class);

        TextView policyButton = (TextView) findViewById(R.id.info_policy);
        policyButton.setOnClickListener(this);
        policyButton.setTag(PrivacyPolicyActivity.class);

        Switch notificationSwitcher = (Switch) findViewById(R.id.info_notifications_switcher);
        // The tag doubles as the preference key, read by both the listener and setCheckBoxState.
        notificationSwitcher.setTag(SpnsManager.PREFERENCE_BREAKING_NEWS);
        notificationSwitcher.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(!mJustSetStartingValue) {
                            Context context = StaticContextApplication.getAppContext();

                            String key = (String) buttonView.getTag();

                            NotificationManager manager = NotificationManager.getInstance(context);
                            manager.setSelection(context, key, isChecked);

                        }
                    }
                }
        );

        Switch safeModeSwitcher = (Switch) findViewById(R.id.info_safemode_switcher);
        safeModeSwitcher.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(!mJustSetStartingValue) {
                            PreferencesHandler.setSafeMode(isChecked);
                        }
                    }
                }
        );

        // Starting values are set after the listeners are attached, so the flag is what stops them
        // being saved again; the notification switch defaults to on.
        setCheckBoxState(notificationSwitcher, true);
        setCheckBoxState(safeModeSwitcher, PreferencesHandler.isSafeMode());

        Utils.setTypeface((TextView) findViewById(R.id.info_section), Utils.fontMedium);
        Utils.setTypeface((TextView) findViewById(R.id.info_imprint), Utils.fontLight);
        Utils.setTypeface((TextView) findViewById(R.id.info_policy), Utils.fontLight);
        Utils.setTypeface((TextView) findViewById(R.id.info_notifications), Utils.fontLight);
        Utils.setTypeface((TextView) findViewById(R.id.info_safemode), Utils.fontLight);
    }

    @Override
    public void onResume() {
        super.onResume();

        TagManager.tagPageVisit(Tags.INFO);
    }

    @Override
    protected void onPause() {
        // isFinishing separates a final exit from a pause caused by another activity or a
        // recreation, so tags are saved when the screen leaves for good.
        if(isFinishing()) {
            SpnsManager.saveTags();
        }

        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // With no connection, a dialog is shown and no page is opened.
        if(!Utils.isOnline()) {
            ViewUtils.showSimpleDialog(R.string.dialogNoConnectionTitle, R.string.dialogNoConnectionText);
            return;
        }

        if(v.getTag() instanceof Class) {
            Intent contentIntent = new Intent(this, (Class) v.getTag());
            startActivity(contentIntent);
        }
    }

    /**
     * The key comes from the button's tag and is passed to NotificationManager.isChecked along
     * with defaultValue.
     */
    private void setCheckBoxState(CompoundButton button, boolean defaultValue) {
        Context context = StaticContextApplication.getAppContext();

        String key = (String) button.getTag();

        NotificationManager manager = NotificationManager.getInstance(context);

        mJustSetStartingValue = true;
        button.setChecked(manager.isChecked(context, key, defaultValue));
        mJustSetStartingValue = false;
    }
}
