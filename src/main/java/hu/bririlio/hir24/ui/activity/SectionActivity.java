/*
 * Shows one Section: takes the Section passed in the launching intent, puts its title in the
 * header with the medium font, and fills the content area with a fragment whose class name is read
 * from the section's url.url field.
 */
package hu.bririlio.hir24.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.entity.Section;
import hu.bririlio.hir24.ui.fragment.BaseFragment;
import hu.bririlio.hir24.util.Utils;

public class SectionActivity extends BaseFragmentActivity {

	/**
	 * Keys start with the full class name plus "::", so EXTRA_SECTION becomes
	 * "hu.bririlio.hir24.ui.activity.SectionActivity::Section".
	 */
	private static final String EXTRA_BASE = SectionActivity.class.getName() + "::";
	public static final String EXTRA_SECTION = EXTRA_BASE + "Section";

	public static final String TAG_SECTION_FRAGMENT = EXTRA_BASE + "SectionFragment";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.section_content);

		Intent intent = getIntent();
		// Callers must put a Section under EXTRA_SECTION, because its fields are read below
		// without a null check.
		Section section = (Section) intent.getSerializableExtra(EXTRA_SECTION);
		
		TextView titleView = (TextView)findViewById(R.id.section_content_title);
		
		titleView.setText(section.title);
		Utils.setTypeface(titleView, Utils.fontMedium);

		ViewGroup contentLayout = (ViewGroup) findViewById(R.id.section_content_content);
		
		// Fragment.instantiate builds the class named by this string through its no-argument
		// constructor, and the cast requires that class to extend BaseFragment.
		BaseFragment fragment = (BaseFragment)Fragment.instantiate(this, section.url.url);
		FragmentManager manager = getSupportFragmentManager();
		manager.beginTransaction()
			.add(contentLayout.getId(), fragment, TAG_SECTION_FRAGMENT)
			.commitAllowingStateLoss();
	}
}
