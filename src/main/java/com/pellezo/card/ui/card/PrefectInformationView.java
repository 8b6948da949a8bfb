/*
 * Builds a four-row profile form (real name, phone, company, post) inside this LinearLayout and
 * reports whether it is complete. The caller sets options such as closeLastLine and isChangeSize
 * first, then calls setPrefectInformationModel, which snapshots the model, inflates the rows,
 * wires each row's EditText and clear key, and fills the fields from the model. Every text edit
 * recounts the filled rows and tells OnButtonIsClickListener whether all four are filled; clear
 * keys go to onClick and focus changes to onFocusChange. getPrefectInformationModel copies the
 * trimmed field text into the shared model and validates it, and isEdit compares that model with
 * the snapshot.
 */
package com.pellezo.card.ui.card;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellezo.card.R;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.system.StringUtil;

/**
 * 完善资料界面
 */
public class PrefectInformationView extends LinearLayout implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener{

    private ImageView mFrist;
    private ImageView mSecond;
    private ImageView mThird;
    private ImageView mFour;

    private EditText mRealName;
    private EditText mPhoneNumber;
    private EditText mCompany;
    private EditText mPost;

    private TextView mTextView;

    /**
     * Recounted from zero on each afterTextChanged; a value of 4 means every row counts as filled.
     */
    private int IsNotEmptyCount;// 判断是否全部为非空字符
    /**
     * Row container ids in display order; position i selects the tip text at i and the field
     * assigned in initView's switch, and becomes the id of that row's EditText and clear key.
     */
    private int[] mViewId = {R.id.real_name , R.id.phone_number , R.id.company , R.id.post}; // 输入框View的id
    private int[] mTips = {R.string.real_name , R.string.phone_number , R.string.company , R.string.post}; // Tips提示语
    /**
     * Shorter labels that setPrefectInformationModel swaps into mTips when isChangeSize was called
     * first.
     */
    private int[] mTip1s = {R.string.name , R.string.phone , R.string.company , R.string.post}; // mTips的小功能栏文字

    private boolean mIsCloseLine = false; // 是否关闭下面的分割线
    private boolean mIsChangeSize = false; // 改变tips的字体和大小
    private OnClickNameListener mOnClickNameListener;// 当修改名字时调用

    private OnButtonIsClickListener mOnButtonIsClickListener;// 当判断标记全部为true的时候打开按钮的监听

    private PrefectInformationModel mPrefectInformationModel; // 数据model
    private PrefectInformationModel mOldPrefectInformationModel; // 老的数据model

    /**
     * Copied from the model in judgeExist; when true the phone row gets no clear key, and an
     * unchanged phone number counts as filled and is locked.
     */
    private boolean mBinding; // 是否绑定

    private boolean mIsEdit = false; // 判断是否修改

    private FocusClickListener listener;

    public PrefectInformationView(Context context) {
        super(context);
    }

