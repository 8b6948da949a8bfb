/*
 * Lets the user write a blessing or group-send text of at most 100 letter units, then returns it
 * to the caller or sends it at once through SendHelper. onCreate reads the intent extras to pick
 * the mode, title and starting text, and unescapes that text for display. A TextWatcher recounts
 * the text after each edit and rolls it back to the pre-edit text when it exceeds the limit;
 * lettersOutOfSize stops the rollback's own setText from being recounted. Save either hands the
 * text back through setResult or, under the bulk-operate action, sends it and finishes in
 * onSendSuccess.
 */
package com.pellezo.card.blessing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.BaseActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.own.PerfectInformationActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.http.model.ContactForSend;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.view.JwAlertDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 编写祝福界面
 */
public class BlessEditActivity extends BaseActivity implements View.OnClickListener, SendHelper.SendListener {
    /**
     * Tab类型参数
     */
    public static final String PARAM_TYPE = "type";
    /**
     * 标记标题参数
     */
    public static final String PARAM_TITLE = "title";
    /**
     * 标记祝福内容参数
     */
    public static final String PARAM_CONTENT = "content";

    /**
     * 信息不完成
     */
    public static final int INFO_NOT_COMPLETE_FROM_BLESS_EDIT = 156421;
    /**
     * Intent actions; only ACTION_FROM_MAIN_BULK_OPERATE is checked here, and it makes the save
     * button send directly instead of returning a result.
     */
    public static final String ACTION_FROM_BLESS_EDIT = "action_from_bless_edit";
    public static final String ACTION_FROM_MAIN_BULK_OPERATE = "action_from_main_bulk_operate";

    /**
     * Limit in letter units as counted by setRestNum, where a multi-byte char is one unit and two
     * single-byte chars share one.
     */
    private final static int MAX_CN_LETTER_CONNT = 100;

    private Activity mContext = this;
    private Button mRestLettersBtn;
    private EditText mContentEditor;
    private Button mSaveBtn;

    /**
     * Stays TYPE_BLESS unless the extras carry PARAM_TYPE "2", which decides both the title and
     * how save() packs its result.
     */
    private String mType = SendHelper.TYPE_BLESS;
    /**
     * Text captured just before an edit, restored when the edit pushes the count past the limit.
     */
    private String oldContent;
    /**
     * Set by setRestNum just before it rolls the text back, so the watcher skips the nested change
     * that rollback causes and then clears the flag.
     */
    private boolean lettersOutOfSize;
    private String mFrom;
    private String cardIds;
    private InputMethodManager imm;
    private String mUserId;
    private String successTip;

