/*
 * Wraps an AutoCompleteTextView and a clear button from one inflated layout and suggests email
 * addresses. After each edit, when the text holds an '@' that is not its first character and holds
 * no ".com", it fills the adapter's list and opens the drop-down. Each entry is the typed local
 * part joined to a fixed suffix, kept only if it contains the typed part from '@' onward. When
 * attached, the widget registers itself as text watcher, focus listener and click listener. It
 * toggles the clear button on text and focus, and forwards each text event to one optional outside
 * watcher.
 */
package com.pellezo.card.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.activity.login.LoginActivity;
import com.yn.framework.system.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners are wired in onAttachedToWindow, not in the constructor, so text set before the view
 * is attached is not watched.
 */
public class AutoCompleteEmailEditText extends RelativeLayout implements
		View.OnClickListener, TextWatcher, View.OnFocusChangeListener {

	public AutoCompleteTextView mEmailInput;

	public ImageView mBtnClear;

	/**
	 * Called from the clear button before the text is emptied; null means no listener.
	 */
	private IAutoInputState mStateListener;

	public interface IAutoInputState {
		void onSetEmpty();
	}

	public AutoCompleteEmailEditText(Context context) {
		this(context, null);
	}

	/**
	 * Candidate domains in the order they appear in the drop-down; each begins with '@' so it can
	 * be matched against the typed part from '@' onward.
	 */
	private String[] emailSuffix = new String[] { "@163.com", "@126.com",
			"@sina.com", "@qq.com", "@sina.cn", "@gmail.com", "@hotmail.com",
			"@sohu.com" };

	private AutoAdapter myAdapter;

	public AutoCompleteEmailEditText(Context context, AttributeSet attributes) {
		super(context, attributes);
		// Inflating with attachToRoot true makes this view the parent, so the findViewById calls
		// below search the inflated children.
		LayoutInflater.from(context).inflate(R.layout.auto_email, this, true);
		mEmailInput = (AutoCompleteTextView) findViewById(R.id.email);
		mBtnClear = (ImageView) findViewById(R.id.ximage);
		TypedArray a = context.obtainStyledAttributes(attributes,
				R.styleable.AutoEmail, 0, 0);
		// When the hint is unset, the layout's own hint stays.
		CharSequence hint = a.getString(R.styleable.AutoEmail_hint);
		if (hint != null) {
			mEmailInput.setHint(hint.toString());
		}
		a.recycle();
		// One adapter is kept for the widget's life; afterTextChanged empties and refills its list
		// in place.
		myAdapter = new AutoAdapter(context);
		mEmailInput.setAdapter(myAdapter);

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing before adding means a second attach does not register this watcher twice, which
		// would run afterTextChanged twice per edit.
		mEmailInput.removeTextChangedListener(this);
		mEmailInput.addTextChangedListener(this);
		mEmailInput.setOnFocusChangeListener(this);
		mBtnClear.setOnClickListener(this);
	}

	public String getText() {
		return mEmailInput.getText().toString();
	}

	/**
	 * Setting null text fires afterTextChanged, which hides the clear button and empties the
	 * suggestions.
	 */
	public void clear() {
		mEmailInput.setText(null);
	}

	public void setHintText(String hint) {
		mEmailInput.setHint(hint);
	}

	public void setHintText(int resId) {
		mEmailInput.setHint(resId);
	}

	/**
	 * The one outside watcher, reached only through this widget's own callbacks; afterTextChanged
	 * calls it after this widget's own handling. Null means none.
	 */
	public TextWatcher mTextWatcher;

	@Override
	public void onClick(View v) {
		// Only the clear button is given this listener, so only its id is handled.
		switch (v.getId()) {
		case R.id.ximage:
			if (mStateListener != null) {
				// The state listener runs before the text is cleared, so getText still returns the
				// old value inside it.
				mStateListener.onSetEmpty();
			}
			mEmailInput.setText(null);
			LoginActivity.keyboardAccording(getContext());
			break;
		}
	}

	public void setTextChangedListener(TextWatcher l) {
		mTextWatcher = l;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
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

	public EditText getEditText() {
		return mEmailInput;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Empty text hides the button and empties the candidate list without notifying the
		// adapter.
		if (TextUtils.isEmpty(s.toString())) {
			mBtnClear.setVisibility(View.INVISIBLE);
			myAdapter.dataList.clear();
		} else {
			mBtnClear.setVisibility(View.VISIBLE);
			if (s.toString().contains("@") && s.toString().charAt(0) != '@'
					&& !s.toString().contains(".com")) {
				// indexOf finds the first '@', so with two '@' signs the local part ends at the
				// first one and suffixStr includes the second.
				int index = s.toString().indexOf("@");
				myAdapter.dataList.clear();
				// The adapter is told the list is empty before the refill; the refilled list
				// appears through the showDropDown call below.
				myAdapter.notifyDataSetChanged();
				String suffixStr = s.toString().substring(
						s.toString().indexOf("@"));
				for (int i = 0; i < emailSuffix.length; i++) {
					String candidate = s.toString().substring(0, index)
							+ emailSuffix[i];
					if (candidate.contains(suffixStr)) {
						myAdapter.dataList.add(candidate);
					}
				}
				// Threshold 1 lets the drop-down open after a single typed character.
				mEmailInput.setThreshold(1);
				mEmailInput.showDropDown();
			} else {
				mEmailInput.dismissDropDown();
				myAdapter.dataList.clear();
			}
		}
		// The outside watcher runs last, so it sees the clear button and suggestions already
		// updated.
		if (mTextWatcher != null) {
			mTextWatcher.afterTextChanged(s);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.email:
			// The clear button shows only while the field has focus and holds text; losing focus
			// hides it even if text remains.
			boolean isEdittext = hasFocus
					&& !StringUtil.isEmpty(mEmailInput.getText().toString()) ? true
					: false;
			mBtnClear.setVisibility(isEdittext ? View.VISIBLE
					: View.INVISIBLE);
			break;
		}
	}

	/**
	 * Serves the suggestion list that afterTextChanged builds; the outer class writes the private
	 * dataList directly, as Java allows for nested classes.
	 */
	public static class AutoAdapter extends BaseAdapter implements Filterable {
		private MyFilter mfilter;
		private List<String> dataList = new ArrayList<String>();

		private Context mContext;

		public AutoAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int positino, View conterView, ViewGroup parent) {
			ViewHolder holder = null;
			if (conterView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(mContext);
				conterView = inflater.inflate(R.layout.auto_email_item, null);
				holder.tv = (TextView) conterView.findViewById(R.id.tv);

				conterView.setTag(holder);
			} else {
				holder = (ViewHolder) conterView.getTag();
			}
			holder.tv.setText(dataList.get(positino));
			return conterView;
		}

		public class ViewHolder {
			TextView tv;
		}

		@Override
		public Filter getFilter() {
			// Created on first request and reused for every later query.
			if (mfilter == null) {
				mfilter = new MyFilter();
			}
			return mfilter;
		}

		private class MyFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				if (dataList == null) {
					dataList = new ArrayList<String>();
				}

				results.values = dataList;
				results.count = dataList.size();

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// An empty result invalidates the data set; any other result refreshes the rows.
				if (dataList.size() > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		}

	}

	/**
	 * Newlines are removed before the text is set, so a multi-line value becomes one line; a null
	 * argument throws at replace.
	 */
	public void setText(String usernames) {
		mEmailInput.setText(usernames.replace("\n", ""));
		if (!TextUtils.isEmpty(usernames)) {
			mBtnClear.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * length must lie within the current text, as EditText.setSelection throws otherwise.
	 */
	public void setSelection(int length) {
		mEmailInput.setSelection(length);
	}

	public void setAutoInputStateListener(IAutoInputState stateListener) {
		mStateListener = stateListener;
	}
}
