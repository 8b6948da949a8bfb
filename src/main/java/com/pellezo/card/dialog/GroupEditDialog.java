/*
 * Shows a borderless dialog with one text field for naming a group, in new or edit mode chosen by
 * the Bundle passed to setParams. That Bundle must be set before show(), because show() reads its
 * mode and its "groupName" entry (not the NAME key) to fill the field and record the original
 * name. On confirm, createGroup trims the text and cuts it to LIMIT_NUM characters. It then
 * rejects an unchanged name, and otherwise either validates locally and starts NewGroupAsyncTask
 * (when mOnAddGroupListener is set) or hands the name to DialogClickListener. Validation failures
 * are reported through OnEditGroupErrorListener with one of the ERROR_ codes.
 */
package com.pellezo.card.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.home.NewGroupAsyncTask;
import com.pellezo.card.entity.dao.Groups;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.widget.FilterEmojiEditText;
import com.yn.framework.data.UserSharePreferences;

/**
 * 分组编辑对话框
 *
 */
public class GroupEditDialog extends Dialog implements
        android.view.View.OnClickListener {

    /**
     * 空输入错误类型
     */
    public static final int ERROR_EMPTY = 1001;

    /**
     * 相同内容错误类型
     */
    public static final int ERROR_SAME_NAME = 1002;

    /**
     * 包含非法字符类型
     */
    public static final int ERROR_INVALIDATE = 1003;

    /**
     * Callback used by createGroup when no mOnAddGroupListener is set; returning true makes the
     * dialog hide the keyboard and clear the field.
     */
    public interface DialogClickListener {
        boolean onConfirmClickListener(GroupEditDialog dlg, String groupName);
    }

    /**
     * 参数 mode 新建分组
     */
    public static final int NEW_GROUP = 1;
    /**
     * 参数 mode 编辑分组
     */
    public static final int EDIT_GROUP = 2;
    /**
     * 模式参数,int类型 ，值：{@link #NEW_GROUP} {@link #EDIT_GROUP}
     */
    public static final String MODE = "mode";
    /**
     * 分组名称,String类型
     */
    public static final String NAME = "group_name";
    /**
     * 名称限制字数
     */
    public static final int LIMIT_NUM = 100;

    /**
     * Receives ERROR_EMPTY, ERROR_INVALIDATE or ERROR_SAME_NAME from check(); each report is
     * skipped when this is null.
     */
    public OnEditGroupErrorListener mOnEditGroupErrorListener;

    public interface OnEditGroupErrorListener {
        public void onEditGroupError(int errorCode, String group);
    }

    Bundle params;

    DialogClickListener mListener;
    FilterEmojiEditText nameEditText;
    String userID;
    /**
     * Original name in edit mode, null in new mode; createGroup compares against it and reset()
     * restores it.
     */
    private String initValues;
    private Context mContext;
    /**
     * Set from the "sort" preference in onCreate; "0" becomes 1 and any other value, including the
     * default "1", becomes 0.
     */
    int sort;
    ImageView mClear;

    public void setParams(Bundle bundle) {
        params = bundle;
    }

    public GroupEditDialog(Context context) {
        super(context, R.style.dialog_no_board);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_group);
        // Asks for the soft keyboard to be visible as soon as the dialog window appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        userID = PreferenceWrapper.get("userID", "0");
        mContext = getContext();

        nameEditText = (FilterEmojiEditText) findViewById(R.id.addGroupEditText);

        mClear = (ImageView) findViewById(R.id.iv);
        findViewById(R.id.addb1).setOnClickListener(this);
        findViewById(R.id.addb2).setOnClickListener(this);
        final View overTips = findViewById(R.id.group_manager_over_tips);

        mClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mClear.setVisibility(View.INVISIBLE);
                nameEditText.setText("");
            }
        });

        nameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field disables the confirm button, greys its text and hides the clear
                // icon; any text re-enables it in blue.
                if (TextUtils.isEmpty(s.toString())) {
                    findViewById(R.id.addb1).setEnabled(false);
                    mClear.setVisibility(View.INVISIBLE);
                    ((TextView) findViewById(R.id.addb1))
                            .setTextColor(mContext.getResources().getColor(
                                    R.color.text_gray_999999));
                } else {
                    findViewById(R.id.addb1).setEnabled(true);
                    mClear.setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.addb1)).setTextColor(mContext
                            .getResources().getColor(R.color.blue));
                }
                // Uses the untrimmed length, so 101 characters show the over-limit tip even though
                // createGroup would keep only the first 100.
                overTips.setVisibility(s.toString().length() > LIMIT_NUM ? View.VISIBLE
                        : View.INVISIBLE);
            }
        });
        sort = PreferenceWrapper.get("sort", "1").equals("0") ? 1 : 0;

        // On recreation the saved Bundle replaces params, so show() can re-apply the same mode and
        // name.
        if (savedInstanceState != null) {
            setParams(savedInstanceState);
        }
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show() because Dialog.show() triggers onCreate on first display, and
        // nameEditText only exists after that.
        applayParams();
    }

    private void applayParams() {
        int mode = params.getInt(MODE);
        if (mode == NEW_GROUP) {
            String groupName = params.getString("groupName");
            if (!TextUtils.isEmpty(groupName)) {
                nameEditText.setText(groupName);
                nameEditText.setSelection(groupName.length());
            }
            // With no original name, createGroup never reports the name as unchanged in new mode.
            initValues = null;
        } else if (mode == EDIT_GROUP) {
            String groupName = params.getString("groupName");
            nameEditText.setText(groupName);
            nameEditText.setSelection(groupName.length());
            // Storing the starting name lets createGroup show group_name_notchanged if the user
            // confirms it without edits.
            initValues = groupName;
        }
    }

    public void setClickActionListener(DialogClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 确定
            case R.id.addb1:
                // The dialog is dismissed whatever createGroup decides, so a rejected name closes
                // it as well.
                createGroup();
                dismiss();
                break;
            // 取消
            case R.id.addb2:
                // Clears the text before dismissing so the next show starts from what applayParams
                // sets.
                nameEditText.setText("");
                closeInput();
                dismiss();
                break;
            default:
                break;
        }
    }

    public void createGroup() {
        String newGroup = nameEditText.getText().toString().trim();
        // For example, 130 characters after trimming are cut to the first 100 before any
        // comparison or check.
        if (newGroup.length() > LIMIT_NUM) {
            newGroup = nameEditText.getText().toString().trim()
                    .subSequence(0, LIMIT_NUM).toString();
        }
        // The comparison uses the trimmed, truncated text, so an original "Work" and an input of
        // "Work  " count as unchanged.
        if (!TextUtils.isEmpty(initValues) && initValues.equals(newGroup)) {
            ToastUtil.showMessage(mContext,
                    getContext().getString(R.string.group_name_notchanged));
        } else {
            // With mOnAddGroupListener set, check() validates and may start the create task;
            // otherwise mListener decides, and its boolean result is used the same way.
            if (mOnAddGroupListener != null ? check(newGroup) : mListener.onConfirmClickListener(this, newGroup)) {
                // Only a successful result hides the keyboard and empties the field.
                closeInput();
                nameEditText.setText("");
            }
        }
    }

    private void closeInput() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameEditText.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // 校验分组名称，通过后新建分组
    private boolean check(String groupname) {
        // Empty input shows a toast and reports ERROR_EMPTY; trimmed whitespace-only text ends up
        // here.
        if (groupname == null || groupname.length() == 0) {
            ToastUtil.showMessage(mContext,
                    mContext.getString(R.string.groupisnull));
            if (mOnEditGroupErrorListener != null)
                mOnEditGroupErrorListener
                        .onEditGroupError(ERROR_EMPTY, groupname);
            return false;
        }

        // String.matches requires the whole name to match Tool.ILLEGAL_INPUT_PATTER; on failure
        // the field is reset to the original name.
        if (!groupname.matches(Tool.ILLEGAL_INPUT_PATTER)) {
            ToastUtil.showMessage(mContext,
                    mContext.getString(R.string.str_group_name_illegal));
            if (mOnEditGroupErrorListener != null)
                mOnEditGroupErrorListener.onEditGroupError(ERROR_INVALIDATE,
                        groupname);
            reset();
            return false;
        } else if (Groups.returnGroupCountByName(mContext,
                UserSharePreferences.getId(), groupname) == 0) {
            NewGroupAsyncTask newGroupTask = new NewGroupAsyncTask(mContext);
            newGroupTask.setOnAddGroupListener(mOnAddGroupListener);
            newGroupTask.execute(UserSharePreferences.getId(), groupname);
            // True only means the create request was started; the outcome reaches
            // mOnAddGroupListener through the task.
            return true;
        } else {
            // A duplicate name shows no toast here; it is only reported through the error
            // listener.
            if (mOnEditGroupErrorListener != null)
                mOnEditGroupErrorListener.onEditGroupError(ERROR_SAME_NAME,
                        groupname);
            return false;
        }

    }

    public void reset() {
        // Restores the original name (null in new mode) and puts the cursor at its end when there
        // is one.
        nameEditText.setText(initValues);
        if (!TextUtils.isEmpty(initValues)) {
            nameEditText.setSelection(initValues.length());
        }
    }

    public NewGroupAsyncTask.OnAddGroupListener mOnAddGroupListener;

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        DebugLog.logd("GroupEditDialog", "onRestoreInstanceState");
        setParams(savedInstanceState);
    }

    @Override
    public Bundle onSaveInstanceState() {
        DebugLog.logd("GroupEditDialog", "onSaveInstanceState");
        // Saves a copy of params, so later calls to setParams do not change the saved state.
        return new Bundle(params);
    }

}
