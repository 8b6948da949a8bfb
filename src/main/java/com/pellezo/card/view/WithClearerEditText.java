/*
 * Composite input made of an EditText, a clear icon and a progress bar, inflated by init. Its text
 * colour, hint, size, background and input type come from XML attributes. A clear icon shows only
 * while the field has focus and holds text, and clicking it empties the field. Enter can be
 * blocked. Only the constructors that take attributes call init; the context-only one leaves the
 * child fields null.
 */
package com.pellezo.card.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pellezo.card.R;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.tool.Tool;

public class WithClearerEditText extends RelativeLayout implements TextWatcher, View.OnFocusChangeListener
{
	private EditText mEditText;
	private ImageView mImageView;
	private RelativeLayout layout;
	private boolean hasHint;
	private boolean isPassword;
	private boolean isNumic;
	private boolean isNoEnter;
	private ProgressBar mProgressBar;

	public WithClearerEditText(Context context)
	{
		super(context);
	}

	public WithClearerEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
		// Defaults apply when an attribute is absent: white text, gray51 hint, 15dp text size, the
		// yourmobile hint and a transparent background.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.WithClearerEditText, 0, 0);
		int textcolor = array.getColor(R.styleable.WithClearerEditText_textColor, getResources().getColor(R.color.white));
		int hintcolor = array.getColor(R.styleable.WithClearerEditText_hintColor, getResources().getColor(R.color.gray51));
		float textsize = array.getDimension(R.styleable.WithClearerEditText_textSize, Tool.dip2px(JwApplication.getAppContext(), 15));
		int hint = array.getResourceId(R.styleable.WithClearerEditText_hintText, R.string.yourmobile);
		int background = array.getResourceId(R.styleable.WithClearerEditText_editBackground, R.color.transparent);
		layout.setBackgroundResource(background);
		hasHint = array.getBoolean(R.styleable.WithClearerEditText_hasHint, true);
		isPassword = array.getBoolean(R.styleable.WithClearerEditText_isPassword, false);
		isNumic = array.getBoolean(R.styleable.WithClearerEditText_isNumber, false);
		isNoEnter = array.getBoolean(R.styleable.WithClearerEditText_isNoEnter, false);
		if (hasHint)
		{
			mEditText.setHint(hint);
		}
		mEditText.setTextColor(textcolor);
		mEditText.setHintTextColor(hintcolor);
		// getDimension already returns pixels, so the size is set in pixels to avoid scaling it
		// twice.
		mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		// Password wins over isNumber; a password field also caps input at 20 characters.
		if (isPassword)
		{
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		}
		else
		{
			if (isNumic)
			{
				mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
		}

		array.recycle();
	}

	public WithClearerEditText(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	private void init()
	{
		// Inflated with no parent and then added, so the inflated root's own layout_ attributes
		// are ignored and addView's defaults apply.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.et_withclearer, null);
		layout = (RelativeLayout) view.findViewById(R.id.layout);
		mEditText = (EditText) view.findViewById(R.id.et);
		mImageView = (ImageView) view.findViewById(R.id.iv);
		mProgressBar = (ProgressBar) view.findViewById(R.id.bar_loading);
		addView(view);
		mEditText.addTextChangedListener(this);
		mEditText.setOnFocusChangeListener(this);

		mImageView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The icon is hidden first; clearing the text fires onTextChanged with empty text,
				// which hides it again.
				hideClearBtn();
				mEditText.setText("");
			}
		});
	}

	@Override
	public void afterTextChanged(Editable s)
	{

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Empty text always hides the icon, while non-empty text shows it only with focus, so
		// typing into an unfocused field leaves it unchanged.
		if (TextUtils.isEmpty(s))
			hideClearBtn();
		else if (mEditText.isFocused())
			showClearBtn();
	}

	public void showProgressBar()
	{
		mProgressBar.setVisibility(View.VISIBLE);
	}

	public void hidenProgressBar()
	{
		mProgressBar.setVisibility(View.GONE);
	}

	public boolean progressBarIsShow()
	{
		return mProgressBar.getVisibility() == View.VISIBLE;
	}

	public void showClearBtn()
	{
		if (!mImageView.isShown())
			mImageView.setVisibility(View.VISIBLE);
	}

	public void hideClearBtn()
	{
		// INVISIBLE, not GONE, keeps the icon's space, so the field's layout does not shift as it
		// toggles.
		mImageView.setVisibility(View.INVISIBLE);
	}

	public String getText()
	{
		return mEditText.getText().toString();
	}

	public void setText(String content)
	{
		mEditText.setText(content);
	}

	public void emptyHintText()
	{
		mEditText.setHint("");
	}

	public void setHint(int resid)
	{
		mEditText.setHint(resid);
	}

	public EditText getEditText()
	{
		return this.mEditText;
	}

	public void replaceIconImage(int resId)
	{
		// Replaces the clear icon's look and stops clicks from clearing, but text and focus still
		// show and hide it.
		mImageView.setBackgroundResource(resId);
		mImageView.setClickable(false);
	}

	public void setSelection(int index)
	{
		mEditText.setSelection(index);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Consumes both presses and releases of Enter and D-pad centre before any child sees them.
		if (isNoEnter)
		{
			switch (event.getKeyCode())
			{
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if (hasFocus)
		{
			// On focus gain the text is trimmed, so whitespace-only input hides the icon here,
			// while onTextChanged would show it.
			String string = mEditText.getText().toString().trim();
			if (TextUtils.isEmpty(string))
			{
				hideClearBtn();
			}
			else
			{
				showClearBtn();
			}
		}
		else
		{
			hideClearBtn();
		}
	}
}
