/*
 * Lists movies by reusing the grouped adapter but builds a different header: the title on its own
 * highlighted line, then the show time and program info. A program counts as already present only
 * when a group for its channel holds the same program id, so a new movie on a known channel starts
 * a separate group.
 */
package hu.bririlio.hir24.ui.adapters;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

import hu.bririlio.hir24.entity.TVProgram;

/**
 * This is the <code>android.widget.ListAdapter</code> implementation for listing tv movies in a 
 * <code>android.widget.ListView</code>.
 */
public class TVMoviesAdapter extends TVNowAdapter {
	
	/*
	 (non-Javadoc)
	 * @see hu.bririlio.hir24.ui.adapters.TVNowAdapter#updateContent(android.text.SpannableStringBuilder, hu.bririlio.hir24.ui.adapters.TVNowAdapter.ProgramGroup)
	 */
	@Override
	protected void updateContent(SpannableStringBuilder ssb, ProgramGroup group) {
		TVProgram program = group.programs.get(0);
		
		ssb.append(program.showTime);
		ssb.append('\n');
		ssb.append(getProgramInfo(program));
		// The later span covers everything appended so far: the show time, the newline and the
		// info.
		ssb.setSpan(mLaterSpan, 0, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		
		// The length is taken before the inserts, so the current span covers exactly the title and
		// its newline. Example: "20:00\nDrama" has length 11; after the inserts it is
		// "Title\n20:00\nDrama", so the span covers 0 to 6.
		int length = ssb.length();
		ssb.insert(0, "\n");
		ssb.insert(0, program.title);
		
		ssb.setSpan(mCurrentSpan, 0, ssb.length() - length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	}
	
	/*
	 (non-Javadoc)
	 * @see hu.bririlio.hir24.ui.adapters.TVNowAdapter#contains(hu.bririlio.hir24.entity.TVProgram)
	 */
	@Override
	protected boolean contains(TVProgram program) {
		for (ProgramGroup group : mGroups) {
			if (group.id == program.channelId) {
				for (TVProgram prog : group.programs) {
					if (prog.id == program.id) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/*
	 (non-Javadoc)
	 * @see hu.bririlio.hir24.ui.adapters.TVNowAdapter#addToExistingGroup(hu.bririlio.hir24.entity.TVProgram)
	 */
	@Override
	protected void addToExistingGroup(TVProgram program) {
		// Every matching program in every group of the channel is updated, not just the first
		// match.
		for (ProgramGroup group : mGroups) {
			if (group.id == program.channelId) {
				for (TVProgram prog : group.programs) {
					if (prog.id == program.id) {
						prog.updateData(program);
					}
				}
			}
		}
	}
}
