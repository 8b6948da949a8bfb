/*
 * Shows the signed-in user's images that are uploading or waiting to upload, and lets the user
 * select and delete the waiting ones. onCreate loads both lists through Images and attaches
 * UpAdapter to the main list; WaiteAdapter is attached to the second list only when edit mode
 * starts. Both adapters read the activity's list fields directly, so a list must be reassigned
 * before notifyDataSetChanged. The state map of selected image IDs is shared by the check-all box,
 * each row checkbox, the delete button and the delete dialog. A ContentObserver on the image
 * provider URI reloads the lists when image rows change.
 */
package com.pellezo.card;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.dao.JwProvider;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ViewHolder;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.Images;
import com.pellezo.card.view.JwAlertDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * @Description: 正在上传页面 
 */
public class UpLoadingActivity extends BaseActivity {

    /**
     * Assigned during construction, so the observer and the listeners can pass it to Cards and
     * Images as the Context.
     */
    private Context context = this;
    
    /**
     * Read from preferences with a fallback of "0"; it scopes every Images query and is the key
     * the wait preference is written under.
     */
    private String userID;
    /**
     * Rows shown by UpAdapter; getCount and getView index into whatever list this field holds when
     * the adapter is notified.
     */
    private List<Card> upLoadingList;
    /**
     * Rows shown by WaiteAdapter; check-all and delete walk it to map selections back to image
     * IDs.
     */
    private List<Card> waitUpLoadingList;
    private UpAdapter upAdapter;
    private WaiteAdapter waiteAdapter;
    /**
     * Holds the thumbnail most recently decoded by either adapter; this is the bitmap recycled in
     * onDestroy.
     */
    private Bitmap bmp;
    private Button backButton;
    private Button editButton;
    private View layout_operation;
    private Button deleteBtn;
    private CheckBox checkAll;
    private LinearLayout mNoCardLayout;
    private ListView listView;
    private ListView waitlistView;
    /**
     * True while the waiting list and delete bar are shown; the back button and the Back key test
     * it to choose between leaving edit mode and finishing.
     */
    private Boolean editBoolean = false;

