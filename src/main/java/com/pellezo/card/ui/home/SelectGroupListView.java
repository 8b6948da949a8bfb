/*
 * Binds groups for a multi-select list, drawing each row's check state as an image from the status
 * map and appending the group's count to its name. setMap must supply the map before rows are
 * bound, because every bind looks up the group ID in it.
 */
package com.pellezo.card.ui.home;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.entity.Group;
import com.yn.framework.system.StringUtil;
import com.yn.framework.view.YJNRecyclerView;

import java.util.Map;

public class SelectGroupListView extends YJNRecyclerView<Group> {
    /**
     * Maps group ID to a status string; only "1" shows the checked drawable.
     */
    private Map<String, String> mMaps;

    public SelectGroupListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMap(Map<String, String> map) {
        mMaps = map;
    }

    @Override
    protected Object findView(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.checkBox = (ImageView) convertView.findViewById(R.id.checkbox);
        holder.groupName = (TextView) convertView.findViewById(R.id.groupName);
        holder.groupNumber = (TextView) convertView.findViewById(R.id.groupNumber);
        holder.mRightView = convertView.findViewById(R.id.rightImageView);
        holder.lineView = convertView.findViewById(R.id.line);
        return holder;
    }

    @Override
    public void setViewData(View view, int position, Group data) {
        super.setViewData(view, position, data);
        ViewHolder holder = (ViewHolder) view.getTag();
            holder.checkBox.setVisibility(View.VISIBLE);
            // A missing key yields null, which falls through to the unchecked image.
            String status = mMaps.get(data.getGroupID());
            if(!StringUtil.isEmpty(status) && "1".equals(status)) {
                holder.checkBox.setImageResource(R.drawable.app_checkbox_checked);
            }else{
                holder.checkBox.setImageResource(R.drawable.app_checkbox_unchecked);
            }
            holder.groupNumber.setVisibility(View.GONE);
            holder.groupName.setText(data.getGroupName());
            // A non-blank count gives, for example, "Team  ( 5 )". Otherwise the name stays plain
            // and the hidden groupNumber text is cleared.
            if (!StringUtil.isEmpty(data.getShowGroupNum().trim())) {
                holder.groupName.setText(data.getGroupName() + String.format("  ( %s )", data.getShowGroupNum()));
            } else {
                holder.groupNumber.setText("");
            }
        // Only the last row hides its separator.
        holder.lineView.setVisibility(getSize() - 1 == position ? View.GONE : View.VISIBLE);
    }

    static class ViewHolder {
        ImageView checkBox;
        TextView groupName;
        TextView groupNumber;
        View mRightView;
        View lineView;
    }
}
