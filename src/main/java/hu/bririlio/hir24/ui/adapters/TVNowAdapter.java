package hu.bririlio.hir24.ui.adapters;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.entity.TVProgram;
import hu.bririlio.hir24.ui.TypefaceSpan;
import hu.bririlio.hir24.util.AnimationUtils;
import hu.bririlio.hir24.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the <code>android.widget.ListAdapter</code> implementation for listing tv now in a 
 * <code>android.widget.ListView</code>.
 */
public class TVNowAdapter extends TVListAdapter<TVProgram> {
	
	/** the current program for each group is highlighted through the use of this typeface span */
	protected TypefaceSpan mCurrentSpan;
	/** the span used for the remaining lines of each group's header */
	protected TypefaceSpan mLaterSpan;
	
	/** the program groups, one per channel. */
	protected List<ProgramGroup> mGroups;
	
	/**
	 * Encapsulates all programs belonging to a single tv channel.
	 */
	protected static class ProgramGroup {
		public int id;
		public List<TVProgram> programs;
		public boolean opened;
		
		/**
		 * Constructor. 
		 * @param channelId the channel id
		 */
		public ProgramGroup(int channelId) {
			id = channelId;
			programs = new ArrayList<TVProgram>();
		}
		
		public void add(TVProgram program) {
			// A program already in the group, by equals, is updated in place rather than added
			// twice.
			if (programs.contains(program)) {
				int position = programs.indexOf(program);
				programs.get(position).updateData(program);
			} else {
				programs.add(program);
			}
		}
		
		/*
		 (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object o) {
			// Groups are equal by channel id alone, and hashCode returns that id to stay
			// consistent.
			if (o instanceof ProgramGroup) {
				ProgramGroup other = (ProgramGroup) o;
				return id == other.id;
			}
			return super.equals(o);
		}
		
		/*
		 (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			return id;
		}
		
		public void toggle() {
			opened = !opened;
		}
	}
	
	/**
	 * Constructor. 
	 */
	public TVNowAdapter() {
		super();
		
		mGroups = new ArrayList<ProgramGroup>();
		
		Resources resources = StaticContextApplication.getStaticResources();
		
		mCurrentSpan = new TypefaceSpan(Utils.fontLight);
		// Both spans share the same font and size, so only the colour sets the current program
		// apart.
		mCurrentSpan.setTextColor(resources.getColor(R.color.tvHighlighted));
		mCurrentSpan.setTextSize(Utils.getSip(18.0F));
		
		mLaterSpan = new TypefaceSpan(Utils.fontLight);
		mLaterSpan.setTextColor(resources.getColor(R.color.tvContent));
		mLaterSpan.setTextSize(Utils.getSip(18.0F));
	}
	
	/*
	 (non-Javadoc)
	 * @see hu.bririlio.hir24.ui.adapters.TVListAdapter#destroy()
	 */
	@Override
	public void destroy() {
		// The groups are released before super.destroy drops the inflater. Afterwards getCount and
		// getItem throw.
		if (mGroups != null) {
			mGroups.clear();
			mGroups = null;
		}
		
		mCurrentSpan = null;
		mLaterSpan = null;
		
		super.destroy();
	}
	
	/*
	 (non-Javadoc)
	 * @see hu.bririlio.hir24.ui.adapters.TVListAdapter#getCount()
	 */
	@Override
	public int getCount() {
		// Rows are channel groups, not programs. mItem is never filled by this class, so count and
		// items come from mGroups.
		return mGroups.size();
	}
	
	/*
	 (non-Javadoc)
	 * @see hu.bririlio.hir24.ui.adapters.TVListAdapter#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		return mGroups.isEmpty();
	}
	
	/*
	 (non-Javadoc)
	 * @see hu.bririlio.hir24.ui.adapters.TVListAdapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return mGroups.get(position);
	}	
	
	/*
	 (non-Javadoc)
	 * @see hu.bririlio.hir24.ui.adapters.TVListAdapter#newView(int, android.view.ViewGroup)
	 */
	@Override
	protected View newView(int position, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View convertView = mInflater.inflate(R.layout.tv_now_list_item, parent, false);
		convertView.setTag(holder);
		
		holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.tv_now_list_item_children_layout);
		holder.arrowView = (ImageView) convertView.findViewById(R.id.tv_now_list_item_arrow);
		holder.logoView = (ImageView) convertView.findViewById(R.id.tv_now_list_item_logo);
		holder.nameView = (TextView) convertView.findViewById(R.id.tv_now_list_item_name);
		
