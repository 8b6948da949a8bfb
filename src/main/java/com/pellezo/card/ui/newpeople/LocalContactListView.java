/*
 * Shows the phone's local contacts as an alphabetical list in which single-letter header rows
 * separate groups of contact rows, with a floating section title kept above the list. setViewData
 * binds each row: isLetter tells headers from contacts, and the divider under the last contact of
 * each group is hidden. The floating title is set up only by the attribute constructor. It reads
 * the current position's letter through getTitleString and setTitle, and both reduce the item's
 * index name to one character with filterString.
 */
package com.pellezo.card.ui.newpeople;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.activity.invitation.InvitationActivity;
import com.pellezo.card.activity.main.MyContactDetailActivityNew;
import com.pellezo.card.model.newpeople.NewPeopleModel;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.review.YNTextView;
import com.yn.framework.system.StringUtil;
import com.yn.framework.view.ListViewFloatTitleController;
import com.yn.framework.view.YJNListView;

public class LocalContactListView extends YJNListView<NewPeopleModel> {
    private ListViewFloatTitleController mListViewFloatTitleController;

    public LocalContactListView(Context context) {
        super(context);
    }

    public LocalContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context is cast to Activity to find the content container that hosts the floating
        // title, so this constructor only works inside an Activity; the one-argument constructor
        // creates no controller at all.
        mListViewFloatTitleController = new ListViewFloatTitleController(this, (ViewGroup) ((Activity) context).findViewById(R.id.content), R.layout.item_localcontact_letter);
        mListViewFloatTitleController.setOperationListener(new ListViewFloatTitleController.OperationListener() {
            TextView textView;

            @Override
            public boolean isResetTitle() {
                return true;
            }

            @Override
            public void setTitle(int position, ViewGroup viewGroup) {
                if (viewGroup == null || getItem(position) == null) {
                    return;
                }
                // The letter TextView is looked up on the first call and reused on later calls, so
                // later view groups are not searched again.
                if (textView == null) {
                    textView = (TextView) viewGroup.findViewById(R.id.letter);
                }
                // Example: index name "wang" shows "W", while "9lives" shows "#".
                textView.setText(filterString(getItem(position).getIndexName()));
            }

            @Override
            public int getHead() {
                return 0;
            }

            @Override
            public boolean isShowTitle() {
                return true;
            }

            @Override
            public String getTitleString(int position) {
                NewPeopleModel model = getItem(position);
                return model == null ? "" : filterString(model.getIndexName());
            }
        });
    }

    @Override
    public View createView(int i, NewPeopleModel newPeopleModel) {
        return getView(R.layout.item_local_contact, MATCH_PARENT, WRAP_CONTENT);
    }

    @Override
    public void setViewData(View v, int i, final NewPeopleModel data) {
        // The Holder stored as the view's tag caches the child lookups, so a recycled row skips
        // findViewById.
        final Holder holder;
        if (v.getTag() == null) {
            holder = new Holder();
            holder.nameTextView = (TextView) v.findViewById(R.id.name);
            holder.letterTextView = (TextView) v.findViewById(R.id.letter);
            holder.contentView = v.findViewById(R.id.content);
            holder.ynTextView = ((YNTextView) v.findViewById(R.id.invite_friends));
            holder.lineView = v.findViewById(R.id.line);
            v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
        }
        // Header rows hide the contact content and show the letter; contact rows do the reverse
        // and restore the divider, which a recycled view may have hidden.
        if (isLetter(data)) {
            holder.contentView.setVisibility(View.GONE);
            holder.letterTextView.setVisibility(View.VISIBLE);
            holder.letterTextView.setText(data.getName());
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.letterTextView.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.VISIBLE);
            holder.nameTextView.setText(data.getName());
        }
        // The next item decides the divider: when it is absent (the last row) or a header, the
        // divider is made invisible so no line sits above the next group. Example: rows "A",
        // "Ann", "B" hide the line under "Ann".
        NewPeopleModel model = getItem(i + 1);
        if (model == null || isLetter(model)) {
            holder.lineView.setVisibility(View.INVISIBLE);
        }
        // The click does nothing when judgeExist returns false; otherwise it opens the invitation
        // screen and records an analytics event.
        holder.ynTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyContactDetailActivityNew.judgeExist(getContext())) {
                    InvitationActivity.open(getContext());
                    MobclickAgent.onEvent(getContext(), "PHONE_INVITE_FRIEND");
                }
            }
        });
    }

    private boolean isLetter(NewPeopleModel model) {
        // A header is a row with an empty id and a name exactly one character long, and that
        // character must be 'A' to 'Z' or '#'. Example: id "" with name "B" is a header; name "b",
        // or any row with an id, is a contact.
        boolean isLetter = StringUtil.isEmpty(model.getId()) && !StringUtil.isEmpty(model.getName()) && model.getName().length() == 1;

        if (isLetter) {
            char value = model.getName().charAt(0);
            if ((value >= 'A' && value <= 'Z') || value == '#') {
                isLetter = true;
            } else {
                isLetter = false;
            }
        }
        return isLetter;
    }

    class Holder {
        TextView nameTextView;
        TextView letterTextView;
        View contentView;
        YNTextView ynTextView;
        View lineView;
    }

    /**
     * 如果首字符为字母就返回其大写, 否则返回#号.
     */
    public String filterString(String str) {
        if (StringUtil.isEmpty(str)) {
            return "";
        }
        // 判断首字符是否为字母
        char c = str.substring(0, 1).toLowerCase().charAt(0);
        // Lowercasing first puts both ASCII 'A'-'Z' and 'a'-'z' into the 97-122 range checked
        // below. Example: "zhang" gives 'z' (122) and returns "Z", while "3d" or a Chinese
        // character returns "#".
        int ch = (int) c;
        if (ch >= 97 && ch <= 122) {
            return String.valueOf(c).toUpperCase();
        } else {
            return "#";
        }

    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
