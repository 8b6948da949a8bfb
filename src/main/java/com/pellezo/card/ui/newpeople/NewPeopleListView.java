/*
 * Shows suggested people as rows of a name and one action button whose text, colour, enabled state
 * and request depend on the row's status string. Tapping an enabled button sends the request
 * chosen by setHttpId, with the row's target id as its value. On success the row's status moves
 * forward, the change is written through the NewPeople entity and the list is redrawn from the
 * updated model. Failures are parsed as JSON and two server status values get special handling.
 */
package com.pellezo.card.ui.newpeople;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.activity.main.MyContactDetailActivityNew;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.entity.NewPeople;
import com.pellezo.card.model.newpeople.NewPeopleModel;
import com.umeng.analytics.MobclickAgent;
import com.yn.framework.data.JSON;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.review.YNTextView;
import com.yn.framework.review.manager.OnYNBackListener;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.view.YJNListView;

public class NewPeopleListView extends YJNListView<NewPeopleModel> {
    private NewPeople mNewPeople;

    public NewPeopleListView(Context context) {
        super(context);
    }

    public NewPeopleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // mNewPeople stores status changes made in onHttpSuccess; it is created only here, so the
        // one-argument constructor leaves it null.
        mNewPeople = new NewPeople();

    }

    @Override
    public View createView(int i, NewPeopleModel newPeopleModel) {
        // Row height is a fixed 43 dp converted to pixels.
        return getView(R.layout.item_new_people, MATCH_PARENT, SystemUtil.dipTOpx(43));
    }

    @Override
    public void setViewData(View v, int i, final NewPeopleModel data) {
        final TextView nameTextView;
        final YNTextView ynTextView;
        if (v.getTag() == null) {
            nameTextView = (TextView) v.findViewById(R.id.name);
            ynTextView = (YNTextView) v.findViewById(R.id.send);
            Holder holder = new Holder();
            holder.nameTextView = nameTextView;
            holder.ynTextView = ynTextView;
            v.setTag(holder);
        } else {
            Holder holder = (Holder) v.getTag();
            nameTextView = holder.nameTextView;
            ynTextView = holder.ynTextView;
        }
        nameTextView.setText(data.getName());
        // Colour and enabled state are reset on every bind because a recycled row keeps whatever
        // its previous status set, such as a grey disabled button.
        ynTextView.setTextColor(0xffffffff);
        ynTextView.setEnabled(true);
        // Status "0" offers a friend request, "1" shows a disabled waiting label, "2" shows a
        // disabled added label, and "6" offers to accept an incoming request. Any other value
        // leaves the previous text and background in place.
        if ("0".equals(data.getStatus())) {
            ynTextView.setText("添加好友");
            ynTextView.setBackgroundResource(R.drawable.jw_button_color_3366cc);
            ynTextView.setHttpId(R.array.jw_send_friends_request_from);
        } else if ("1".equals(data.getStatus())) {
            ynTextView.setText("等待验证");
            ynTextView.setBackgroundResource(R.drawable.jw_button_color_f19149);
            ynTextView.setEnabled(false);
        } else if ("2".equals(data.getStatus())) {
            ynTextView.setText("已添加");
            ynTextView.setBackgroundResource(R.drawable.jw_button_color_ececec);
            ynTextView.setEnabled(false);
            ynTextView.setTextColor(0xff999999);
        } else if ("6".equals(data.getStatus())) {
            ynTextView.setText("接受");
            ynTextView.setBackgroundResource(R.drawable.jw_button_color_669933);
            ynTextView.setHttpId(R.array.jw_agreed_friends_request);
        }
        // button is captured so that onHttpSuccess can read which request id the button held when
        // the call finished.
        final YNTextView button = ynTextView;
        ynTextView.setOnBackListener(new OnYNBackListener() {
            // The model is fixed when the listener is created, so the request and the later update
            // both target the row bound at that moment.
            NewPeopleModel model = data;

            @Override
            public String[] getHttpValue() {
                return new String[]{model.getTargetId()};
            }

            @Override
            public void onHttpSuccess(View view, int flag, Object root) {
                super.onHttpSuccess(view, flag, root);
                // Success of the accept request moves the row to "2" (added); any other request
                // moves it to "1" (waiting).
                if (button.getHttpId() == R.array.jw_agreed_friends_request) {
                    model.setStatus("2");
                    MobclickAgent.onEvent(JwApplication.mContext, "NEW_PEOPLE_ACCEPT");
                } else {
                    model.setStatus("1");
                    MobclickAgent.onEvent(JwApplication.mContext, "NEW_PEOPLE_ADD");
                }
                // The stored row is matched by local id and phone number rather than by the
                // model's id, and the id is cleared before writing. Only after that is
                // notifyDataSetChanged called, so rebinding shows the new status.
                NewPeopleModel whereModel = new NewPeopleModel();
                whereModel.setLocalId(model.getLocalId());
                whereModel.setTel(model.getTel());
                model.setId("");
                mNewPeople.update(model, whereModel);
                NewPeopleListView.this.notifyDataSetChanged();
            }

            @Override
            public void onHttpFail(View view, int flag, Object root) {
                super.onHttpFail(view, flag, root);
                SystemUtil.printlnInfo(root.toString());
                // The failure body is read as JSON. Status "112" runs judgeExist, "301" shows the
                // server's message as a toast, and other statuses are only logged.
                JSON json = new JSON(root.toString());
                String status = json.getString("status");
                SystemUtil.printlnInfo(json.getString("status"));
                if (status.equals("112")) {
                    MyContactDetailActivityNew.judgeExist(NewPeopleListView.this.getContext());
                } else if ("301".equals(status)) {
                    ToastUtil.showNormalMessage(json.getString("message"));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    class Holder {
        TextView nameTextView;
        YNTextView ynTextView;
    }
}
