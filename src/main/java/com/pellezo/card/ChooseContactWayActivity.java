/*
 * Lets the user choose, from a set of cards passed in by id, the phone numbers or the email
 * addresses to which a batch SMS or email goes. A background thread reads the cards, splits and
 * deduplicates each card's values, and builds a flat list of name rows and address rows. Every
 * address row starts selected. A Handler bound to the main thread publishes that list and later
 * receives the joined addresses. It then opens the SMS or mail app, and the activity finishes with
 * RESULT_OK once sending has been handed off.
 */
package com.pellezo.card;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.tool.Behaviour;
import com.pellezo.card.tool.CardTool;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.Tool;
import com.pellezo.mobile.parser.InternationalMobile;
import com.pellezo.mobile.parser.InternationalMobileParser;
import com.yn.framework.data.JSON;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.system.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 选择名片的手机号码或邮箱（去重后默认全部选中），然后批量发送短信或邮件。
 */
@SuppressWarnings("deprecation")
public class ChooseContactWayActivity extends Activity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Extra keys and the two address modes; the mode decides which card fields are read and how
     * the final addresses are sent.
     */
    public static final String EXTRA_NAME_CARDID_LIST = "cardid_list";
    public static final String EXTRA_NAME_ADDRESS_TYPE = "address_type";
    public static final int ADDRESS_TYPE_NUM = 1;
    public static final int ADDRESS_TYPE_EMAIL = 2;
    /**
     * Handler message codes, one for the end of loading and one for the addresses being ready to
     * send.
     */
    private static final int MSG_WHAT_LOAD_DATA_FINISH = 3565;
    private static final int MSG_WHAT_SEND_SMS = 3567;
    private TextView tvTitle;
    private BaseAdapter mAdapter;
    private int addressType;
    private List<String> cardIdList;
    private List<Item> itemList;
    /**
     * Filled by the loader thread and only handed to itemList on the main thread once loading
     * ends, so the adapter never sees a list that is still growing.
     */
    private List<Item> tempItemList = new ArrayList<Item>();
    private ProgressBar loadingBar;
    private TextView mEmptyTextView;
    private LayoutInflater mInflater;
    /**
     * Keys are positions in itemList, and only selected address rows have a key, so size() is the
     * number of selected addresses.
     */
    private SparseBooleanArray itemSelectFlag = new SparseBooleanArray();
    private Handler mHandler;
    /**
     * Set when the send intent is launched; reallyGoSend is set by any onStop. When both are true,
     * onResume treats the return from the sending app as a completed send.
     */
    private boolean goSend;
    private boolean reallyGoSend;

    /**
     * Packs the card id list and address mode into the extras read in onCreate, so callers must
     * pass ADDRESS_TYPE_NUM or ADDRESS_TYPE_EMAIL.
     */
    public static void startActivityForResult(Activity activity,
                                              ArrayList<String> cardIdlist, int addressType, int requestcode) {
        Intent intent = new Intent(activity, ChooseContactWayActivity.class);
        intent.putExtra(ChooseContactWayActivity.EXTRA_NAME_CARDID_LIST,
                cardIdlist);
        intent.putExtra(ChooseContactWayActivity.EXTRA_NAME_ADDRESS_TYPE,
                addressType);
        activity.startActivityForResult(intent, requestcode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_address);
        mEmptyTextView = (TextView) findViewById(R.id.empty);
        ListView mListView = (ListView) findViewById(R.id.list);
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        loadingBar = (ProgressBar) findViewById(R.id.loading_bar);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.title);
        Button btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        mInflater = getLayoutInflater();
        mHandler = new MyHandler(this);
        PreferenceWrapper.get("userID", "0");

        // Without a card id list nothing is loaded, so itemList stays null and the send button
        // does nothing.
        cardIdList = getIntent().getStringArrayListExtra(
                EXTRA_NAME_CARDID_LIST);
        // The mode defaults to phone numbers when the extra is absent.
        addressType = getIntent().getIntExtra(EXTRA_NAME_ADDRESS_TYPE,
                ADDRESS_TYPE_NUM);
        if (cardIdList != null) {
            loadData();
        }
    }

    /**
     * The progress bar shown here is hidden by the Handler when MSG_WHAT_LOAD_DATA_FINISH arrives.
     */
    private void loadData() {
        loadingBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                buildData();
            }
        }).start();
    }

    /**
     * Runs on the loader thread; the cursor is closed in finally even if building the items
     * throws, and the finish message is sent only after tempItemList is complete.
     */
    private void buildData() {
        Cursor cursor = Cards.getCardsForItems(
                ChooseContactWayActivity.this, cardIdList, addressType);
        tempItemList.clear();
        try {
            generateItemList(cursor);
        } finally {
            cursor.close();
        }
        mHandler.sendEmptyMessage(MSG_WHAT_LOAD_DATA_FINISH);

    }

    /**
     * 去重和筛选之后，根据类型来生成item，地址项默认选中。
     */
    private void generateItemList(Cursor cursor) {
        // itemCount tracks the position each new item will have in the list, which keeps
        // itemSelectFlag keys aligned with adapter positions. For example, a card with two numbers
        // yields a name row at 0 and address rows at 1 and 2, with flags at 1 and 2.
        int itemCount = 0;
        int count = cursor.getCount();
        if (addressType == ADDRESS_TYPE_NUM) {
            for (int i = 0; i < count; i++) {
                Card card = Cards.selectCursorToCardForItems(cursor, i,
                        ADDRESS_TYPE_NUM);
                boolean isFirstAdd = true;
                // 去手机号码的重
                String other = new JSON(card.phoneOther).getString("other");
                String[] nums = getArrayString(ADDRESS_TYPE_NUM, card.mobile,
                        card.phoneCompany, card.phoneHome, card.phoneIphone,
                        card.fax, other);
                for (String num : nums) {
                    // The name row is added only inside the loop, so a card with no usable numbers
                    // gets no row at all.
                    if (isFirstAdd) {
                        isFirstAdd = false;
                        tempItemList.add(new Item(card.cardID,
                                getDisplayName(card), Item.TYPE_NAME));
                        itemCount++;
                    }
                    num = num.trim();
                    tempItemList.add(new Item(card.cardID, CardTool
                            .getPersonCardName(card), num,
                            Item.TYPE_ADDRESS));
                    // append is used because keys only increase here; each address row starts
                    // selected.
                    itemSelectFlag.append(itemCount, true);
                    itemCount++;
                }
            }
        } else if (addressType == ADDRESS_TYPE_EMAIL) {
            for (int i = 0; i < count; i++) {
                Card card = Cards.selectCursorToCardForItems(cursor, i,
                        ADDRESS_TYPE_EMAIL);
                boolean isFirstAdd = true;
                // 去邮箱的重
                String other = new JSON(card.emailOther)
                        .getString("other");
                String[] emails = getArrayString(ADDRESS_TYPE_EMAIL, card.email,
                        card.emailPrivate, card.emailWork, other);
                for (String email : emails) {
                    if (isFirstAdd) {
                        isFirstAdd = false;
                        tempItemList.add(new Item(card.cardID,
                                getDisplayName(card), Item.TYPE_NAME));
                        itemCount++;
                    }
                    email = email.trim();
                    tempItemList.add(new Item(card.cardID, CardTool
                            .getPersonCardName(card), email,
                            Item.TYPE_ADDRESS));
                    itemSelectFlag.append(itemCount, true);
                    itemCount++;
                }
            }
        }

    }

    /**
     * Company cards show the first non-empty company segment; other cards show the person name
     * from CardTool.
     */
    private String getDisplayName(Card it) {
        String s;
        if (it.getCompanyType()) {
            s = getCompanyName(it.company);
        } else {
            s = CardTool.getPersonCardName(it);
        }
        return s;
    }

    private String getCompanyName(String s) {
        String[] cards = s.split("@@@");
        String name = "";
        if (cards != null) {
            final int length = cards.length;
            for (int ii = 0; ii < length; ii++) {
                if (cards[ii].length() > 0) {
                    name = cards[ii];
                    break;
                }
            }
        }
        return name;
    }

    /**
     * Accepts a number only if the parsed mobile part is 11 characters long and starts with 1. A
     * number the parser rejects (null) counts as invalid.
     */
    private boolean isValidMobileNum(String num) {
        InternationalMobile iMobile = InternationalMobileParser
                .parser(num);
        if (iMobile != null) {
            String mobile = String.valueOf(iMobile.getMobile());
            if (mobile != null && mobile.startsWith("1")
                    && mobile.length() == 11)
                return true;
        }
        return false;
    }

    /**
     * Counts the distinct values for the current mode that fail the stricter checks:
     * isValidMobileNum for numbers and Tool.validateEmail for emails.
     */
    private int getInvalidNumCount(Card card) {
        int invalidNumCount = 0;
        if (addressType == ADDRESS_TYPE_NUM) {
            String other = new JSON(card.phoneOther)
                    .getString("other");
            String[] nums = getArrayString(ADDRESS_TYPE_NUM, card.mobile,
                    card.phoneCompany, card.phoneHome, card.phoneIphone,
                    card.fax, other);
            for (int j = 0; j < nums.length; j++) {
                if (nums[j] != null) {
                    String num = nums[j].trim();
                    if (!isValidMobileNum(num)) {
                        invalidNumCount++;
                    }
                }
            }
        } else if (addressType == ADDRESS_TYPE_EMAIL) {
            String other = new JSON(card.emailOther)
                    .getString("other");
            String[] emails = getArrayString(ADDRESS_TYPE_EMAIL, card.email,
                    card.emailPrivate, card.emailWork, other);
            for (int j = 0; j < emails.length; j++) {
                if (emails[j] != null) {
                    String email = emails[j].trim();
                    if (!Tool.validateEmail(email)) {
                        invalidNumCount++;
                    }
                }
            }
        }
        return invalidNumCount;
    }

    /**
     * 按@@@拆分各字段，按类型筛选后去重。
     */
    public static String[] getArrayString(int type, String... arrays) {

        // A HashSet removes exact duplicates across all fields, but it does not keep the input
        // order, so the order of address rows can differ from the field order.
        HashSet<String> distinctValues = new HashSet<>();

        for (String str : arrays) {
            if (!StringUtil.isEmpty(str)) {
                // Each field may hold several values joined by "@@@". For example, "a@@@b" and "b"
                // give the candidates a, b and b, and b is kept once if it passes the filter.
                String[] array = str.split("@@@");
                for (String s : array) {
                    if (type == ADDRESS_TYPE_EMAIL) {
                        if (StringUtil.isEmail(s))
                            distinctValues.add(s);
                    } else if (type == ADDRESS_TYPE_NUM) {
                        if (StringUtil.isPhoneNum86(s) || StringUtil.isPhoneNum(s))
                            distinctValues.add(s);
                    } else {
                        // Any other type keeps every segment unfiltered.
                        distinctValues.add(s);
                    }
                }
            }
        }
        return distinctValues.toArray(new String[distinctValues.size()]);
    }

    /**
     * 不判断有效性，根据是手机号码还是邮箱，去重后计数。
     */
    private int getNumCount(Card it) {
        int numCount = 0;
        if (addressType == ADDRESS_TYPE_NUM) {

            // 去手机号码的重
            String other = new JSON(it.phoneOther)
                    .getString("other");
            String[] nums = getArrayString(ADDRESS_TYPE_NUM, it.mobile,
                    it.phoneCompany, it.phoneHome, it.phoneIphone, it.fax,
                    other);
            // The values come from getArrayString, which drops empty fields and applies its type
            // filter. A value that is empty after trimming is still not counted.
            for (int j = 0; j < nums.length; j++) {
                if (nums[j] != null) {
                    String num = nums[j].trim();
                    if (!TextUtils.isEmpty(num)) {
                        numCount++;
                    }
                }
            }

        } else if (addressType == ADDRESS_TYPE_EMAIL) {
            // 去邮箱的重
            String other = new JSON(it.emailOther)
                    .getString("other");
            String[] emails = getArrayString(ADDRESS_TYPE_EMAIL, it.email,
                    it.emailPrivate, it.emailWork, other);
            for (int j = 0; j < emails.length; j++) {
                if (emails[j] != null) {
                    String email = emails[j].trim();
                    if (!TextUtils.isEmpty(email)) {
                        numCount++;
                    }
                }
            }
        }
        return numCount;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_send:
                sendMessage();
                break;
        }
    }

    /**
     * Does nothing until loading has finished and itemList is published.
     */
    private void sendMessage() {
        if (itemList == null) {
            return;
        }
        // With no selected rows there is nothing to send, so a toast asks the user to set a phone
        // number or an email account, depending on the mode.
        if (itemSelectFlag.size() == 0) {
            if (addressType == ADDRESS_TYPE_NUM) {
                ToastUtil.showNormalMessage("请设置手机号码来发送短信");
            } else {
                ToastUtil.showNormalMessage("请设置邮件账户来发送电子邮件");
            }
            return;
        }
        loadingBar.setVisibility(View.VISIBLE);
        // The list and a clone of the flags are captured, so taps made while the thread runs do
        // not change what it reads.
        final List<Item> items = itemList;
        final SparseBooleanArray flags = itemSelectFlag.clone();
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuffer sb = new StringBuffer();
                int count = flags.size();
                // Slot i matches the i-th selected key. A slot stays null when the item is missing
                // or when the phone parser returns null for the address.
                String[] activeNums = new String[count];
                int j;
                for (int i = 0; i < count; i++) {
                    j = flags.keyAt(i);
                    Item item = items.get(j);
                    if (item != null) {
                        if (addressType == ADDRESS_TYPE_NUM) {
                            // Numbers are reduced to the mobile part returned by the parser, so
                            // different spellings of one number can collapse into one after
                            // deduplication.
                            InternationalMobile mobile = InternationalMobileParser
                                    .parser(item.address);
                            if (mobile != null) {
                                activeNums[i] = String.valueOf(mobile
                                        .getMobile());
                            }
                        } else {
                            activeNums[i] = item.address;
                        }
                    }
                }
                activeNums = Tool.deduplicateArray(activeNums);
                count = activeNums.length;
                for (int i = 0; i < count; i++) {
                    // Values are joined with ";" and the trailing separator is then cut off. For
                    // example, ["a","b"] becomes "a;b;" and then "a;b". An empty array leaves an
                    // empty string.
                    sb.append(activeNums[i]).append(";");
                }

                String phoneNumbers = sb.toString();
                if (phoneNumbers != null && phoneNumbers.length() > 0) {
                    phoneNumbers = phoneNumbers.substring(0,
                            phoneNumbers.length() - 1);
                }
                Message msg = mHandler.obtainMessage(MSG_WHAT_SEND_SMS);
                Bundle data = new Bundle();
                // The same bundle key carries email addresses in email mode, where the Handler
                // splits them on ";".
                data.putString("phone_numbers", phoneNumbers);
                msg.setData(data);
                mHandler.sendMessage(msg);
            }
        }).start();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only address rows toggle; clicks on name rows are ignored.
        Item item = itemList.get(position);
        if (item.type == Item.TYPE_ADDRESS) {
            if (itemSelectFlag.get(position) == false) {
                itemSelectFlag.put(position, true);
            } else {
                // delete, rather than put(false), keeps size() equal to the selected count that
                // updateUI shows in the title.
                itemSelectFlag.delete(position);
            }
            updateUI();
        }
    }


    private void updateUI() {
        String title = "没有可以选择的";
        if (addressType == ADDRESS_TYPE_NUM) {
            tvTitle.setText(getString(R.string.selected_num,
                    String.valueOf(itemSelectFlag.size())));
            title += "手机号";
        } else if (addressType == ADDRESS_TYPE_EMAIL) {
            tvTitle.setText(getString(R.string.selected_email,
                    String.valueOf(itemSelectFlag.size())));
            title += "邮箱";
        }
        // With no rows the empty text names the missing kind, for example "没有可以选择的手机号" in phone
        // mode.
        if (mAdapter.getCount() == 0) {
            mEmptyTextView.setText(title);
            mEmptyTextView.setVisibility(View.VISIBLE);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }


    public void batchSendSms(String phoneNumbers) {

        try {
            // The smsto URI takes the ";"-joined numbers as its recipient list. Request code 100
            // lets onActivityResult finish this screen if the chooser returns RESULT_OK.
            Uri uri = Uri.fromParts("smsto", phoneNumbers, null);
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            startActivityForResult(Intent.createChooser(it, null), 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void batchSendEmail(String[] emails) {
        try {
            // The message/rfc822 type asks for apps that handle email, and the selected addresses
            // go in as the recipient array.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822"); // 设置邮件格式
            i.putExtra(Intent.EXTRA_EMAIL, emails);
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        DebugLog.loge("goSend:" + goSend + ",reallyGoSend:" + reallyGoSend);
        // Both flags are needed: goSend shows that a send was launched, and reallyGoSend shows the
        // activity was stopped behind the sending app. The screen closes with RESULT_OK on the
        // next resume.
        if (goSend && reallyGoSend) {
            setResult(RESULT_OK);
            finish();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Set on every stop, not only after a send; onResume therefore also needs goSend.
        reallyGoSend = true;
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a chooser started by batchSendSms that returns RESULT_OK ends this screen here;
        // other results are ignored.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 避免泄露的handler Activity对象写成弱引用。
     */
    private static class MyHandler extends Handler {
        /**
         * If the activity has been collected, messages are dropped instead of touching its views.
         */
        WeakReference<ChooseContactWayActivity> mActivityRef;

        MyHandler(ChooseContactWayActivity mActivity) {
            mActivityRef = new WeakReference<ChooseContactWayActivity>(
                    mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChooseContactWayActivity mActivity = mActivityRef.get();
            if (mActivity != null) {
                switch (msg.what) {
                    case MSG_WHAT_LOAD_DATA_FINISH:
                        mActivity.loadingBar.setVisibility(View.GONE);
                        // Publishing the list on the main thread is what makes the rows visible to
                        // the adapter.
                        mActivity.itemList = mActivity.tempItemList;
                        mActivity.updateUI();
                        break;
                    case MSG_WHAT_SEND_SMS:
                        mActivity.loadingBar.setVisibility(View.GONE);
                        // goSend is set before the intent is launched, so the next onResume after
                        // a stop can finish the screen.
                        mActivity.goSend = true;
                        if (mActivity.addressType == ADDRESS_TYPE_NUM) {
                            String phoneNumbers = msg.getData().getString("phone_numbers");
                            mActivity.batchSendSms(phoneNumbers);
                            Behaviour.addAction("1017", JwApplication.mContext);
                        } else if (mActivity.addressType == ADDRESS_TYPE_EMAIL) {
                            String phoneNumbers = msg.getData().getString("phone_numbers");
                            // The addresses come back as one ";"-joined string, and splitting
                            // restores the array for EXTRA_EMAIL.
                            String[] emails = phoneNumbers.split(";");
                            mActivity.batchSendEmail(emails);
                            Behaviour.addAction("1018", JwApplication.mContext);
                        }
                        break;
                }
            }
        }
    }


    /**
     * One list row: TYPE_NAME rows only show a card name and have a null address, while
     * TYPE_ADDRESS rows hold one address and can be selected.
     */
    public static class Item {
        static final int TYPE_NAME = 0x74;

        static final int TYPE_ADDRESS = 0x75;

        String cardId;
        String name;
        String address;
        int type;

        public Item(String cardId, String name, int type) {
            this.cardId = cardId;
            this.name = name;
            this.type = type;
        }

        Item(String cardId, String name, String address, int type) {
            this.cardId = cardId;
            this.name = name;
            this.address = address;
            this.type = type;
        }
    }

    class ViewHolder {
        View nameLayout;
        TextView name;
        View addressLayout;
        TextView address;
        CheckBox checkbox;
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 until itemList is set, so the list is empty while loading.
            return itemList != null ? itemList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null and 0; positions index itemList directly instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated only when there is none to reuse, and its child views are
            // cached in a ViewHolder tag.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.choose_address_item, null);
                holder = new ViewHolder();
                holder.nameLayout = convertView.findViewById(R.id.name_layout);
                holder.name = (TextView) convertView.findViewById(R.id.name);

                holder.addressLayout = convertView
                        .findViewById(R.id.address_layout);
                holder.address = (TextView) convertView
                        .findViewById(R.id.address);
                holder.checkbox = (CheckBox) convertView
                        .findViewById(R.id.checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Item item = itemList.get(position);
            // The name and address layouts share one row view, so each bind must set both
            // visibilities or a reused view would show the wrong part.
            if (item.type == Item.TYPE_NAME) {
                holder.nameLayout.setVisibility(View.VISIBLE);
                holder.addressLayout.setVisibility(View.GONE);
                holder.name.setText(item.name);
            } else {
                holder.nameLayout.setVisibility(View.GONE);
                holder.addressLayout.setVisibility(View.VISIBLE);
                holder.address.setText(item.address);
                // The checkbox mirrors itemSelectFlag, which defaults to false for a position with
                // no key.
                holder.checkbox.setChecked(itemSelectFlag.get(position));
            }

            return convertView;
        }
    }

}
