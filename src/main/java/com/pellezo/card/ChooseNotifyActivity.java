/*
 * Lets the user pick people to notify from two tabs, cards from the local card store and contacts
 * read from the phone, then sends the picks to the server as one JSON list. Cards arrive through a
 * loader cursor, while a background task reads, filters and sorts contacts and splits them under
 * letter header rows. Each tab keeps its own position-keyed selection flags and its own
 * letter-to-position index. Row clicks, the select-all box and the selected-people panel all edit
 * those flags, and updateSelectedUI then works out the counter, button colours and select-all
 * state from them. The contacts tab first asks for consent; allowing it also starts a contact
 * upload, and when that finishes a lookup whose result is left on the application object.
 */
package com.pellezo.card;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.blessing.ChooseSendActivity;
import com.pellezo.card.contact.CachedContactDao;
import com.pellezo.card.contact.ContactReader;
import com.pellezo.card.contact.DeDuplicateUtil;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ViewHolder;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.holder.AbstractCardAdapter;
import com.pellezo.card.holder.loader.CardFilterLoader;
import com.pellezo.card.holder.loader.CardLetterCountBinder;
import com.pellezo.card.http.PellezoCardApi;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.CachedContact;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.http.model.UpdateNotify;
import com.pellezo.card.memory.filter.NotifyCardFilter;
import com.pellezo.card.service.MatchService;
import com.pellezo.card.tool.CardTool;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.view.JwAlertDialog;
import com.pellezo.common.list.adapter.IndexerListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Acts as click listener for the buttons and tabs, item listener for all three lists (cards,
 * contacts, selected panel), receiver for the letter bar, and listener for the contact upload
 * started from the consent dialog.
 */
public class ChooseNotifyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LetterListView.OnTouchingLetterChangedListener, MatchService.MatchListener {
	
	public static final String ACTION_FROM_CHOOSE_SEND = "action_from_choose_send";
	private RadioButton tabCardPersons;
	private RadioButton tabContacts;
	private Button btnSelected;
	private Button btnSend;
	private CheckBox selectAll;
	private LetterListView letterListView;
	private ListView cardPersonsLV;
	private ListView contactsLV;
	private WindowManager windowManager;
	private TextView overlay;
	private OverlayRunnable overlayRunnable;
	private RelativeLayout selectLayout;
	private LinearLayout noTargetLayout;
	private TextView tipNoTargetTV;
	/**
	 * Set once the user allows contact reading in this activity, so later contacts-tab clicks skip
	 * the consent dialog even before the upload has finished and stored its per-user flag.
	 */
	private boolean yesClicked;
	
	private ProgressBar loadingBar;
	private ProgressBar loadingPb;
	private LinearLayout translucenceBg;
	private RelativeLayout selectedListDialog;
	private TextView selectedInfoTV;
    private ListView selectedLV;
    private SelectedListAdapter selectedAdapter;
    
    /** 索引字母集合 */
    private Set<String> splitList;

	ProgressDialog mWaitDialog;
	
	/**
	 * Letters of the index bar. The set built from them also decides which sort-key initials open
	 * a contacts section and which CachedContact.tag values mark header rows.
	 */
	private String[] item = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private LoadContactsTask loadContactsTask;
    private LoadSelectedThread loadSelectedThread;
	/**
	 * Rows of the contacts list, header rows included. contactsSelectFlag and contactsIndexHash
	 * both hold indices into this list, so reordering it would point them at other rows.
	 */
	private List<CachedContact> contactList = new ArrayList<CachedContact>();
	/**
	 * Rows of the selected-people panel, replaced as a whole by LoadSelectedThread; each row leads
	 * back to its source flag through its type and sourcePos.
	 */
	private List<SelectedItem> selectedItemList = new ArrayList<SelectedItem>();
	
	/**
	 * Maps a letter to the first card adapter position under it; updateIndex rebuilds it after
	 * each cursor change.
	 */
	private HashMap<String, Integer> cardsIndexHash = new HashMap<String, Integer>();
	/**
	 * Keyed by card adapter position. Only true entries are kept, because deselecting deletes the
	 * key, so size() is the number of selected cards.
	 */
	private SparseBooleanArray cardsSelectFlag = new SparseBooleanArray();
	private boolean isCardAllSelected;
	
	/**
	 * Maps a letter to the contactList index of its header row. Its size is the header count,
	 * which updateSelectedUI subtracts to get the number of selectable contacts.
	 */
	private HashMap<String, Integer> contactsIndexHash = new HashMap<String, Integer>();
    /**
     * Same rule as cardsSelectFlag but keyed by contactList index; header rows are never flagged.
     */
    private SparseBooleanArray contactsSelectFlag = new SparseBooleanArray();
    private boolean isContactsAllSelected;
    
	private CardListAdapter cardPersonsAdapter;
	private ContactListAdapter contactsAdapter;
	/**
	 * Which tab is showing; onItemClick, onCheckedChanged, updateSelectedUI and the letter bar all
	 * branch on it.
	 */
	private boolean isCardPersons = false;

	private String userID;
	private LayoutInflater mInflater;
	/**
	 * Becomes true as soon as the loader is started, not when data arrives.
	 */
	private boolean isCardsLoaded;
	private boolean isContactsLoaded;
	/**
	 * Guards against starting a second upload if the consent dialog is approved again in the same
	 * activity.
	 */
	private boolean isContactsMatchStarted;

	/**
	 * Created with the activity on the main thread, so runnables posted from worker threads run on
	 * the main thread.
	 */
	private Handler uiHandler = new Handler();
	
