/*
 * Lists the current user's cards that failed upload or recognition and lets the user open one or
 * delete several. onCreate loads failList through Images.returnDealFailCard, and CardingAdapter
 * draws rows straight from that field. Edit mode is on whenever layout_operation is visible. In
 * edit mode, row taps and row checkboxes add or remove image IDs in deleteImageIds, and the
 * select-all box and delete button are kept in step with that set. A ContentObserver on the image
 * URI reloads failList and clears the selection. A confirmed delete removes each selected card's
 * record and small image file, then posts an update event to MainActivity.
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
import com.pellezo.card.entity.dao.Images;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.view.JwAlertDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class DealFailActivity extends BaseActivity implements View.OnClickListener {
    private Button backButton, btnEdit, btnDelete;

    private ListView listView;
    private CheckBox checkAll;
    private Intent mIntent;
    private ViewHolder holder;
    private Bitmap bmp;
    private List<Card> failList;
    private CardingAdapter failAdapter;
    private String userID;

    private View layout_operation;
    private LinearLayout mNoCardLayout;

    /**
     * Selected image IDs for deletion. It is a set, so selecting the same card twice counts once
     * and the size can be compared with failList.size().
     */
    private Set<String> deleteImageIds = new HashSet<String>();
    /**
     * Decoded thumbnails keyed by small-image path. Entries can drop out once the path string is
     * no longer strongly referenced, and a miss simply decodes the file again.
     */
    private Map<String, Bitmap> cardImageCache = new WeakHashMap<String, Bitmap>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deal_fail_card_activity);

        // Falls back to "0" when no user ID is stored.
        userID = PreferenceWrapper.get("userID", "0");
        backButton = (Button) findViewById(R.id.carding_back);
        btnEdit = (Button) findViewById(R.id.btnEdit);
        checkAll = (CheckBox) findViewById(R.id.check_all);
        // Must be filled before the adapter is attached, because getCount and getItem read
        // failList directly.
        failList = Images.returnDealFailCard(this, userID);
        TextView title = (TextView) findViewById(R.id.cardingtopTV);
        layout_operation = findViewById(R.id.layout_operation);
        mNoCardLayout = (LinearLayout) findViewById(R.id.layout_no_card);

        title.setText(getString(R.string.exceptiondeal));

        failAdapter = new CardingAdapter(this);
        listView = (ListView) findViewById(R.id.cardingLV);
        btnDelete = (Button) findViewById(R.id.btn_delete);

        listView.setAdapter(failAdapter);
        listView.setDivider(null);

        backButton.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        btnDelete.setOnClickListener(this);

        // The edit button is offered only when there is at least one card to select.
        btnEdit.setVisibility((failList != null && failList.size() > 0) ? View.VISIBLE : View.INVISIBLE);

        // Select-all either adds every listed ID or clears the set, following the box's new state.
        checkAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean flag = checkAll.isChecked();
                resetDelete(flag);
                failAdapter.notifyDataSetChanged();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Bundle bundle = new Bundle();
                // The position indexes failList directly, which holds because the ListView has no
                // header rows.
                Card card = failList.get(arg2);

                // In edit mode a tap toggles the card's selection and never opens a detail screen.
                if (layout_operation.getVisibility() == View.VISIBLE) {
                    if (deleteImageIds.contains(card.getImageID())) {
                        deleteImageIds.remove(card.getImageID());
                    } else {
                        deleteImageIds.add(card.getImageID());
                    }

                    failAdapter.notifyDataSetChanged();

                    // Keeps the delete button and select-all box in step with the selection. With
                    // 3 cards, 0 selected disables delete; 2 selected enables delete and leaves
                    // select-all unchecked; 3 selected checks it.
                    if (deleteImageIds.size() == 0) {
                        checkAll.setChecked(false);
                        setDeleteEnable(false);
                    } else if (deleteImageIds.size() == failList.size()) {
                        setDeleteEnable(true);
                        checkAll.setChecked(true);
                    } else {
                        setDeleteEnable(true);
                        checkAll.setChecked(false);
                    }
                    return;
                }

                // The upload flag is tested first, so a card with both flags set opens
                // FailCheckImageActivity. A card with neither flag equal to "2" does nothing when
                // tapped.
                if (card.getIsupload().equals("2")) {
                    bundle.putString("imageID", card.getImageID());
                    bundle.putString("path", card.imageSmallPath);
                    bundle.putString("cardID", card.cardID);
                    bundle.putString("cardType", failList.get(arg2).getCardType());
                    bundle.putString("time", card.getDateLine());

                    mIntent = new Intent(DealFailActivity.this, FailCheckImageActivity.class);
                    mIntent.putExtras(bundle);
                    startActivity(mIntent);
                } else if (card.getIssuccess().equals("2")) {
                    bundle.putString("cardType", card.getCardType());
                    bundle.putString("imageID", card.getImageID());
                    bundle.putString("errormsg", card.remark);
                    bundle.putString("path", card.imageSmallPath);
                    bundle.putString("time", card.getDateLine());

                    mIntent = new Intent(DealFailActivity.this, CheckImageActivity.class);
                    mIntent.putExtras(bundle);
                    startActivity(mIntent);
                }
            }
        });

        // Starts with an empty selection and delete disabled.
        resetDelete(false);

        // Passing false means only changes reported for this exact URI trigger a reload, not
        // changes on descendant URIs.
        getContentResolver().registerContentObserver(JwProvider.IMAGE_CONTENT_URI, false, mContentObserver);
    }

    private void setDeleteEnable(boolean deleteEnabled) {
        btnDelete.setEnabled(deleteEnabled);
    }

    /**
     * When isAll is false, clears the selection and disables delete. When true, adds every card in
     * failList, which leaves any IDs already selected in place.
     */
    private void resetDelete(boolean isAll) {
        if (!isAll) {
            setDeleteEnable(false);
            deleteImageIds.clear();
        } else {
            for (Card card : failList) {
                deleteImageIds.add(card.getImageID());
            }

            setDeleteEnable(true);
        }

        if (failAdapter != null) {
            failAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The Handler is created on the UI thread while the activity is constructed, so onChange runs
     * there and may touch views.
     */
    private ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {

            // Guards against a change arriving before the adapter exists.
            if (failAdapter == null) {
                return;
            }

            failList = Images.returnDealFailCard(DealFailActivity.this, userID);
            btnEdit.setVisibility((failList != null && failList.size() > 0) ? View.VISIBLE : View.INVISIBLE);
            // The selection is dropped because the reloaded list may no longer contain the
            // selected IDs.
            resetDelete(false);
            failAdapter.notifyDataSetChanged();

            // Only shows the empty-state layout. Nothing in this class hides it again.
            if (failList == null || failList.size() == 0) {
                mNoCardLayout.setVisibility(View.VISIBLE);
            }
        }

    };

    protected void onDestroy() {

        // Unregisters before the activity is torn down, so no reload runs against a destroyed
        // screen.
        if (mContentObserver != null) {
            getContentResolver().unregisterContentObserver(mContentObserver);
        }

        super.onDestroy();

        // bmp refers to the last thumbnail bound by getView.
        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }
    }

    /**
     * Reads the outer failList on every call, so a list replaced by the observer shows up on the
     * next notifyDataSetChanged.
     */
    public class CardingAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Switches rows between showing a selection checkbox and showing the arrow.
         */
        private boolean deleteEnable = false;

        public CardingAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Redraws only when the mode actually changes.
         */
        public void enableDelete(boolean enable) {

            if (deleteEnable != enable) {
                deleteEnable = enable;
                notifyDataSetChanged();
            }
        }

        public int getCount() {
            return failList.size();
        }

        public Card getItem(int position) {
            return failList.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard view-holder reuse. The holder is stored in the outer field and replaced on
            // every call.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.deal_fail_list_item, null);
                holder.userPortrait = (ImageView) convertView.findViewById(R.id.carding_image);
                holder.statusTV = (TextView) convertView.findViewById(R.id.carding_status);
                holder.checkDelete = (CheckBox) convertView.findViewById(R.id.check_delete);
                holder.arrow = convertView.findViewById(R.id.arrow);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Card card = getItem(position);

            // Picks the status text with the same precedence as the tap handler. Only non-"1" card
            // types that failed recognition append the card's remark in parentheses.
            if (card.getIsupload().equals("2")) {
                if (card.getCardType().equals("1")) {
                    holder.statusTV.setText(R.string.mycarduploadfailed);
                } else {
                    holder.statusTV.setText(R.string.uploadfailedtext);
                }
            } else if (card.getIssuccess().equals("2")) {
                if (card.getCardType().equals("1")) {
                    holder.statusTV.setText(R.string.mycarddistingfailed);
                } else {
                    holder.statusTV.setText(getString(R.string.carddistingfailed) + "(" + failList.get(position).remark
                            + ")");
                }
            }

             if (deleteEnable) {
                 holder.checkDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                     @Override
                     public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                         if (isChecked) {
                             deleteImageIds.add(card.getImageID());
                         } else {
                             deleteImageIds.remove(card.getImageID());
                         }

                         if (deleteImageIds.size() == 0) {
                             checkAll.setChecked(false);
                             setDeleteEnable(false);
                         } else if (deleteImageIds.size() == failList.size()) {
                             setDeleteEnable(true);
                             checkAll.setChecked(true);
                         } else {
                             setDeleteEnable(true);
                             checkAll.setChecked(false);
                         }
                     }

                 });

                 holder.checkDelete.setVisibility(View.VISIBLE);
                 holder.checkDelete.setChecked(deleteImageIds.contains(card.getImageID()));
                 holder.arrow.setVisibility(View.INVISIBLE);
             } else {
                 // Outside edit mode the checkbox is only hidden. Its last listener stays
                 // attached.
                 holder.checkDelete.setVisibility(View.GONE);
                 holder.arrow.setVisibility(View.VISIBLE);
             }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Decodes at a much reduced resolution to keep list thumbnails small in memory.
            opts.inSampleSize = 7;
            String imgSmallPath = failList.get(position).imageSmallPath;

            // A failed decode stores null under the path, so while that entry survives, the file
            // is not decoded again.
            if (cardImageCache.containsKey(imgSmallPath)) {
                bmp = cardImageCache.get(imgSmallPath);
            } else {
                bmp = BitmapFactory.decodeFile(imgSmallPath, opts);
                cardImageCache.put(imgSmallPath, bmp);
            }

            holder.userPortrait.setImageBitmap(bmp);

            return convertView;
        }
    }

    /**
     * Clears the selection before showing checkboxes, so every row starts unchecked.
     */
    private void enableEditMode() {
        layout_operation.setVisibility(View.VISIBLE);
        resetDelete(false);
        failAdapter.enableDelete(true);
        btnEdit.setVisibility(View.INVISIBLE);
        checkAll.setChecked(false);
    }

    private void disableEditMode() {
        layout_operation.setVisibility(View.GONE);
        failAdapter.enableDelete(false);
        // Counts from storage instead of failList, because right after a delete the list still
        // holds the removed cards until the observer reloads it.
        int count = Images.returnDealFailCardCount(this, userID);
        btnEdit.setVisibility((count == 0) ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        case R.id.carding_back:
            if (layout_operation.getVisibility() == View.VISIBLE) {
                disableEditMode();
            } else {
                finish();
            }
            break;
        case R.id.btnEdit:
            if (layout_operation.getVisibility() != View.VISIBLE) {
                enableEditMode();
            }
            break;

        case R.id.btn_delete:

            // The selection size is passed as a string into the confirmation message format.
            String strMessage = String.format(getString(R.string.delete_card_confirm_message), "" + deleteImageIds.size());

            new JwAlertDialog.Builder(DealFailActivity.this)
                    .setMessage(strMessage)
                    .setTitle(getString(R.string.affirmdelete))
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface deleteDialog, int which) {
                        }
                    })
                    .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface deleteDialog, int whichButton) {
                            try {
                                // Iterates the list as it was when the dialog was confirmed. The
                                // observer's reload is posted through the UI-thread Handler, so it
                                // cannot replace failList in the middle of this loop.
                                if (deleteImageIds.size() > 0) {

                                    for (Card card : failList) {
                                        if (deleteImageIds.contains(card.getImageID())) {
                                            removeFailCard(card);
                                        }
                                    }

                                    disableEditMode();
                                    // Tells MainActivity to refresh its display after cards were
                                    // removed.
                                    EventBus.getDefault().post(
                                            new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).show();

            break;

        default:
            break;
        }
    }

    /**
     * Deletes the card's stored image record by ID, then its small image file if that file is
     * still on disk. The record deletion is presumably what fires the content observer.
     */
    private void removeFailCard(Card card) {
        Images.deleteImage(DealFailActivity.this, card.getImageID());

        File file = new File(card.getImageSmallPath());
        if (file.exists()) {
            file.delete();
        }

        DebugLog.logd("removeFailCard", "card image id:" + card.getImageID());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // The hardware back key behaves like the on-screen back button: it first leaves edit mode,
        // and only finishes the activity when edit mode is already off.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (layout_operation.getVisibility() == View.VISIBLE) {
                disableEditMode();
            } else {
                finish();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }
}