    private Intent intent;
    /**
     * Shared by both adapters; each getView call reassigns it before use, so it carries nothing
     * from one call to the next.
     */
    private ViewHolder holder;
    /**
     * Selected waiting images keyed by image ID; only true is ever stored, so presence means
     * selected and size() is the selection count, e.g. two ticked rows give size 2.
     */
    private HashMap<String, Boolean> state;
    /**
     * The Handler is created on the thread that builds the activity, so onChange runs there and
     * may touch views directly.
     */
    private ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {

            // Returns when fired before onCreate has built the adapters and views this method
            // uses.
            if(upAdapter == null){
                return;
            }

            // 查找正在上传的
            userID = PreferenceWrapper.get("userID", "0");
            upLoadingList = Cards.returnUpingCard(context, userID,true);
            upLoadingList = Images.returnUpingCard(context, userID);
            // Makes UpAdapter read the reassigned field; assigning the list alone does not redraw
            // anything.
            upAdapter.notifyDataSetChanged();

            // The empty layout is shown when no rows are left and hidden again when rows come back.
            if (upLoadingList.size() == 0) {
                mNoCardLayout.setVisibility(View.VISIBLE);
            } else {
                mNoCardLayout.setVisibility(View.GONE);
            }

            // The edit button is only hidden here and never shown again.
            waitUpLoadingList = Images.returnWaitUpingCard(context, userID);
            // Reloads the waiting list even outside edit mode; WaiteAdapter is attached to
            // waitlistView only after the edit button is pressed.
            waiteAdapter.notifyDataSetChanged();
            if (waitUpLoadingList.size() == 0) {
                editButton.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.uploading);
        // Read before the first queries below; the observer rereads it on every change.
        userID = PreferenceWrapper.get("userID", "0");

        backButton = (Button) findViewById(R.id.uploading_back);
        editButton = (Button) findViewById(R.id.btnEdit);

        layout_operation = findViewById(R.id.layout_operation);
        deleteBtn = (Button) findViewById(R.id.btn_delete);
        checkAll = (CheckBox) findViewById(R.id.check_all);
        mNoCardLayout = (LinearLayout) findViewById(R.id.layout_no_card);
        // Must be assigned before the adapter is set, because getCount dereferences this field.
        upLoadingList = Images.returnUpingCard(context, userID);
        state = new HashMap<String, Boolean>();

        upAdapter = new UpAdapter(this);
        waiteAdapter = new WaiteAdapter(this);
        listView = (ListView) findViewById(R.id.uploading_LV);
        waitlistView = (ListView) findViewById(R.id.edituploading_LV);
        
        listView.setAdapter(upAdapter);
        listView.setDivider(null);
        
        waitUpLoadingList = Images.returnWaitUpingCard(context, userID);
        // The edit button is offered only when at least one image is waiting, e.g. an empty
        // waiting list hides it.
        if (waitUpLoadingList.size() > 0) {
            editButton.setVisibility(View.VISIBLE);
        }else {
            editButton.setVisibility(View.GONE);
        }
        
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In edit mode, back returns to the uploading list: it reloads and redraws that
                // list, hides the delete bar and writes "0" to the wait preference; otherwise it
                // closes the activity.
                if(true == editBoolean) {
                    
                    editButton.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    waitlistView.setVisibility(View.GONE);
                    layout_operation.setVisibility(View.GONE);
                    upLoadingList = Images.returnUpingCard(context, userID);
                    upAdapter.notifyDataSetChanged();
                    editBoolean = false;

                    // Stores the string "0" for this user, undoing the "1" written when edit mode
                    // starts.
                    PreferenceWrapper.put(userID, "wait", ""+0);
                    PreferenceWrapper.commit();
                }else {
                    finish();                    
                }              
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {

                // The count is state.size(), the number of selected IDs, e.g. three ticked rows
                // give a message formatted with "3".
                String content = String.format(
                        getString(R.string.delete_card_confirm_message), state.size()+"");

                // 弹窗提示
                new JwAlertDialog.Builder(UpLoadingActivity.this).setMessage(content)
                        .setTitle(getString(R.string.affirmdelete))
                        .setNegativeButton(getString(R.string.cancel), 
                                new DialogInterface.OnClickListener() {

                                    // Cancel only closes the dialog; the selection in state is
                                    // kept.
                                    public void onClick(DialogInterface dialog, int which) {
                                        return;
                                    }
                                })
                        .setPositiveButton(getString(R.string.sure), 
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        // Any exception is printed, and the remaining steps,
                                        // including leaving edit mode, are skipped.
                                        try{
                                            // 逐个删除数据库记录
                                            for(int i =0; i < waitUpLoadingList.size(); i++) {
                                                if (state.get(waitUpLoadingList.get(i).getImageID()) != null) {
                                                    Images.deleteImage(UpLoadingActivity.this,
                                                            waitUpLoadingList.get(i).getImageID());
                                                    state.remove(waitUpLoadingList.get(i).getImageID());
                                                }
                                            }
                                            
                                            // The same return to the uploading list that the back
                                            // button performs in edit mode.
                                            editButton.setVisibility(View.VISIBLE);
                                            listView.setVisibility(View.VISIBLE);
                                            waitlistView.setVisibility(View.GONE);
                                            layout_operation.setVisibility(View.GONE);
                                            upLoadingList = Images.returnUpingCard(context, userID);
                                            upAdapter.notifyDataSetChanged();
                                            editBoolean = false;

                                            PreferenceWrapper.put(userID, "wait", ""+0);
                                            PreferenceWrapper.commit();
                                            
                                            // Only shows the empty layout; the observer hides it
                                            // again when rows come back.
                                            if (upLoadingList.size() == 0) {
                                                mNoCardLayout.setVisibility(View.VISIBLE);
                                            }
                                            
                                            // Reloads the waiting list after the deletes so that
                                            // the edit button hides when nothing is left to edit,
                                            // e.g. deleting all three waiting images leaves size
                                            // 0.
                                            waitUpLoadingList = Images.returnWaitUpingCard(context, userID);
                                            if(waitUpLoadingList.size() == 0) {
                                                editButton.setVisibility(View.GONE);
                                            }
                                            
                                            // Tells MainActivity through EventBus to refresh its
                                            // GUI after images were removed.
                                            EventBus.getDefault().post(new MainActivity.MainUpdateEvent(
                                                    MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));

                                        } catch(Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                })
                        .show();
            }
        });
        
        // Enters edit mode. It swaps the visible lists, reloads the waiting list before attaching
        // WaiteAdapter, shows the delete bar, disables delete until a row is checked and writes
        // "1" to the wait preference.
        editButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                listView.setVisibility(View.GONE);
                waitlistView.setVisibility(View.VISIBLE);
                waitUpLoadingList = Images.returnWaitUpingCard(context, userID);
                layout_operation.setVisibility(View.VISIBLE);
                editBoolean = true;
                editButton.setVisibility(View.GONE);
                waitlistView.setAdapter(waiteAdapter);
                setDeleteEnable(false);

                PreferenceWrapper.put(userID, "wait", ""+1);
                PreferenceWrapper.commit();
            }
        });
        
        checkAll.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Checking adds every waiting image ID to state, and unchecking clears it, e.g.
                // with four waiting rows checking gives size 4 and enables delete.
                boolean checkFlag = ((CheckBox)v).isChecked();
                if (checkFlag){
                    for (int i = 0; i < waitUpLoadingList.size(); i++) {
                        state.put(waitUpLoadingList.get(i).getImageID(), checkFlag);
                    }
                }else{
                    state.clear();
                }
                if(state.size() > 0){
                    setDeleteEnable(true);
                }else{
                    setDeleteEnable(false);
                }

                // Redraws the rows so each checkbox picks up the new state in getView.
                waiteAdapter.notifyDataSetChanged();
            }
        });
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                Bundle bundle = new Bundle();
                // The row's upload flag picks the screen: "0" opens UploadImageActivity with path
                // and time, and "4" opens WaitUploadImageActivity with the image ID as well.
                if (upLoadingList.get(position).getIsupload().equals("0")){
                    bundle.putString("path", upLoadingList.get(position).imageSmallPath );
                    bundle.putString("time",upLoadingList.get(position).dateLine );
                    intent = new Intent(UpLoadingActivity.this, UploadImageActivity.class);
                }else if(upLoadingList.get(position).getIsupload().equals("4")){
                    bundle.putString("imageId", upLoadingList.get(position).imageID);
                    bundle.putString("path", upLoadingList.get(position).imageSmallPath );
                    bundle.putString("time",upLoadingList.get(position).dateLine );
                    intent = new Intent(UpLoadingActivity.this, WaitUploadImageActivity.class);
                }
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        
        // Registered last, once every field the observer uses is set; false means changes are
        // reported only for this exact URI, not for URIs below it.
        getContentResolver().registerContentObserver(JwProvider.IMAGE_CONTENT_URI, false, mContentObserver);
    }
    
    @Override
    protected void onDestroy() {
        // Unregistered and nulled before super.onDestroy, so a repeated call skips this step and
        // no further change callbacks arrive.
        if(null != mContentObserver ) {
            getContentResolver().unregisterContentObserver(mContentObserver);
            mContentObserver = null;
        }
        super.onDestroy();

        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }
    }

    /**
     * Renders the waiting list with a checkbox per row; getItem and getItemId return null and 0,
     * so rows are reached only through waitUpLoadingList by position.
     */
    public class WaiteAdapter extends BaseAdapter{

        private LayoutInflater mInflater;

        public WaiteAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {

            return waitUpLoadingList.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row through the tag set when it was inflated; otherwise it
            // inflates the row and caches its three child views.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.waitlistviewitem, null);
                holder.userPortrait = (ImageView) convertView.findViewById(R.id.waitting_image);
                holder.statusTV = (TextView) convertView.findViewById(R.id.waituping_status);
                holder.addCheckBox = (CheckBox) convertView.findViewById(R.id.delete_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Card type "1" picks the mycardwaitingupload text; every other type gets
            // waitinguploadtoserver.
            if(waitUpLoadingList.get(position).getCardType().equals("1")){
                holder.statusTV.setText(getString(R.string.mycardwaitingupload));
            }else{
                holder.statusTV.setText(getString(R.string.waitinguploadtoserver));
            }
            
            BitmapFactory.Options options =new BitmapFactory.Options();
            // The decoder rounds this down to a power of two, so 7 keeps every 4th pixel, e.g. a
            // 1600×1200 file decodes at 400×300.
            options.inSampleSize = 7;
            String imgSmallPath = waitUpLoadingList.get(position).imageSmallPath;
            bmp = BitmapFactory.decodeFile(imgSmallPath, options);
            holder.userPortrait.setImageBitmap(bmp);
            holder.userPortrait.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Set before setChecked below, so that resetting a recycled view does not fire its old
            // listener, which was bound to another position.
            holder.addCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        state.put(waitUpLoadingList.get(position).getImageID(),
                                isChecked);
                    }else {
                        state.remove(waitUpLoadingList.get(position).getImageID());
                    }                 
                    // Keeps check-all in step: with three waiting rows, ticking the third makes
                    // size 3 and checks it, and unticking any one makes 2 and clears it.
                    if (state.size() == waitUpLoadingList.size()) {                        
                        checkAll.setChecked(true);
                    }else {
                        checkAll.setChecked(false);
                    }
                              
                    if(state.size() > 0){
                        setDeleteEnable(true);
                    }else{
                        setDeleteEnable(false);
                    }
                }
            });
            // Restores this row's tick from state; if it differs from the recycled view's tick,
            // the new listener fires, rewrites the same entry and resyncs check-all and delete.
            holder.addCheckBox.setChecked(state.get(waitUpLoadingList.get(position).getImageID()) != null);
            return convertView;
        }
    }

    /**
     * Renders uploading rows with a thumbnail and a status line chosen from the upload flag and
     * card type; getItem and getItemId return null and 0.
     */
    public class UpAdapter extends BaseAdapter{

        private LayoutInflater mInflater;

        public UpAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {

            return upLoadingList.size();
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

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.uploadinglistviewitem, null);
                holder.userPortrait = (ImageView) convertView.findViewById(R.id.uping_image);
                holder.statusTV = (TextView) convertView.findViewById(R.id.uping_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Flag "0" selects the uploading texts and "4" the waiting texts; any other flag
            // leaves the text as the reused view had it.
            if (upLoadingList.get(position).getIsupload().equals("0")) {
                if(upLoadingList.get(position).getCardType().equals("1")){
                    holder.statusTV.setText(getString(R.string.mycardingmsg));
                }else{
                    holder.statusTV.setText(getString(R.string.uploadingtoserver));
                }
            }else if(upLoadingList.get(position).getIsupload().equals("4")){
                if(upLoadingList.get(position).getCardType().equals("1")){
                    holder.statusTV.setText(getString(R.string.mycardwaitingupload));
                }else{
                    holder.statusTV.setText(getString(R.string.waitinguploadtoserver));
                }
            }
            BitmapFactory.Options options =new BitmapFactory.Options();
            options.inSampleSize = 7;
            String imgSmallPath = upLoadingList.get(position).imageSmallPath;
            // Decoded with the same sampling as the waiting rows, and stored in the shared bmp
            // field.
            bmp = BitmapFactory.decodeFile(imgSmallPath,options);
            holder.userPortrait.setImageBitmap(bmp);
            holder.userPortrait.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return convertView;
        }
    }

    /**
     * The single place that gates the delete button; callers pass whether state holds any ID.
     */
    private void setDeleteEnable(boolean enable) {
        
        deleteBtn.setEnabled(enable);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Starts true so Back is reported as handled; only other keys take their result from
        // super.
        boolean ret = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back mirrors the back button: it leaves edit mode if edit mode is active, and
            // otherwise finishes.
            if(true == editBoolean) {

                editButton.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                waitlistView.setVisibility(View.GONE);
                layout_operation.setVisibility(View.GONE);
                upLoadingList = Images.returnUpingCard(context, userID);
                upAdapter.notifyDataSetChanged();
                editBoolean = false;

                PreferenceWrapper.put(userID, "wait", ""+0);
                PreferenceWrapper.commit();
            }else{
                finish();            
            }
            break;
        default:
            ret =  super.onKeyDown(keyCode, event);
            break;
        }

        return ret;
    }
}
