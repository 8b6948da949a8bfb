/*
 * Lists phone contacts that the controller returns from getNotJWUser, grouped under single-letter
 * header rows, with a text box that filters them and a side letter bar that jumps to a group. Each
 * edit of the text reruns the background task with the typed text. doBackground fetches the list,
 * inserts the headers, and builds the letter list and the letter-to-position map. handlerMessage
 * then hands the list and letters to the views, and the letter bar's listener reads the map built
 * by the latest run.
 */
package com.pellezo.card.activity.newpeople;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.pellezo.card.LetterListView;
import com.pellezo.card.R;
import com.pellezo.card.controller.newpeople.NewPeopleController;
import com.pellezo.card.model.newpeople.NewPeopleModel;
import com.pellezo.card.ui.newpeople.LocalContactListView;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalContactActivity extends YNCommonActivity {
	private LocalContactListView mListView;
	private EditText mEditText;
	private LetterListView mLetterListView;
	
	private NewPeopleController mController;
	private List<NewPeopleModel> mAllModels;
	
	private ArrayList<String> mAllLetterModel;
	/**
	 * Maps a header letter to the list position of its header row; a fresh map replaces it on each
	 * background run.
	 */
	private Map<String, Integer> mIndexMap = new HashMap<String, Integer>();
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState, R.layout.activity_local_contact, 
				R.string.js_phone_contact);
	}
	
	@Override
	protected boolean isDoBackgroundRun() {
		return true;
	}

	@Override
	protected void initData() {
		super.initData();
		mController = new NewPeopleController(this);
	}

	@Override
	protected void initView() {
		super.initView();
		mListView = (LocalContactListView) findViewById(R.id.list);
		mEditText = (EditText) findViewById(R.id.editText);
		mLetterListView = (LetterListView) findViewById(R.id.letter);
	}
	
	@Override
	protected void setViewData() {
		super.setViewData();
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke starts a new background run with the whole current text as the
				// filter.
				startThreadRun(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		mLetterListView.setOnTouchingLetterChangedListener(new LetterListView.OnTouchingLetterChangedListener() {	
			@Override
			public void onTouchingLetterChanged(String s) {
				// Letters with no contacts have no entry, so touching them leaves the list where
				// it is.
				Integer position = mIndexMap.get(s);
				if (position != null) {
					mListView.setSelection(position);
				}
			}
		});
	}
	
	@Override
	protected Object doBackground(Object... params) {
		// Without exactly one parameter the filter stays empty and the query runs with an empty
		// name.
		String name = "";
		if (params != null && params.length == 1) {
			name = params[0].toString();
		}
		
		mAllModels = mController.getNotJWUser(name);
		
		mIndexMap = new HashMap<String, Integer>();
		mAllLetterModel = new ArrayList<String>();
		// '1' never equals a computed letter, which is always 'A'–'Z' or '#', so the first contact
		// always gets a header.
		char lastLetter = '1';
		// A header is added whenever the letter changes, so each letter gets one header only if
		// contacts arrive ordered by initial. The size is re-read each pass because the inserts
		// grow the list.
		for (int i = 0; mAllModels != null && i < mAllModels.size(); i++) {
			String mIndexName = mAllModels.get(i).getIndexName();
			// Contacts without an index name are filed by the first character of their phone
			// number.
			if(StringUtil.isEmpty(mIndexName)) {
				mIndexName = mAllModels.get(i).getTel();
			}
			
			char letter;
			if(!StringUtil.isEmpty(mIndexName)) {
				letter = mIndexName.charAt(0);
			} else {
				letter = '#';
			}
			
			// Only a lowercase initial becomes a letter, e.g. 'c' (99) → 99 − 97 + 65 = 67 = 'C';
			// any other first character, uppercase included, files under '#'.
			if (letter >= 'a' && letter <= 'z') {
				letter = (char) (letter - 97 + 65);
			} else {
				letter = '#';
			}
			
			// insert a letter header row before the first entry of each new initial
			if (lastLetter != letter) {
				lastLetter = letter;
				mAllLetterModel.add("" + lastLetter);
				mAllModels.add(i, getLetterNewPeopleModel("" + lastLetter));
				// The header takes index i and pushes the contact to i + 1, so this extra step
				// plus the loop's own i++ moves on to the next contact. Example: 'ann', 'bob'
				// become [A, ann, B, bob] with A→0 and B→2.
				mIndexMap.put("" + lastLetter, i);
				i++;
			}
		}
		return mAllModels;
	}
	
	private void sortList() {
		Collections.sort(mAllModels, new Comparator<NewPeopleModel>() {
			@Override
			public int compare(NewPeopleModel lhs, NewPeopleModel rhs) {
				return lhs.getIndexName().compareTo(rhs.getIndexName());
			}
		});
	}
	
	private NewPeopleModel getLetterNewPeopleModel(String letter) {
		NewPeopleModel model = new NewPeopleModel();
		model.setName(letter);
		model.setIndexName(letter);
		return model;
	}

	@Override
	protected void handlerMessage(Object obj) {
		super.handlerMessage(obj);
		
		// Null when the controller returned nothing, and the adapter is then left as it was.
		if (mAllModels != null) {
			mListView.setAdapter(mAllModels);
		}
		
		if(mAllLetterModel != null) {
			mLetterListView.setMyLetters(mAllLetterModel);
			mLetterListView.invalidate();
		}
	}
	
	@Override
	public void onLeftButtonClick(View view) {
		// Hides the soft keyboard opened by the filter box before the default back handling.
		SystemUtil.closeInputMethodManager(mLetterListView);
		super.onLeftButtonClick(view);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The keyboard is closed for every key press, before the default key handling runs.
		SystemUtil.closeInputMethodManager(mLetterListView);
		return super.onKeyDown(keyCode, event);
	}
}