		return convertView;
	}
	
	/**
	 * Inflates the detail view for a single program of a group.
	 * 
	 * @param position the group position
	 * @param parent the layout the child will be attached to
	 * @return the new child view
	 */
	protected View newChildView(int position, ViewGroup parent) {
		ChildViewHolder holder = new ChildViewHolder();
		View convertView = mInflater.inflate(R.layout.tv_now_list_child, parent, false);
		convertView.setTag(holder);
		
		holder.detailTitle = (TextView) convertView.findViewById(R.id.tv_now_list_child_title);
		holder.detailData = (TextView) convertView.findViewById(R.id.tv_now_list_child_data);
		holder.detailImage = (ImageView) convertView.findViewById(R.id.tv_now_list_child_image);
		holder.detailDescription = (TextView) convertView.findViewById(R.id.tv_now_list_child_content);
		
		Utils.setTypeface(holder.detailTitle, Utils.fontLight);
		Utils.setTypeface(holder.detailData, Utils.fontLight);
		Utils.setTypeface(holder.detailDescription, Utils.fontLight);
		
		return convertView;
	}
	
	/*
	 (non-Javadoc)
	 * @see hu.bririlio.hir24.ui.adapters.TVListAdapter#bindView(android.view.View, int)
	 */
	@Override
	protected void bindView(View convertView, int position) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		ProgramGroup group = (ProgramGroup) getItem(position);
		
