/*
 * Shows the user's phone contacts matched against server-side cards, and lets the user send a card
 * exchange request to a matched contact or an invite to an unmatched one. onCreate picks one of
 * two starts from the FROM_LEAD extra and the per-user "contact_uploaded" preference: load the
 * list at once, or show a start panel that begins a MatchService upload. CursorLoadTask and
 * CheckImportableTask run in the background and post their results through the handler to
 * onLoadCompleted and setImportableNum. MatchService reports back through the MatchListener
 * methods, and a broadcast receiver refreshes the list when matching ends. Row state is cached in
 * mContacts by row _id and read by bindView, onClick and onActivityResult, while mEnable decides
 * whether the add buttons work.
 */
package com.pellezo.card;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.activity.card.CardDetailActivity;
import com.pellezo.card.activity.login.LoginActivity;
import com.pellezo.card.activity.main.MessageActivity;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.contact.CachedContactDao;
import com.pellezo.card.contact.DeDuplicateUtil;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.Refer;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.model.CachedContact;
import com.pellezo.card.http.model.PellezoResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.service.MatchService;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.CardTool;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.StringUtils;
import com.pellezo.card.widget.WebImageView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for the header buttons and for every row's add button, and as the
 * MatchListener that receives MatchService progress, completion and failure callbacks.
 */
