/*
 * Binds a list of Group rows in which an entry with an empty group ID is drawn as a section title
 * and every other entry as a group row. The setters hold display state (type, select mode, drag
 * mode, count display and the checked map), and setViewData reads that state on each bind. Only
 * setIsDrag rebinds the list itself, so the other setters take effect on the next refresh. In
 * select mode a checkbox shows the map value; otherwise the count, action and right-hand views are
 * shown according to the type and drag state.
 */
package com.pellezo.card.ui.home;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.entity.Group;
import com.yn.framework.system.StringUtil;
import com.yn.framework.view.YJNRecyclerView;

import java.util.Map;

public class GroupManagerListView extends YJNRecyclerView<Group> {
    /**
     * Maps group ID to a status string. A value of "1" marks the group as checked in select mode;
     * any other value or a missing key leaves it unchecked. It is read only while type is 1.
     */
    private Map<String, String> mMaps;
    private boolean mIsSelectMode = false;
    private boolean mIsShowCardNum = false;
    /**
     * Stays -1 until setType is called. A type of 1 switches to select mode, and 2 hides the
     * action view for groups whose count is 0.
     */
    private int mType = -1;
    /***
     * 是否使 拖拽功能启用
     */
    private boolean mIsDrag = false;

    public GroupManagerListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    public void setType(int type){
        // Type 1 alone enables select mode; the raw type is kept as well for the type 2 checks
        // during binding.
        mIsSelectMode = (type == 1) ;
        mType = type;
    }
    public void setIsShowCardNum(boolean isShowCardNum){
        this.mIsShowCardNum = isShowCardNum;
    }

    public void setMap(Map<String, String> map) {
        mMaps = map;
    }
    public void setIsDrag(boolean isDrag){
        this.mIsDrag = isDrag;
        // Rebinds every row so the right view and the action view swap at once.
        notifyDataSetChanged();
    }
    public boolean getIsDrag(){
        return this.mIsDrag;
    }

    @Override
    protected Object findView(View convertView) {
        // Caches the row's child views; setViewData reads this holder back from view.getTag().
        ViewHolder holder = new ViewHolder();
        holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
        holder.groupName = (TextView) convertView.findViewById(R.id.groupName);
        holder.groupNumber = (TextView) convertView.findViewById(R.id.groupNumber);
        holder.groupTitle = (TextView) convertView.findViewById(R.id.groupTitle);
        holder.mRightView = convertView.findViewById(R.id.rightImageView);
        holder.actionJia = convertView.findViewById(R.id.actionjia);
        holder.lineView = convertView.findViewById(R.id.line);
        holder.groupLayout = (RelativeLayout)convertView.findViewById(R.id.groupLayout);
        return holder;
    }

    @Override
    public void setViewData(View view, int position, Group data) {
        super.setViewData(view, position, data);
        ViewHolder holder = (ViewHolder) view.getTag();
        // An empty group ID marks a header row: the title is shown and the group layout hidden.
        // The text depends on whether the type is "0" or any other value.
        if(StringUtil.isEmpty(data.getGroupID())){
            holder.groupTitle.setVisibility(View.VISIBLE);
            holder.groupLayout.setVisibility(View.GONE);
            holder.groupTitle.setText(TextUtils.equals("0",data.getType())? "我的分组":"我的会议分组");
        }else{
            holder.groupTitle.setVisibility(View.GONE);
            holder.groupLayout.setVisibility(View.VISIBLE);
            if(mIsSelectMode){
                holder.checkBox.setVisibility(View.VISIBLE);
                String status = mMaps.get(data.getGroupID());
                if(!StringUtil.isEmpty(status) && "1".equals(status)) {
                    holder.checkBox.setChecked(true);
                }else{
                    holder.checkBox.setChecked(false);
                }
                holder.groupNumber.setVisibility(View.GONE);
                holder.actionJia.setVisibility(View.GONE);
            }else {
                holder.checkBox.setVisibility(View.GONE);
                holder.groupNumber.setVisibility(View.VISIBLE);
                holder.actionJia.setVisibility(View.VISIBLE);

                if(mType==2){
                    holder.mRightView.setVisibility(View.GONE);
                    holder.actionJia.setVisibility(data.getCount()==0?View.GONE:View.VISIBLE);
                }else
                    holder.mRightView.setVisibility(View.VISIBLE);

                // Runs after the type 2 branch, so while dragging, drag mode decides the final
                // visibility of both views.
                if(mIsDrag){
                    holder.mRightView.setVisibility(View.VISIBLE);
                    holder.actionJia.setVisibility(View.GONE);
                }else{
                    holder.mRightView.setVisibility(View.GONE);
                    // Outside drag mode the action view is hidden only for a type 2 group with
                    // count 0; a type 2 group with count 3 keeps it visible.
                    holder.actionJia.setVisibility(mType==2&&data.getCount()==0?View.GONE:View.VISIBLE);
                }

            }
            holder.groupName.setText(data.getGroupName());
            // With counts enabled, a non-blank count is appended, so name "Team" and count "5"
            // give "Team  ( 5 )"; a blank count leaves the plain name and clears groupNumber. With
            // counts disabled, the name always ends in "  ( - )".
            if(mIsShowCardNum){
                if (!StringUtil.isEmpty(data.getShowGroupNum().trim())) {
                    holder.groupName.setText(data.getGroupName() + String.format("  ( %s )", data.getShowGroupNum()));
                } else {
                    holder.groupNumber.setText("");
                }
            }else{
                holder.groupName.setText(data.getGroupName() + String.format("  ( %s )", "-"));
            }
            holder.lineView.setVisibility(getSize() - 1 == position ? View.GONE : View.VISIBLE);
            //隐藏线 1.越界位置 2.当前为title 3.拖拽时下一个为title的数据
            if(getSize() - 1 == position){
                holder.lineView.setVisibility(View.GONE);
            }else if(StringUtil.isEmpty(getItem(position).getGroupID())){
                holder.lineView.setVisibility(View.GONE);
            }else if((position + 1 < getSize()) && StringUtil.isEmpty(getItem(position + 1).getGroupID()) && mIsDrag){
                holder.lineView.setVisibility(View.GONE);
            }else{
                holder.lineView.setVisibility(View.VISIBLE);
            }


        }

    }

    static class ViewHolder {

        CheckBox checkBox;
        TextView groupName;
        TextView groupNumber;
        TextView groupTitle;
        View mRightView;
        View actionJia;
        View lineView;
        /***分组区域**/
        RelativeLayout groupLayout;
    }
}