	private StringBuilder sb = new StringBuilder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_send);
		mInflater = getLayoutInflater();

		// The per-user preference flags below are read and written under this id.
		userID = PreferenceWrapper.get("userID", "0");
		initViews();
		
		

        // Built from item before any contacts load, because loadContactsData and the adapters look
        // tags up in it.
        splitList = new HashSet<String>();
		for (int i = 0; i < item.length; i++) {
		    splitList.add(item[i]);
        }
		
		tabContacts.setChecked(true);
		// With no stored upload flag, consent is asked before any contact is read. yesClicked is
		// always false in onCreate, so the final else is only reached from the tab click path.
		if (PreferenceWrapper.get(userID, "contact_uploaded", false))
			changeList(false);
		else if (yesClicked == false) {
			showDialogReadContacts();
		} else
			changeList(false);
	}

	private void initViews() {
		letterListView = (LetterListView) findViewById(R.id.ContactLetterList);
		letterListView.setOnTouchingLetterChangedListener(this);
		
		findViewById(R.id.btn_cancel).setOnClickListener(this);

		tabCardPersons = (RadioButton) findViewById(R.id.tab_card_persons);
		tabCardPersons.setOnClickListener(this);

		tabContacts = (RadioButton) findViewById(R.id.tab_contacts);
		tabContacts.setOnClickListener(this);

		selectAll = (CheckBox) findViewById(R.id.select_all);
		selectAll.setOnClickListener(this);

		btnSelected = (Button) findViewById(R.id.btn_selected);
		btnSelected.setOnClickListener(this);
		selectLayout = (RelativeLayout) findViewById(R.id.select_layout);

		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);

		// The counter starts at zero; updateSelectedUI rewrites it after every change to the
		// flags.
		btnSelected.setText(getString(R.string.selected, 0));
		
		cardPersonsLV = (ListView) findViewById(R.id.card_person_list);
		cardPersonsLV.setOnItemClickListener(this);
		cardPersonsAdapter = new CardListAdapter(this);
		// The card adapter gets cardsSelectFlag itself. That field is never reassigned, only
		// cleared, appended to or deleted from, so the adapter and this activity keep sharing one
		// object.
		cardPersonsAdapter.setSelectFlag(cardsSelectFlag);
        cardPersonsAdapter.setSectionHeaderDisplayEnabled(true);
        cardPersonsAdapter.setPinnedPartitionHeadersEnabled(true);
        cardPersonsLV.setAdapter(cardPersonsAdapter);

		contactsLV = (ListView) findViewById(R.id.contacts_list);
		contactsLV.setOnItemClickListener(this);
		contactsAdapter = new ContactListAdapter();
		contactsLV.setAdapter(contactsAdapter);
		
		noTargetLayout = (LinearLayout) findViewById(R.id.layout_no_target);
		tipNoTargetTV = (TextView) findViewById(R.id.tip_no_target);
		
		loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
		loadingPb = (ProgressBar) findViewById(R.id.loading_pb);
		
        translucenceBg = (LinearLayout) findViewById(R.id.translucence_bg);
        translucenceBg.setOnClickListener(this);
        selectedListDialog = (RelativeLayout) findViewById(R.id.selected_list_dialog);
        selectedInfoTV = (TextView) findViewById(R.id.selected_info);
        findViewById(R.id.btn_selected_save).setOnClickListener(this);
        selectedLV = (ListView) findViewById(R.id.selected_list);
        selectedAdapter = new SelectedListAdapter();
        selectedLV.setAdapter(selectedAdapter);
        // The panel list shares the activity's item listener; onItemClick tells it apart from the
        // main lists by whether the translucent backdrop is visible.
        selectedLV.setOnItemClickListener(this);
        
	}
	

	private void loadCardsData() {
	    // Marking cards as loaded before the cursor arrives sends later tab clicks to
	    // initCardsLayout. initLoader with id 0 reuses an existing loader rather than creating a
	    // new one.
	    isCardsLoaded = true;
	    getSupportLoaderManager().initLoader(0, null, callback);
	}
	
    /**
     * Runs on the LoadContactsTask worker thread. It drops the user's own entries, sorts by sort
     * key and inserts a header row before each new initial, recording where each header lands.
     */
    private List<CachedContact> loadContactsData(ChooseSendActivity.Stopper stopper) {
        
        List<CachedContact> resultList = new ArrayList<CachedContact>();
        List<CachedContact> list = readContactsFromPhone(stopper);

        // 过滤自己的联系人
        String userName = PreferenceWrapper.get("username", "");
        // Walking backwards lets remove(i) drop an entry without shifting the ones not yet
        // visited.
        for (int i = list.size() - 1; i >= 0; i--) {
            CachedContact contact = list.get(i);
            String mobile = contact.getMobile();
            if (null != mobile) {
                // Spaces are removed so a number stored in a spaced format still matches the
                // stored user name.
                mobile = mobile.replaceAll(" ", ""); // 去空格
            }
            if (null != mobile && mobile.contains(userName)) {
                list.remove(i);
            } else if (null != contact.getEmail() && contact.getEmail().contains(userName)) { // 邮箱
                list.remove(i);
            }
        }
        
        // sort contact by it's name's first charactor.
        Collections.sort(list, new Comparator<CachedContact>() {
            // Keys equal to "#" go after every letter key; the others compare by their upper-cased
            // form, so "#", "b", "A" sorts to "A", "b", "#". A null key throws inside the try and
            // the pair is then treated as equal.
            @Override
            public int compare(CachedContact lhs, CachedContact rhs) {
                int sort = 0;
                try {
                    if (lhs.getSortKey().equals("#") && !rhs.getSortKey().equals("#")) {
                        sort = 1;
                    } else if (!lhs.getSortKey().equals("#") && rhs.getSortKey().equals("#")) {
                        sort = -1;
                    } else {
                        sort = lhs.getSortKey().toUpperCase().compareTo(rhs.getSortKey().toUpperCase());
                    }
                } catch (Exception e) {

                }
                return sort;
            }
        });
        
        // add section headers
        String preTag = "";
        // position always equals resultList.size() before each add. Example: sorted keys AN, AO,
        // BI, # give rows [A, AN, AO, B, BI, #, #-contact] and index A→0, B→3, #→5.
        int position = 0;
        int count = list.size();
        for (int i = 0; i < count; i++) {
            CachedContact contact = list.get(i);
            // The upper-cased key is stored back on the contact, so SelectedItem later receives
            // the upper-cased form.
            contact.setSortKey(contact.getSortKey().toUpperCase());
            String pinyin = contact.getSortKey();
            if (!TextUtils.isEmpty(pinyin)) {
                String tag = pinyin.substring(0, 1);
                // A new header is added only when the initial changes and is one of the index
                // letters; any other initial stays under the previous header.
                if (!preTag.equals(tag) && splitList.contains(tag)) {
                    preTag = tag;
                    
                    CachedContact tagContatct = new CachedContact();
                    tagContatct.tag = tag;
                    resultList.add(tagContatct);
                    
                    contactsIndexHash.put(tag, position);
                    position++;
                }
            }
            resultList.add(contact);
            position++;
            
            // The stop check comes after the row is added. A stopped run returns a partial list,
            // which LoadContactsTask.onPostExecute then discards.
            if (stopper.isStop) {
                break;
            }
        }
        
        return resultList;
    }

    /**
     * Uses one row layout for both kinds of row: a header shows only its title part, and a contact
     * shows only its item part with a checkbox taken from contactsSelectFlag.
     */
    class ContactListAdapter extends BaseAdapter {
        final int TYPE_TAG = 0;
        final int TYPE_ITEM = 1;

        @Override
        public int getCount() {
            return contactList == null ? 0 : contactList.size();
        }

        @Override
        public CachedContact getItem(int position) {
            return contactList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Only the header rows built in loadContactsData carry a tag from splitList; every other
         * row counts as a contact item.
         */
        private int getViewType(int position) {
            CachedContact contact = getItem(position);
            return splitList.contains(contact.tag) ? TYPE_TAG : TYPE_ITEM;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses a recycled row together with its holder, so each row is inflated and looked
            // up only once.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.selectable_contact_list_item, null, false);
                holder.addCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.tag = (TextView) convertView.findViewById(R.id.itemTitle);
                holder.userName = (TextView) convertView.findViewById(R.id.item_username);
                holder.userPosition = (TextView) convertView.findViewById(R.id.item_mobile);

                holder.mainitemRL = convertView.findViewById(R.id.mainitemRL);
                holder.layoutTitle = convertView.findViewById(R.id.title_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CachedContact contact = getItem(position);
            int type = getViewType(position);
            if (type == TYPE_TAG) {
                holder.layoutTitle.setVisibility(View.VISIBLE);
                holder.mainitemRL.setVisibility(View.GONE);
                holder.tag.setText(contact.tag);
            } else if (type == TYPE_ITEM) {
                holder.layoutTitle.setVisibility(View.GONE);
                holder.mainitemRL.setVisibility(View.VISIBLE);

                // The checkbox is read by list position, which works because contactsSelectFlag is
                // keyed by contactList index, header rows included.
                if (contactsSelectFlag.get(position)) {
                    holder.addCheckBox.setChecked(true);
                } else {
                    holder.addCheckBox.setChecked(false);
                }
            }
            
            // Name and mobile are set for header rows too; there they fall in the hidden item
            // part.
            holder.userName.setText(contact.getName());
            holder.userPosition.setText(contact.getMobile());
            
            return convertView;
        }
    }

	/**
	 * Hides the tip, select bar and letter bar first, then each branch shows what applies to the
	 * chosen tab. The select-all box is synced from that tab's remembered state.
	 */
	private void changeList(boolean isCardPersons) {
		this.isCardPersons = isCardPersons;
		
		noTargetLayout.setVisibility(View.GONE);
		selectLayout.setVisibility(View.GONE);
		letterListView.setVisibility(View.GONE);
		
		if (isCardPersons) {
			// The card-tab tip is shown once per user, and the flag is committed at once so it
			// does not reappear on later visits.
			if(!PreferenceWrapper.get(userID, "showed_notify_tab_cards", false)){
				showDialogChooseTabCards();
				PreferenceWrapper.put(userID, "showed_notify_tab_cards", true);
				PreferenceWrapper.commit();
			}
			// Leaving for the card tab stops an unfinished contact read. isContactsLoaded stays
			// false, so the next contacts visit starts a fresh task.
			if (null != loadContactsTask) {
			    loadContactsTask.stop();
			    loadContactsTask = null;
			}

			// On the first visit only the loader is started; onLoadFinished lays the tab out once
			// rows arrive.
			if (!isCardsLoaded)
				loadCardsData();
			else
				initCardsLayout();
			
			contactsLV.setVisibility(View.GONE);

			if (isCardAllSelected)
				selectAll.setChecked(true);
			else
				selectAll.setChecked(false);

			tabCardPersons.setChecked(true);
		} else {
		    // The first visit starts the background read; later visits reuse contactList without
		    // reading the phone again.
		    if (!isContactsLoaded) {
				loadContactsTask = new LoadContactsTask();
				loadContactsTask.execute();
		    } else {
		        // Here a list of at most one row counts as having no one to send to, while
		        // LoadContactsTask.onPostExecute tests for exactly zero rows.
		        if (contactList.size() <= 1) {
	                selectLayout.setVisibility(View.GONE);
	                letterListView.setVisibility(View.GONE);
	                contactsLV.setVisibility(View.GONE);
	                noTargetLayout.setVisibility(View.VISIBLE);
	                tipNoTargetTV.setText(R.string.no_contacts_to_send);
		        } else {
		            selectLayout.setVisibility(View.VISIBLE);
	                letterListView.setVisibility(View.VISIBLE);
	                contactsLV.setVisibility(View.VISIBLE);
	                noTargetLayout.setVisibility(View.GONE);
		        }
		    }
			cardPersonsLV.setVisibility(View.GONE);
			
			if (isContactsAllSelected)
				selectAll.setChecked(true);
			else
				selectAll.setChecked(false);

			tabContacts.setChecked(true);
		}

	}
	
	private void initCardsLayout() {
	    // The card list has no header rows in its data, so only an empty list shows the no-target tip.
	    if (cardPersonsAdapter.getCount() == 0) {
            selectLayout.setVisibility(View.GONE);
            letterListView.setVisibility(View.GONE);
            cardPersonsLV.setVisibility(View.GONE);
            noTargetLayout.setVisibility(View.VISIBLE);
            tipNoTargetTV.setText(R.string.no_card_persons_to_send);
        } else {
            selectLayout.setVisibility(View.VISIBLE);
            letterListView.setVisibility(View.VISIBLE);
            cardPersonsLV.setVisibility(View.VISIBLE);
            noTargetLayout.setVisibility(View.GONE);
        }
	}

	/**
	 * Hides the card-side views while asking. Allow starts the upload once and opens the contacts
	 * tab; cancel switches to the card tab instead.
	 */
	private void showDialogReadContacts() {
        noTargetLayout.setVisibility(View.GONE);
	    cardPersonsLV.setVisibility(View.GONE);
        selectLayout.setVisibility(View.GONE);
        letterListView.setVisibility(View.GONE);
        
		JwAlertDialog.Builder builder = new JwAlertDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(R.string.tip_notify_read_contacts);
		builder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!isContactsMatchStarted) {
					// The upload reports back to this activity; onMatchFinished is the only
					// callback that acts on it.
					MatchService.ContactsCallback callBack =new MatchService.ContactsCallback();
					callBack.setMatchListener(ChooseNotifyActivity.this);
					MatchService.startUpload(getApplicationContext(), callBack, false);
					isContactsMatchStarted = true;
				}
				
				changeList(false);
				// Set after changeList, so the contacts tab is already showing when later tab
				// clicks start bypassing the dialog.
				yesClicked = true;
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tabCardPersons.setChecked(true);
				changeList(true);
			}
		});
		
		JwAlertDialog dialog = builder.create();
		// Outside taps do not close the dialog, so the user must pick one of the two buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	public void onMatchFinished() {
		// Storing the flag makes later visits, onCreate included, open the contacts tab without
		// asking again. It is followed by a background lookup of card users found among the
		// contacts.
		if (!PreferenceWrapper.get(userID, "contact_uploaded", false)) {
			PreferenceWrapper.put(userID, "contact_uploaded", true);
			PreferenceWrapper.commit();
		}
		
		// find user that has card in contacts
        new LoadCardUserNamesTask(ChooseNotifyActivity.this, userID).execute();
	}

	/**
	 * The remaining upload callbacks are left empty; only completion has an effect on this screen.
	 */
	@Override
	public void onUploadProgressChanged(int max, int total, PellezoResponse res) {
	}

	@Override
	public void onReadFinished() {
	}

	@Override
	public void onRequestFailed(BaseResponse res) {
		
	}

	@Override
	public void onNetworkException() {
		
	}

	/**
	 * Builds a quoted, comma-separated id list from the flagged card positions and lets Cards load
	 * the full rows. Example: flags at positions 0 and 2 with card ids 11 and 35 give the string
	 * '11','35'.
	 */
	private List<Card> getSelectedCard() {
		List<Card> list;
		// With no cards at all, an empty list is returned without querying.
		if (cardPersonsAdapter.getCount() == 0 || cardsSelectFlag == null) {
			list = new LinkedList<Card>();
		} else {
			StringBuilder sb = new StringBuilder();
			for (int i = 0, len = cardPersonsAdapter.getCount(); i < len; i++) {
				if (cardsSelectFlag.get(i)) {
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append("'").append(cardPersonsAdapter.getItem(i).getCardid()).append("'");
				}
			}
			list = Cards.querySelectedItemByCardIds(JwApplication.getAppContext(), sb.toString());
		}

		return list;
	}

	private void showDialogChooseTabCards() {
		JwAlertDialog.Builder builder = new JwAlertDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(R.string.tip_notify_choose_tab_cards);
		builder.setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		JwAlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * All button, tab and backdrop clicks are routed by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_send:
			// Send works whenever at least one flag exists. With nothing selected, the toast is
			// shown only once contacts have loaded.
			if (cardsSelectFlag.size() > 0 || contactsSelectFlag.size() > 0) {
				send();
			} else if (isContactsLoaded){
				ToastUtil.showMessage(this, R.string.no_target_selected, 1000);
			}
			break;
		// Both branches switch tabs; the counter is refreshed here only when cards are already
		// loaded, since otherwise onLoadFinished refreshes it.
		case R.id.tab_card_persons:
			if(!isCardsLoaded)
				changeList(true);
			else {
				changeList(true);
				updateSelectedUI();
			}
			break;
		case R.id.tab_contacts:
			// Same consent logic as onCreate, but now yesClicked may already be true from an
			// earlier approval in this activity.
			if (PreferenceWrapper.get(userID, "contact_uploaded", false))
				changeList(false);
			else if (yesClicked == false) {
				showDialogReadContacts();
			} else
				changeList(false);
			updateSelectedUI();
			break;
		case R.id.select_all:
			onCheckedChanged((CheckBox)v);
			break;
		case R.id.btn_selected:
            showSelectedDialog();
			break;
		// Save and backdrop both just close the panel; onItemClick already updated the flags live.
		case R.id.btn_selected_save:
		case R.id.translucence_bg:
            dismissSelectedDialog();
			break;
		default:
			break;
		}
		
	}
	/**
	 * Holds the JSON built by send on the main thread for the worker thread that posts it.
	 */
	String data ;
	/**
	 * 发送
	 */
	private void send() {
		// Card targets come first in the list, followed by flagged contacts in list order.
		List<UpdateNotify> notifyList = new ArrayList<UpdateNotify>();
		List<Card> cards = getSelectedCard();
		int size = cards.size();
		for(int i=0;i<size;i++){
			notifyList.add(new UpdateNotify(cards.get(i)));
		}
		
		// Walks contactList by index, matching how contactsSelectFlag is keyed; header rows are
		// never flagged, so only real contacts are added.
		size = contactList.size();
		for(int i=0;i<size;i++){
			if(contactsSelectFlag.get(i)){
				notifyList.add(new UpdateNotify(contactList.get(i)));
			}
		}
		
		DebugLog.logd("***********", "userId:" + userID +",notifyList:"+notifyList.toString());
		
		data = new Gson().toJson(notifyList);
		// The dialog can be cancelled by the user, but the request thread keeps running, and
		// OnSendFinishRunnable only dismisses the dialog if it still exists.
		mWaitDialog = ProgressDialog.show(this, "", getString(R.string.later), true, true);
		// The request runs off the main thread. Any exception leaves res null, which
		// OnSendFinishRunnable reports as a slow network.
		new Thread(new Runnable() {
            
            @Override
            public void run() {
                PellezoResponse res = null;
                try {
                    res = PellezoCardApi.updateNotify(userID, data);
                } catch (Exception e) {
                	DebugLog.logd("ChooseSendActivity", "sendGreet thread", e);
                }
                
                // The result is handed to the main thread through uiHandler, since the toasts and
                // finish() below touch the UI.
                uiHandler.post(new OnSendFinishRunnable(res));
            }
        }).start();
	}
	/**
	 * Closes the wait dialog and shows one of three outcomes. Only status "0" counts as success
	 * and closes the screen; on failure the selections remain for another try.
	 */
	class OnSendFinishRunnable implements Runnable {
        PellezoResponse res;
        
        OnSendFinishRunnable(PellezoResponse r) {
            res = r;
        }
        
        @Override
        public void run() {
            
            if(mWaitDialog != null) {
                mWaitDialog.dismiss();
                mWaitDialog = null;
            }
            
            if(res == null) {
                ToastUtil.showImageToast(getApplicationContext(), getApplicationContext().getString(R.string.network_isslow), R.drawable.toast_fail, Toast.LENGTH_SHORT);
            } else if (res != null && "0".equals(res.getStatus())) {
                ToastUtil.showSucceeImageToast(getApplicationContext(), getString(R.string.sendsuccess));
            	finish();
            } else if (res != null){
                ToastUtil.makeText(getApplicationContext(), getString(R.string.sendfail), Toast.LENGTH_SHORT).show();
            }
        }
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// While the panel is open, position is read as an index into selectedItemList, and the
		// flag found through sourcePos and type is toggled.
		if (translucenceBg.getVisibility() == View.VISIBLE) {
		    //已弹出已选择用户dialog
            SelectedItem item = selectedItemList.get(position);
            // Unchecking keeps the row in the panel with an empty box, but its flag is deleted, so
            // reopening the panel leaves it out.
            item.selected = !item.selected;
            if (item.type == SelectedItem.TYPE_CARD) {
                if (item.selected) {
                    cardsSelectFlag.put(item.sourcePos, true);
                } else {
                    // delete rather than put(false) keeps size() equal to the selected count.
                    cardsSelectFlag.delete(item.sourcePos);
                }
            } else if (item.type == SelectedItem.TYPE_CONTACT) {
                if (item.selected) {
                    contactsSelectFlag.put(item.sourcePos, true);
                } else {
                    contactsSelectFlag.delete(item.sourcePos);
                }
            }
            selectedAdapter.notifyDataSetChanged();
            // The panel's counter is rewritten straight from the two flag sizes after each toggle.
            selectedInfoTV.setText(getString(R.string.selected, cardsSelectFlag.size() + contactsSelectFlag.size()));
		} else {
		    // Outside the panel, the row at position in the current tab is toggled, then the
		    // counter and select-all state are refreshed.
		    if (isCardPersons) {
	            if (cardsSelectFlag.get(position)) {
	                cardsSelectFlag.delete(position);
	            } else {
	                cardsSelectFlag.append(position, true);
	            }
	        } else {
	            CachedContact contact = contactList.get(position);
	            if (!splitList.contains(contact.tag)) {
	                // 如果是联系人分割tag，则不响应点击事件
	                if (contactsSelectFlag.get(position)) {
	                    contactsSelectFlag.delete(position);
	                } else {
	                    contactsSelectFlag.append(position, true);
	                }
	            }
	        }
	        updateSelectedUI();
		}
	}
	
	/**
	 * Called from onClick after the box has already flipped, so isChecked is the new state. It
	 * replaces the current tab's flags with all rows or with none.
	 */
	public void onCheckedChanged(CheckBox checkbox) {
		boolean isChecked = checkbox.isChecked();
		if (isCardPersons) {
			if (isChecked) {
				cardsSelectFlag.clear();
				// Every adapter position is flagged; for example, five cards give keys 0 to 4 and
				// size 5.
				for (int i = 0, len = cardPersonsAdapter.getCount(); i < len; i++) {
					cardsSelectFlag.append(i, true);
				}
				isCardAllSelected = true;
			} else {
				cardsSelectFlag.clear();
				isCardAllSelected = false;
			}
			
		} else {
			if (isChecked) {
				contactsSelectFlag.clear();
				// Header rows are skipped. Example: seven rows with three headers give four flags,
				// which equals updateSelectedUI's target of 7 − 3.
				for (int i = 0, len = contactList.size(); i < len; i++) {
				    CachedContact contact = contactList.get(i);
				    if (!splitList.contains(contact.tag)) {
				        contactsSelectFlag.append(i, true);
				    }
				}
				isContactsAllSelected = true;
			} else {
			    contactsSelectFlag.clear();
				isContactsAllSelected = false;
			}
		}

		updateSelectedUI();
	}
	
	/**
	 * Works out the counter, button looks and select-all state from the two flag sizes, then
	 * redraws the current list so the row checkboxes follow.
	 */
	private void updateSelectedUI() {
        int selectedNum = cardsSelectFlag.size() + contactsSelectFlag.size();
        String selectedNumStr = String.valueOf(selectedNum);
        // Counts above 9999 are shown as "N" to keep the button text short.
        if (selectedNum > 9999) {
            selectedNumStr = "N";
        }
        btnSelected.setText(getString(R.string.selected, selectedNumStr));
        
        // Zero disables only btnSelected; btnSend is just greyed out and stays clickable, and
        // onClick checks the flags again.
        if (selectedNum == 0) {
            btnSelected.setEnabled(false);
            btnSelected.setTextColor(getResources().getColor(R.color.white_btn_text_color_disable));
            btnSend.setTextColor(getResources().getColor(R.color.white_btn_text_color_disable));
        } else {
            btnSelected.setEnabled(true);
            btnSelected.setTextColor(getResources().getColor(R.color.white_btn_text_color));
            btnSend.setTextColor(Color.WHITE);
        }
        
        if (isCardPersons) {
            // The box is checked only when every card position is flagged, so deselecting one row
            // clears it.
            if (cardsSelectFlag.size() != cardPersonsAdapter.getCount()) {
                selectAll.setChecked(false);
                isCardAllSelected = false;
            } else {
                selectAll.setChecked(true);
                isCardAllSelected = true;
            }
            cardPersonsAdapter.notifyDataSetChanged();
        } else {
            // Selectable contacts are the rows minus the headers; for example, 7 rows with 3
            // headers need 4 flags for the box to be checked.
            if (contactsSelectFlag.size() != contactList.size() - contactsIndexHash.size()) {
                selectAll.setChecked(false);
                isContactsAllSelected = false;
            } else {
                selectAll.setChecked(true);
                isContactsAllSelected = true;
            }
            contactsAdapter.notifyDataSetChanged();
        }
    }

	/**
	 * Adds a letter bubble as its own application window that neither takes touches nor focus, so
	 * the letter bar and lists keep receiving input. Any failure is only printed.
	 */
	private void initOverlay() {
		try {
			overlay = (TextView) mInflater.inflate(R.layout.overlay, null);
			overlay.setVisibility(View.INVISIBLE);

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

			windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			windowManager.addView(overlay, lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		if (overlayRunnable == null)
			overlayRunnable = new OverlayRunnable();
		if (windowManager == null)
			initOverlay();

		if(isCardPersons){
			// A letter with no entry leaves the list where it is, but the bubble still shows the
			// letter.
			if (cardsIndexHash.get(s)!= null) {
				int position = cardsIndexHash.get(s);
				cardPersonsLV.setSelection(cardPersonsLV.getHeaderViewsCount() + position);
			}
		}else{//contact
			if (contactsIndexHash.get(s)!= null) {
				int position = contactsIndexHash.get(s);
				contactsLV.setSelection(cardPersonsLV.getHeaderViewsCount() + position);
			}
		}
		
		overlay.setText(s);
		overlay.setVisibility(View.VISIBLE);
		// Removing the pending hide first restarts the timer, so the bubble disappears 1500 ms
		// after the last letter change.
		uiHandler.removeCallbacks(overlayRunnable);
		uiHandler.postDelayed(overlayRunnable, 1500);
	}

	private class OverlayRunnable implements Runnable {
		@Override
		public void run() {
			if (overlay != null)
				overlay.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Supplies the card cursor for the card tab; each delivered cursor rebuilds the letter index,
	 * the layout and the counter.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> callback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Rows come through NotifyCardFilter, and reloads are throttled to one every 2000 ms.
            // They are sorted by nameindex, the same field LoadSelectedThread sorts cards by.
            CardFilterLoader loader = new CardFilterLoader(ChooseNotifyActivity.this, userID, new NotifyCardFilter(), new CardLetterCountBinder());
            loader.setUri(JwProvider.CARD_CONTENT_URI);
            loader.setProjection(Card.DISPLAY_COLUMNS);
            loader.setUpdateThrottle(2000);
            loader.setSortOrder("nameindex");
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            cardPersonsAdapter.changeCursor(cursor);
            updateIndex(cardPersonsAdapter.getIndexer()); // 必须在适配器changeCursor后
            // Layout and counter follow the new cursor, so a reload that drops rows can turn the
            // tab into the no-target tip.
            initCardsLayout();
            updateSelectedUI();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };
	
    @Override
	protected void onDestroy() {
		// The bubble was added to the WindowManager rather than to the layout, so it is removed
		// here by hand.
		if (windowManager != null && overlay != null) {
			try {
				windowManager.removeView(overlay);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

    @Override
	public void onBackPressed() {
		// Back closes the selected panel first and leaves the screen only when the panel is
		// already closed.
		if (translucenceBg.getVisibility() == View.VISIBLE) {
		    dismissSelectedDialog();
		} else {
		    super.onBackPressed();
		}
	}

    
    /**
     * Lists selectedItemList with a checkbox per row; a card row's name is worked out on first
     * display and cached in the item.
     */
    class SelectedListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return selectedItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.selected_target_item, null);
                holder.addCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.userName = (TextView) convertView.findViewById(R.id.item_username);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            SelectedItem item = selectedItemList.get(position);
            holder.addCheckBox.setChecked(item.selected);
            // Card rows start with no name; type "2" cards show the company, others a person name
            // from CardTool, and the result is stored so later binds skip this.
            if (item.type == SelectedItem.TYPE_CARD && item.name == null) {
                Card card = item.indexer.getCard();
                if ("2".equals(card.cardType)) {
                    item.name = card.getCompany();
                } else {
                    item.name = CardTool.getPersonCardName(card);
                }
            }
            holder.userName.setText(item.name);
            
            return convertView;
        }
    }
    
    /**
     * Collects the selected cards and contacts on the main thread, sorts them by pinyin off it, and
     * then swaps them into the selected dialog's list.
     */
    class LoadSelectedThread extends Thread {
        /**
         * Set by shutdown; the posted update checks it on the main thread so a dismissed panel is
         * not refilled.
         */
        private boolean stop;
        List<SelectedItem> list = new ArrayList<SelectedItem>();
        
        /**
         * Runs on the calling main thread, reading the adapters and flags there, then calls
         * start() so only sorting runs on the new thread. Each thread can start once, which is why
         * showSelectedDialog builds a new one per opening.
         */
        public void load() {
            loadingPb.setVisibility(View.VISIBLE);
            int count = cardPersonsAdapter.getCount();
            for (int i = 0; i < count; i++) {
                if (cardsSelectFlag.get(i)) {
                    Card card = cardPersonsAdapter.getItem(i);
                    // A card's sort key is its nameindex upper-cased; a contact's is its sort key,
                    // already upper-cased by loadContactsData.
                    list.add(new SelectedItem(card, i, SelectedItem.TYPE_CARD, card.getNameindex().toUpperCase()));
                }
            }

            count = contactList.size();
            for (int i = 0; i < count; i++) {
                if (contactsSelectFlag.get(i)) {
                    CachedContact contact = contactList.get(i);
                    list.add(new SelectedItem(contact.getName(), i, SelectedItem.TYPE_CONTACT, contact.getSortKey()));
                    DebugLog.logd("sortKey:", contact.getSortKey() + "");
                }
            }
            start();
        }

        @Override
        public void run() {
            
            // Sorting by SelectedItem.compareTo happens on this worker thread; the result is
            // handed over by posting to uiHandler.
            Collections.sort(list);
            
            // 更新ui
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!stop) {
                        loadingPb.setVisibility(View.GONE);
                        // The old list is emptied before the field is pointed at the new sorted
                        // list, then the panel is redrawn.
                        selectedItemList.clear(); 
                        selectedItemList = list;
                        selectedAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        public void shutdown() {
            stop = true;
        }
    }
    
    /**
     * One panel row, pointing back to its source flag through type and sourcePos; ordering is by
     * pinyin, ignoring case.
     */
    class SelectedItem implements Comparable<SelectedItem> {
        public static final int TYPE_CARD = 1;
        public static final int TYPE_CONTACT = 2;
        public Card indexer;
        public String name;
        public String pinyin;
        public int sourcePos; // 用户在源数据中的位置
        public int type; // select item 来源类型
        public boolean selected;
        
        /**
         * The card form leaves name null for SelectedListAdapter to fill in on first display.
         */
        public SelectedItem(Card indexer, int sourcePos, int type, String pinyin) {
            this.indexer = indexer;
            this.sourcePos = sourcePos;
            this.type = type;
            // Rows start checked because they are built only from flagged positions.
            this.selected = true;
            this.pinyin = pinyin;
        }
        
        public SelectedItem(String name, int sourcePos, int type, String pinyin) {
            this.name = name;
            this.sourcePos = sourcePos;
            this.type = type;
            this.selected = true;
            this.pinyin = pinyin;
        }
        
        @Override
        public int compareTo(SelectedItem another) {
            int compareToIgnoreCase = 0;
            try {
                compareToIgnoreCase = this.pinyin.compareToIgnoreCase(another.pinyin);
            } catch (Exception e) {
                DebugLog.logd("ChooseNotifyActivity", "compare error", e);
            }
            return compareToIgnoreCase;
        }
    }
    
    /**
     * The counter shows at once; the list is filled when the new LoadSelectedThread posts its
     * sorted result.
     */
    private void showSelectedDialog() {
        translucenceBg.setVisibility(View.VISIBLE);
        selectedListDialog.setVisibility(View.VISIBLE);
        selectedInfoTV.setText(getString(R.string.selected, cardsSelectFlag.size() + contactsSelectFlag.size()));
        loadSelectedThread = new LoadSelectedThread();
        loadSelectedThread.load();
    }

    /**
     * Stops a pending fill, then refreshes the counter and both lists, since toggles in the panel
     * changed the flags directly.
     */
    private void dismissSelectedDialog() {
        if (loadSelectedThread != null) {
            loadSelectedThread.shutdown();
            loadSelectedThread = null;
        }
        updateSelectedUI();
        cardPersonsAdapter.notifyDataSetChanged();
        contactsAdapter.notifyDataSetChanged();
        translucenceBg.setVisibility(View.GONE);
        selectedListDialog.setVisibility(View.GONE);
    }

    /**
     * Runs after a finished upload: looks up card users' names among the contacts off the main
     * thread and leaves a tip on the application object.
     */
    public class LoadCardUserNamesTask extends AsyncTask<Void, Void, List<String>> {
        Context mContext;
        String userId;
        
        public LoadCardUserNamesTask(Context context, String userId) {
            this.mContext = context;
            this.userId = userId;
        }
        @Override
        protected List<String> doInBackground(Void... params) {

            List<String> cardUserNames = CachedContactDao.queryCardUserNames(mContext, userId);
            return cardUserNames;
        }

        @Override
        public void onPostExecute(List<String> result) {
            if (result != null) {
                DebugLog.loge("*********", "number of card user names:" + result.size());
            }
            
            // One name fills the single-person tip; several fill the other tip with the first name
            // and the count. A null or empty result leaves the tip unchanged.
            if (result != null && result.size() > 0) {
                if (result.size() == 1) {
                    ((JwApplication)getApplication())
                        .tipFindCardUserFromContacts = getString(R.string.tip_lead_user_add_contacts, result.get(0));
                } else {
                    ((JwApplication)getApplication())
                        .tipFindCardUserFromContacts = getString(R.string.tip_lead_user_add_contacts_multi, result.get(0), result.size());
                }
            }
        }
    }
	
	/**
	 * Rebuilds cardsIndexHash from the adapter's sections. Example: sections "a", "B", "1" keep A
	 * and B with their first positions, and skip "1" as not an index letter.
	 */
	private void updateIndex(SectionIndexer indexer) {
        cardsIndexHash.clear();
        if (indexer != null) {
            Object[] sections = indexer.getSections();
            for (int i = 0, len = sections.length; i < len; i++) {
                String section = sections[i].toString().toUpperCase();

                if (splitList.contains(section)) {
                    int position = indexer.getPositionForSection(i);
                    // A position of -1 is skipped, so touching that letter leaves the list where
                    // it is.
                    if (position != -1) {
                        cardsIndexHash.put(section, position);
                    }
                }
            }
        }
    }
    
    /**
     * Reads contacts off the main thread; its Stopper is checked by both reading stages and by
     * onPostExecute.
     */
    class LoadContactsTask extends AsyncTask<Object, Object, List<CachedContact>> {
        private ChooseSendActivity.Stopper stopper = new ChooseSendActivity.Stopper();
        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread, so the bar appears before the read starts.
            loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<CachedContact> doInBackground(Object... params) {
            return loadContactsData(stopper);
        }

        @Override
        protected void onPostExecute(final List<CachedContact> result) {
            // onPostExecute already runs on the main thread, so runOnUiThread runs this block at
            // once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingBar.setVisibility(View.GONE);
                    // A stopped task drops its result and leaves isContactsLoaded false, so a
                    // later visit reads again.
                    if (!stopper.isStop) {
                        contactList = result;
                        contactsAdapter.notifyDataSetChanged();
                        isContactsLoaded = true;
                        
                        if (contactList.size() == 0) {
                            selectLayout.setVisibility(View.GONE);
                            letterListView.setVisibility(View.GONE);
                            contactsLV.setVisibility(View.GONE);
                            noTargetLayout.setVisibility(View.VISIBLE);
                            tipNoTargetTV.setText(R.string.no_contacts_to_send);
                        } else {
                            selectLayout.setVisibility(View.VISIBLE);
                            letterListView.setVisibility(View.VISIBLE);
                            contactsLV.setVisibility(View.VISIBLE);
                            noTargetLayout.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
        /**
         * Sets the shared flag and hides the bar at once; the worker keeps running until its next
         * stop check.
         */
        public void stop() {
            stopper.isStop = true;
            loadingBar.setVisibility(View.GONE);
        }
    }
    
    private List<CachedContact> readContactsFromPhone(ChooseSendActivity.Stopper stopper) {
		// Reads every phone contact as a map and copies its values into a list. The stop flag is
		// checked once per contact, and a stopped read hands a partial list on.
		HashMap<String, CachedContact> contactsMap = ContactReader.readAll(getApplicationContext(), "0");

		List<CachedContact> list = new ArrayList<CachedContact>(contactsMap.values());
		List<CachedContact> ccList = new ArrayList<CachedContact>();
		for (int i = 0, len = list.size(); i < len; i++) {
		    if (stopper.isStop) {
		        break;
		    }
		    CachedContact contact = list.get(i);
		    // The mobile is replaced with whatever CardTool.extractData returns before matching
		    // and sorting.
		    contact.setMobile(CardTool.extractData(contact.getMobile()));
		    
		    // Keys that are empty or rejected by Common.isStartWithABC all end up under "#", which
		    // the sort in loadContactsData places last.
		    if (TextUtils.isEmpty(contact.getSortKey())
		            || !Common.isStartWithABC(contact.getSortKey().toUpperCase())) {
		        contact.setSortKey("#"); // 空拼音或拼音不是以26字母开头，则统一归类到#下
		    }
		    // 去掉没有name的情况。
		    if (!TextUtils.isEmpty(contact.getName()) && !TextUtils.isEmpty(contact.getName().trim())) {
		        ccList.add(contact);
		    }
		}
		// 去重
		return DeDuplicateUtil.duplicateCachedContacts(this, ccList, stopper);
        
	}

	/**
	 * Opens this screen from another activity without extras.
	 */
	public static void startActivity(Activity context) {
		Intent intent = new Intent(context, ChooseNotifyActivity.class);
		context.startActivity(intent);
	}
}
