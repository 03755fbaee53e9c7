/*
 * Renders one day's TV programs as expandable rows. Each row shows a start time and a title, and
 * toggle opens a detail panel with the title, a description, program info and a remotely loaded
 * image. newView builds the row once and stores two holders in view tags, and bindView reads them
 * back and fills the row from the item at that position. Open rows are kept as a list of
 * positions. The current time is captured in notifyDataSetChanged so that each rebind can
 * highlight the program now running.
 */
package hu.bririlio.hir24.ui.adapters;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.entity.TVProgram;
import hu.bririlio.hir24.util.AnimationUtils;
import hu.bririlio.hir24.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TVProgramListAdapter extends TVListAdapter<TVProgram> {

    /**
     * Positions whose detail panel is open; a position appears at most once because toggle removes
     * it when it is already present.
     */
    private ArrayList<Integer> mOpenedPositions = new ArrayList<Integer>();
    /**
     * Timestamp taken on each notifyDataSetChanged and compared against program start times in
     * isCurrentProgram.
     */
    private Date mCurrentDate;

    @Override
    public void destroy() {
        if (mOpenedPositions != null) {
            mOpenedPositions.clear();
            mOpenedPositions = null;
        }
        mCurrentDate = null;
        super.destroy();
    }

    @Override
    protected View newView(int position, ViewGroup parent) {
        // The row tag holds the ViewHolder and the child layout tag holds the ChildViewHolder, so
        // bindView can reach both without searching the view tree again.
        ViewHolder holder = new ViewHolder();
        ChildViewHolder childHolder = new ChildViewHolder();
        View v = mInflater.inflate(R.layout.tv_program_list_item, parent, false);

        holder.arrowView = (ImageView) v.findViewById(R.id.tv_program_list_item_arrow);
        holder.nameView = (TextView) v.findViewById(R.id.tv_program_list_item_name);
        holder.childView = (ViewGroup) v.findViewById(R.id.tv_program_list_item_children_layout);

        childHolder.rootLayout = holder.childView;
        childHolder.detailTitle = (TextView) v.findViewById(R.id.tv_program_list_item_title);
        childHolder.detailData = (TextView) v.findViewById(R.id.tv_program_list_item_data);
        childHolder.detailImage = (ImageView) v.findViewById(R.id.tv_program_list_item_image);
        childHolder.detailDescription = (TextView) v.findViewById(R.id.tv_program_list_item_content);

        View logoView = v.findViewById(R.id.tv_program_list_item_logo);
        // The shared row layout is adapted here: the logo is hidden, the row gets a 52 dp minimum
        // height and the title gets a larger size; setTextSize(float) takes scaled pixels.
        logoView.setVisibility(View.GONE);
        View rootLayout = v.findViewById(R.id.tv_program_list_item_root_layout);
        rootLayout.setMinimumHeight(Utils.getDipAsInt(52));
        holder.nameView.setTextSize(18);

        Utils.setTypeface(childHolder.detailTitle, Utils.fontLight);
        Utils.setTypeface(childHolder.detailData, Utils.fontLight);
        Utils.setTypeface(childHolder.detailDescription, Utils.fontLight);

        v.setTag(holder);
        holder.childView.setTag(childHolder);

        return v;
    }

    @Override
    protected void bindView(View v, int position) {

        ViewHolder holder = (ViewHolder) v.getTag();
        ChildViewHolder childHolder = (ChildViewHolder) holder.childView.getTag();
        TVProgram program = (TVProgram) getItem(position);

        // Boxed explicitly so that contains compares by value.
        Integer posObj = position;
        boolean opened = mOpenedPositions.contains(posObj);

        bindChildView(childHolder, position, opened);
        // Visibility must be set both ways on every bind because a recycled row may come from an
        // open position.
        childHolder.rootLayout.setVisibility(opened ? View.VISIBLE : View.GONE);

        holder.arrowView.setVisibility(View.VISIBLE);
        // The arrow turns to 90 degrees for an open row and back to 0 when it is closed.
        AnimationUtils.rotate(holder.arrowView, opened ? 90 : 0);

        String text = program.showTime + " " + program.title;
        holder.nameView.setText(text);

        // The time is only as fresh as the last notifyDataSetChanged, so the highlight moves on
        // only when the list is refreshed.
        if (isCurrentProgram(program))
            setCurrentStyle(holder.nameView);
        else
            setLaterStyle(holder.nameView);
    }

    private void setCurrentStyle(TextView nameView) {
        setStyle(nameView, Utils.fontLight, R.color.tvHighlighted);
    }

    private void setLaterStyle(TextView nameView) {
        setStyle(nameView, Utils.fontLight, R.color.tvContent);
    }

    private void setStyle(TextView nameView, Typeface typeface, int textcolorResId) {
        Utils.setTypeface(nameView, typeface);
        Resources resources = StaticContextApplication.getStaticResources();
        nameView.setTextColor(resources.getColor(textcolorResId));
    }

    /**
     * Texts are set on every bind, but the remote image is requested only for open rows, so closed
     * rows do not start loads.
     */
    private void bindChildView(ChildViewHolder holder, int position, boolean opened) {
        TVProgram program = (TVProgram) getItem(position);

        holder.detailTitle.setText(program.title);
        holder.detailDescription.setText(getDescription(program));
        loadProgramInfo(program, holder.detailData);

        if (opened)
            loadRemoteImage(holder.detailImage, program.image);
    }

    public void toggle(int position) {
        // Boxing matters here: remove(Integer) removes the value, while remove(int) would remove
        // by index. With [2, 5], toggle(5) leaves [2] instead of failing on index 5.
        Integer posObj = position;

        if (mOpenedPositions.contains(posObj))
            mOpenedPositions.remove(posObj);
        else
            mOpenedPositions.add(posObj);

        // Rebinds all rows and refreshes mCurrentDate.
        notifyDataSetChanged();
    }

    /**
     * A program counts as current when it starts at or before mCurrentDate and the next program in
     * the list starts after it. With starts at 20:00 and 21:30 and the time at 20:45, the first is
     * current. The last program never qualifies because no successor bounds it.
     */
    public boolean isCurrentProgram(TVProgram program) {
        final int position = mItem.indexOf(program);

        return (mCurrentDate.equals(program.rfcdate) || mCurrentDate.after(program.rfcdate)) &&
            position < getCount() - 1 &&
                mCurrentDate.before(((TVProgram) getItem(position + 1)).rfcdate);
    }

    @Override
    public void notifyDataSetChanged() {
        Calendar c = Calendar.getInstance();
        // Captured before super.notifyDataSetChanged so that the rebinds it triggers compare
        // against the new time.
        mCurrentDate = c.getTime();

        super.notifyDataSetChanged();
    }

    private static class ViewHolder {
        public ImageView arrowView;
        public ViewGroup childView;
        public TextView nameView;
    }
    private static class ChildViewHolder {
        public ViewGroup rootLayout;
        public TextView detailTitle;
        public TextView detailData;
        public ImageView detailImage;
        public TextView detailDescription;
    }
}
