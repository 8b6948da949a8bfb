/*
 * Builds and maintains a vertical editor for a card's fields, inflating one row per ViewEntry and
 * keeping the entry list and the child views aligned by index. setAdapter fills the rows. Each row
 * goes through initView, which picks the editable value layout or the "add" layout and draws group
 * dividers and titles, and then through setViewData, which binds text, input type and the click,
 * focus and text listeners. "Add" rows open a float menu whose choice reaches createItem, and
 * delete buttons go through deleteInfo to deleteItem; both insert or remove a view and its entry
 * at the same index and then rebind the neighbouring rows so their dividers match. Birthday and
 * industry rows are filled from a date picker or a single-choice dialog instead of the keyboard.
 */
package com.pellezo.card.ui.card;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.activity.card.EditCardActivity;
import com.pellezo.card.activity.card.EditNameActivity;
import com.pellezo.card.controller.home.CardController;
import com.pellezo.card.dialog.ListMenuFloatWindow;
import com.pellezo.card.dialog.SingleChooseDialog;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ViewEntry;
import com.pellezo.card.entity.user.UserLoginRepository;
import com.pellezo.card.model.camera.Rect;
import com.pellezo.card.widget.JwSearchBar;
import com.yn.framework.data.JSON;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.remind.RemindAlertDialog;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the listener for the delete confirmation dialog. setCard and setEditMyCard should
 * run before setAdapter, because row binding reads the image flag, the own-card flag and the
 * account values they set. setEditMyCard should also run before setPrefectInformation, which
 * passes mMyPhone on.
 */
public class EditCardListView extends LinearLayout implements RemindAlertDialog.OnClickListener{
	/**
	 * Backing list, where entry i must stay at the same position as child view i, because
	 * getItem(i) and getChildAt(i) are used together when rows are rebound. Views added through
	 * addFooterView sit after the last entry.
	 */
	private List<ViewEntry> mData;
	private OnOCRPathListener mOnOCRPathListener;