public class ContactAddFromContactActivity extends BaseCompletedInfoActivity implements
        View.OnClickListener,DialogInterface.OnCancelListener,MatchService.MatchListener {

    /**
     * The current MatchService callback. startSearch and startQueryUpdate cancel the previous one
     * before creating a new one, so only the newest request reports to this activity.
     */
    MatchService.ContactsCallback mCallBack;
    
    View mSearchView;
    ListView mListView;
    ProgressBar mSearchProgress;
    TextView mSearchTipTv;
    TextView mLoadingTipTv;
    Button mBtnStart;
    Button mBtnFinish;
    View mUnCompleteInfoView;
    TextView mUnCompleteInfoText;
    /**
     * Kept so that loadData and onDestroy can cancel a load that has not finished yet.
     */
    CursorLoadTask mCursorLoadTask;
    CheckImportableTask mCheckImportableTask;
    
    /**
     * The match cursor backing the list adapter. onDestroy closes it.
     */
    Cursor mCursor;
    Animation alphaAnim;
    
    /**
     * True only when neither the FROM_LEAD extra nor the per-user "contact_uploaded" flag was set
     * at creation. onLoadCompleted and onMatchCompleted use it to record the first upload and
     * schedule the update timer.
     */
    boolean mIsFristUpload;
    
    /**
     * Set to false by updateList while the user's own card is incomplete. bindView then disables
     * every add button, and onClick shows a toast instead of sending a request.
     */
    boolean mEnable=true;
    
    /**
     * Tracks whether mBarodBroadcastReceiver is still registered. The receiver unregisters itself
     * after its first broadcast, and onDestroy must not try to unregister it a second time.
     */
    boolean mRegisted=false;
    
    /**
     * Falls back to "0" when no "userID" preference is stored.
     */
    String mUserId;
    
    /**
     * Cache of row objects keyed by the cursor's _id column. It holds in-memory state such as the
     * requesting flag and request status across rebinds, and refresh clears it.
     */
    SparseArray<CachedContact> mContacts;
    
    /**
     * Starts as true so the first onResume runs updateList. It is set again before opening the
     * card editor, so the incomplete-info tip is checked again on return.
     */
    boolean isEditMyCard = true;

    /**
     * What values for the handler's msg.what, one for each background task result.
     */
    private static final int MSG_CURSONLOADTASK_POST=10000;
    private static final int MSG_CheckImportableTask_POST=10001;
    public static final String CALLBACK_FROM_LEAD="callback";
    public static final String FROM_LEAD="from_lead";
    
    public static final String ACTION_FROM_EMPTY_IMPORT_CARD_PAGE="action_from_emtpy_import_card_page";
 
    public static final String ACTION_FROM_ME_SEE_WHO_IN="action_from_me_see_who_in";
    
    /**
     * Sets FROM_LEAD so that onCreate skips the search panel and loads at once. The callback
     * travels as an intent extra, so it must be Parcelable or Serializable.
     */
    public static void startFromLead(Activity context,MatchService.ContactsCallback callBack){
    	Intent intent=new Intent(context,ContactAddFromContactActivity.class);
    	intent.putExtra(FROM_LEAD, true);
    	intent.putExtra(CALLBACK_FROM_LEAD, callBack);
    	context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout is set, and the flag is raised right away so that onDestroy
        // and the receiver itself know to unregister it.
        this.registerReceiver(this.mBarodBroadcastReceiver, new IntentFilter("com.pellezo.card.matchfinised"));
        mRegisted=true;
        setContentView(R.layout.contact_add_from_contact);
        mUserId=PreferenceWrapper.get("userID", "0");
        mListView=getListView();
        mSearchView=findViewById(R.id.start_search);
        mBtnStart=(Button) findViewById(R.id.btn_start_search);
        mSearchProgress=(ProgressBar) findViewById(R.id.search_progress);
        mLoadingTipTv=(TextView) findViewById(R.id.tv_match_from_server);
        // The header holding the incomplete-info tip is added before any adapter is set, which
        // older ListView versions require.
        LinearLayout headContainer=(LinearLayout) getLayoutInflater().inflate(R.layout.complete_info_tip, null);
        mUnCompleteInfoView=headContainer.findViewById(R.id.complete_info_view);
        mUnCompleteInfoText=(TextView)mUnCompleteInfoView.findViewById(R.id.text_info);
        mListView.addHeaderView(headContainer);
        mListView.setHeaderDividersEnabled(false);
        
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_complete_info).setOnClickListener(this);
        mBtnStart.setOnClickListener(this);
        
        // When the screen is opened from the empty import-card page, a visible finish button
        // replaces the back button. Both buttons lead to back().
        if(ACTION_FROM_EMPTY_IMPORT_CARD_PAGE.equals(getIntent().getAction())){
        	mBtnFinish=(Button) findViewById(R.id.btn_finish);
        	mBtnFinish.setOnClickListener(this);
        	mBtnFinish.setVisibility(View.VISIBLE);
        	findViewById(R.id.btn_back).setVisibility(View.GONE);
        }
        
        alphaAnim=new AlphaAnimation(0.0f, 1.0f);
        alphaAnim.setDuration(500);

        // In the first two cases the upload already happened or is running, so the cursor is
        // loaded right away. In the third case the list stays hidden until the user starts the
        // search. In every case the list becomes visible only in onLoadCompleted.
        if(getIntent().getBooleanExtra(FROM_LEAD, false)){
        	mIsFristUpload=false;
        	mSearchView.setVisibility(View.GONE);
        	mListView.setVisibility(View.GONE);
        	loadData();
        }else if(PreferenceWrapper.get(mUserId, "contact_uploaded", false)){
            mIsFristUpload=false;
            mSearchView.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            loadData();
        }else{
            mIsFristUpload=true;
            mSearchView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
        // loginMode "5" also skips the incomplete-info tip and sends add-button taps to
        // LoginActivity. Here it subscribes to the EventBus so that onEventMainThread can close
        // this screen.
        if(PreferenceWrapper.get("loginMode", "0").equals("5")){
        	EventBus.getDefault().register(this);
        }
    }
    
    
    /**
     * The step shown by the progress dialog. Every showDialog(DIALOG_PROGRESS) call in this class
     * sets it first, so onPrepareDialog never sees it as null.
     */
    String mState;
    

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dlg=null;
        switch(id){
            case DIALOG_PROGRESS:
                ProgressDialog dialog=new ProgressDialog(this);
                dialog.setMessage(getString(R.string.text_loading));
                dialog.setCancelable(false);
                dlg=dialog;
                break;
        }
        return dlg;
    }
    
    
    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        switch(id){
            case DIALOG_PROGRESS:
                ProgressDialog dlg=(ProgressDialog) dialog;
                // The reading step cannot be cancelled. The matching step, the updating step and
                // any other value can be dismissed by the user.
                if(mState.equals(DIALOG_STEP_READING)){
                    dlg.setMessage(getString(R.string.text_loading));
                    dlg.setCancelable(false);
                }else if(mState.equals(DIALOG_STEP_MATCHING)){
                    dlg.setMessage(getString(R.string.dlg_msg_matching));
                    dlg.setCancelable(true);
                }else{
                    dlg.setMessage(getString(R.string.dlg_msg_updating));
                    dlg.setCancelable(true);
                }    
                break;
        }
    };
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs updateList only on the first resume and after returning from the card editor, not
        // on every resume.
        if(isEditMyCard){
            isEditMyCard = false;
            updateList();
        }
    }
    
    private void updateList() {
        // The tip and the disabled state apply only to an incomplete card outside loginMode "5".
        // notifyDataSetChanged rebinds the visible rows so that btnAdd.setEnabled(mEnable) takes
        // effect at once.
        if(!Tool.isMycardComplete() && !PreferenceWrapper.get("loginMode", "0").equals("5")){
            String fields = Common.unCompleteFields(this);
            mUnCompleteInfoText.setText(getString(R.string.text_uncomplete_info_contact, fields));
            mUnCompleteInfoView.setVisibility(View.VISIBLE);
            mEnable = false;
            if(mAdapter!=null){
            	mAdapter.notifyDataSetChanged();
            }
        } else {
            mUnCompleteInfoView.setVisibility(View.GONE);
            mEnable = true;
            if(mAdapter!=null){
            	mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The id used with showDialog, removeDialog and the onCreate/onPrepareDialog callbacks.
     */
    private final static int DIALOG_PROGRESS=111;
    
    private static final String DIALOG_STEP_READING="reading";
    private static final String DIALOG_STEP_MATCHING="matching";
    private static final String DIALOG_STEP_UPDATING="updating";
    

    @Override
    public void onDestroy() {
        // Cancelling an unfinished CursorLoadTask makes its onCancelled close any cursor it
        // already produced, instead of delivering it to a destroyed activity.
        if(mCursorLoadTask!=null && mCursorLoadTask.getStatus()!=AsyncTask.Status.FINISHED){
            mCursorLoadTask.cancel(true);
        }
        
        if(mCheckImportableTask!=null && mCheckImportableTask.getStatus()!=AsyncTask.Status.FINISHED){
        	 mCheckImportableTask.cancel(true);
        }
        
        // Guarded by mRegisted, because the receiver may already have unregistered itself. Any
        // exception from unregistering is caught so that teardown continues.
        if(mBarodBroadcastReceiver!=null && mRegisted){
        	try{
        		this.unregisterReceiver(mBarodBroadcastReceiver);
        	}catch (Exception e) {
        		e.printStackTrace();
			}
        	mRegisted=false;
        }
        
        // Closes the cursor that the adapter still references. The activity is going away, so the
        // list will not read it again.
        if(mCursor!=null){
            mCursor.close();
        }
        
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    
    /**
     * Handles the match-finished broadcast by dropping the progress dialog and refreshing the list
     * after one second. It then unregisters itself whatever the action was, so only the first
     * broadcast it receives is acted on.
     */
    BroadcastReceiver mBarodBroadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.pellezo.card.matchfinised")){
                removeDialog(DIALOG_PROGRESS);
                if(mListView!=null){
                    // Posted through the list view so the refresh runs on the UI thread, and only
                    // if an adapter exists by then.
                    mListView.postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            if(mAdapter!=null){
                            	 mAdapter.refresh();
                            }
                        }
                    }, 1000);
                   
                }
            }
            if(mRegisted){
            	try{
            		unregisterReceiver(this);
            	}catch (Exception e) {
            		e.printStackTrace();
				}
            	mRegisted=false;
            }
        }
    };
    
    

    /**
     * Only the newest load delivers a cursor. A cancelled task never reaches onPostExecute, and
     * its cursor is closed in onCancelled.
     */
    public void loadData(){
        if(mCursorLoadTask!=null && mCursorLoadTask.getStatus()!=AsyncTask.Status.FINISHED){
            mCursorLoadTask.cancel(true);
        }
        mCursorLoadTask=new CursorLoadTask(this,mUserId);
        mCursorLoadTask.execute();
    }
    
    /**
     * Created while the activity is built on the main thread, so handleMessage and the UI work it
     * triggers run on that thread.
     */
    private Handler handler=new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
				case MSG_CURSONLOADTASK_POST:
					// A null result means the activity was gone when the query ran, so nothing is
					// bound.
					if(msg.obj!=null && msg.obj instanceof Cursor){
						onLoadCompleted((Cursor)msg.obj);
					}
					break;
				case MSG_CheckImportableTask_POST:
					setImportableNum(msg.arg1);
					break;
			}
		};
	};
    
    /**
     * Replaces the cursor, starts a new row cache and builds a new adapter, then starts
     * MessageService with a query-update request. It then chooses between waiting for a running
     * match, recording the first upload, or asking MatchService for an update.
     */
    public void onLoadCompleted(Cursor cs) {
        mCursor=cs;
        mContacts=new SparseArray<CachedContact>(10);
        mSearchView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mListView.setEmptyView(findViewById(R.id.empty_view));
        mAdapter=new MyCursorAdapter(getApplicationContext(),mCursor);
        mListView.setAdapter(mAdapter);
        
        Intent intent=new Intent(this,MessageService.class);
        intent.setAction(SysConstants.REQUEST_QUERY_UPDATE);
        this.startService(intent);
        
        // A lead-started match may still be running. The dialog shows only while
        // MatchService.isMatching is true, and a check 1.5 s later removes it if matching has
        // ended by then. Otherwise onMatchCompleted, the broadcast receiver or a failure callback
        // removes it.
        if(getIntent().getBooleanExtra(FROM_LEAD, false)){
            if(MatchService.isMatching){
            	mState=DIALOG_STEP_MATCHING;
            	if (!this.isFinishing())
            		showDialog(DIALOG_PROGRESS);
            	mListView.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        if(!MatchService.isMatching){
                            removeDialog(DIALOG_PROGRESS);
                        }
                    }
                }, 1500);
            }
        }else if(mIsFristUpload){
        	mState=DIALOG_STEP_MATCHING;
        	if (!this.isFinishing())
        		showDialog(DIALOG_PROGRESS);
            PreferenceWrapper.put(mUserId, "contact_uploaded",true);
            PreferenceWrapper.commit();
        }else{
            startQueryUpdate();
        }
    }
    
    /**
     * Clears the dialog and records that the feature was used. On the first upload it schedules
     * the next contacts update for tomorrow at hour 0, keeping the current minutes: 14:37 today
     * gives 00:37 tomorrow.
     */
    public void onMatchCompleted(){
        removeDialog(DIALOG_PROGRESS);
        PreferenceWrapper.put(mUserId, "add_from_contact_used",true);
        PreferenceWrapper.put(mUserId, "contact_lead", "0");
        PreferenceWrapper.commit();
        if(mIsFristUpload){
            Calendar ca=Calendar.getInstance();
            ca.setTimeInMillis(System.currentTimeMillis());
            ca.add(Calendar.DAY_OF_YEAR, 1);
            ca.set(Calendar.HOUR_OF_DAY, 0);
            PreferenceWrapper.put(mUserId, "contact_uploaded", true);
            PreferenceWrapper.commit();
            ((JwApplication)this.getApplication()).setupContactsUpdateTimer(ca.getTimeInMillis());
        }
        
        // The importable count is computed only until the back-to-menu tip has been shown or an
        // import has succeeded. Its result reaches setImportableNum through the handler and is
        // used by back().
        if(!PreferenceWrapper.get(mUserId, "showed_tip_back_to_contactsaddmenu", false) &&
        		!PreferenceWrapper.get(mUserId, "import_card_successed", false)){
                 mCheckImportableTask = new CheckImportableTask(this,mUserId);
                 mCheckImportableTask.execute();
        }

        if(mAdapter!=null){
        	mAdapter.refresh();
        }
    }
    
    MyCursorAdapter mAdapter;
    
    /**
     * Adapter created with autoRequery set to false, so it changes only through refresh. Its
     * section headers assume that the cursor lists every matched row before the unmatched ones.
     */
    public class MyCursorAdapter extends CursorAdapter{

        LayoutInflater mInflater;
        
        private int totalCount = 0;
        private int unMatchedCount = 0;
        
        public MyCursorAdapter(Context context, Cursor c) {
            super(context, c,false);
            mInflater=LayoutInflater.from(context);
            queryCount();
        }
        
        /**
         * unMatchedCount is the row count minus the match-table rows whose carduserid differs from
         * the user's own id. For example, 10 rows with 4 matched give 6. If the count query
         * returns no row, the previous value is kept (initially 0).
         */
        private void queryCount() {
            totalCount = getCursor().getCount();
            String[] projection = new String[] { "count(_id) as matchedcount" };
            String selection = "userid=? AND carduserid!=?";
            Cursor cs=getContentResolver().query(JwProvider.CONTACT_MATCH_URI, projection, selection, new String[]{mUserId,mUserId}, null);
            if(cs.moveToFirst()){
                int matchedCount = cs.getInt(cs.getColumnIndex("matchedcount"));
                unMatchedCount = totalCount - matchedCount;
            }
            cs.close();            
        }
        
        /**
         * The cache is cleared first so that bindView rebuilds every CachedContact from the
         * requeried cursor rather than from stale in-memory state.
         */
        public void refresh() {
        	mContacts.clear();
            getCursor().requery();
            queryCount();
            notifyDataSetChanged();
        }
        
       
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return mInflater.inflate(R.layout.contact_add_from_contact_item, parent, false);
        }

        /**
         * Reuses the cached CachedContact for this _id when there is one, so states changed in
         * memory by request callbacks survive rebinds until refresh.
         */
        @Override
        public void bindView(View view, Context context, final Cursor cursor) {
            final int _id = cursor.getInt(cursor.getColumnIndex("_id"));
            final CachedContact contact;
            if(mContacts.indexOfKey(_id)>=0){
                contact=mContacts.get(_id);
            }else{
                String contactName = cursor.getString(cursor.getColumnIndex("contactName"));
                final String cardId = cursor.getString(cursor.getColumnIndex("carduserid"));
                String cardName = cursor.getString(cursor.getColumnIndex("cardname"));
                String cardTitle=cursor.getString(cursor.getColumnIndex("cardtitle"));
                String cardCompany=cursor.getString(cursor.getColumnIndex("cardcompany"));
                String header=cursor.getString(cursor.getColumnIndex("headpic"));
                String contactId=cursor.getString(cursor.getColumnIndex("contact_id"));
                int requestStatus=cursor.getInt(cursor.getColumnIndex("reqStatus"));
                
                contact=new CachedContact();
                contact.setId(_id);
                contact.setContextId(contactId);
                contact.setName(contactName);
                contact.setHeadPic(header);
                contact.setCardUserId(cardId);
                contact.setCardName(cardName);
                contact.setCardTitle(cardTitle);
                contact.setCardCompany(cardCompany);
                contact.setRequested(requestStatus);
                // A contact counts as matched exactly when its carduserid is non-empty.
                contact.setIsMatched(TextUtils.isEmpty(cardId)?0:1);
                mContacts.put(_id, contact);
            }
            
            final String contactName = contact.getName();
            final String cardName = contact.getCardName();
            final String title = contact.getCardTitle();
            final String company = contact.getCardCompany();
            final String headImg = contact.getHeadPic();
            final int matched = contact.getIsMatched();
            
            // The row itself is not clickable. Taps go to clickLayout and to the add button
            // instead.
            view.setClickable(false);
            RelativeLayout clickLayout=(RelativeLayout) view.findViewById(R.id.contact_item_rl);
            clickLayout.setTag(contact);
            TextView status=(TextView) view.findViewById(R.id.status);
            WebImageView avatar=(WebImageView) view.findViewById(R.id.avatar);
            TextView nameText=(TextView) view.findViewById(R.id.name);
            TextView companyText=(TextView) view.findViewById(R.id.company);
            final Button btnAdd=(Button) view.findViewById(R.id.btn_add_to_contact);
            ProgressBar mProgressBar=(ProgressBar) view.findViewById(R.id.progressbar);
            LinearLayout llTtitle=(LinearLayout)view.findViewById(R.id.ll_title);
            TextView tvTitle = (TextView) view.findViewById(R.id.title);
            llTtitle.setClickable(false);
            tvTitle.setClickable(false);
            // With 10 rows and 6 unmatched, position 0 gets the "matched" header with 4, and
            // position 4 gets the "invite" header with 6. When every row is unmatched, position 0
            // takes the invite header. When none is unmatched, the position equals totalCount,
            // which is never reached.
            if(cursor.getPosition()==totalCount-unMatchedCount){
                llTtitle.setVisibility(View.VISIBLE);
                tvTitle.setText(getString(R.string.invite_other, unMatchedCount));
            }else if(cursor.getPosition()==0 && totalCount>unMatchedCount){
                llTtitle.setVisibility(View.VISIBLE);
                tvTitle.setText(getString(R.string.matched_using, totalCount - unMatchedCount));
            }else{
                llTtitle.setVisibility(View.GONE);
            }
            
            // The tag carries the row _id, which onClick uses to look the contact up in mContacts.
            btnAdd.setTag(_id);
            btnAdd.setOnClickListener(ContactAddFromContactActivity.this);
            btnAdd.setEnabled(mEnable);
            
            String titleCard = CardTool.extractData(title);
            String companyCard = CardTool.extractData(company);
            
            // A matched contact shows the card's avatar, name and "title | company". An unmatched
            // one shows the phone contact's name with the default avatar.
            if (matched == 1) {
            	avatar.loadImage(headImg, ImageLoadConfigFactory.AVATAR);
                nameText.setText(cardName);
                companyText.setText(StringUtils.concatWith(" | ", titleCard, companyCard));
                companyText.setVisibility(View.VISIBLE);
                status.setVisibility(View.INVISIBLE);
            } else {
            	avatar.setImageResource(R.drawable.card_touxiang);
                
                nameText.setText(contactName);
                status.setVisibility(View.INVISIBLE);
                companyText.setVisibility(View.INVISIBLE);
            }
            
            // Status 0 shows the add button, or a spinner while a request is in flight. Status 1
            // shows the request-sent label. Status 2 shows the contacted label.
            switch(contact.getRequested()){
                case 0:
                    if(contact.isRequesting()){
                        btnAdd.setVisibility(View.INVISIBLE);
                        mProgressBar.setVisibility(View.VISIBLE);
                    }else{
                        btnAdd.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 1:
                    status.setVisibility(View.VISIBLE);
                    status.setText(R.string.status_request_sended);
                    btnAdd.setVisibility(View.INVISIBLE);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    status.setVisibility(View.VISIBLE);
                    status.setText(R.string.status_contacted);
                    btnAdd.setVisibility(View.INVISIBLE);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    break;
            }
            
            // The listener captures the shared cursor and this row's _id. doClickThing reads the
            // contact from the view's tag.
            clickLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    doClickThing(MyCursorAdapter.this, v, cursor, _id);
                }
            });
        }
        
    }
    
    
    /**
     * The button text doubles as the state flag: onClick compares it with the cancel string to
     * choose between stopping and starting. Any earlier callback is cancelled before the upload
     * starts.
     */
    public void startSearch(){
    	mLoadingTipTv.setVisibility(View.VISIBLE);
    	mLoadingTipTv.startAnimation(alphaAnim);
        mSearchProgress.setProgress(0);
        mSearchProgress.setVisibility(View.VISIBLE);
        mBtnStart.setText(R.string.btn_cancel_search);
        if(mCallBack!=null){
            mCallBack.cancel();
        }
        mCallBack=new MatchService.ContactsCallback();
        mCallBack.setMatchListener(this);
        
        MatchService.startUpload(this,mCallBack,false);
    }
    
    
    /**
     * Cancels the MatchService and restores the start text, so the next tap on the button starts a
     * new search.
     */
    public void stopSearch(){
    	mLoadingTipTv.clearAnimation();
    	mLoadingTipTv.setVisibility(View.INVISIBLE);
        MatchService.cancelService(this);
        mSearchProgress.setVisibility(View.INVISIBLE);
        mBtnStart.setText(R.string.btn_start_search);
    }
    
    

    /**
     * Shows the updating dialog and swaps in a fresh callback, so only this request's results
     * reach the listener methods.
     */
    public void startQueryUpdate(){
    	mState=DIALOG_STEP_UPDATING;
    	if (!this.isFinishing())
    		showDialog(DIALOG_PROGRESS);
        if(mCallBack!=null){
            mCallBack.cancel();
        }
        mCallBack=new MatchService.ContactsCallback();
        mCallBack.setMatchListener(this);
        MatchService.startQueryUpdate(this, mCallBack);
    }
    
    /**
     * The import tip dialog is shown at most once per user, and only when the background count
     * found importable contacts. It is started before finish, and a lead-started screen then
     * switches the main tabs to "contacts".
     */
    private void back(){
    	if(PreferenceWrapper.get(mUserId, "back_to_addmenu_first_time", true) && mImportableNum>0){
            Intent intentBack = new Intent(this, AddContactDialogActivity.class);
            intentBack.putExtra("count", mImportableNum);
            ContactAddFromContactActivity.this.startActivity(intentBack);
            PreferenceWrapper.put(mUserId, "showed_tip_back_to_contactsaddmenu", true);
            PreferenceWrapper.put(mUserId, "back_to_addmenu_first_time", false);
            PreferenceWrapper.commit();
    	}
    	finish();
    	overridePendingTransition(R.anim.in_form_left, R.anim.out_to_right);
    	if(getIntent().getBooleanExtra(FROM_LEAD,false)){
    		NavigatTabActivity.changeTab("contacts");
    	}
    }
    
    /**
     * Sets the requesting flag so the row shows a spinner until onFinally. Success, or failure
     * status "121", records status 1 in memory, in the match table and in the card table. Status
     * "122" records 2 in memory and in the match table only. Any other failure shows the server
     * message, or the slow-network text when it is empty.
     */
    private void handleSwapCardAction(final CachedContact contact){
    	contact.setRequesting(true);
        mAdapter.notifyDataSetChanged();
        HttpServiceHelper.doSwapCard(this, mUserId,contact.getCardUserId(), "-1", true, true, null, "", Refer.REEFR_PHONE_CONTACT, new HttpRequestCallBack(this,false,false) {
            @Override
            public void onSuccessReceive(BaseResponse resultData) {
                contact.setRequested(1);
                
                updateStatus(contact, 1);
            	updateCardReqStatus(mUserId,contact.getCardUserId(), 1);
            }

            @Override
            public void onFailureReceive(BaseResponse resultData) {
                 if(resultData.getStatus().equals("121")){
                     contact.setRequested(1);
                     updateStatus(contact, 1);
                     updateCardReqStatus(mUserId,contact.getCardUserId(), 1);
                 }else if("122".equals(resultData.getStatus())){
                	 contact.setRequested(2);
                	 updateStatus(contact,2);
                 }else{
                     String msg = resultData.getMessage();
                     if (TextUtils.isEmpty(msg)) {
                         msg = getString(R.string.network_isslow);
                     }
                     ToastUtil.showMessage(getApplicationContext(), msg);
                 }
            };
            
            @Override
            public void onFinally() {
            	super.onFinally();
            	contact.setRequesting(false);
            	mAdapter.notifyDataSetChanged();
            }
         });
    }
    
    /**
     * 更新通讯录匹配表中该联系人的请求状态
     * 
     * @param contact 点击的联系人
     * @param req 请求结果
     */
    private void updateStatus(CachedContact contact, int req) {
    	// Updates every match row of this user with that carduserid, so all contacts matched to
    	// the same card change together.
    	String where="userid=? AND carduserid=?";
    	String[] whereArgs=new String[]{mUserId,contact.getCardUserId()};
    	ContentValues values=new ContentValues();
    	values.put("reqStatus", req);
    	getContentResolver().update(JwProvider.CONTACT_MATCH_URI, values, where, whereArgs);
    }
    

    /**
     * Updates this user's card rows whose targetId is the card user. The status is stored as text.
     */
    private void updateCardReqStatus(String userId, String cardUserId,int reqStatus) {
    	String where="userid=? AND targetId=?";
    	String[] whereArgs=new String[]{mUserId,cardUserId};
    	ContentValues values=new ContentValues();
    	values.put("reqstatus", String.valueOf(reqStatus));
    	getContentResolver().update(JwProvider.CARD_CONTENT_URI, values, where, whereArgs);
	}


	/**
	 * Sends the contact_id stored on the row. Success, or failure status "121", marks the contact
	 * as requested in memory and in the contact cache table. Other failures show a toast.
	 * onFinally clears the spinner.
	 */
	private void handleInviteAction(final CachedContact contact){
		contact.setRequesting(true);
		mAdapter.notifyDataSetChanged();
		HttpServiceHelper.inviteContactBySMS(this, mUserId, String.valueOf(contact.getContextId()), new HttpRequestCallBack(this,false,false) {
            @Override
            public void onSuccessReceive(BaseResponse resultData) {
                contact.setRequested(1);
                updateInvitStatus(contact);
            }

            @Override
            public void onFailureReceive(BaseResponse resultData) {
                 if(resultData.getStatus().equals("121")){
                     updateInvitStatus(contact);
                     contact.setRequested(1);
                 }else{
                     String msg = resultData.getMessage();
                     if (TextUtils.isEmpty(msg)) {
                         msg = getString(R.string.network_isslow);
                     }
                     ToastUtil.showMessage(getApplicationContext(), msg);
                 }
            };
            
            @Override
            public void onFinally() {
            	contact.setRequesting(false);
            	mAdapter.notifyDataSetChanged();
            }

			private void updateInvitStatus(CachedContact contact) {
				// Selects the single cached-contact row by the match cursor's _id, written
				// directly into the where clause as a number.
				String where="_id="+contact.getId();
            	ContentValues values=new ContentValues();
            	values.put("reqStatus", 1);
            	getContentResolver().update(JwProvider.CONTACT_CACHE_URI, values, where, null);
			};
        });

	}

    /**
     * For the add button the checks run in order: card complete, network available, not loginMode
     * "5". Only then does the request go out, as a card exchange for matched contacts or an invite
     * for unmatched ones.
     */
    @Override
    public void onClick(View v) {
    	switch(v.getId()){
    		case R.id.btn_back:
    			back();
    			break;
    		case R.id.btn_finish:
    			back();
    			break;
    		case R.id.btn_complete_info:
                isEditMyCard = true;
    			jumpToEditMyCard();
    			break;
    		case R.id.btn_start_search:
    			// Compares against the text set by startSearch and stopSearch to decide which one
    			// to run.
    			if(mBtnStart.getText().equals(getString(R.string.btn_cancel_search))){
    				stopSearch();
                }else{
                	startSearch();
                }
    			break;
    		case R.id.btn_add_to_contact:
    			if(!mEnable){
    				ToastUtil.showMessage(this, R.string.complete_info_first, 1000);
    				return;
    			}
    			
    			if(!Tool.hasInternet(getApplicationContext())){
    				ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow),R.drawable.toast_fail,Toast.LENGTH_SHORT);
    				return;
				}
    			if(PreferenceWrapper.get("loginMode", "0").equals("5")){
    				startActivity(new Intent(this,LoginActivity.class));
    				return;
    			}
    			
    			// bindView has already cached a contact for any row whose button could be tapped,
    			// under the _id in this tag.
    			Integer id=(Integer) v.getTag();
    			CachedContact contact=mContacts.get(id);
    			if(contact.getIsMatched()==1){
                    handleSwapCardAction(contact);
    			} else {
    				handleInviteAction(contact);
    			}
    			break;
    	}
    	
    }

    /**
     * Stays 0 until CheckImportableTask reports a count, so back() skips the tip dialog until
     * then.
     */
    int mImportableNum;
    
    /**
     * Holds the activity only weakly, so a pending query does not keep a finished screen alive. It
     * returns null when the activity has already been collected.
     */
    class CursorLoadTask extends AsyncTask<Object, Object, Cursor> {

    	String userId;
        WeakReference<ContactAddFromContactActivity> cxRef;
        
        public CursorLoadTask(ContactAddFromContactActivity activity,String userId) {
            cxRef=new WeakReference<>(activity);
            this.userId=userId;
        }
        @Override
        protected Cursor doInBackground(Object... params) {
           return cxRef.get()!=null?CachedContactDao.queryMatchCursor(cxRef.get(), userId):null;
        }
        
        @Override
        protected void onPostExecute(Cursor result) {
        	// Forwards the cursor through the handler only while the activity still exists.
        	if(cxRef.get()!=null){
	        	Message msg=new Message();
	            msg.obj=result;
	            msg.what=MSG_CURSONLOADTASK_POST;
	            handler.sendMessage(msg);
        	}
        }
        
        @Override
        protected void onCancelled(Cursor result) {
        	if(result!=null){
        		result.close();
        	}
        }
    }
    
    /**
     * Counts this user's cached contacts that have a name, a mobile or email, a company or title,
     * a matched value other than 3 or -1, and a non-zero importable flag. It counts them after
     * DeDuplicateUtil filters the list. Any exception yields 0.
     */
    public class CheckImportableTask extends AsyncTask<Void, Void, Integer> {

    	WeakReference<ContactAddFromContactActivity> mCxRef;
    	String userId;
    	
    	public CheckImportableTask(ContactAddFromContactActivity activity,String userid){
    		mCxRef=new WeakReference<ContactAddFromContactActivity>(activity);
    		this.userId=userid;
    	}
    	
    	@Override
    	protected Integer doInBackground(Void... params) {
    	    int importableNum=0;
            try {
                long t1=System.currentTimeMillis();
                String where = "name NOT NULL AND (mobile NOT NULL OR email NOT NULL) AND " +
                		"(company NOT NULL OR title NOT NULL) AND (matched !=3 AND matched !=-1)" +
                		" AND importable != 0 AND userid="+userId;
                HashMap<String, CachedContact> importableCons = CachedContactDao.queryAllCacheData(mCxRef.get(), where);
                List<CachedContact> list = new ArrayList<CachedContact>(importableCons.values());
                list = DeDuplicateUtil.duplicateImportCard(mCxRef.get(), userId, list);
                DebugLog.logd("contact", (System.currentTimeMillis()-t1)+"ms, import deduplicate cost!!!");
                importableNum = list.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
    		return importableNum;
    	}
    	
    	@Override
    	public void onPostExecute(Integer result){
    		// The count is posted to the handler only while the activity is still reachable.
    		if(mCxRef.get()!=null){
    			Message msg=new Message();
    			msg.arg1=result;
    			msg.what=MSG_CheckImportableTask_POST;
    			handler.sendMessage(msg);
    		}
    	}
    }    
    
    @Override
    public void onBackPressed() {
        back();
    }
    

    /**
     * Shows the upload as uploaded out of max.
     */
    @Override
    public void onUploadProgressChanged(int uploaded, int max,PellezoResponse response) {
        mSearchProgress.setProgress(uploaded);
        mSearchProgress.setMax(max);
    }

    /**
     * Loads the list only before contact_uploaded is set. onLoadCompleted then sets the flag on
     * the first upload, so later read events do not reload.
     */
    @Override
    public void onReadFinished() {
        if(!PreferenceWrapper.get(mUserId, "contact_uploaded", false)){
            loadData();
        }
    }

    @Override
    public void onMatchFinished() {
        onMatchCompleted();
    }

    @Override
    public void onRequestFailed(BaseResponse response) {
        // Drops whichever progress dialog is showing before the failure toast.
        removeDialog(DIALOG_PROGRESS);
        ToastUtil.showMessage(this, R.string.request_failed, 1000);
    }

    @Override
    public void onNetworkException() {
    	// The dialog may never have been shown, so the removal is wrapped in a try block and the
    	// toast still appears.
    	try {
    		removeDialog(DIALOG_PROGRESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
        ToastUtil.showImageToast(getApplicationContext(), getString(R.string.network_isslow),R.drawable.toast_fail,Toast.LENGTH_SHORT);
    }

    public void setImportableNum(int n) {
        mImportableNum = n;
    }

    /**
     * Cancelling a dialog needs no extra handling.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    }
    
    /**
     * Stores the row id so that onActivityResult can find the contact later. Taps on unmatched
     * contacts do nothing further. A matched contact either opens the stored card or opens the
     * contact detail screen for a result, with request code 0.
     */
    private void doClickThing(MyCursorAdapter parent,View view,Cursor cursor,int _id){
    	m_ID=_id;
    	
        final CachedContact contact = (CachedContact) view.getTag();
        final String contactName = contact.getName();
        final String cardName = contact.getCardName();
        final String name;
        if (TextUtils.isEmpty(cardName)) {
            name = contactName;
        } else {
            name = cardName;
        }

        Intent intent = new Intent(getApplicationContext(), ContactDetailActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("userId",mUserId);
        bundle.putString("targetId", contact.getCardUserId());
        bundle.putString("name", name);
        bundle.putString("cmp", contact.getCardCompany());
        bundle.putString("pos", contact.getCardTitle());
        bundle.putString("picpath", contact.getHeadPic());
        bundle.putBoolean("transValue", true);
        bundle.putInt("type", MessageActivity.MESSAGETYPE_NOTICE);
        bundle.putString("reqStatus", String.valueOf(contact.getRequested()));

        intent.putExtras(bundle);

        if(contact.getIsMatched()==1){
        	
        	// Looks up this user's locally stored card for the matched card user. It is null when
        	// there is none.
        	Card card = Cards.queryCardByTargetId(ContactAddFromContactActivity.this, mUserId, contact.getCardUserId());

            // A contact counts as exchanged when its status is 2 or its card is stored. If it
            // counts as exchanged and its card is stored locally, the card detail opens, and the
            // local status is raised to 2 in both tables if it was lower.
            if (card!=null && (contact.getRequested()==2 || "true".equals(card.store))) { // 已交换
                Intent intent2 = new Intent(getApplicationContext(), CardDetailActivity.class);
                intent2.putExtra("cardId", card.getCardID());
                intent2.putExtra("userId", card.getUserID());
                intent2.putExtra("fcount", card.getfCardsCount());
                intent2.putExtra("actType", card.getCompanyType() ? "2" : "1");
                startActivity(intent2);
                if(contact.getRequested()!=2){ // 状态变为已交换
                	contact.setRequested(2);
                	updateStatus(contact,2);
                	updateCardReqStatus(mUserId,contact.getCardUserId(), 2);
                	mAdapter.notifyDataSetChanged();
                }
            }else{
                startActivityForResult(intent, 0);
            }
        }
    }
    /**
     * The _id of the last tapped row, read back in onActivityResult.
     */
    private int m_ID;
    
    @SuppressWarnings("unused")
	public void onEventMainThread(String msg){
    	if ("close_login_activity".equals(msg)) {
            finish();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(data!=null){
            try {
                int reqStatus = Integer.parseInt(data.getStringExtra("reqstatus"));
                if (requestCode == 0 && resultCode == RESULT_OK) {
                    CachedContact contact=mContacts.get(m_ID);
                    if(contact!=null){
                    	contact.setRequested(reqStatus);
    	                updateStatus(contact,reqStatus);
                    	updateCardReqStatus(mUserId,contact.getCardUserId(), reqStatus);
    	                contact.setRequesting(false);
    	                mAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    };
}
