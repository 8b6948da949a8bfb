/*
 * Edits a company business card, reusing the base edit screen with the person header, English-name
 * button and contact section hidden. buildEntries reads the card with Cards.queryCard, splits each
 * "@@@"-joined field into one EditEntry row tagged with a kind code from 26 to 35, and hides each
 * "more" menu item once its field is full. The "more" dialog adds rows and the row delete icon
 * removes them; both keep per-field counters in step and re-enable or disable menu items. save
 * collects the entries into mCard, builds the display name, indexes the card for search, stores it
 * locally and, when online, starts MessageService before finishing.
 */
package com.pellezo.card;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.dialog.SingleChooseDialog;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.search.SearchIndex;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.DebugReceiver;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.view.JwAlertDialog;
import com.pellezo.card.widget.WebImageView;

/**
 * 公司名片编辑页面
 */
public class CompanyEditDetailActivity extends EditDetailBaseActivity
{
	public static final String TAG = "CompanyEditDetailActivity";
	
	/**
	 * Both positions in mDetailMoreItems and values compared against findChoiceFromItems' result
	 * in showMore; initMoreItems adds entries in exactly this order, so get(COM_X) returns the
	 * item for field X only while that order and these numbers agree.
	 */
	private final int COM_MOBILE = 0;
	private final int COM_WORK_NUMBER = 1;
	private final int COM_FAX = 2;
	private final int COM_EMAIL = 3;
	private final int COM_WEB_SITE = 4;
	private final int COM_ADDRESS = 5;
	private final int COM_INDUSTRY = 6;
	private final int COM_SINA_BLOG = 7;
	private final int COM_IM =	8;
	private final int COM_COMPANY = 9;
	
	/**
	 * Passed to showDialog; onCreateDialog builds the chooser, and onPrepareDialog runs before
	 * each display to mark the current industry.
	 */
	public static final int DIALOG_CHOOSE_INDUSTRY = 2;
	
	static final int SECTION_HEADERINFO = 2;
	static final int SECTION_PERSONINFO = 3;
	static final int SECTION_OCCUPATION = 4;
	static final int OTHER_ORGANIZATION = 0;
	static final int OTHER_NOTE = 1;
	
	/**
	 * Photo paths are captured in buildHeaderInfo and written back onto mCard in save right before
	 * saveLocal.
	 */
	private WebImageView mPhotoView;
	
	private String mPhotoLocalPath;
	private String mPhotoRemotePath;
	/**
	 * Progress dialog opened by save; it is dismissed explicitly on some paths and also in
	 * onPause.
	 */
	private ProgressDialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set ahead of super.onCreate so it is already true while the base setup runs.
		isCompanyCard = true;
		super.onCreate(savedInstanceState);
		