	public interface OnOCRPathListener{
		void onOcrPath(EditText lastEditText, String typeValue);
	}
	/**
	 * Set by deletions and by any text change that differs from the stored value; isEdit combines
	 * it with the info view's own flag.
	 */
	private boolean mIsEdit=false;
	/**
	 * When true, row 0 does not get the right arrow and delayed keyboard, group titles may show,
	 * and rows holding the account's own phone, email or weibo are locked.
	 */
	private boolean mIsEditMyCard = false;
	/**
	 * The account's own contact values, filled by setEditMyCard; isSameData compares row values
	 * against them, and mWeibo carries a leading "@".
	 */
	private String mMyPhone="",mEmail="",mWeibo="";
	private Map<String, Rect> mOcrResult;
	private RemindAlertDialog mRemindAlertDialog;
	private DatePickerDialog mChooseDateDialog;
	private SingleChooseDialog mChooseIndustryDialog;
	/**
	 * Position of the row waiting for delete confirmation, paired with mDeleteEntry and used by
	 * onRemindItemClick.
	 */
	private int mDeleteIndex;
	private PrefectInformationView mPrefectInformationView;
	private PrefectInformationModel mPrefectInfomationModel;
	/**
	 * Field that the birthday and industry dialogs write into; otherInputType sets it just before
	 * either dialog opens.
	 */
	private EditText mSelectEditText;
	private ViewEntry mDeleteEntry;
	private ListMenuFloatWindow  mListMenuFloatWindow;
	private boolean mIsHaveImage = false;
	private Card mCard;
	public EditCardListView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}
	public void setOcrResult(Map<String, Rect> result){
		mOcrResult = result;
	}
	public List<ViewEntry> getListData() {
		return mData;
	}
	/**
	 * A card with a front or back picture URL makes delayOpenInput close the keyboard instead of
	 * opening it; a null card counts as having no image.
	 */
	public void setCard(Card card){
		mCard = card;
		if(mCard!=null && (!StringUtil.isEmpty(card.picUrl) || !StringUtil.isEmpty(card.backPicUrl))){
			mIsHaveImage = true;
		}else{
			mIsHaveImage = false;
		}
	}
	public void setEditMyCard(boolean type) {
		mIsEditMyCard = type;
		String result = UserLoginRepository.get().toString();
		JSON json = new JSON(result);
		String name = json.getString("username");
		String loginName=UserSharePreferences.getLoginPhone();
		if (StringUtil.isPhoneNum(name)||StringUtil.isPhoneNum86(name)) {
			mMyPhone = name;
		}else{
			mEmail = name;
		}
		String mobile = json.getString("mobile");
		if (!StringUtil.isEmpty(mobile)) {
			mMyPhone = mobile;
		}
		String sinawb = json.getString("sinawb");
		if (!StringUtil.isEmpty(sinawb))mWeibo = "@"+sinawb;
		// Runs last, so a login phone that differs from the username wins over both the username
		// and the mobile field.
		if(!loginName.equals(name)&&StringUtil.isPhoneNum(loginName)){
			mMyPhone=loginName;
		}
	}
	/**
	 * Forwards the info view's focus events to the OCR listener and its name clicks to
	 * startEditName, then hands the model the bound phone. If setEditMyCard has not run yet, that
	 * phone is still the empty initial value.
	 */
	public void setPrefectInformation(PrefectInformationView prefectInformationView, PrefectInformationModel prefectInfomationModel) {
		mPrefectInformationView=prefectInformationView;
		mPrefectInformationView.setOnFocusrClickListener(new PrefectInformationView.FocusClickListener() {
			@Override
			public void position(EditText editText, String path) {
				if(mOnOCRPathListener!=null)mOnOCRPathListener.onOcrPath(editText,path);
			}
		});
		mPrefectInformationView.setOnNameClickListener(new PrefectInformationView.OnClickNameListener() {
			@Override
			public void OnClickName(String maginfyData) {
				startEditName(maginfyData);
			}
		});
		mPrefectInformationView.closeLastLine();
		mPrefectInformationView.isChangeSize();
		mPrefectInfomationModel=prefectInfomationModel;
		mPrefectInfomationModel.setBindPhoneString(mMyPhone);
		mPrefectInformationView.setPrefectInformationModel(prefectInfomationModel);
	}

	/**
	 * The float menu is created here and shared by all "add" rows, and addMoreInfo replaces its
	 * item listener each time it opens. Each row is inserted at its own index, so the list order
	 * becomes the child order.
	 */
	public void setAdapter(List<ViewEntry> data) {
		mListMenuFloatWindow=new ListMenuFloatWindow(getContext(), null);
		mListMenuFloatWindow.setTheme(R.style.jw_score_float);
		mData = data;
		for(int i=0;i<data.size();i++){
			addItemView(i, data.get(i));
		}
	}

	/**
	 * Inflates, sets up and binds one row, then inserts it at index so later children shift the
	 * same way entries in mData do. Callers must put the entry into mData first, because dealLine
	 * reads neighbours through getItem.
	 */
	public View addItemView(int index,ViewEntry entry) {
		View itemView=createView(index,entry);
		View valueView=initView(itemView,index,entry);
		setViewData(valueView,index,entry);
		addView(itemView,index);
		return itemView;
	}

	/**
	 * Removes the view and the entry at the same index, then rebinds the rows whose dividers may
	 * change: from index-1 (or from row 0 on one's own card) through index+1, clipped to the new
	 * size. Example: with 6 entries, deleting index 3 leaves 5, so count is 5 and rows 2, 3 and 4
	 * are rebound.
	 */
	public void deleteItem(int index,ViewEntry entry) {
		mIsEdit=true;
		removeViewAt(index);
		mData.remove(entry);
		int count=0;
		if(index+2>getSize()){
			count=getSize();
		}else{
			count=index+2;
		}
		int temp=mIsEditMyCard?0:index-1;
		for(int i=temp;i<count;i++){
			View view=initView(getChildAt(i), i, getItem(i));
			setViewData(view,i,getItem(i));
		}
	}

	/**
	 * Does nothing while an earlier row of the same group is empty. The new entry copies the group
	 * of the add row. Its type is groupType only when the label is "其他", which lets getInputType
	 * and changeLabel tell the phone "其他" from the email one; any other label gets 0.
	 */
	public void createItem(int index,ViewEntry entry,String value,int groupType) {
		if(!isAddItem(index, entry))return;
		ViewEntry newEntry= new ViewEntry(value);
		newEntry.group = entry.group;
		newEntry.type = "其他".equals(value)?groupType:0;
		newEntry.data="";
		mData.add(index, newEntry);
		View itemView=addItemView(index,newEntry);
		EditText editText=(EditText) itemView.findViewById(R.id.edit);
		int temp=mIsEditMyCard?0:1;
		// Example: inserting at 4 on someone else's card rebinds rows 3, 4 and 5, where row 5 is
		// the add row that was pushed down. On one's own card only rows 4 and 5 are rebound.
		for(int i=index-temp;i<index+2;i++){
			View view=initView(getChildAt(i), i, getItem(i));
			setViewData(view,i,getItem(i));
		}
		// Birthday and industry rows open their dialog here instead of the keyboard.
		if(otherInputType(editText,newEntry))openInputManager(editText);
	}

	public View createView(int position,ViewEntry data) {//create item layout
		return getView(R.layout.item_edit_card,-1,-2);
	}

	/**
	 * Row 0 is taken to be the name row. With more than two entries, the keyboard then moves to
	 * row 1.
	 */
	public void setName(String name) {
		ViewEntry entry = getItem(0);
		entry.data=name;
		entry.editText.setText(name);
		if(mData.size()>2){
			ViewEntry itemEntry=getItem(1);
			if(itemEntry!=null&&itemEntry.editText!=null)SystemUtil.showInputMethodManagerNow(itemEntry.editText, null);
		}
	}
	/**
	 * Inflated without a parent, so the given width and height replace the root's XML layout
	 * params; -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
	 */
	protected View getView(int resId,int width,int height) {
		View view=LayoutInflater.from(getContext()).inflate(resId, null);
		LayoutParams params=new LayoutParams(width, height);
		view.setLayoutParams(params);
		return view;
	}
	/**
	 * Caches views in tags at two levels: a HolderLayout on the row and a Holder on whichever
	 * inner layout is used. Type 1 entries use the add layout, where only the title is cached, and
	 * all other types use the value layout. Returns that inner layout, whose Holder tag
	 * setViewData depends on.
	 */
	protected View initView(View convertView,int index,ViewEntry data){
		HolderLayout holder;
		if (convertView.getTag() == null) {//init base layout
			holder = new HolderLayout();
			holder.mValueView=convertView.findViewById(R.id.valueLayout);
			holder.mAddView=convertView.findViewById(R.id.addLayout);
			holder.mLineView=convertView.findViewById(R.id.line);
			holder.mTopView=convertView.findViewById(R.id.topLine);
			holder.mTitleView=convertView.findViewById(R.id.item_title);
			convertView.setTag(holder);
		} else {
			holder = (HolderLayout) convertView.getTag();
		}
		View addView=holder.mAddView;
		View valueView=holder.mValueView;
		// Hide every part first, so a rebound row that changed type or position does not keep its
		// old visibility.
		addView.setVisibility(View.GONE);
		valueView.setVisibility(View.GONE);
		holder.mLineView.setVisibility(View.GONE);
		holder.mTopView.setVisibility(View.GONE);
		holder.mTitleView.setVisibility(View.GONE);
		Holder innerHolder;
		if(data.type!=1){//edittext layout
			valueView.setVisibility(View.VISIBLE);
			if (valueView.getTag() == null) {
				innerHolder = new Holder();
				innerHolder.mTitleNameTextView = (TextView) valueView.findViewById(R.id.name);
				innerHolder.mEdiText = (EditText) valueView.findViewById(R.id.edit);
				innerHolder.mTextView = (TextView) valueView.findViewById(R.id.text);
				innerHolder.mRightView = valueView.findViewById(R.id.right);
				innerHolder.mDeleteView = valueView.findViewById(R.id.x);
				innerHolder.mToastView=valueView.findViewById(R.id.toast);
				valueView.setTag(innerHolder);
			}
		}else{//add info layout
			valueView=addView;
			valueView.setVisibility(View.VISIBLE);
			if (valueView.getTag() == null) {
				innerHolder = new Holder();
				innerHolder.mTitleNameTextView = (TextView) valueView.findViewById(R.id.addName);
				valueView.setTag(innerHolder);
			}
		}
		innerHolder=(Holder) valueView.getTag();
		if(innerHolder!=null){
			// Only row 0 on someone else's card shows the right arrow and schedules the keyboard.
			if(index==0&&!mIsEditMyCard){
				innerHolder.mRightView.setVisibility(View.VISIBLE);
				innerHolder.mDeleteView.setVisibility(View.GONE);
				innerHolder.mEdiText.setVisibility(View.VISIBLE);
				delayOpenInput(innerHolder.mEdiText);  //open input method
			}else{
				// The add layout's Holder has no right or delete view, so this check keeps it from
				// being touched.
				if(innerHolder.mRightView != null){
					innerHolder.mRightView.setVisibility(View.GONE);
					innerHolder.mDeleteView.setVisibility(View.GONE);
					innerHolder.mEdiText.setVisibility(View.VISIBLE);
				}
			}
		}
		dealLine(holder,index,data);
		return valueView;
	}
	/**
	 * Waits 500 ms on the main looper, then shows the keyboard and puts the caret after the last
	 * character.
	 */
	private void delayOpenInput(final EditText ediText) {
		if(!mIsHaveImage){
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					SystemUtil.showInputMethodManagerNow(ediText, null);
					ediText.setSelection(ediText.getText().length());
				}
			}, 500);
		}else{//the card has an image, keep the input method closed
			SystemUtil.closeInputMethodManager(ediText);
		}
	}

	/**
	 * A top line marks the first row of a group, meaning its group differs from the previous
	 * entry's. The bottom line shows only when the next entry is in the same group, and the last
	 * row never has one. Example: groups [1, 1, 2] give row 1 no top line and no bottom line, and
	 * row 2 a top line.
	 */
	private void dealLine(HolderLayout holderLayout, int index, ViewEntry viewEntry) {//set divider lines and group titles of the item
		if(index==0){
			holderLayout.mTitleView.setVisibility(mIsEditMyCard&&viewEntry.type==0?View.VISIBLE:View.GONE);
			holderLayout.mTopView.setVisibility(mIsEditMyCard?View.GONE:View.VISIBLE);
			holderLayout.mLineView.setVisibility(mIsEditMyCard&&viewEntry.type==0?View.VISIBLE:View.GONE);
		}else if(index==getSize()-1){
			holderLayout.mTopView.setVisibility(View.GONE);
			holderLayout.mLineView.setVisibility(View.GONE);
			ViewEntry forwardView=getItem(index-1);
			if(forwardView.group!=viewEntry.group){//first item of a new group shows the top line
				holderLayout.mTopView.setVisibility(View.VISIBLE);
			}
		}else{
			ViewEntry forwardView=getItem(index-1);
			ViewEntry afterView=getItem(index+1);
			if(forwardView.group!=viewEntry.group){//first item of a new group shows the top line
				if(viewEntry.type!=1&&mIsEditMyCard)holderLayout.mTitleView.setVisibility(View.VISIBLE);//group title is shown only for value items
				holderLayout.mTopView.setVisibility(View.VISIBLE);
			}else{
				holderLayout.mTopView.setVisibility(View.GONE);
				holderLayout.mLineView.setVisibility(View.VISIBLE);
			}
			if(afterView.group==viewEntry.group){
				holderLayout.mLineView.setVisibility(View.VISIBLE);
			}else{
				holderLayout.mLineView.setVisibility(View.GONE);
			}
		}
		// Company labels get the "公司信息" title and labels in the second list get "更多信息". Any other
		// label in group 2 or 3 hides the title, and other groups keep whatever text the layout
		// has.
		if(holderLayout.mTitleView.getVisibility()==View.VISIBLE){//add title layout
			String[] baseGroup=new String [] {"公司","部门","行业","职位"};
			String[] moreGroup=new String [] {"微博","微信","QQ","网址","学校","生日","新浪微博"};
			if(searchArray(baseGroup, viewEntry.label)){
				((TextView)holderLayout.mTitleView).setText("公司信息");
			}else if(searchArray(moreGroup, viewEntry.label)){
				((TextView)holderLayout.mTitleView).setText("更多信息");
			}else if(viewEntry.group==2||viewEntry.group==3){
				holderLayout.mTitleView.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Exact, case-sensitive match; a null data returns false, because equals is called on the
	 * array element.
	 */
	public boolean searchArray(String[] array,String data){
		boolean result=false;
		for(String info:array){
			if(info.equals(data)){
				result=true;
				break;
			}
		}
		return result;
	}
	/**
	 * For value rows, sets the input type and the text (url for "新浪微博", data otherwise) and stores
	 * the EditText in the entry so that setName, isAddItem and isItemDelete can reach it. The
	 * listeners capture this entry. Delete clicks look up the entry's current index, while the
	 * title click uses the index passed in here.
	 */
	public void setViewData(View convertView, final int index, final ViewEntry data) {
		final Holder holder=(Holder) convertView.getTag();
		holder.mTitleNameTextView.setText(data.label);
		if(data.type!=1){
			holder.mEdiText.setInputType(getInputType(data, holder.mEdiText));
			setEditViewLine(holder.mEdiText);
			if("新浪微博".equals(data.label)){
				holder.mEdiText.setText(data.url);
			}else{
				holder.mEdiText.setText(data.data);
				if(data.isHave&&StringUtil.isEmpty(data.data))holder.mDeleteView.setVisibility(View.GONE);
			}
			data.editText = holder.mEdiText;
			holder.mEdiText.setFocusable(true);
			if("生日".equals(data.label)||"行业".equals(data.label)){
				holder.mEdiText.setFocusable(false);
			}else{
				holder.mEdiText.setFocusable(true);
			}
			// On one's own card, a phone, email or weibo row whose value equals the account's
			// value is locked: not focusable, no delete button, and the toast view shown. The
			// click handlers treat a visible toast view as locked.
			if(mIsEditMyCard && (isSameData(data.url)||isSameData(data.data)) && isEditItem(data)){
				holder.mEdiText.setFocusable(false);
				holder.mEdiText.setText(data.data);
				holder.mDeleteView.setVisibility(View.GONE);
				holder.mToastView.setVisibility(View.VISIBLE);
			}
			holder.mEdiText.setFocusable(false);
			holder.mEdiText.setOnClickListener(new View.OnClickListener(){
				ViewEntry entry=data;
				@Override
				public void onClick(View v) {
					if(holder.mToastView.getVisibility()==View.GONE){
						if(otherInputType(v,entry))openInputManager(v);
					}
				}
			});
			holder.mEdiText.addTextChangedListener(new JwSearchBar.TextChangedListener(){
				final ViewEntry entry=data;
				View mDeleteView=holder.mDeleteView;
				@Override
				public void afterTextChanged(Editable s) {
					// The flag only goes from false to true. Setting the text from the stored
					// value during binding compares equal, so it leaves the flag unchanged.
					if("新浪微博".equals(entry.label)){
						if(!mIsEdit)mIsEdit=!entry.url.equals(s.toString());
						entry.url = s.toString();
					}else{
						if(!mIsEdit)mIsEdit=!entry.data.equals(s.toString());
						entry.data = s.toString();
					}
					// The delete button shows for any non-empty text, and for empty text only on
					// entries that are not existing ones.
					if((s.length()==0&&!entry.isHave)||s.length()!=0){
						mDeleteView.setVisibility(View.VISIBLE);
					}else if(s.length()==0&&entry.isHave){
						mDeleteView.setVisibility(View.GONE);
					}
				}
			});
			holder.mEdiText.setOnFocusChangeListener(new OnFocusChangeListener(){
				private ViewEntry entry=data;
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// On focus, the field and the entry's key are reported to the OCR listener.
					if(hasFocus&&mOnOCRPathListener!=null)mOnOCRPathListener.onOcrPath((EditText) v,entry.key);
					holder.mDeleteView.setVisibility(hasFocus?View.VISIBLE:View.GONE);
				}
			});
			holder.mDeleteView.setOnClickListener(new View.OnClickListener(){
				private ViewEntry entry=data;
				@Override
				public void onClick(View v) {
					// The index is looked up at click time, because rows above may have been
					// inserted or removed since binding.
					deleteInfo(mData.indexOf(entry),entry,v);
				}
			});
			holder.mTitleNameTextView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Only entries that are not existing ones, on rows that are not locked, can
					// change their label.
					if(!data.isHave&&holder.mToastView.getVisibility()==View.GONE)changeLabel(data,holder,index,convertView);
				}
			});
		}

		convertView.setOnClickListener(new View.OnClickListener(){
			int index;
			ViewEntry entry=data;
			EditText editText=holder.mEdiText;
			@Override
			public void onClick(View v) {
				// Ignores clicks on locked own-card rows, using the same test as the lock above.
				if(!mIsEditMyCard||!isSameData(data.url)&&!isSameData(data.data)||!isEditItem(entry)){
					index=mData.indexOf(data);
					// An add row opens a menu of labels for its section. The third argument
					// becomes the new entry's type only when "其他" is picked, so "其他" under phones
					// gets 2. "添加地址" skips the menu and adds an address row directly.
					if(entry.type==1){
						switch (entry.label) {
							case "添加电话":
								addMoreInfo(index,entry,2,"手机","iphone","工作电话","住宅电话","工作传真","其他");
								break;
							case "添加邮箱":
								addMoreInfo(index,entry,3,"邮箱","工作邮箱","私人邮箱","其他");
								break;
							case "添加地址":
								createItem(index, entry,"地址",6);
								break;
							case "添加公司信息":
								addMoreInfo(index,entry,4,"职位","公司","部门","行业");
								break;
							case "添加更多信息":
								addMoreInfo(index,entry,5,"微信","QQ","IM","网址","生日","学校","微博");
								break;
							case "添加联系方式":
								addMoreInfo(index,entry,2,"手机","iphone","工作电话","住宅电话","工作传真","邮箱","工作邮箱","私人邮箱","地址","其他");
								break;
							default:
								break;
						}
					}else if("姓名".equals(entry.label)){
						startEditName(entry.editText.getText().toString());
					} else {
						if(editText!=null){
							if(!isHaveFocus(entry)){
								openInputManager(editText);
							}else{
								// Birthday and industry rows reopen their dialog instead of the
								// keyboard.
								otherInputType(((Holder)v.getTag()).mEdiText,entry);
							}
						}
					}
				}
			}
		});
	}
	/**
	 * Returns false when a dialog took the place of the keyboard, so callers open the keyboard
	 * only on true. It also records the target field in mSelectEditText.
	 */
	private boolean otherInputType(View v,ViewEntry entry){
		boolean isOpen=true;
		if("生日".equals(entry.label)){
			mSelectEditText = (EditText) v;
			showChooseBirth();
			isOpen= false;
		}else if("行业".equals(entry.label)){
			mSelectEditText = (EditText) v;
			showChooseIndstory();
			isOpen= false;
		}
		return isOpen;
	}
	/**
	 * Allows wrapped text up to three lines instead of one scrolling line.
	 */
	private EditText setEditViewLine(EditText editText) {
		editText.setMaxLines(3);
		editText.setSingleLine(false);
		editText.setHorizontallyScrolling(false);
		return editText;
	}
	private void openInputManager(View v) {
		SystemUtil.showInputMethodManager(v, 200, null);
	}
	/**
	 * Empty or null values never count as the account's own, whatever the account fields hold.
	 */
	private boolean isSameData(String data){
		boolean  result=false;
		if(!StringUtil.isEmpty(data)){
			result=data.equals(mEmail)||data.equals(mMyPhone)||data.equals(mWeibo);
		}
		return result;
	}
	/**
	 * Only these labels can be locked as the account's own values.
	 */
	private boolean isEditItem(ViewEntry data){
		return "手机".equals(data.label)||"邮箱".equals(data.label)||"新浪微博".equals(data.label);
	}
	/**
	 * Labels whose value comes from a dialog rather than typing.
	 */
	private boolean isHaveFocus(ViewEntry data){
		return "生日".equals(data.label)||"行业".equals(data.label);
	}

	/**
	 * Reads the OCR regions stored under "1_0" and "0_2" (both null if no OCR result was set) and
	 * writes the name into the card before opening the editor. The context must be an
	 * EditCardActivity for both casts to hold.
	 */
	public void startEditName(String name) {
		Rect nameRect=null,englishRect=null;
		if(mOcrResult!=null){
			nameRect=mOcrResult.get("1_0");
			englishRect=mOcrResult.get("0_2");
		}
		CardController.setName(mCard, name);
		EditNameActivity.open((Activity)getContext(), mCard, nameRect, englishRect, ((EditCardActivity)getContext()).getImagePhoto());
	}
	/**
	 * Replaces the shared menu's listener so the chosen label goes to this add row. The menu opens
	 * only when no earlier field in the group is empty, and createItem checks again after the
	 * choice.
	 */
	private void addMoreInfo(final int index,final ViewEntry entry,final int moreType,String... info){
		mListMenuFloatWindow.setOnItemListener(new ListMenuFloatWindow.OnItemListener() {
			@Override
			public void onItemClick(String value) {
				createItem(index, entry, value,moreType);
			}
		});
		if(isAddItem(index, entry))mListMenuFloatWindow.show(info);
	}
	/**
	 * Walks upward from the row above index while entries stay in the group. The first empty field
	 * shows a toast, gets the keyboard and blocks adding. Example: with "手机" empty and "工作电话"
	 * filled above an add row, the walk passes "工作电话" and stops at "手机", returning false.
	 */
	private boolean isAddItem(int index,ViewEntry entry){
		boolean isHaveValue=true;
		for(int i=index-1;i>=0;i--){
			ViewEntry value=getItem(i);
			if(value!=null){
				if(value.group!=entry.group){
					break;
				}else{
					String data=value.editText.getText().toString();
					if(value.editText!=null&&StringUtil.isEmpty(data)){
						isHaveValue=false;
						ToastUtil.showNormalMessage("请完善为空的字段");
						SystemUtil.showInputMethodManagerNow(value.editText, null);
						break;
					}
				}
			}
		}
		return isHaveValue;
	}

	/**
	 * Phone keypad for phone labels and for a "其他" of type 2, email keyboard for "邮箱" only, and
	 * multi-line text for everything else, including "工作邮箱" and "私人邮箱".
	 */
	private int getInputType(ViewEntry data,EditText editText){
		int inputType=InputType.TYPE_CLASS_PHONE;
		if("其他".equals(data.label)&&data.type==2)return inputType;
		switch (data.label) {
			case "手机":
			case "电话":
			case "iphone":
			case "工作电话":
			case "住宅电话":
			case "工作传真":
				break;
			case "邮箱":
				inputType=InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
				break;
			default:
				inputType=InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE;
				break;
		}
		return inputType;
	}
	/**
	 * Looks for the current label in the four label lists and offers the other labels of the list
	 * that holds it. "其他" is in both the phone and email lists, so its type (2 or 3) decides which
	 * list is searched. The list index sets the new type: 2 for phones, 3 for emails, 0 otherwise.
	 */
	private void changeLabel(final ViewEntry data,final Holder holder,final int index,final View convertView) {
		String[][] basicData=new String [][]{{"手机","iphone","工作电话","住宅电话","工作传真","其他"},
				{"邮箱","工作邮箱","私人邮箱","其他"},{"公司","部门","行业","职位"},{"微信","QQ","IM","网址","生日","学校","微博"}};

		for(int i=0;i<basicData.length;i++){
			String[] info=basicData[i];
			if("其他".equals(data.label)){
				if((i==0&&data.type!=2)||(i==1&&data.type!=3))continue;
			}
			boolean isContinue = dealChangeLabel(data, holder, info, index, convertView, i==0?2:i==1?3:0);
			if(isContinue)break;
		}
	}

	/**
	 * Builds the menu from the list without the current label. It returns false without showing
	 * anything when the label is not in this list, so changeLabel moves on. On a choice, the entry
	 * is relabelled, retyped and rebound in place at the captured index.
	 */
	private boolean dealChangeLabel(final ViewEntry data,final Holder holder,String[] info,final int index,final View convertView,final int type) {
		boolean currentFind = false;
		List<String> dataArray=new ArrayList<>();
		for(int j=0;j<info.length;j++){
			if(!info[j].equals(data.label)){
				dataArray.add(info[j]);
			}else{
				currentFind = true;
			}
		}
		if(currentFind){
			ListMenuFloatWindow  listMenuFloatWindow=new ListMenuFloatWindow(getContext(), new ListMenuFloatWindow.OnItemListener() {
				@Override
				public void onItemClick(String value) {
					data.label=value;
					data.type = type;
					setViewData(convertView,index,data);
					if(otherInputType(holder.mEdiText,data))openInputManager(holder.mEdiText);
				}
			});
			listMenuFloatWindow.show(dataArray);
			return true;
		}
		return false;
	}

	/**
	 * On one's own card, or for entries that are not existing ones, empty rows are removed at once
	 * and filled rows ask for confirmation. The dialog is created once and reused, with the
	 * pending row kept in mDeleteIndex and mDeleteEntry.
	 */
	private void deleteInfo(final int index,final ViewEntry entry,final View view){
		if(mIsEditMyCard || !entry.isHave){
			if(StringUtil.isEmpty(entry.data)){
				deleteItem(index,entry);
			}else{
				if(mRemindAlertDialog==null){
					mRemindAlertDialog=new RemindAlertDialog(getContext(), new String[]{"取消","删除"},"","是否删除", EditCardListView.this);
				}
				mDeleteEntry=entry;
				mDeleteIndex = index;
				mRemindAlertDialog.show();
			}
		}else{//existing information is cleared instead of deleted
			mIsEdit=true;
			if(isItemDelete(index,entry,view)){
				if(StringUtil.isEmpty(entry.data)){
					deleteItem(index,entry);
				}else{
					if(mRemindAlertDialog==null){
						mRemindAlertDialog=new RemindAlertDialog(getContext(), new String[]{"取消","删除"},"","是否删除", EditCardListView.this);
					}
					mDeleteEntry=entry;
					mDeleteIndex = index;
					mRemindAlertDialog.show();
				}
			}
		}
	}
	@Override
	public void onRemindItemClick(int index, int position) {
		if(index==2)deleteItem(mDeleteIndex, mDeleteEntry);
	}
	/**
	 * Empties the field, hides the delete button and shows the keyboard, then scrolls the view's
	 * grandparent down by 30 pixels. That grandparent must be a ScrollView, or the cast fails.
	 */
	private boolean isItemDelete(final int index, final ViewEntry entry, final View view) {
		entry.editText.setText("");
		view.setVisibility(View.GONE);
		SystemUtil.showInputMethodManagerNow(entry.editText, new SystemUtil.onInputMethodListener() {
			@Override
			public void onInputMethodShow() {
				ScrollView scrollView=(ScrollView) getParent().getParent();
				scrollView.scrollBy(0,30);
			}
		});
		return false;
	}
	public int getSize(){
		return mData.size();
	}
	public ViewEntry getItem(int position) {
		return mData.get(position);
	}
	public void addFooterView(View view) {
		addView(view);
	}
	public int getItemCount() {
		return 0;
	}

	/**
	 * True if this list or the attached info view reports an edit.
	 */
	public boolean isEdit() {
		return mIsEdit||(mPrefectInformationView!=null?mPrefectInformationView.isEdit():false);
	}

    public void setIsEdit(boolean isEdit) {
        mIsEdit =isEdit;
    }
	/**
	 * The dialog is created once and then reused. Each time, it is set to the field's date in
	 * "year-month-day" form, and text that does not split into three numbers falls back to today.
	 * Example: "1990-03-07" becomes updateDate(1990, 2, 7), because the picker's months start at
	 * 0. The maximum date is now.
	 */
	public void showChooseBirth() {// the dialog to choose type_birth
        if(mSelectEditText!=null){
            if (mChooseDateDialog == null) {
                mChooseDateDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// Converts back to months counted from 1 and pads the month and day to two
						// digits, so choosing March 7, 1990 writes "1990-03-07".
						monthOfYear = monthOfYear + 1;
						if (mSelectEditText!= null) {
							mSelectEditText
									.setText(year + "-"
											+ (monthOfYear < 10 ? "0" + monthOfYear : monthOfYear)
											+ "-"
											+ (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth));
						}
					}
				}, 2012, 1, 1);
            }
            String time = mSelectEditText.getText().toString();
            int year;
            int month;
            int day;
            if(time != null) {
                String strs[] = time.split("-");
                if(strs.length == 3) {
                    try {
                        year = Integer.valueOf(strs[0]);
                        month = Integer.valueOf(strs[1]) - 1;
                        day = Integer.valueOf(strs[2]);
                    } catch (NumberFormatException e) {
                        Calendar calendar = Calendar.getInstance();
                        year = calendar.get(Calendar.YEAR);
                        month = calendar.get(Calendar.MONTH);
                        day = calendar.get(Calendar.DAY_OF_MONTH);
                    }
                } else {
                    Calendar calendar = Calendar.getInstance();
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                }
            } else {
                Calendar calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
            }
            DatePicker picker = mChooseDateDialog.getDatePicker();
            picker.setMaxDate(new Date().getTime());
            mChooseDateDialog.updateDate(year, month, day);
            mChooseDateDialog.show();
        }
	}

	/**
	 * Builds a new dialog on every call from the industry_category array. Choosing an item writes
	 * it straight into the selected field, and if the current text exactly matches an item, that
	 * item is pre-checked.
	 */
	public void showChooseIndstory() {// the dialog to choose industry
		mChooseIndustryDialog = new SingleChooseDialog(getContext());
		final String[] items = getResources().getStringArray(R.array.industry_category);
		mChooseIndustryDialog.setTitle(R.string.chooseindustry);
		mChooseIndustryDialog.setSingleChoiceItems(items,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mSelectEditText != null) {
					mSelectEditText.setText(items[which]);
				}
			}
		});
		mChooseIndustryDialog.setNegativeButton(R.string.cancel, null);
		mChooseIndustryDialog.show();
		String originalString = mSelectEditText.getText().toString();
		if (mSelectEditText != null && originalString.length() > 0) {
			int i = 0;
			for (i = 0; i < items.length; i++) {
				if (items[i].equals(originalString)) {
					mChooseIndustryDialog.setSingleCheckedItem(i);
					break;
				}
			}
		}
	}
	public void setOnOCRPathListener(OnOCRPathListener onOcrPathListener) {
		mOnOCRPathListener=onOcrPathListener;
	}
	/**
	 * Cache for an inner layout, stored in its tag; for the add layout, only mTitleNameTextView is
	 * filled.
	 */
	private class Holder {
		TextView mTitleNameTextView;
		EditText mEdiText;
		View mRightView;
		View mDeleteView;
		TextView mTextView;
		View mToastView;
	}
	/**
	 * Cache for a whole row, stored in its tag and covering both inner layouts plus the divider
	 * and title views.
	 */
	private class HolderLayout{
		View mValueView,mAddView,mLineView,mTopView,mTitleView;
	}
}
