/*
 * Base for the app's fragment activities: registers each instance with StaticContextApplication
 * before the framework's onCreate, unregisters it after onDestroy, and calls SpnsManager.ping on
 * every resume.
 */
package hu.bririlio.hir24.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.net.spns.SpnsManager;

@SuppressLint("Registered")
public class BaseFragmentActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	StaticContextApplication.addActivity(this);
        super.onCreate(savedInstanceState);
    }
    
    @Override 
    public void onResume() {
    	super.onResume();
    	SpnsManager.ping();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StaticContextApplication.removeActivity(this);
    }

}
