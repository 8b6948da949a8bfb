/*
 * Builds alert-style dialogs whose visible UI is not this Dialog's own window. JwAlertDialog.show
 * hands off to its Builder, which shows a ListMenuFloatWindow when items were set, or otherwise a
 * RemindAlertDialog with a title, a message and up to two buttons. Builder setters only store
 * values, and create just ties a new JwAlertDialog to the builder. The list window and the remind
 * dialog are cached in the builder after the first show. setMessage on the dialog drops the cached
 * remind dialog so that the next show rebuilds it with the new text.
 */
package com.pellezo.card.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pellezo.card.R;
import com.pellezo.card.dialog.ListMenuFloatWindow;
import com.yn.framework.remind.RemindAlertDialog;
import com.yn.framework.system.StringUtil;

import java.util.Arrays;
import java.util.List;

public class JwAlertDialog extends Dialog {
    public JwAlertDialog(Context context, int theme) {
        super(context, theme);
        // Affects only this Dialog's own window, which show() below does not display.
        setCanceledOnTouchOutside(true);
    }

    public JwAlertDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(true);
    }

    public void setMessage(CharSequence message) {
        // A null message is ignored.
        if (message != null) {
            if (mBuilder != null) {
                // With a builder, the new text is stored and the cached RemindAlertDialog is
                // cleared, because that dialog took the old message when it was built.
                mBuilder.mMessage = message.toString();
                mBuilder.mRemindAlertDailog = null;
            } else {
                ((TextView) findViewById(R.id.message)).setText(message);
            }
        }
    }

    /**
     * A builder class for creating a jw_alert_dialog.
     *
     */
    public static class Builder {
        private Context mContext;
        private String mTitle;
        private String mMessage;
        private String mPositiveButtonText;
        private String mNegativeButtonText;
        private View mContentView;
        private boolean mCancelable = true;
        /**
         * Called with a null DialogInterface and the RemindAlertDialog item index (0 or 2), not
         * with the DialogInterface.BUTTON_ constants.
         */
        private DialogInterface.OnClickListener mPositiveButtonClickListener,
                mNegativeButtonClickListener;
        private DialogInterface.OnKeyListener mOnKeyListener;
        /**
         * When non-null, show uses the list window and ignores the title, message and buttons.
         */
        private List<String> mItems;
        private ListAdapter mAdapter;
        /**
         * Built on the first show without items and reused after that; setter calls made later do
         * not reach it until it is cleared again.
         */
        private RemindAlertDialog mRemindAlertDailog;
        /**
         * Receives a null DialogInterface and the index of the tapped item in mItems.
         */
        private OnClickListener mOnClickListener;
        private DialogInterface.OnCancelListener mOnCancelListener;
        private ListMenuFloatWindow mListMenuFloatWindow;

        /**
         * Creates a builder for a jw_alert_dialog.
         *
         * @param context The parent context.
         */
        public Builder(Context context) {
            this.mContext = context;
        }

        /**
         * Set the Dialog message from String
         *
         * @param message
         * @return
         */
        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         *
         * @param message
         * @return
         */
        public Builder setMessage(int message) {
            mMessage = (String) mContext
                    .getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         *
         * @param title
         * @return
         */
        public Builder setTitle(int title) {
            mTitle = (String) mContext
                    .getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         *
         * @param title
         * @return
         */

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        /**
         * Set a custom content view for the Dialog.
         *
         * @param v
         * @return
         */
        public Builder setContentView(View v) {
            mContentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         *
         * @param positiveButtonText
         * @return
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         OnClickListener listener) {
            mPositiveButtonText = (String) mContext
                    .getText(positiveButtonText);
            mPositiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         OnClickListener listener) {
            mPositiveButtonText = positiveButtonText;
            mPositiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         *
         * @param negativeButtonText
         * @return
         */
        public Builder setNegativeButton(int negativeButtonText,
                                         OnClickListener listener) {
            mNegativeButtonText = (String) mContext
                    .getText(negativeButtonText);
            mNegativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         OnClickListener listener) {
            mNegativeButtonText = negativeButtonText;
            mNegativeButtonClickListener = listener;
            return this;
        }

        public JwAlertDialog create() {
            // Only pairs a new dialog with this builder; no views are made until show.
            JwAlertDialog dialog = new JwAlertDialog(mContext,
                    R.style.Dialog);
            dialog.mBuilder = this;

            return dialog;
        }

        public Builder setItems(String[] items, OnClickListener listener) {
            // Arrays.asList wraps the array that was passed in, so mItems reflects later writes to
            // it; a null array throws here.
            mItems = Arrays.asList(items);
            this.mOnClickListener = listener;
            return this;
        }

        public Builder setItems(int itemsId, OnClickListener listener) {
            // Items come from a string-array resource; an unknown id throws
            // Resources.NotFoundException.
            mItems = Arrays.asList(mContext.getResources().getStringArray(itemsId));
            this.mOnClickListener = listener;
            return this;
        }

        public Builder setAdapter(ListAdapter adapter, OnClickListener listener) {
            mAdapter = adapter;
            this.mOnClickListener = listener;
            return this;
        }

        public JwAlertDialog show() {
            // Calls create on every show, so each call returns a new JwAlertDialog while the
            // cached windows are shared.
            JwAlertDialog dialog = create();
            if (mItems != null) {
                if (mListMenuFloatWindow == null) {
                    // The window reports the tapped item's text, not its position.
                    mListMenuFloatWindow = new ListMenuFloatWindow(mContext, new ListMenuFloatWindow.OnItemListener() {
                        @Override
                        public void onItemClick(String position) {
                            // Maps the text back to indexes by checking every item. Duplicate
                            // texts fire the listener once per match: for items [A, B, A], a tap
                            // on A gives calls with 0 and then 2.
                            for (int i = 0; i < mItems.size(); i++) {
                                if (position.equals(mItems.get(i))) {
                                    if (mOnClickListener != null) {
                                        mOnClickListener.onClick(null, i);
                                    }
                                }
                            }
                        }
                    });
                }
                mListMenuFloatWindow.show(mItems);
            } else {

                if (mRemindAlertDailog == null) {
                    // Only non-empty texts become buttons: both give [negative, positive], one
                    // gives just that one, and none gives an empty array.
                    boolean isLeftShow = !StringUtil.isEmpty(mNegativeButtonText);
                    boolean isRightShow = !StringUtil.isEmpty(mPositiveButtonText);
                    String buttons[] = new String[0];
                    if (isLeftShow && isRightShow) {
                        buttons = new String[]{mNegativeButtonText, mPositiveButtonText};
                    } else if (isLeftShow) {
                        buttons = new String[]{mNegativeButtonText};
                    } else if (isRightShow) {
                        buttons = new String[]{mPositiveButtonText};
                    }
                    mRemindAlertDailog = new RemindAlertDialog(mContext, buttons, mTitle,
                            mMessage, new RemindAlertDialog.OnClickListener() {
                        @Override
                        public void onRemindItemClick(int item,
                                                      int number) {
                            // Item 0 goes to the negative listener and item 2 to the positive one;
                            // any other value is ignored.
                            if (item == 0) {
                                if (mNegativeButtonClickListener != null) {
                                    mNegativeButtonClickListener.onClick(null, item);
                                }
                            } else if (item == 2) {
                                if (mPositiveButtonClickListener != null) {
                                    mPositiveButtonClickListener.onClick(null, item);
                                }
                            }
                        }
                    }
                    );
                }
                mRemindAlertDailog.show();
            }

            // The returned dialog acts as a handle whose show() runs this method again.
            return dialog;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            this.mOnKeyListener = onKeyListener;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener onCancelListener) {
            this.mOnCancelListener = onCancelListener;
            return this;
        }

        public Builder setCancelable(boolean b) {
            this.mCancelable = b;
            return this;
        }
    }

    private Builder mBuilder;

    @Override
    public void show() {
        // Requires a dialog made by Builder.create, the only place where mBuilder is set.
        mBuilder.show();
    }

    /**
     * List adapter over strings that reuses rows through a TextView kept in each row's tag.
     */
    private static class JwAlertAdapter extends BaseAdapter {
        private List<String> mItems;
        private LayoutInflater mInflater;
        private Context mContext;

        public JwAlertAdapter(Context context, List<String> items) {
            this.mItems = items;
            mInflater = LayoutInflater.from(context);
            mContext = context;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return mItems != null ? mItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // A position at or past the end gives null instead of throwing.
            return (mItems != null && position < getCount()) ? mItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView item_content;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.jw_alert_dialog_item, null);
                item_content = (TextView) convertView.findViewById(R.id.item_content);
                // Keeping the TextView in the tag avoids findViewById when a row is recycled.
                convertView.setTag(item_content);
            } else {
                item_content = (TextView) convertView.getTag();
            }

            String text = mItems.get(position);
            item_content.setText(text);

            // 去掉第一项的分隔符
            if (position == 0) {
                // Hides the divider above the first row only.
                convertView.findViewById(R.id.separator).setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
