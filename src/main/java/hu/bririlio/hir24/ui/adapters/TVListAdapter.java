package hu.bririlio.hir24.ui.adapters;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import hu.bririlio.hir24.AbstractAdapter;
import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.async.tasks.TVProgramInfoTask;
import hu.bririlio.hir24.entity.Entity;
import hu.bririlio.hir24.entity.TVProgram;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the base <code>android.widget.ListAdapter</code> implementation for listing tv in a
 * <code>android.widget.ListView</code>.
 * 
 * @param <E> the entity type.
 */
public abstract class TVListAdapter<E extends Entity> extends AbstractAdapter implements Handler.Callback {
	
	/** the item container. */
	protected List<E> mItem;
	/** the cached <code>android.view.LayoutInflater</code> instance that holds the adapter's activity */
	protected LayoutInflater mInflater;
	/** the program info data handler. */
	protected Handler mDataHandler;
	/** the image display options to be used when loading remote images. */
	protected DisplayImageOptions mImageOptions;
	
	/**
	 * Constructor. 
	 */
	public TVListAdapter() {
		super();
		
		mItem = new ArrayList<E>();
		mImageOptions = StaticContextApplication.getDisplayImageOptionsBuilder().build();
		
		// The inflater comes from the activity that is current at construction time, so the
		// adapter has to be built while its own activity is the current one.
		Activity activity = StaticContextApplication.getCurrentActivity();
		mInflater = LayoutInflater.from(activity);
		// The Handler(Callback) constructor binds to the looper of the constructing thread, so
		// handleMessage runs on that thread.
		mDataHandler = new Handler(this);
	}
	
	/**
	 * Clears the items and releases the inflater and the data handler.
	 */
	public void destroy() {
		// After destroy, mItem is null, and getCount, isEmpty, getItem and addAll would throw, so
		// the adapter cannot be used again.
		if (mItem != null) {
			mItem.clear();
			mItem = null;
		}
		
		mInflater = null;
		mDataHandler = null;
	}
	
	/*
	 (non-Javadoc)
	 * @see android.widget.BaseAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return mItem.size();
	}
	
	/*
	 (non-Javadoc)
	 * @see android.widget.BaseAdapter#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		return mItem.isEmpty();
	}	
	
	/*
	 (non-Javadoc)
	 * @see android.widget.BaseAdapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return mItem.get(position);
	}
	
	/*
	 (non-Javadoc)
	 * @see android.widget.BaseAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an item's id changes when items move.
		return position;
	}
	
	/*
	 (non-Javadoc)
	 * @see hu.bririlio.hir24.AbstractAdapter#doRemoteImageLoading(com.nostra13.universalimageloader.core.ImageLoader, android.widget.ImageView, java.lang.String)
	 */
	@Override
	protected void doRemoteImageLoading(ImageLoader imageManager, ImageView imageview, String link) {
		imageManager.displayImage(link, imageview, mImageOptions);
	}
	
	/**
	 * Helper method that loads the specified <code>hu.bririlio.hir24.entity.TVProgram</code> information
	 * in an asynchronous mode to the {@link #handleMessage(Message)} which in turn will format the
	 * available data.
	 * 
	 * @param program the tv program
	 * @param dataView the data view
	 */
	protected void loadProgramInfo(TVProgram program, TextView dataView) {
		// Only programs without episode data are fetched again. The tag records which program the
		// pending request belongs to, so handleMessage can tell whether the view still shows that
		// program.
		if (program.episode == null) {
			synchronized (dataView) {
				dataView.setTag(program);
			}
			
			TVProgramInfoTask task = new TVProgramInfoTask(mDataHandler, -1, program, dataView);
			task.start();
		} else {
			String programString = getProgramInfo(program);
			setText(dataView, programString);
		}
	}
	
