/*
 * Lets the user edit their own signature, shown with a character counter out of 30. The edit box
 * is filled from the Card passed in as "intent_card", and any later text change sets mChanged.
 * Tapping finish, or choosing yes in the unsaved-changes dialog that back brings up, strips
 * newlines from the text and uploads it when mChanged is set. It then returns the text to the
 * caller as "newsign" with RESULT_OK and closes. Choosing no closes without setting a result.
 */
package com.pellezo.card;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.http.model.BaseResponse;
import com.pellezo.card.http.service.HttpRequestCallBack;
import com.pellezo.card.http.service.HttpServiceHelper;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.view.JwAlertDialog;

public class AddMyStatusActivity extends BaseActivity {

    private EditText editText;
    /**
     * Counter label in the form "length/30", refreshed on every edit.
     */
    private TextView textNum;

    private Context mContext;
    private Card card;
    private ProgressDialog mDialog;
    /**
     * Set by the text watcher. It decides both whether back asks for confirmation and whether
     * saveToServer runs.
     */
    private boolean mChanged = false;

    /**
     * One result Intent shared by every exit path that returns "newsign".
     */
    private Intent intent = new Intent();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addstatus);
        mContext = this;
        editText = (EditText) findViewById(R.id.addstatus_ET);
        textNum = (TextView) findViewById(R.id.addstatus_hint);
        // The Card extra must be present: its fields are read at once with no null check.
        card = (Card) this.getIntent().getSerializableExtra("intent_card");
        // Cuts a long signature to its first 30 characters, so a 42-character signature is shown
        // as characters 0 to 29.
        if (card.signature != null && card.signature.length() > 30) {
            card.signature = card.signature
                    .substring(0, 30);// 只显示30位
        }
        editText.setText(card.signature);
        textNum.setText(editText.getText().length() + "/30");
        // Moves the cursor to getSignature().length(), which is the end of the text when that
        // matches the field just set.
        if (card.getSignature() != null) {
            editText.setSelection(card.getSignature().length());
        }
        // The watcher is attached only after setText, so loading the initial signature does not
        // count as a change.
        editText.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;// 监听前的文本
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(final CharSequence s, final int start,
                                      final int before, final int count) {

            }

            @Override
            public void beforeTextChanged(final CharSequence s,
                                          final int start, final int count, final int after) {
                temp = s;
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Any edit marks the screen as changed, even one that restores the original text.
                mChanged = true;
                selectionStart = editText.getSelectionStart();
                selectionEnd = editText.getSelectionEnd();
                // Only the counter is updated; this watcher sets no limit on the length.
                textNum.setText(s.length() + "/" + 30);
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the progress dialog, if there is one, so it does not outlive the activity.
        Tool.dismissDialog(this, mDialog);
    }

    /**
     * 选择点击事件
     */
    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.addstatus_back) {
            // The keyboard is hidden before the dialog opens or the screen closes.
            Tool.hideSoftKeyBoard(this);
            if (mChanged) {
                final JwAlertDialog alert = new JwAlertDialog.Builder(mContext)
                        .setTitle(R.string.prompt)
                        .setMessage(R.string.statuschanged)
                        .setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int which) {
                                        // Same save steps as the finish button: take the text,
                                        // remove newlines, upload, return it, and close.
                                        card.signature = editText.getText().toString();
                                        card.signature = card.signature.replaceAll("\n", "");
                                        if (mChanged) {
                                            saveToServer();
                                        }
                                        intent.putExtra("newsign",
                                                card.signature);
                                        setResult(RESULT_OK, intent);

                                        finish();
                                    }
                                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            // Declining closes without calling setResult, so the caller gets
                            // RESULT_CANCELED and no "newsign".
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                finish();
                            }
                        }).create();
                alert.show();

            } else {
                finish();
            }
        }
        if (view.getId() == R.id.addstatus_finish) {
            // Newlines are removed before the upload and the result, so "a\nb" is saved and
            // returned as "ab".
            card.signature = editText.getText().toString();
            card.signature = card.signature.replaceAll("\n", "");
            // Unedited text is returned to the caller but is not sent to the server.
            if (mChanged) {
                saveToServer();
            }
            intent.putExtra("newsign", card.signature);
            setResult(RESULT_OK, intent);
            Tool.hideSoftKeyBoard(this);
            this.finish();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Hardware back follows the same flow as the on-screen back button, and returning true
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mChanged) {
                final JwAlertDialog alert = new JwAlertDialog.Builder(mContext)
                        .setTitle(R.string.prompt)
                        .setMessage(R.string.statuschanged)
                        .setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int which) {
                                        card.signature = editText.getText().toString();
                                        card.signature = card.signature.replaceAll("\n", "");
                                        if (mChanged) {
                                            saveToServer();
                                        }
                                        intent.putExtra("newsign",
                                                card.signature);
                                        setResult(RESULT_OK, intent);

                                        finish();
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
            return true;
        }
        // Every other key gets the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 将签名保存到服务器上
     */
    private void saveToServer() {
        // Sends card.userID and the current card.signature. Callers call finish() right after
        // this, so the callback is built on the application context rather than the activity.
        HttpServiceHelper.uploadMySignature(mContext, card.userID, card.signature, new HttpRequestCallBack(getApplicationContext(), true, true) {
            @Override
            public void onSuccessReceive(BaseResponse resultData) {
                // On success the only effect is a toast; local storage is not touched here.
                ToastUtil.showSucceeImageToast(getContext(), AddMyStatusActivity.this.getString(R.string.statussuccess));

            }

            @Override
            public void onFailureReceive(BaseResponse resultData) {
                // On failure the card is flagged through doUpdate and written locally with
                // Cards.updateACard, so the edited signature is still kept on the device.
                AddMyStatusActivity.this.card.doUpdate();
                Cards.updateACard(AddMyStatusActivity.this.mContext, AddMyStatusActivity.this.card);
            }

            // IO errors and a missing network have no handling in this class.
            @Override
            public void onIoError(Exception e) {

            }

            @Override
            public void onNetWorkInvalid() {

            }
        });
    }
}
