/*
 * Asks for an email address and sends an export request for the card ids that open() stored in the
 * static PARAMS_IDS. The address field starts with the first address from the user's own card, and
 * the right button sends a request chosen by whether the ids are "@all". onExportSuccess clears
 * the ids, shows a success toast and closes the screen.
 */
package com.pellezo.card.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pellezo.card.R;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.yn.framework.activity.YNAutomaticActivity;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.review.manager.YNController;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

public class CardExportEmailActivity extends YNAutomaticActivity {
    private EditText mEditText;
    private YNController mYNController;
    private Card mCard;
    /**
     * Static, so open() can set it before the activity exists; read in onRightButtonClick.
     */
    public static String PARAMS_IDS = "";//要导出的名片

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState, R.layout.activity_card_export_email, R.string.i_know, R.string.send);
    }

    @Override
    protected void initTopBarView() {
        super.initTopBarView();
        mBarView.setTitle(getKeyTitle());
    }


    @Override
    protected void initData() {
        super.initData();
        mCard = Cards.returnMyCard(this, UserSharePreferences.getId());
    }

    @Override
    protected void initView() {
        super.initView();
        mEditText = (EditText) findViewById(R.id.email);
        mYNController = new YNController(this);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        SystemUtil.showInputMethodManagerDelay(mEditText);
        // Defaults to one empty entry so the field is set to "" when the card has no email.
        String[] emails = {""};
        if (!StringUtil.isEmpty(mCard.getEmail())) {
            emails = mCard.getEmail().split("@@@", 2);
        }
        mEditText.setText(emails[0]);
        mEditText.setSelection(emails[0].length());
    }

    @Override
    public void onRightButtonClick(View view) {
        super.onRightButtonClick(view);
        String email = mEditText.getText().toString();
        if (!StringUtil.isEmpty(email) && StringUtil.isEmail(email)) {
            // The ids stay for a send again after a failure; a successful export clears them.
            String ids = PARAMS_IDS;
            // "@all" sends the all-cards request with the email and the type extra; any other
            // value sends the type, the email and the id list.
            if ("@all".equals(ids)) {
                mYNController.sendMessage(R.array.jw_card_export_all, new String[]{email, getIntentString("1")});
            } else {
                mYNController.sendMessage(R.array.jw_card_export, new String[]{getIntentString("1"), email, ids});
            }
            SystemUtil.closeInputMethodManager(mEditText);
        } else {
            ToastUtil.showNormalMessage("请输入正确的邮件地址");
        }
    }

    public void onExportSuccess(String msg) {
        PARAMS_IDS = "";
        com.pellezo.card.tool.ToastUtil.showSucceeImageToast(this, "发送成功");
        finish();
    }

    /**
     * type is stored under the extra key "1", which onRightButtonClick sends along.
     */
    public static void open(Context context, String type, String title, String ids) {
        Intent intent = new Intent(context, CardExportEmailActivity.class);
        intent.putExtra("1", type);
        intent.putExtra("KEY_TITLE", title);
        PARAMS_IDS = ids;
        context.startActivity(intent);
    }
}
