/*
 * Feeds an ExpandableListView with notices, where each notice is one group showing a title and
 * date and has exactly one child showing its content. The language of the text follows the device
 * locale's language code, read once in the constructor. In the views, Chinese and English text
 * falls back to the Korean text when the localized string is empty, and any other language shows
 * Korean. Group and child views are recycled through a ViewHolder stored in each view's tag, and
 * the shared viewHolder field is overwritten by whichever get*View call runs last.
 */
package daldedor.icraft.android.ui.element;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import daldedor.icraft.android.R;
import daldedor.icraft.android.http.data.resp.NoticeResultInfo;
import daldedor.icraft.android.utill.DLog;

import java.util.ArrayList;

public class NoticePopupAdapter extends BaseExpandableListAdapter {

    private Context mContext = null;
    /**
     * Indexed by group position in every getter; the list passed in is kept as given.
     */
    private ArrayList<NoticeResultInfo> items;
    /**
     * This initial value is replaced in the constructor, so only the locale's language code is
     * ever compared.
     */
    private String mStrLanguage = "kr";

    private LayoutInflater inflater = null;
    /**
     * Scratch holder that each get*View call reassigns before use, so it carries nothing from one
     * call to the next.
     */
    private ViewHolder viewHolder = null;


    public NoticePopupAdapter(Context context, int textViewResouceId, ArrayList<NoticeResultInfo> items){
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        // Locale.getLanguage() gives only the language part, e.g. "ko" on a Korean device. It is
        // read once, so a later locale change affects only a newly built adapter.
        mStrLanguage= mContext.getResources().getConfiguration().locale.getLanguage();
    }

    @Override
    public String getGroup(int groupPosition) {
        if (mStrLanguage.equals("ko") || mStrLanguage.equals("ko_KR")) {
            return items.get(groupPosition).getTitleKr();
        } else if (mStrLanguage.equals("zh") || mStrLanguage.equals("zh_CN")) {
            return items.get(groupPosition).getTitleZh();
        } else {
            return items.get(groupPosition).getTitleEn();
        }

    }

    @Override
    public int getGroupCount() {
        // Logs the size on every call, and the list widget calls this often.
        DLog.e("HCI","items size () : "+items.size());
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, so an id follows the slot rather than the notice in it.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView;

        // Inflate and look up subviews only for a fresh row; a recycled row brings its holder in
        // its tag.
        if(v == null){
            viewHolder = new ViewHolder();
            v = inflater.inflate(R.layout.e_dialog_notice_list_group, parent, false);
            viewHolder.txtTitle = (TextView)v.findViewById(R.id.txtTitle);
            viewHolder.txtDate = (TextView)v.findViewById(R.id.txtDate);
            viewHolder.iv_expand_icon = (ImageView) v.findViewById(R.id.iv_expand_icon);
            viewHolder.ll_header_line = (LinearLayout) v.findViewById(R.id.ll_header_line);
            v.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)v.getTag();
        }
        // 언어 추가 분기 처리.
        if (mStrLanguage.equals("ko") || mStrLanguage.equals("ko_KR")) {
            viewHolder.txtTitle.setText(items.get(groupPosition).getTitleKr());
        } else if (mStrLanguage.equals("zh") || mStrLanguage.equals("zh_CN")) {
            // Example: with locale "zh" and an empty Chinese title, the Korean title is shown; a
            // non-empty Chinese title is shown as is.
            if (items.get(groupPosition).getTitleZh().isEmpty() || items.get(groupPosition).getTitleZh().length() <= 0) {
                viewHolder.txtTitle.setText(items.get(groupPosition).getTitleKr());
            } else {
                viewHolder.txtTitle.setText(items.get(groupPosition).getTitleZh());
            }
        } else if (mStrLanguage.equals("en") || mStrLanguage.equals("en_US")) {
            if (items.get(groupPosition).getTitleEn().isEmpty() || items.get(groupPosition).getTitleEn().length() <= 0) {
                viewHolder.txtTitle.setText(items.get(groupPosition).getTitleKr());
            } else {
                viewHolder.txtTitle.setText(items.get(groupPosition).getTitleEn());
            }
        } else {
            // Any language other than ko, zh or en, e.g. "ja", shows the Korean title.
            viewHolder.txtTitle.setText(items.get(groupPosition).getTitleKr());
        }
        