		// Only the detail section is shown on this screen; buildViews fills mDetailLayout alone.
		mHeaderLayout.setVisibility(View.GONE);
		mBtn_showEnName.setVisibility(View.GONE);
		mContactLayout.setVisibility(View.GONE);
		mBtn_contactMore.setVisibility(View.GONE);
		// Puts the cursor after the existing company text.
		if(mEtCompany != null)
		{
			mEtCompany.setSelection(mEtCompany.length());
		}
	}
	
	@Override
	public Dialog onCreateDialog(int id)
	{
		// Any id other than DIALOG_CHOOSE_INDUSTRY returns null.
		Dialog dialog = null;
		switch (id)
		{
			case DIALOG_CHOOSE_INDUSTRY:
				SingleChooseDialog dlg = new SingleChooseDialog(this);
				
				final String[] items = getResources().getStringArray(R.array.industry_category);
				
				dlg.setTitle(R.string.chooseindustry);
				dlg.setSingleChoiceItems(items, new DialogInterface.OnClickListener()
				{
					// Writes the chosen label into mIndustroyView, the industry field that onClick
					// stored when it was tapped.
					public void onClick(DialogInterface dialog, int position)
					{
						if(mIndustroyView != null)
						{
							mIndustroyView.setText(items[position]);
						}
					}
				});
				dlg.setNegativeButton(R.string.cancel, null);
				dialog = dlg;
				break;
			default:
				break;
		}
		return dialog;
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog)
	{
		
	    // Preselects the entry equal to the field's current text; e.g. if the text equals
	    // items[3], setSingleCheckedItem(3) is called; empty text or no match leaves the check
	    // state unchanged.
	    switch (id)
	    {
	    	case DIALOG_CHOOSE_INDUSTRY:
	    		SingleChooseDialog dlg = (SingleChooseDialog) dialog;
				final String[] items = getResources().getStringArray(R.array.industry_category);
				String originalString = mIndustroyView != null ? mIndustroyView.getText().toString() : "";
				if (mIndustroyView != null && originalString.length() > 0)
				{
					for (int i = 0; i < items.length; i++)
					{
						if (items[i].equals(originalString))
						{
							dlg.setSingleCheckedItem(i);
							break;
						}
					}
				}
	    		break;
	    	default:
	    		break;
	    }
	}
	
	@Override
	public void onPause()
	{
		// Closes a save progress dialog that is still showing before the activity pauses.
		Tool.dismissDialog(this, mDialog);
		super.onPause();
	}
	
	/**
	 * Empty override, so calls reaching it on this screen have no effect.
	 */
	@Override void showCardScreenshot(String _imagePath)
	{
	}

	
	/**
	 * 读取公司名片信息
	 */
	private void buildHeaderInfo()
	{
		/*从DB中读取卡片信息*/
		Cards.queryCard(this, this.mCard);
		// queryCard is given mCard; the photo paths are read from mCard after that call and kept
		// for save.
		DebugLog.logd(this.mCard.toString());
		mPhotoLocalPath = this.mCard.photoLocalPath;
		mPhotoRemotePath = this.mCard.photoRemotePath;
	}

	/**
	 * 为所有的更多信息建立item项
	 */
	private void buildDetailsInfo()
	{
		// Multi-valued fields are stored joined with "@@@". The fourth buildEntry argument is -1
		// for a first company or mobile and 1 or an icon id for later rows; the last argument is
		// the kind code that the delete handler and onClick switch on.
		Card card = mCard;
		DebugLog.logd(mCard.toString());
		String[] updateMembers = mUpdateMembers;
		if(!TextUtils.isEmpty(card.company))
		{
			// The counter takes the number of split parts, blank parts included; split drops
			// trailing empties, so "A@@@ @@@B" gives 3 counted and 2 rows, while "A@@@B@@@" gives
			// 2 and 2.
			String[] companys = card.company.split("@@@");
			mCompanyCount = companys.length;
			for(int i=0;i<mCompanyCount;i++)
			{
				String company = companys[i].trim();
				if(!TextUtils.isEmpty(company))
				{
					if(i == 0)
					{
						buildEntry(mDetailInfoEntries, android.R.drawable.sym_action_call, 
								getString(R.string.lbCompany), companys[i], -1, updateMembers[8], 26);
					}
					else
					{
						buildEntry(mDetailInfoEntries, android.R.drawable.sym_action_call, 
								getString(R.string.lbCompany), companys[i], 1, updateMembers[8], 26);
					}
				}
			}
			// At the company limit the Company item is hidden from the "more" menu.
			if(mCompanyCount >= SysConstants.MAX_COMPANY_COUNT)mDetailMoreItems.get(COM_COMPANY).bExitst = false;
		}
		
		// No emptiness check here: an empty mobile string splits to [""], so one blank mobile row
		// is still built and mMobileCount is 1.
		String[] mobiles = card.mobile.split("@@@");
		mMobileCount = mobiles.length;
		buildEntry(mDetailInfoEntries, android.R.drawable.sym_action_call, 
				getString(R.string.lbMobile), mobiles[0], -1, updateMembers[7], 5);
		for(int i=1;i<mMobileCount;i++)
		{
			buildEntry(mDetailInfoEntries, android.R.drawable.sym_action_call, 
					getString(R.string.lbMobile), mobiles[i], android.R.drawable.sym_action_call, 
					updateMembers[7], 27);
		}
		// Hides the Mobile item once two or more mobiles are loaded.
		if(mMobileCount >= 2)mDetailMoreItems.get(COM_MOBILE).bExitst = false;
		
		if(!TextUtils.isEmpty(card.phoneCompany))
		{
			String[] phones = card.phoneCompany.split("@@@");
			mWorkPhoneCount = phones.length;
			for(int i=0;i<mWorkPhoneCount;i++)
			{
				String phone = phones[i].trim();
				// Parts that are only the "+86" or "+1" prefix get no row, yet they still count
				// toward mWorkPhoneCount.
				if(!TextUtils.isEmpty(phone) && !phone.equals("+86") && !phone.equals("+1"))
				{
					buildEntry(mDetailInfoEntries, android.R.drawable.sym_action_call, 
							getString(R.string.lbPhone), phones[i], android.R.drawable.sym_action_call, 
							updateMembers[4], 28);
				}
			}
			if(mWorkPhoneCount >= SysConstants.MAX_WORK_NUMBER_COUNT)mDetailMoreItems.get(COM_WORK_NUMBER).bExitst = false;
		}
		
		// Blog, IM, fax, industry and website hold one value each; once loaded, the matching menu
		// item is hidden so a second row cannot be added.
		if(!TextUtils.isEmpty(card.sinaBlog))
		{
			buildEntry(mDetailInfoEntries, android.R.drawable.sym_action_call, 
					getString(R.string.weibo), card.sinaBlog, android.R.drawable.sym_action_call, 
					updateMembers[17], 34);
			mDetailMoreItems.get(COM_SINA_BLOG).bExitst = false;
		}
		
		DebugLog.logd("card.im="+card.im);
		if(!TextUtils.isEmpty(card.im))
		{
			buildEntry(mDetailInfoEntries, android.R.drawable.sym_action_call, 
					getString(R.string.lbIM), card.im, android.R.drawable.sym_action_call, 
					updateMembers[18], 35);
			mDetailMoreItems.get(COM_IM).bExitst = false;
		}
		
		if(!TextUtils.isEmpty(card.fax))
		{
			buildEntry(mDetailInfoEntries, android.R.drawable.sym_action_call, 
					getString(R.string.lbFax), card.fax, android.R.drawable.sym_action_call, 
					updateMembers[6], 29);
			mDetailMoreItems.get(COM_FAX).bExitst = false;
		}
		
		// Email rows use the trimmed value, while company and phone rows pass the untrimmed part.
		if(!TextUtils.isEmpty(card.email))
		{
			String[] emails = card.email.split("@@@");
			mEmailCount = emails.length;
			for(int i=0;i<mEmailCount;i++)
			{
				String email = emails[i].trim();
				if(!TextUtils.isEmpty(email))
				{
					buildEntry(mDetailInfoEntries, android.R.drawable.sym_action_call, 
							getString(R.string.lbEmail), email, -1, 
							updateMembers[10], 30);
				}
			}
			if(mEmailCount >= SysConstants.MAX_EMAIL_COUNT)mDetailMoreItems.get(COM_EMAIL).bExitst = false;
		}
		
		// Like mobiles, addresses are split without an emptiness check, so an empty address still
		// gives one blank row.
		String[] addresses = card.address.split("@@@");
		mAddressCount = addresses.length;
		for(int i=0;i<mAddressCount;i++)
		{
			buildEntry(mDetailInfoEntries, android.R.drawable.sym_action_call, 
					getString(R.string.lbAddress), addresses[i], android.R.drawable.sym_action_call, 
					updateMembers[9], 31);
		}
		if(mAddressCount >= SysConstants.MAX_ADDRESS_COUNT)mDetailMoreItems.get(COM_ADDRESS).bExitst = false;
		
		
		// Kind 32 marks industry rows; onClick recognises the tag "32" to open the chooser.
		if(!TextUtils.isEmpty(card.industry))
		{
			buildEntry(mDetailInfoEntries, android.R.drawable.sym_action_call, 
					getString(R.string.lbIndustry), card.industry, android.R.drawable.sym_action_call,
					updateMembers[16],32);
			mDetailMoreItems.get(COM_INDUSTRY).bExitst = false;
		}
		
		if(!TextUtils.isEmpty(card.webSite))
		{
			buildEntry(mDetailInfoEntries, android.R.drawable.sym_action_call, 
					getString(R.string.lbWebsite), card.webSite, android.R.drawable.sym_action_call, 
					updateMembers[13], 33);
			mDetailMoreItems.get(COM_WEB_SITE).bExitst = false;
		}
	}
	
	/**
	 * 添加头部与详细信息分区
	 * */
	@Override
	protected void setupSections()
	{
		// Header section first, then details; buildEntries clears every list in mSections before
		// refilling.
		mSections.add(mHeaderInfoEntries);
		mSections.add(mDetailInfoEntries);
	}
	
	/**
	 * 处理删除、行业选择与更多按钮的点击
	 */
	
	@Override
	public void onClick(final View v)
	{
		switch(v.getId())
		{
			// Delete icon on a row; the row is removed only after the user confirms.
			case R.id.actionIcon:
				DebugLog.logd("R.id.actionIcon is clicked");
				new JwAlertDialog.Builder(this)
				.setTitle(getString(R.string.delete))
				.setMessage(getString(R.string.affirmdelete))
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						// The row is blanked, hidden and flagged isDeleted, and the counter of its
						// kind is lowered; kinds without a counter (fax, website, industry, blog,
						// IM) skip the switch.
						EditEntry entry = findEntryForView(v);
						if (entry != null)
						{
							TextView data = ((TextView) entry.view.findViewById(R.id.data));
							data.setText(null);
							entry.view.setVisibility(View.GONE);
							entry.isDeleted = true;
							switch (entry.kind)
							{
								case 26:
									mCompanyCount -= 1;
									break;
								case 27:
									mMobileCount -= 1;
									break;
								case 28:
									mWorkPhoneCount -= 1;
									break;
								case 30:
									mEmailCount -= 1;
									break;
								case 31:
									mAddressCount -= 1;
									break;
								default:
									break;
							}
						}
						// Loaded work phones carry the lbPhone label while the menu item is keyed
						// by lbPhoneWork, so the label is mapped before re-enabling the menu item.
						EnableInfoItem(entry.label.equals(getString(R.string.lbPhone)) ? getString(R.string.lbPhoneWork)
								: entry.label, mDetailMoreItems);
						enableDetailMoreBtn();
						// Typed values are saved before buildViews recreates the rows, so other
						// rows keep their text.
						saveEntries();
						buildViews();
					}
				})
				.show();

				break;
				
			case R.id.data:
				// Industry fields open the chooser; the tapped EditText is kept so the dialog
				// callback can write into it.
				if(v.getTag().toString().equals(String.valueOf(32)))
				{
					mIndustroyView = (EditText) v;
					showDialog(DIALOG_CHOOSE_INDUSTRY);
				}
				
				break;
			case R.id.btn_detail_more:
				saveEntries();	/*生成新的View之前先保存已输入的内容*/
				showMore(1);
				break;
			default:
				super.onClick(v);
				break;
		}
	}
	
	@Override
	public void showMore(final int moreType) 
	{
		// The dialog lists the labels getItems returns; the tapped label is mapped back to a COM_
		// value through findChoiceFromItems.
		final String[] items = getItems(mDetailMoreItems);
		
		new JwAlertDialog.Builder(this)
			.setTitle(getString(R.string.choosetype))
			.setItems(items, new DialogInterface.OnClickListener(){
		    public void onClick(DialogInterface dialog, int which) 
		    {
		    	EditEntry editEntry = null;
		    	String[] update = mUpdateMembers;
		    	int choice = findChoiceFromItems(items[which], moreType);
		        switch (choice)
		        {
		            case COM_MOBILE:
		            	// The first mobile gets -1 in the fourth slot and later ones 1, as in
		            	// buildDetailsInfo; new mobiles start with "+86".
		            	if (mMobileCount == 0)
		            	{
			    			editEntry = buildEntry(mDetailInfoEntries, -1, getString(R.string.lbMobile), "+86", -1, update[7], 27);
		            	}
		            	else
		            	{
			    			editEntry = buildEntry(mDetailInfoEntries, -1, getString(R.string.lbMobile), "+86", 1, update[7], 27);
		            	}
		            	mMobileCount += 1;
		            	// Counted fields hide their menu item when the count reaches its limit;
		            	// e.g. with mEmailCount one below MAX_EMAIL_COUNT, adding an email makes
		            	// them equal and Email disappears.
		            	if (mMobileCount >= SysConstants.MAX_MOBILE_COUNT)
		            		mDetailMoreItems.get(COM_MOBILE).bExitst = false;
		            	break;
		                 
		            case COM_WORK_NUMBER:
		    			editEntry = buildEntry(mDetailInfoEntries, -1, getString(R.string.lbPhoneWork), "+86", 1, update[4], 28);
		    			mWorkPhoneCount += 1;
		    			if (mWorkPhoneCount >= SysConstants.MAX_WORK_NUMBER_COUNT)
		    				mDetailMoreItems.get(COM_WORK_NUMBER).bExitst = false;
		                break;
		                 
		            case COM_FAX:
		    			editEntry = buildEntry(mDetailInfoEntries, -1, getString(R.string.lbFax), "", 1, update[6], 29);
		                break;
		                 
		            case COM_EMAIL:
		    			editEntry = buildEntry(mDetailInfoEntries, -1, getString(R.string.lbEmail), "", 1, update[10], 30);
		            	mEmailCount += 1;
		            	if (mEmailCount >= SysConstants.MAX_EMAIL_COUNT)
		            		mDetailMoreItems.get(COM_EMAIL).bExitst = false;
		                break;
		                 
		            case COM_WEB_SITE:
		    			editEntry = buildEntry(mDetailInfoEntries, -1, getString(R.string.lbWebsite), "", 1, update[13], 33);
		                break;
		                 
		            case COM_ADDRESS:
		    			editEntry = buildEntry(mDetailInfoEntries, -1, getString(R.string.lbAddress), "", 1, update[9], 31);
				    	mAddressCount += 1;
		            	if (mAddressCount >= SysConstants.MAX_ADDRESS_COUNT)
		            		mDetailMoreItems.get(COM_ADDRESS).bExitst = false;
		                break;
		                 
		            case COM_INDUSTRY:
		            	editEntry = buildEntry(mDetailInfoEntries, -1, getString(R.string.lbIndustry), "", 1, update[16], 32);
		                break;
		                 
		            case COM_SINA_BLOG:
		    			editEntry = buildEntry(mDetailInfoEntries, -1, getString(R.string.weibo), "", 1, update[17], 34);
		                break;
		                 
		            case COM_IM:
		            	editEntry = buildEntry(mDetailInfoEntries, -1, getString(R.string.lbIM), "", 1, update[18], 35);
		                break;
		                 
		            case COM_COMPANY:
		            	if (mCompanyCount == 0)
		            	{
		            		editEntry = buildEntry(mDetailInfoEntries, -1, getString(R.string.lbCompany), "", -1, update[8], 26);
		            	}
		            	else
		            	{
			    			editEntry = buildEntry(mDetailInfoEntries, -1, getString(R.string.lbCompany), "", 1, update[8], 26);
		            	}
		            	mCompanyCount += 1;
		            	if (mCompanyCount >= SysConstants.MAX_COMPANY_COUNT)
		            		mDetailMoreItems.get(COM_COMPANY).bExitst = false;
		                break;
		            default:
		                break;
		        }
		        // Single-value fields are hidden after one add; the counted ones were handled in
		        // their own cases above.
		        if (choice != COM_MOBILE &&
		        	choice != COM_WORK_NUMBER &&
		        	choice != COM_EMAIL &&
		        	choice != COM_COMPANY &&
		        	choice != COM_ADDRESS)
		        {
	        		if (mDetailMoreItems.get(choice) != null)
	        			mDetailMoreItems.get(choice).bExitst = false;
		        }
		        // editEntry stays null when the choice matched no case.
		        doAddAction(editEntry);
		        // An empty first label means no item is left, so the "more" button is disabled.
		        if (TextUtils.isEmpty(getItems(mDetailMoreItems)[0]))
		        {
		        	disableDetailMoreBtn();
		        }
		    }
		}).create().show();
	}
	
	@Override
	protected void initMoreItems()
	{
		// The string order must follow the COM_ numbering, because str[COM_X] supplies each
		// entry's text.
		String[] str = {
				getString(R.string.Mobile),
				getString(R.string.Phone),
				getString(R.string.Fax),
				getString(R.string.Email),
				getString(R.string.Website),
				getString(R.string.Address),
				getString(R.string.industry),
				getString(R.string.sinaWeibo),
				getString(R.string.IM),
				getString(R.string.Company)};
		mDetailMoreItems.add(new MoreEntry(COM_MOBILE, str[COM_MOBILE],true,getString(R.string.lbMobile)));
		mDetailMoreItems.add(new MoreEntry(COM_WORK_NUMBER, str[COM_WORK_NUMBER],true,getString(R.string.lbPhoneWork)));
		mDetailMoreItems.add(new MoreEntry(COM_FAX, str[COM_FAX],true,getString(R.string.lbFax)));
		mDetailMoreItems.add(new MoreEntry(COM_EMAIL, str[COM_EMAIL],true,getString(R.string.lbEmail)));
		mDetailMoreItems.add(new MoreEntry(COM_WEB_SITE, str[COM_WEB_SITE],true,getString(R.string.lbWebsite)));
		mDetailMoreItems.add(new MoreEntry(COM_ADDRESS, str[COM_ADDRESS],true,getString(R.string.lbAddress)));
		mDetailMoreItems.add(new MoreEntry(COM_INDUSTRY, str[COM_INDUSTRY],true,getString(R.string.lbIndustry)));
		mDetailMoreItems.add(new MoreEntry(COM_SINA_BLOG, str[COM_SINA_BLOG],true,getString(R.string.sinaWeibo)));
		mDetailMoreItems.add(new MoreEntry(COM_IM, str[COM_IM],true,getString(R.string.lbIM)));
		mDetailMoreItems.add(new MoreEntry(COM_COMPANY, str[COM_COMPANY],true,getString(R.string.lbCompany)));
	}
	
	static class EditViewCache
	{
		public ImageView actionIcon;
		public ImageView labelIcon;
		public TextView label;
		public TextView data;
		EditEntry entry;
	}

	
	
	@Override
	protected void buildEntries()
	{
		// The menu items must exist before buildDetailsInfo turns their bExitst flags off for
		// fields already present.
		initMoreItems();
		int numSections = mSections.size();
		for (int i = 0; i < numSections; i++) 
		{
			mSections.get(i).clear();
		}
		buildHeaderInfo();	/*读取数据库中的公司名片*/
		buildDetailsInfo();	/*建立相应信息项的Entry*/
		buildOtherInfoEx();	/*建立职业经历相关Entry*/
		// Disables the "more" button when loading already filled every field.
		if(TextUtils.isEmpty(getItems(mDetailMoreItems)[0]))
		{
			disableDetailMoreBtn();
		}
	}

	@Override
	protected void buildViews()
	{
		LinearLayout detailLayout =  mDetailLayout;

		detailLayout.removeAllViews();

		// Only the detail entries are laid out; the header section is hidden.
		buildViewsForSection(detailLayout, mDetailInfoEntries, 6);
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// Marks the view selected exactly while it holds focus.
		v.setSelected(hasFocus);
	}
	
	
	@Override
	protected boolean getCardInfo()
	{
		// A true result makes save stop before anything is stored.
		return super.getCardInfo();
	}

	@Override
	protected void save()
	{
		// Cancelable progress shown while the card is gathered and stored.
		mDialog = ProgressDialog.show(this, "", getString(R.string.saveing), true, true);
		boolean bNeeedMoreInfo = getCardInfo();
		
		// English name is first, middle and last joined by spaces; first "Ann" and last "Lee" give
		// "Ann Lee", while first only gives "Ann " with a trailing space.
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(mCard.getEnFirstName()))
		{
			sb.append(mCard.getEnFirstName()).append(" ");
		}
		if (!TextUtils.isEmpty(mCard.getEnMiddleName()))
		{
			sb.append(mCard.getEnMiddleName()).append(" ");
		}
		if (!TextUtils.isEmpty(mCard.getEnLastName()))
		{
			sb.append(mCard.getEnLastName());
		}
		mCard.setEnName(sb.toString());

		// The display name is lastName then firstName with no space, followed by a space and the
		// English name when one exists; e.g. "Li" and "Ming" with English "Ming Li" give "LiMing
		// Ming Li".
		mCard.name = mCard.lastName + mCard.firstName;
		mCard.name = mCard.name + (TextUtils.isEmpty(mCard.getEnName())?
				"" :
					(TextUtils.isEmpty(mCard.name)?
							mCard.getEnName() :
								" " + mCard.getEnName()));
		
		// The search index is updated before the check below, so it runs even when the save stops.
		SearchIndex.indexCardSingle(mCard);
		
		if(bNeeedMoreInfo)
		{
			// When more information is needed, mCard is cleared but keeps its upload and success
			// flags, the dialog closes and the screen stays open.
			String issuccessValue = mCard.issuccess;
			String isuploadValue = mCard.isupload;
			mCard.clean();
			mCard.isupload = isuploadValue;
			mCard.issuccess = issuccessValue;
			Tool.dismissDialog(this, mDialog);
			return;
		}
		mCard.photoLocalPath = mPhotoLocalPath;
 		mCard.photoRemotePath = mPhotoRemotePath;
		
		// The card is stored locally whether or not the network is available.
		saveLocal();
		
		/*网络不可用时只保存在本地*/
		if(!Tool.hasInternet(this))
		{
			DebugLog.logd(getString(R.string.networkUnavailable));
			finish();
			return;
		}
		// Online, MessageService is started after the local save, then the screen closes.
		Intent intent = new Intent(this,MessageService.class);
		startService(intent);
		Tool.dismissDialog(this, mDialog);
		finish();
	}

	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The extra menu item appears only when DebugReceiver.sm_test is set; its id 0 is handled
		// in onOptionsItemSelected.
		if (DebugReceiver.sm_test)
		{
			menu.add(0,0, 0, getString(R.string.savelist)).setIcon(R.drawable.groupmanage);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The base handler runs first and its result is ignored; this method returns true for
		// every item.
		super.onOptionsItemSelected(item);
		switch(item.getItemId())
		{
			case 0://add the contacts
				insertToContact(mCard);
				break;
			default:
				break;
		}
		return true;
	}
	
	/**
	 * Inserts one raw contact with only aggregation disabled; a row id above zero from the
	 * returned Uri counts as success, and a toast reports the outcome.
	 */
	private boolean insertToContact(Card card)
	{
		// Get the ContentResolver
		ContentResolver cr = getContentResolver();
		
		// Create a ContentValues object for the aggregation mode
		ContentValues values = new ContentValues();
		
		// Insert an empty contact and obtain the raw_contact_id
		values.put(ContactsContract.RawContacts.AGGREGATION_MODE, Integer.valueOf(ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED));
		Uri insertUri = cr.insert(ContactsContract.RawContacts.CONTENT_URI,values);
		if (ContentUris.parseId(insertUri) > 0)
		{
			ToastUtil.makeText(this, "insert success", Toast.LENGTH_SHORT).show();
			return true;
		}
		else
		{
			ToastUtil.makeText(this, "insert failed", Toast.LENGTH_SHORT).show();
			return false;
		}
	}
	
}