    public PrefectInformationView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the row EditTexts register this view as focus listener, so the cast holds; the tag
        // is the model's Orc value set in judgeExist, and an empty string is passed when no tag
        // was set.
        EditText view = (EditText) v;
        Object obj = view.getTag();
        String position = "";
        if (null != obj) {
            position = obj.toString();
        }
        if (listener != null) {
            listener.position(view, position);
        }

    }

    public interface FocusClickListener {
        public void position(EditText contentEdit, String position);
    }

    // 设置焦点监听
    public void setOnFocusrClickListener(FocusClickListener listener) {
        this.listener = listener;
    }

    /**
     * 点击的时候的监听
     */
    public void setOnNameClickListener(OnClickNameListener listener) {
        this.mOnClickNameListener = listener;
    }

    /**
     * 关闭最后一条分割线
     */
    public void closeLastLine() {
        // Only read by initView, so it must be called before setPrefectInformationModel to have
        // any effect.
        mIsCloseLine = true;
    }

    /**
     * 改变tips的大小和font
     */
    public void isChangeSize() {
        // Like closeLastLine, this only takes effect when called before
        // setPrefectInformationModel, which swaps the labels and runs initView.
        mIsChangeSize = true;
    }

    /**
     * 初始化数据
     */
    public void setPrefectInformationModel(PrefectInformationModel model) {
        // Swapping the label array here, before initView reads mTips, is what makes isChangeSize
        // change the tip texts.
        if (mIsChangeSize) {
            mTips = mTip1s;
        }
        this.mPrefectInformationModel = model;
        // The snapshot is taken before the fields are filled, so isEdit compares against the model
        // as it was supplied.
        mOldPrefectInformationModel = mPrefectInformationModel.copy();
        initView();
        // Runs after initView because it writes into the EditTexts that initView looks up; each
        // setText also fires afterTextChanged, so the button state is computed here as well.
        judgeExist();
        if (mRealName != null) {
            // Puts the cursor after the prefilled name.
            mRealName.setSelection(mRealName.getText().length());
        }
    }

    /**
     * 设置名字edittext
     */
    public void setNameText(String name) {
        mRealName.setText(name);
    }

    /**
     * 得到名称设置后的数据model
     */
    public PrefectInformationModel getPrefectInformationModel() {
        // The model is updated from the fields even when validation fails and null is returned.
        setModel();
        // Checks run in field order and stop at the first failure, which shows a toast, focuses
        // that field and toggles the soft keyboard; for example a name of " A " passes this empty
        // check but trims to length 1 and fails the two-character rule.
        if (TextUtils.isEmpty(mRealName.getText())) {
            ToastUtil.showNormalMessage("请输入真实姓名");
            mRealName.requestFocus();
            keyboardAccording();
        } else if (mRealName.getText().toString().trim().length() < 2) {
            ToastUtil.showNormalMessage("真实姓名最少输入两个字");
            mRealName.requestFocus();
            keyboardAccording();
        } else if (TextUtils.isEmpty(mPhoneNumber.getText())) {
            ToastUtil.showNormalMessage("请输入手机号");
            mPhoneNumber.requestFocus();
            keyboardAccording();
        } else if (!StringUtil.isPhoneNum86(mPhoneNumber.getText().toString())
                && !StringUtil.isPhoneNum(mPhoneNumber.getText().toString())) {
            ToastUtil.showNormalMessage("请输入正确的手机号");
            mPhoneNumber.requestFocus();
            keyboardAccording();
        } else if (TextUtils.isEmpty(mCompany.getText())) {
            ToastUtil.showNormalMessage("请输入公司名称");
            mCompany.requestFocus();
            keyboardAccording();
        } else if (TextUtils.isEmpty(mPost.getText())) {
            ToastUtil.showNormalMessage("请输入职位名称");
            mPost.requestFocus();
            keyboardAccording();
        } else {
            return mPrefectInformationModel;
        }
        // Reached after any failed check, so callers must treat null as invalid input.
        return null;
    }

    /**
     * 判断修改
     */
    public boolean isEdit() {
        setModel();
        // Equality is by the two models' toString text, so a change is detected only as far as
        // that text reflects the fields.
        if(mPrefectInformationModel.toString().equals(mOldPrefectInformationModel.toString())) {
            return false;
        }
        return true;
    }

    /**
     * 给model赋值
     */
    private void setModel() {
        // All four values are trimmed; the name additionally passes through StringUtil.getString.
        mPrefectInformationModel.setNameEdit(StringUtil.getString(mRealName
                        .getText().toString().trim()));
        mPrefectInformationModel.setPhoneEdit(mPhoneNumber.getText()
                .toString().trim());
        mPrefectInformationModel.setCompanyEdit(mCompany.getText()
                .toString().trim());
        mPrefectInformationModel.setPostEdit(mPost.getText().toString()
                .trim());
    }

    /**
     * 初始化
     */
    private void initView() {
        // Inflates with this view as parent, so the rows can be found below with findViewById on
        // this view.
        LayoutInflater.from(getContext()).inflate(R.layout.peifect_informations,this);
        for (int i = 0; i < mViewId.length; i++) {
            View view = findViewById(mViewId[i]);
            final TextView tips = (TextView) view.findViewById(R.id.tips); // 提示语的TextView
            final EditText editText = (EditText) view
                    .findViewById(R.id.enter_information); // 输入框的文字
            ImageView image = (ImageView) view.findViewById(R.id.ximage); // 关闭键

            // With closeLastLine, the last row's divider is hidden, and the first row shows its
            // right indicator and reports the current name text to OnClickNameListener when the
            // row is tapped.
            if (mIsCloseLine) {
                if (i == mViewId.length - 1) {
                    view.findViewById(R.id.line).setVisibility(GONE);
                }
                if (i == 0) {
                    view.findViewById(R.id.right).setVisibility(View.VISIBLE);
                    view.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (mOnClickNameListener != null) {
                                mOnClickNameListener.OnClickName(editText
                                        .getText().toString());
                            }
                        }
                    });
                }
            }

            // 为了获取id,设置对应的id
            image.setId(i);
            // The ids 0 to 3 are what onClick switches on to find the field belonging to a clear
            // key.
            editText.setId(i);

            image.setOnClickListener(this);
            tips.setText(getContext().getString(mTips[i]));
            editText.setOnFocusChangeListener(this);

            // Clear keys start visible; afterTextChanged later hides those of empty rows.
            image.setVisibility(VISIBLE);
            switch (i) {
                case 0:
                    mRealName = editText;
                    mFrist = image;
                    mRealName.addTextChangedListener(this);
                    break;
                case 1:
                    mTextView = (TextView) view.findViewById(R.id.xtext); // 用来替换第二个corsorView的点击的x键

                    mPhoneNumber = editText;
                    // The phone field accepts digits only.
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    mSecond = image;
                    mPhoneNumber.addTextChangedListener(this);
                    break;
                case 2:
                    mCompany = editText;
                    mThird = image;
                    mCompany.addTextChangedListener(this);
                    break;
                case 3:
                    mPost = editText;
                    mFour = image;
                    mPost.addTextChangedListener(this);
                    break;
                default:
                    break;
            }
            // The text appearance calls come before setTextColor so the grey tip colour overrides
            // the style; mTextView exists only from the phone row onward, so the 12sp size is
            // applied once i reaches 1.
            if (mIsChangeSize) {
                tips.setTextAppearance(getContext(), R.style.jw_font_color_3366cc_font_14);
                editText.setTextAppearance(getContext(),
                        R.style.jw_font_color_333333_font_14);
                tips.setTextColor(0xff777777);
                if (mTextView != null) {
                    mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                }
            }
        }
    }

    /**
     * 判断是否存在
     */
    public void judgeExist() {
        // Does nothing until a model has been set; mBinding is assigned before any setText because
        // each setText triggers afterTextChanged, which reads it.
        if (mPrefectInformationModel != null) {
            mBinding = mPrefectInformationModel.isBinding();
            mRealName.setText(mPrefectInformationModel.getNameEdit());
            mRealName.setTag(mPrefectInformationModel.getNameOrcs());

            mPhoneNumber.setText(mPrefectInformationModel.getPhoneEdit());
            mPhoneNumber.setTag(mPrefectInformationModel.getPhoneOrc());

            mCompany.setText(mPrefectInformationModel.getCompanyEdit());
            mCompany.setTag(mPrefectInformationModel.getCompanyOrc());

            mPost.setText(mPrefectInformationModel.getPostEdit());
            mPost.setTag(mPrefectInformationModel.getPostOrc());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // One handler serves all four fields, so it rechecks every field rather than the one that
        // changed; for example name and company filled, post empty, phone filled and not bound
        // gives a count of 3 and reports false.
        IsNotEmptyCount = 0;
        // 初始化
        choiceStatus(mRealName.getText().toString().trim(), mFrist);
        choiceStatus(mCompany.getText().toString().trim(), mThird);
        choiceStatus(mPost.getText().toString().trim(), mFour);

        // When bound, the phone clear key stays hidden; the phone counts as filled only while its
        // untrimmed text equals the model's phone, and then the field is disabled and mTextView
        // shown.
        if (mBinding) {
            mSecond.setVisibility(GONE);
            if (mPhoneNumber.getText().toString()
                    .equals(mPrefectInformationModel.getPhoneEdit())) {
                IsNotEmptyCount++;
                mPhoneNumber.setEnabled(false);
                mTextView.setVisibility(VISIBLE);
            }
        } else {
            choiceStatus(mPhoneNumber.getText().toString().trim(), mSecond);
        }

        // The listener is told on every edit, true only when all four rows count as filled.
        if (IsNotEmptyCount == 4) {
            if (mOnButtonIsClickListener != null) {
                mOnButtonIsClickListener.OnButtonStatus(true);
            }
        } else {
            if (mOnButtonIsClickListener != null) {
                mOnButtonIsClickListener.OnButtonStatus(false);
            }
        }
    }

    /**
     * 文字非空时显示关闭键并计数,为空时隐藏关闭键
     */
    private void choiceStatus(String text, ImageView i) {
        // Callers pass trimmed text, so whitespace-only input counts as empty and hides the clear
        // key.
        if (TextUtils.isEmpty(text)) {
            i.setVisibility(GONE);
        } else {
            IsNotEmptyCount++;
            i.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids 0 to 3 were given to the clear keys in initView; each case empties its field,
        // focuses it and toggles the keyboard.
        switch (v.getId()) {
            case 0:
                mRealName.setText("");
                mRealName.requestFocus();
                keyboardAccording();
                break;
            case 1:
                mPhoneNumber.setText("");
                mPhoneNumber.requestFocus();
                keyboardAccording();
                break;
            case 2:
                mCompany.setText("");
                mCompany.requestFocus();
                keyboardAccording();
                break;
            case 3:
                mPost.setText("");
                mPost.requestFocus();
                keyboardAccording();
                break;
            default:
                break;
        }
    }

    /**
     * 设置点击名字监听
     */
    public interface OnClickNameListener {
        public void OnClickName(String name);
    }

    void keyboardAccording() {
        // Toggles the soft keyboard: shown if hidden, otherwise hidden, using HIDE_IMPLICIT_ONLY
        // as the hide flags.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * 判断button是否点击的接口监听
     */
    public void setOnButtonIsClickListener(OnButtonIsClickListener listener) {
        this.mOnButtonIsClickListener = listener;
    }

    /**
     * button可点击的监听实现
     */
    public interface OnButtonIsClickListener {
        public void OnButtonStatus(boolean isClick);
    }
}