		// Groups built by addAll always hold at least one program. An empty group would leave the
		// row as it was last bound.
		if (!group.programs.isEmpty()) {
			TVProgram program = group.programs.get(0);
			
			loadRemoteImage(holder.logoView, program.channelLogo);		
			bindChildView(holder, position);
			
			SpannableStringBuilder ssb = null;
			
			// If the view already holds a SpannableStringBuilder, it is cleared of text and spans
			// and reused. Otherwise a new one is created.
			if (holder.nameView.getText() instanceof SpannableStringBuilder) {
				ssb = (SpannableStringBuilder) holder.nameView.getText();
				ssb.clear();
				ssb.clearSpans();
			} else {
				ssb = new SpannableStringBuilder();
			}
			
			updateContent(ssb, group);
			setText(holder.nameView, ssb);
		}
	}
	
	/**
	 * Fills the group's child views with the program details, creating missing children
	 * and hiding the unused ones.
	 * 
	 * @param holder the group view holder
	 * @param position the group position
	 */
	protected void bindChildView(ViewHolder holder, int position) {
		ProgramGroup group = (ProgramGroup) getItem(position);
		
		int programCount = group.programs.size();
		int childCount = holder.rootLayout.getChildCount();
		// The loop runs to the larger of child and program counts. With 2 children and 3 programs,
		// one child is inflated; with 4 children and 3 programs, the fourth is hidden.
		int max = Math.max(childCount, programCount);
		
		for (int i = 0; i < max; i++) {
			View child = null;
			
			if (i < childCount) {
				child = holder.rootLayout.getChildAt(i);
			} else {
				child = newChildView(position, holder.rootLayout);
				holder.rootLayout.addView(child);
				// Keeps childCount equal to the layout's real child count after each addition.
				childCount = holder.rootLayout.getChildCount();
			}
			
			if (i < programCount) {
				ChildViewHolder childHolder = (ChildViewHolder) child.getTag();
				TVProgram program = group.programs.get(i);
				
				loadProgramInfo(program, childHolder.detailData);
				// Program images are loaded only for opened groups, so closed groups start no
				// downloads.
				if (group.opened) {
					loadRemoteImage(childHolder.detailImage, program.image);
				}
				
				// A lone program shows just its title. With several, each title is preceded by its
				// show time on its own line, e.g. "20:00\nNews".
				String detailTitle = (programCount == 1 ? "" : program.showTime + "\n") + program.title;
				
				setText(childHolder.detailTitle, detailTitle);
				setText(childHolder.detailDescription, getDescription(program));
				// Children of a closed group are still bound but hidden, so opening the group only
				// changes visibility.
				child.setVisibility(group.opened ? View.VISIBLE : View.GONE);
			} else {
				child.setVisibility(View.GONE);
			}
		}
		
		holder.arrowView.setVisibility(View.VISIBLE);
		// The arrow points 90 degrees when the group is open and 0 when it is closed.
		AnimationUtils.rotate(holder.arrowView,	group.opened ? 90.0F : 0.0F);
	}
	
	/**
	 * Builds the group header text: the first program highlighted, followed by the later ones.
	 * 
	 * @param ssb the builder to fill
	 * @param group the program group
	 */
	protected void updateContent(SpannableStringBuilder ssb, ProgramGroup group) {
		TVProgram program = group.programs.get(0);
		
		for (TVProgram prog : group.programs) {
			// The first program is skipped by equals, so a later program equal to it is skipped
			// too.
			if (!prog.equals(program)) {
				ssb.append(prog.showTime);
				ssb.append(" ");
				ssb.append(prog.title);
				ssb.append('\n');
			}
		}
		// Drops the trailing newline after the last line. With a single program the builder is
		// empty and nothing is removed.
		if (ssb.length() > 0) {
			ssb.delete(ssb.length() - 1, ssb.length());
		}
		ssb.setSpan(mLaterSpan, 0, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		
		int length = ssb.length();
		ssb.insert(0, "\n");
		ssb.insert(0, program.title);
		ssb.insert(0, " ");
		ssb.insert(0, program.showTime);
		
		// For a first program "20:00" and "News", the inserted "20:00 News\n" is 11 characters, so
		// mCurrentSpan covers 0 to 11.
		ssb.setSpan(mCurrentSpan, 0, ssb.length() - length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	}
	
	/*
	 (non-Javadoc)
	 * @see hu.bririlio.hir24.ui.adapters.TVListAdapter#addAll(java.util.List)
	 */
	@Override
	public void addAll(List<TVProgram> data) {
		int size = data == null ? 0 : data.size();
		
		for (int i = 0; i < size; i++) {
			TVProgram program = data.get(i);
			
			// contains checks only the channel, so each channel gets one group and its programs
			// keep their order of arrival.
			if (contains(program)) {
				addToExistingGroup(program);
			} else {
				ProgramGroup newGroup = new ProgramGroup(program.channelId);
				// The group is new and empty, so the program is added without a duplicate check.
				newGroup.programs.add(program);
				mGroups.add(newGroup);
			}
		}
		
		// Item will be visible after calling notifyDataSetChanged().
		notifyDataSetChanged();
	}
	
	/**
	 * Adds the program to the group of its channel.
	 * 
	 * @param program the program
	 */
	protected void addToExistingGroup(TVProgram program) {
		// indexOf returns -1 only when no group exists for the channel. addAll calls this only
		// after contains succeeds.
		int position = indexOf(program);
		ProgramGroup group = mGroups.get(position);
		group.add(program);
	}
	
	/**
	 * @param program the program
	 * @return the index of the group of the program's channel, or -1 if there is none
	 */
	protected int indexOf(TVProgram program) {
		int index = -1;
		int size = mGroups.size();
		
		for (int i = 0; i < size; i++) {
			ProgramGroup group = mGroups.get(i);
			
			if (group.id == program.channelId) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * @param program the program
	 * @return <code>true</code> if a group exists for the program's channel
	 */
	protected boolean contains(TVProgram program) {
		for (ProgramGroup group : mGroups) {
			if (group.id == program.channelId) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Opens or closes the group at the given position.
	 * 
	 * @param position the group position
	 */
	public void toggle(int position) {
		ProgramGroup group = mGroups.get(position);
		group.toggle();
		
		// Rebinding makes the children's visibility and the arrow follow the new state.
		notifyDataSetChanged();
	}
	
	/**
	 * Closes every group.
	 */
	public void closeAll() {
		for (ProgramGroup group : mGroups) {
			group.opened = false;
		}
		
		notifyDataSetChanged();
	}
	
	private static class ViewHolder {
		public LinearLayout rootLayout;
		public ImageView arrowView, logoView;
		public TextView nameView;
	}
	
	private static class ChildViewHolder {
		public TextView detailTitle, detailData, detailDescription;
		public ImageView detailImage;
	}
}