        // The published date string is shown as received, with no formatting.
        viewHolder.txtDate.setText(items.get(groupPosition).getPublishedDate());

        // icon 변경.
        if (isExpanded) {
            // Both branches set the arrow and the divider because a recycled row may still carry
            // the other state. Expanded rows hide the header line and show the up arrow.
            viewHolder.ll_header_line.setVisibility(View.INVISIBLE);
            viewHolder.iv_expand_icon.setImageResource(R.drawable.icon_arrow_up);
        } else {
            viewHolder.ll_header_line.setVisibility(View.VISIBLE);
            viewHolder.iv_expand_icon.setImageResource(R.drawable.icon_arrow_down);
        }



        return v;
    }



    @Override
    public String getChild(int groupPosition, int childPosition) {



        // Follows the same rules as getChildView: Korean for ko, the localized content with a
        // Korean fallback when empty for zh and en, and Korean otherwise. childPosition is ignored
        // because each group has one child.
        if (mStrLanguage.equals("ko") || mStrLanguage.equals("ko_KR")) {
            return items.get(groupPosition).getContentKr();
        } else if (mStrLanguage.equals("zh") || mStrLanguage.equals("zh_CN")) {
            if (items.get(groupPosition).getContentZh().isEmpty() || items.get(groupPosition).getContentZh().length() <= 0) {
                return items.get(groupPosition).getContentKr();
            } else {
                return items.get(groupPosition).getContentZh();
            }
        } else if (mStrLanguage.equals("en") || mStrLanguage.equals("en_US")) {
            if (items.get(groupPosition).getContentEn().isEmpty() || items.get(groupPosition).getContentEn().length() <= 0) {
                return items.get(groupPosition).getContentKr();
            } else {
                return items.get(groupPosition).getContentEn();
            }
        }
        return items.get(groupPosition).getContentKr();
    }
    
    @Override
    public int getChildrenCount(int groupPosition) {
        // Each notice has exactly one child, its content text.
        return 1;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Always 0, since 0 is the only child index.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = convertView;
        // Returns a child view that shows the details for a group.

        if(v == null){
            // Child rows get their own holder, in which only txtContents is filled.
            viewHolder = new ViewHolder();
            v = inflater.inflate(R.layout.e_dialog_notice_list_child, null);
            viewHolder.txtContents = (TextView)v.findViewById(R.id.txtContents);
            v.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)v.getTag();
        }
        if (mStrLanguage.equals("ko") || mStrLanguage.equals("ko_KR")) {
            viewHolder.txtContents.setText(items.get(groupPosition).getContentKr());
        } else if (mStrLanguage.equals("zh") || mStrLanguage.equals("zh_CN")) {
            if (items.get(groupPosition).getContentZh().isEmpty() || items.get(groupPosition).getContentZh().length() <= 0) {
                viewHolder.txtContents.setText(items.get(groupPosition).getContentKr());
            } else {
                viewHolder.txtContents.setText(items.get(groupPosition).getContentZh());
            }
        } else if (mStrLanguage.equals("en") || mStrLanguage.equals("en_US")) {
            if (items.get(groupPosition).getContentEn().isEmpty() || items.get(groupPosition).getContentEn().length() <= 0) {
                viewHolder.txtContents.setText(items.get(groupPosition).getContentKr());
            } else {
                viewHolder.txtContents.setText(items.get(groupPosition).getContentEn());
            }
        } else {
            viewHolder.txtContents.setText(items.get(groupPosition).getContentKr());
        }
        

        return v;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report themselves selectable, so the list delivers clicks on the content row.
        return true;
    }
    /**
     * Caches subview lookups per row. Group rows fill the first four fields and child rows fill
     * only txtContents.
     */
    class ViewHolder{
        public TextView txtTitle;
        public TextView txtDate;
        public LinearLayout ll_header_line;
        public ImageView iv_expand_icon;
        public TextView txtContents;
    }
}