    /**
     * 编写文本，并返回结果
     *
     * @param fromAct 用于返回结果
     * @param tip     标题
     * @param defaultContent  文本内容
     */
    public static void startEditForResult(Activity fromAct,int requestCode, String tip, String defaultContent) {
        // No PARAM_TYPE is added, so the editor opens in blessing mode and save() answers with
        // result code 10000, not RESULT_OK.
        Intent intent = new Intent(fromAct, BlessEditActivity.class);
        intent.putExtra(PARAM_TITLE, tip);
        intent.putExtra(PARAM_CONTENT, defaultContent);
        fromAct.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bless_edit);
        // Sender id for the bulk-send path; "0" when no user id is stored.
        mUserId = PreferenceWrapper.get("userID", "0");
        TextView title = (TextView) findViewById(R.id.title);
        mContentEditor = (EditText) findViewById(R.id.ed_bless_content);
        mRestLettersBtn = (Button) findViewById(R.id.bt_rest_letters);
        mSaveBtn = (Button) findViewById(R.id.btn_save);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        String set_title = null;
        String set_content = null;
        // Both extras are read only by the bulk-send path: cardids goes to SendHelper through
        // onGetCardIds, and success_tip is toasted in onSendSuccess.
        cardIds = getIntent().getStringExtra("cardids");
        successTip = getIntent().getStringExtra("success_tip");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Only the literal "2" switches to group mode, with a title from resources. Any other
            // or missing type keeps blessing mode and takes title and content from the extras.
            if (bundle.containsKey(PARAM_TYPE) && "2".equals(bundle.getString(PARAM_TYPE))) {
                mType = bundle.getString(PARAM_TYPE);
                set_title = getString(R.string.groupsend);
                if (bundle.containsKey("content")) {
                    set_content = bundle.getString("content");
                }
            } else {
                set_title = bundle.getString(PARAM_TITLE);
                set_content = bundle.getString(PARAM_CONTENT);
            }
            // The completeness check runs only when the caller sets from_contact. The dialog then
            // blocks the screen until the user completes the card or leaves.
            if (bundle.getBoolean("from_contact", false)) {
                if (!Tool.isMycardComplete()) {
                    showDialog();
                }
            }
            if (bundle.containsKey("from")) {
                mFrom = bundle.getString("from");
            }
        }

        set_title = set_title == null ? "" : set_title;
        set_content = set_content == null ? "" : set_content;

        // Escaped text, as produced by replaceSring, is turned back into real newlines and single
        // backslashes before it is shown.
        String tranContent = replaceinitSring(set_content);
        title.setText(set_title);

        // Text whose GBK encoding exceeds 100 bytes is cut with Tool.splitString before display.
        // If GBK is unsupported the editor stays empty, and the count below then shows the empty
        // state.
        try {
            byte[] buff = tranContent.getBytes("GBK");
            if (buff.length > 100) {
                String substring = Tool.splitString(tranContent, 100 * 2, "");
                mContentEditor.setText(substring);
            } else {
                mContentEditor.setText(tranContent);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The counter is set before the watcher is attached, so this first setText leaves
        // oldContent null and triggers no rollback.
        setRestNum(mContentEditor.getText().toString());

        mContentEditor.requestFocus();
        mContentEditor.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // During a rollback the text being replaced is the over-limit text, so it must not
                // overwrite the saved copy.
                if (!lettersOutOfSize) {
                    oldContent = s.toString();
                    DebugLog.logd("beforeTextChanged" + s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!lettersOutOfSize) {
                    setRestNum(s.toString());
                } else {
                    lettersOutOfSize = false;
                }

                // Runs after setRestNum and overrides its save-button state. Text made only of
                // spaces, tabs and newlines, e.g. "  \n\t", strips to "" and disables save.
                String str = s.toString();
                if (str != null) {
                    str = str.trim().replace("\n", "").replace("\t", "");
                }
                if (str == null || str.length() == 0) {
                    mSaveBtn.setEnabled(false);
                } else {
                    mSaveBtn.setEnabled(true);
                }
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
        mRestLettersBtn.setOnClickListener(this);

    }

    private void showDialog() {
        // Back, or the return button, closes the whole screen. "Complete info" opens
        // PerfectInformationActivity, and touching outside does nothing.
        Dialog dlg = new JwAlertDialog.Builder(BlessEditActivity.this)
                .setTitle(R.string.tip_warm_prompt)
                .setMessage(getString(R.string.bless_info_notcomplete, Common.unCompleteFields(BlessEditActivity.this)))
                .setNegativeButton(R.string.returnbutton, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setPositiveButton(R.string.complete_info, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PerfectInformationActivity.open(BlessEditActivity.this);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                }).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    private boolean isChineseLetter(char c) {
        // Uses the platform default charset, so any char that encodes to more than one byte counts
        // as a full letter.
        int len = String.valueOf(c).getBytes().length;
        return len != 1;
    }

    // !!!注意：一个字 走是却是两步
    private void setRestNum(String str) {
        int ccCount = 0;
        int ecCount = 0;
        int len = str.length();
        for (int i = 0; i < len; i++) {
            if (isChineseLetter(str.charAt(i))) {
                ccCount++;
            } else {
                ecCount++;
            }
        }
        // Single-byte chars round up in pairs. For "ab" plus two multi-byte chars: ccCount 2,
        // ecCount 2, len = 2 + (2+1)/2 = 3, so the button shows 97.
        len = ccCount + (ecCount + 1) / 2;
        if (len <= MAX_CN_LETTER_CONNT) {
            // Empty text shows the full 100 on a plain grey, disabled button and disables save.
            // Otherwise the button shows the remainder with a delete icon, and tapping it clears
            // the text.
            if (len == 0) {
                mRestLettersBtn.setEnabled(false);
                mRestLettersBtn.setText(MAX_CN_LETTER_CONNT + "");
                mRestLettersBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mRestLettersBtn.setBackgroundColor(Color.TRANSPARENT);
                mRestLettersBtn.setTextColor(getResources().getColor(R.color.grey));
                mSaveBtn.setEnabled(false);
            } else {
                mRestLettersBtn.setEnabled(true);
                mRestLettersBtn.setText((MAX_CN_LETTER_CONNT - len) + "");
                mRestLettersBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_blessing_delete, 0);
                mRestLettersBtn.setBackgroundResource(R.drawable.bg_blessing_delete);
                mRestLettersBtn.setTextColor(getResources().getColor(R.color.white));
                mSaveBtn.setEnabled(true);
            }
        } else {
            // Over the limit the previous text is put back and the cursor moved to its end. Before
            // any edit has been seen, oldContent is null and the text is left as is.
            lettersOutOfSize = true;
            if (oldContent != null) {
                mContentEditor.setText(oldContent);
                mContentEditor.setSelection(oldContent.length());
            }
            DebugLog.logd("lettersOutOfSize" + oldContent);
        }
    }

    private void cancel() {
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        // The soft keyboard is hidden first, so it does not stay up over the caller after finish.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void save() {
        String content = mContentEditor.getText().toString();
        // Blessing text is escaped and returned under "content" with result code 10000. Group text
        // goes back unescaped under "text", with "type" "2" and RESULT_OK.
        if (mType.equals(SendHelper.TYPE_BLESS)) {
            content = replaceSring(content);
            Intent intent = new Intent();
            intent.putExtra("content",content);
            setResult(10000, intent);
        } else {
            Tool.hideSoftKeyBoard(this);
            Intent data = new Intent();
            data.putExtra("text", content);
            data.putExtra("type", "2");
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_cancel:
            cancel();
            break;
        case R.id.btn_save:
            String from = getIntent().getAction();
            // Bulk sends use no template or voice, with audio time 0. This activity acts as the
            // listener, supplying cardIds and a null contact list.
            if (ACTION_FROM_MAIN_BULK_OPERATE.equals(from)) {
                SendHelper helper = new SendHelper(this, mUserId, null, this);
                helper.send(null, mType, mContentEditor.getText().toString(), null, 0);
            } else {
                save();
            }
            break;
        case R.id.bt_rest_letters:
            // Clearing fires the watcher, which resets the counter to 100 and disables save.
            mContentEditor.setText("");
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 为了传递回车
     * 把 \ 替换成 \\
     * 把 回车 换成 \n
     */
    public String replaceSring(String str) {
        // Backslashes are doubled before newlines become backslash-n, so a literal backslash-n
        // typed by the user becomes \\n and is not read back as a newline.
        str = str.replaceAll("\\\\", "\\\\\\\\").replaceAll("\n", "\\\\n");
        return str;
    }

    /**
     * 把 \\ 替换成 \
     * 把 \n 换成 换行 回车
     */
    public String replaceinitSring(String str) {
        // This reads the text once from left to right: a double backslash collapses to one and
        // backslash-n turns into a newline, so one result never feeds the other.
        Matcher m = Pattern.compile("\\\\([\\\\n])").matcher(str);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // In a replacement string "\\\\" stands for one literal backslash. So x, \, \, n
            // becomes x, \, n and not a newline, matching what replaceSring made from a typed
            // backslash-n.
            m.appendReplacement(sb, "n".equals(m.group(1)) ? "\n" : "\\\\");
        }
        m.appendTail(sb);
        return sb.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case INFO_NOT_COMPLETE_FROM_BLESS_EDIT:
            // When a result comes back under this request code, the card is checked again and the
            // blocking dialog reappears while it is still incomplete.
            boolean complete = Tool.isMycardComplete();
            if (!complete) {
                showDialog();
            }
            break;

        default:
            break;
        }
    }

    @Override
    public String onGetCardIds() {
        // The raw "cardids" extra; null when the caller gave none.
        return cardIds;
    }

    @Override
    public ArrayList<ContactForSend> onGetContactSendList() {
        return null;
    }

    @Override
    public void onSendSuccess() {
        // The optional success_tip toast is shown before the keyboard is hidden and the screen
        // closes with RESULT_OK.
        if (successTip != null) {
            ToastUtil.showMessage(this, successTip, Toast.LENGTH_LONG);
        }
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        setResult(RESULT_OK);
        finish();
    }
}
