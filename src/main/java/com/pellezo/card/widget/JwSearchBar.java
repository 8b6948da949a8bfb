/*
 * Search field built from an inflated EditText, a clear button and a hint layout. Once attached it
 * watches its own text: while text is present the clear button shows and the hint hides, and when
 * empty both reverse. Every text event then goes to one optional outside watcher. Layout
 * attributes set the hint and can restrict input to numbers; setExportCard applies a smaller gray
 * style.
 */
package com.pellezo.card.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pellezo.card.R;
import com.yn.framework.system.SystemUtil;

public class JwSearchBar extends RelativeLayout implements View.OnClickListener, TextWatcher {

    public EditText mSearchInput;

    public View mBtnClear;

    private View mLayout;
    private View mHintLayout;

    public JwSearchBar(Context context) {
        this(context, null);
    }

    public JwSearchBar(Context context, AttributeSet attributes) {
        super(context, attributes);
        // Inflating into this view lets the findViewById calls below find the layout's children.
        LayoutInflater.from(context).inflate(R.layout.search_bar, this, true);
        mSearchInput = (EditText) findViewById(R.id.searchET);
        mBtnClear = findViewById(R.id.ximage);
        mLayout = findViewById(R.id.searchRL);
        mHintLayout = findViewById(R.id.ll_hint);
        // isNumeric set to true restricts input to numbers.
        TypedArray a = context.obtainStyledAttributes(attributes, R.styleable.SearchBar, 0, 0);
        CharSequence hint = a.getString(R.styleable.SearchBar_hint);
        if (hint != null) {
            mSearchInput.setHint(hint.toString());
        }

        boolean isNumeric = a.getBoolean(R.styleable.SearchBar_isNumeric, false);
        if (isNumeric){
            // TYPE_CLASS_NUMBER replaces the whole input type, so any input type set in the layout
            // is overwritten.
            mSearchInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        a.recycle();
    }

    //导出名片包的输入界面
    public void setExportCard() {
        // The unqualified LayoutParams here is RelativeLayout.LayoutParams, so the cast holds only
        // while searchRL sits inside a RelativeLayout.
        LayoutParams params = (LayoutParams) mLayout.getLayoutParams();
        // 25dp converted to pixels; the text size 13 below uses setTextSize's default unit, scaled
        // pixels.
        params.height = SystemUtil.dipTOpx(25);
        mLayout.setLayoutParams(params);
        mSearchInput.setHintTextColor(0xffbbbbbb);
        mSearchInput.setTextColor(0xff333333);
        mSearchInput.setTextSize(13);
        ((ImageView)findViewById(R.id.icon)).setImageResource(R.drawable.jw_search_gray);
        setBackgroundResource(R.drawable.jw_bg_f2_border_8);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding means a second attach does not register this watcher twice.
        mSearchInput.removeTextChangedListener(this);
        mSearchInput.addTextChangedListener(this);
        mBtnClear.setOnClickListener(this);
    }

    /**
     * Passes the value straight to EditText.setGravity, for example Gravity.LEFT or
     * Gravity.CENTER.
     */
    public void setEditGravity(int left) {
        mSearchInput.setGravity(left);
    }

    public String getText() {
        return mSearchInput.getText().toString();
    }

    public EditText getEditText() {
    	return mSearchInput;
    }
    
    /**
     * Setting null fires afterTextChanged, which hides the clear button and shows the hint again.
     */
    public void clear() {
        mSearchInput.setText(null);
    }

    public void setHintText(String hint) {
        mSearchInput.setHint(hint);
    }
    public void setHintText(int resId) {
        mSearchInput.setHint(resId);
    }

    /**
     * The one outside watcher, called after this widget's own handling; null means none.
     */
    public TextWatcher mTextWatcher;

    @Override
    public void onClick(View v) {
        // Only the clear button is given this listener; emptying the text also brings back the
        // hint through afterTextChanged.
        switch (v.getId()) {
            case R.id.ximage:
                mSearchInput.setText(null);
                break;
        }
    }

    public void setTextChangedListener(TextWatcher l) {
        mTextWatcher = l;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (mTextWatcher != null) {
            mTextWatcher.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mTextWatcher != null) {
            mTextWatcher.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // INVISIBLE keeps the clear button's space in the layout, while GONE takes the hint layout
        // out of it.
        if (TextUtils.isEmpty(s.toString())) {
            mBtnClear.setVisibility(View.INVISIBLE);
            mHintLayout.setVisibility(View.VISIBLE);
        } else {
            mBtnClear.setVisibility(View.VISIBLE);
            mHintLayout.setVisibility(View.GONE);
        }
        // Forwarded last, so the outside watcher sees the button and hint already updated.
        if (mTextWatcher != null) {
            mTextWatcher.afterTextChanged(s);
        }
    }

    /**
     * Base with empty beforeTextChanged and onTextChanged, so a subclass passed to
     * setTextChangedListener needs only afterTextChanged.
     */
    public static abstract class TextChangedListener implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }
    }

}
