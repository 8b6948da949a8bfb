/*
 * Edits the remark on a Card, up to 500 characters, with a live counter and a length guard in the
 * text watcher. Finish, or yes in the unsaved-changes dialog, stores the remark. If the caller
 * asked for a result, it first gets result code 1002 with the text under "remark", and a card with
 * no cardID is not stored at all. save() shows a progress dialog and does the storage work on a
 * background thread: cardID remap, timestamp, search-index rebuild, database updates and a GUI
 * refresh event. It then hands control back to the main thread through handler and
 * dismissDialogRunnable, which report success or failure and close the screen on success.
 */
package com.pellezo.card;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.CardIndex;
import com.pellezo.card.entity.dao.CardIndexes;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.search.SearchIndex;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.thread.FindSameCardThread;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.view.JwAlertDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public class AddRemarkActivity extends BaseActivity {
    private EditText editText;
    private TextView tvNum;
    private Context mContext;
    private Card card;
    private ProgressDialog mDialog;
    /**
     * True when the caller set "from_card_detail". A successful save then also starts
     * MessageService.
     */
    private Boolean fromDetail;

    /**
     * When true, each exit that saves first sets result 1002 carrying the remark.
     */
    private Boolean mbRequestForResult = false;

    /**
     * The remark as loaded, cut to 500 characters. The finish button and the back dialog compare
     * the new text with it to skip saves that change nothing.
     */
    private String oldRemark;
    /**
     * Set by any edit in the watcher. It makes back ask before closing.
     */
    private boolean mChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addremark);
        mContext = this;
        editText = (EditText) findViewById(R.id.addremark_ET);
        tvNum = (TextView) findViewById(R.id.addremark_hint);
        card = (Card) this.getIntent().getSerializableExtra("intent_card");
        fromDetail = this.getIntent().getBooleanExtra("from_card_detail", false);
        oldRemark = card.getRemark();
        // A 620-character remark is loaded as its first 500 characters. Because oldRemark is the
        // cut value, an unchanged screen compares equal to it.
        if (!TextUtils.isEmpty(oldRemark) && oldRemark.length() > 500) {
            oldRemark = oldRemark.substring(0, 500);
        }
        editText.setText(oldRemark);
        // Puts the cursor at the end of the loaded text, but only when the card has a remark.
        if (card.getRemark() != null) {
            editText.setSelection(oldRemark.length());
        }

        mbRequestForResult = this.getIntent().getBooleanExtra("requestForResult", false);
        // Registered after setText, so filling in the stored remark does not set mChanged.
        editText.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;// 监听前的文本
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                mChanged = true;
                selectionStart = editText.getSelectionStart();
                selectionEnd = editText.getSelectionEnd();
                tvNum.setText(s.length() + "/" + 500);
                // temp is the CharSequence captured in beforeTextChanged. When it is longer than
                // 500, the excess is cut from just before the cursor.
                if (temp.length() > 500) {
                    try {
                        // Example: temp holds 503 characters and the cursor sits at 503. The span
                        // 500 to 503 is deleted, bringing the text back to 500 and showing the
                        // limit toast.
                        s.delete(selectionStart - (temp.length() - 500),
                                selectionEnd);
                        Toast toast = Toast.makeText(
                                AddRemarkActivity.this,
                                R.string.tip_remark_length_limit,
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });
        // The counter is set here only for a non-empty remark; otherwise the label keeps its
        // layout text until the first edit.
        if (!TextUtils.isEmpty(oldRemark)) {
            tvNum.setText(oldRemark.length() + "/500");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Tool.dismissDialog(this, mDialog);
    }

    /**
     * 选择点击事件
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.addremark_back) {// 后退
            if (mChanged) {
                JwAlertDialog alert = new JwAlertDialog.Builder(mContext)
                        .setTitle(R.string.prompt)
                        .setMessage(R.string.remarkchanged)
                        .setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        // The remark is taken as typed, with no newline removal.
                                        card.remark = editText.getText().toString();
                                        if (mbRequestForResult) {
                                            Intent intent = new Intent();
                                            intent.setClass(
                                                    AddRemarkActivity.this,
                                                    EditDetailActivity.class);
                                            intent.putExtra("remark",
                                                    card.remark);
                                            // Result code 1002 with "remark" is what a caller
                                            // waiting on this screen reads back.
                                            setResult(1002, intent);
                                            // A card with no cardID has nothing to update, so the
                                            // screen returns only the result and closes.
                                            if (TextUtils.isEmpty(card.cardID)) {
                                                finish();
                                                return;
                                            }
                                        }
                                        // From this back dialog, save runs without the oldRemark
                                        // comparison and without doUpdate.
                                        save();
                                    }
                                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // Declining discards the edit and closes; no result is set on this
                                // path.
                                finish();
                            }
                        }).create();
                alert.show();


            } else {
                finish();
            }
        }
        if (view.getId() == R.id.addremark_finish) {// 完成
            String newRemark = editText.getText().toString();
            // The text is stored on the card before the result, the storage and the comparison
            // below use it.
            card.remark = newRemark;
            // 判断是通过Intent还是RequestForResult方式传递的newRemark.
            if (mbRequestForResult) {
                Intent intent = new Intent();
                intent.setClass(AddRemarkActivity.this, EditDetailActivity.class);
                intent.putExtra("remark", editText.getText().toString());
                setResult(1002, intent);
                // cardID为空时直接finish，不调用save()方法.
                if (TextUtils.isEmpty(card.cardID)) {
                    finish();
                    return;
                }
            }
            // An unchanged remark closes at once. When the caller asked for a result it has
            // already been set above; otherwise no result is set.
            if (!newRemark.equals(oldRemark)) {
                // doUpdate is called on the card before save writes it.
                card.doUpdate();
                save();
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back confirms unsaved edits, like the on-screen back button. Here yes also
        // skips saving when the remark equals oldRemark.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 后退
            if (mChanged) {
                JwAlertDialog alert = new JwAlertDialog.Builder(mContext)
                        .setTitle(R.string.prompt)
                        .setMessage(R.string.remarkchanged)
                        .setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        card.remark = editText.getText().toString();
                                        if (mbRequestForResult) {
                                            Intent intent = new Intent();
                                            intent.setClass(
                                                    AddRemarkActivity.this,
                                                    EditDetailActivity.class);
                                            intent.putExtra("remark",
                                                    card.remark);
                                            setResult(1002, intent);
                                            if (TextUtils.isEmpty(card.cardID)) {
                                                finish();
                                                return;
                                            }
                                        }
                                        if (!card.remark.equals(oldRemark)) {
                                            card.doUpdate();
                                            save();
                                        } else {
                                            finish();
                                        }
                                    }
                                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                finish();
                            }
                        }).create();
                alert.show();
            } else {
                finish();
            }
            // Consuming the back key stops the default finish from skipping the dialog.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created with the activity, so the runnables it posts run on the main thread where the dialog
     * and toasts live.
     */
    Handler handler = new Handler();
    /**
     * Written by the save thread and read by dismissDialogRunnable once the thread has finished.
     */
    boolean isRemarkSuccess;

    /**
     * Runs after every save attempt. On success it shows a toast, sets result 1002 with the
     * current text, and finishes. On failure it leaves the screen open so the user can retry.
     */
    Runnable dismissDialogRunnable = new Runnable() {

        @Override
        public void run() {
            Tool.dismissDialog(AddRemarkActivity.this, mDialog);
            if (isRemarkSuccess) {
                ToastUtil.showMessage(AddRemarkActivity.this, getString(R.string.remarksuccess));
                Intent intent = new Intent();
                intent.setClass(AddRemarkActivity.this, EditDetailActivity.class);
                intent.putExtra("remark", editText.getText().toString());
                setResult(1002, intent);
                finish();
            } else {
                ToastUtil.showMessage(AddRemarkActivity.this, getString(R.string.remarkfail));
            }
        }
    };

    /**
     * 添加备注信息
     */
    private void save() {
        if (card != null) {
            // Passes the card to FindSameCardThread.addFindCard before it is stored.
            FindSameCardThread.addFindCard(card);
        }
        // The progress dialog is created once and reused on later saves.
        if (mDialog == null) {
            mDialog = ProgressDialog.show(this, "",
                    getString(R.string.saveing), true, true);
        } else {
            mDialog.show();
        }
        // Showing is skipped once the activity is finishing.
        if (!this.isFinishing()) {
            mDialog.show();
        }
        // Index building and database writes run off the main thread. Every outcome, including an
        // exception, ends in the finally block.
        new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> old2NewCardIdsMap = JwApplication.mJwApplication.getOld2NewCardIdsMap();
                    // If the application has recorded a new ID for this card's old ID, the card
                    // takes the new ID. The whole mapping table is then cleared, not just this
                    // entry.
                    boolean cardIdHasChanged = old2NewCardIdsMap.containsKey(card.cardID);
                    if (cardIdHasChanged) {
                        card.cardID = old2NewCardIdsMap.get(card.cardID);
                        old2NewCardIdsMap.clear();
                    }
                    // The dateline is set to the current time in milliseconds, written as a
                    // decimal string.
                    card.setDateLine(System.currentTimeMillis() + "");
                    // Indexes are built from the updated card before the writes, so they reflect
                    // the new remark and ID.
                    List<CardIndex> indexes = SearchIndex.indexCard(card);
                    Cards.updateCardRemark(AddRemarkActivity.this, card);
                    Cards.updateCardByCardID(AddRemarkActivity.this, card);
                    // Old index rows for the card are removed before the new ones are inserted, so
                    // the card is indexed only once.
                    CardIndexes.clear(AddRemarkActivity.this, card.getCardid());
                    CardIndexes.bulkInsert((AddRemarkActivity.this),
                            indexes);
                    // Tells MainActivity to refresh its display with the stored remark.
                    EventBus.getDefault().post(new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));
                    isRemarkSuccess = true;
                    if (fromDetail) {
                        Intent intent = new Intent(AddRemarkActivity.this, MessageService.class);
                        startService(intent);
                    }
                } catch (Exception e) {
                    // Any failure in the steps above is logged and reported as a failed save.
                    e.printStackTrace();
                    isRemarkSuccess = false;
                } finally {
                    // Always posted, so the dialog is dismissed whether the save succeeded or
                    // failed.
                    handler.post(dismissDialogRunnable);
                }
            }
        }.start();
    }

    /**
     * Returns a copy of the string with ASCII converted to full-width forms. A space becomes
     * U+3000, and every other char below '\177' (127) is shifted by 65248. For example, 'A' (65)
     * becomes 65313, which is U+FF21, the full-width 'A'. Characters from 127 up are left
     * unchanged.
     */
    public static final String BQchange(String QJstr) {
        char[] c = QJstr.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == ' ') {
                c[i] = '\u3000';
            } else if (c[i] < '\177') {
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }
}
