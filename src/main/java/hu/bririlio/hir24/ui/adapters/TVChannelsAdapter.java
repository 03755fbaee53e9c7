/*
 * Shows each TV channel as a list row with its logo and name. TVListAdapter.getView calls newView
 * only when no recycled row is given, then always calls bindView, so the row layout and lookups
 * are built once per row and only the data is refreshed on reuse.
 */
package hu.bririlio.hir24.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.entity.TVChannel;
import hu.bririlio.hir24.util.Utils;

/**
 * This the <code>android.widget.ListAdapter</code> implementation for listing tv channels in a
 * <code>android.widget.ListView</code>.
 *
 */
public class TVChannelsAdapter extends TVListAdapter<TVChannel> {
	
	/*
	 (non-Javadoc)
	 * @see hu.bririlio.hir24.ui.adapters.TVListAdapter#newView(int, android.view.ViewGroup)
	 */
	@Override
	protected View newView(int position, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View convertView = mInflater.inflate(R.layout.tv_list_item, parent, false);
		// The holder travels with the row, so bindView can reach both child views of a recycled
		// row without searching the layout again.
		convertView.setTag(holder);
		
		holder.logoView = (ImageView) convertView.findViewById(R.id.tv_list_item_logo);
		holder.nameView = (TextView) convertView.findViewById(R.id.tv_list_item_name);
		
		// The font is set once here because a recycled row keeps it; bindView only changes the
		// text.
		Utils.setTypeface(holder.nameView, Utils.fontLight);
		return convertView;
	}
	
	/*
	 (non-Javadoc)
	 * @see hu.bririlio.hir24.ui.adapters.TVListAdapter#bindView(android.view.View, int)
	 */
	@Override
	protected void bindView(View convertView, int position) {
		// The tag is always the holder set in newView, since every row this adapter binds was
		// inflated by it.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		TVChannel channel = (TVChannel) getItem(position);
		
		loadRemoteImage(holder.logoView, channel.logo);
		holder.nameView.setText(channel.name);
	}
	
	private static class ViewHolder {
		public ImageView logoView;
		public TextView nameView;
	}
}