	/**
	 * Helper method that sets the <code>java.lang.CharSequence</code> instance to the specified
	 * <code>android.widget.TextView</code>. If the char sequence is <code>null</code> or empty then the view
	 * will be made {@link View#GONE}.
	 * 
	 * @param textview the textview
	 * @param text the char sequence
	 */
	protected void setText(TextView textview, CharSequence text) {
		// Null or empty text hides the view rather than leaving an empty line.
		if (TextUtils.isEmpty(text)) {
			textview.setVisibility(View.GONE);
		} else {
			textview.setText(text);
			textview.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Check if the <code>java.lang.String</code> provided as parameter is <code>null</code>, empty
	 * or equal to zero.
	 * 
	 * @param string the string to inspect
	 * @return <code>true</code> if the string is <code>null</code>, empty or equal to zero, <code>
	 * false</code> otherwise.
	 */
	protected boolean isInvalid(String string) {
		// "0" counts as missing, so a season or episode of zero is left out of the info line.
		return TextUtils.isEmpty(string) || "0".equalsIgnoreCase(string);
	}
	
	/**
	 * Helper method that formats the program extra data, genre, episode and season to a human readable
	 * <code>java.lang.String</code>.
	 * 
	 * @param program the program
	 * @return a string representing the extra program data
	 */
	protected String getProgramInfo(TVProgram program) {
		String genre = isInvalid(program.genre) ? "" : String.format(StaticContextApplication
				.getStaticString(R.string.tvProgramInfoGenreText), program.genre);
		String season = isInvalid(program.season) ? "" : String.format(StaticContextApplication
				.getStaticString(R.string.tvProgramInfoSeasonText), program.season);
		String episode = isInvalid(program.episode) ? "" : String.format(StaticContextApplication
				.getStaticString(R.string.tvProgramInfoEpisodeText), program.episode);
		
		// The parts are joined in the order genre, season, episode. A program whose parts are all
		// invalid yields an empty string, which setText turns into a hidden view.
		String value = genre + season + episode;
		return value.trim();
	}
	
	/**
	 * Helper method that given a <code>hu.bririlio.hir24.entity.TVProgram</code> returns the
	 * description or the short description if the former is not available.
	 * 
	 * @param program the tv program
	 * @return the description or the short description
	 */
	protected String getDescription(TVProgram program) {
		// shortDesc is used only when description is null or empty. The result may still be empty,
		// and setText then hides the view.
		return TextUtils.isEmpty(program.description) ? program.shortDesc : program.description;
	}
	
	/*
	 (non-Javadoc)
	 * @see android.os.Handler.Callback#handleMessage(android.os.Message)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		TVProgramInfoTask.Result result = (TVProgramInfoTask.Result) msg.obj;
		
		// Locks on the same view that loadProgramInfo locks while setting the tag.
		synchronized (result.dataView) {
			ArrayList<TVProgram> results = (ArrayList<TVProgram>) result.result;
			
			if (results.size() > 0) {
				TVProgram program = results.get(0);
				TVProgram check = (TVProgram) result.dataView.getTag();
				
				// The result is shown only if the view still carries the program it was requested
				// for; if the row was rebound to another program meanwhile, the late result is
				// dropped. An empty result list leaves the view unchanged.
				if (program != null && program.equals(check)) {
					String programString = getProgramInfo(program);
					setText(result.dataView, programString);
				}
			}
			// Returning true marks the message as handled.
			return true;
		}
	}
	
	/*
	 (non-Javadoc)
	 * @see {@link android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)}
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A view is inflated only when none is offered for recycling, but binding runs every time,
		// so bindView must reset everything it shows.
		if (convertView == null) {
			convertView = newView(position, parent);
		}
		bindView(convertView, position);
		return convertView;
	}
	
	/*
	 (non-Javadoc)
	 * @see {@link android.widget.Adapter#areAllItemsEnabled()}
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
	
	/**
	 * Add all items in the provided <code>java.util.List</code> to this
	 * <code>hu.bririlio.hir24.ui.adapters.TVListAdapter</code>.
	 * 
	 * @param data the data list
	 */
	public void addAll(List<E> data) {
		// Null data counts as an empty list, and notifyDataSetChanged still runs.
		int size = data == null ? 0 : data.size();
		
		for (int i = 0; i < size; i++) {
			E entity = data.get(i);
			
			// An entity already present, by equals, is updated in place and keeps its position; a
			// new one is appended. Holding [A, B] and adding [B', C] gives [A, B updated from B',
			// C].
			if (mItem.contains(entity)) {
				int position = mItem.indexOf(entity);
				mItem.get(position).updateData(entity);
			} else {
				mItem.add(entity);
			}
		}
		
		// Item will be visible after calling notifyDataSetChanged().
		notifyDataSetChanged();
	}
	
	/** @return the <code>android.view.LayoutInflater</code> instance that holds this adapter's activity. */
	protected LayoutInflater getLayoutInflater() {
		return mInflater;
	}
	
	/**
	 * Constructs a new <code>android.view.View</code>. This is called by
	 * {@link #getView(int, View, ViewGroup)} before
	 * {@link #bindView(View, int)}
	 * 
	 * @param position
	 *            The position of the item within the list.
	 * 
	 * @param parent
	 *            The parent to which the new view is attached.
	 * @return a new <code>android.view.View</code>.
	 */
	protected abstract View newView(int position, ViewGroup parent);
	
	/**
	 * Binds a newly constructed <code>android.view.View</code> to an item of
	 * the list. Extending classes should override this method and fill this
	 * <code>android.view.View</code> with item specific data.
	 * 
	 * @param view
	 *            The <code>android.view.View</code> to fill with item specific
	 *            data.
	 * @param position
	 *            The position of the item within the list.
	 */
	protected abstract void bindView(View view, int position);
}
