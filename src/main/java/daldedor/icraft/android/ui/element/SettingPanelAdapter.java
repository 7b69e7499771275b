/*
 * Feeds an ExpandableListView from a list of ClauseInfo. Each clause is a group row showing its
 * title and an arrow that reflects whether it is expanded. Each group has exactly one child row,
 * which shows the clause body. Rows are inflated once and then reused, and their views are found
 * through a ViewHolder kept in the row's tag. The list is held by reference, so later changes to
 * it show up on the next redraw.
 */
package daldedor.icraft.android.ui.element;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import daldedor.icraft.android.R;
import daldedor.icraft.android.ui.data.ClauseInfo;

import java.util.ArrayList;

/**
 * Adapter for the setting panel: each ClauseInfo is one group showing its title, whose single
 * child shows its body.
 */
public class SettingPanelAdapter extends BaseExpandableListAdapter {

    private ArrayList<ClauseInfo> items;
    private LayoutInflater inflater = null;

    public SettingPanelAdapter(Context context, ArrayList<ClauseInfo> items){
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public String getGroup(int groupPosition) {
        return items.get(groupPosition).getTitle();
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id is simply the position.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder viewHolder;
        // A view is inflated only when there is none to reuse; a reused view carries its holder,
        // so findViewById is not repeated for every row.
        if(v == null){
            viewHolder = new ViewHolder();
            v = inflater.inflate(R.layout.e_setting_panel_group_layout, parent, false);
            viewHolder.txtGroupTitle = (TextView)v.findViewById(R.id.txtGroupTitle);
            viewHolder.iv_expand_state = (ImageView) v.findViewById(R.id.iv_expand_state);
            v.setTag(viewHolder);
        }else{
            // One ViewHolder class serves both layouts: in group rows txtContents stays null, and
            // in child rows the group fields do.
            viewHolder = (ViewHolder)v.getTag();
        }
        viewHolder.txtGroupTitle.setText(getGroup(groupPosition));

        // icon 변경.
        viewHolder.iv_expand_state.setImageResource(isExpanded ? R.drawable.icon_arrow_up : R.drawable.icon_arrow_down);
        return v;
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because each group has only its body as a child.
        return items.get(groupPosition).getBody();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each clause has exactly one child, its body.
        return 1;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Always 0 here, since each group has a single child.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder viewHolder;
        if(v == null){
            viewHolder = new ViewHolder();
            v = inflater.inflate(R.layout.e_setting_panel_child_layout, parent, false);
            viewHolder.txtContents = (TextView)v.findViewById(R.id.txtContents);
            v.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)v.getTag();
        }
        viewHolder.txtContents.setText(getChild(groupPosition, childPosition));
        return v;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the views of one inflated row; an inner class because it is only used by this
     * adapter.
     */
    class ViewHolder{
        public TextView txtGroupTitle;
        public ImageView iv_expand_state;
        public TextView txtContents;
    }
}
