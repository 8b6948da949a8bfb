package com.pellezo.card;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pellezo.card.activity.card.CardDetailNewActivity;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ViewHolder;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.Groups;
import com.pellezo.card.holder.CardHolderAdapter;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.tool.ToastUtil;
import com.pellezo.card.view.JwAlertDialog;
import com.pellezo.card.view.MarkAllView;
import com.pellezo.card.widget.WebImageView;
import com.yn.framework.review.YNImageView;
import com.yn.framework.system.StringUtil;
import com.yn.framework.thread.YNAsyncTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GroupDetailActivity extends BaseActivity implements android.view.View.OnClickListener {

    private Context context;

    private TextView groupnameTV;
    private TextView groupCountTV;
    private ListView userListView;
    private String groupID;
    private String groupName;
    private String userID;
    private ViewHolder holder;
    private List<Card> cardList;
    private MyAdapter myAdapter;
    private String[] items;
    private ImageView contactEmptyIcon;
    private boolean showTip;

    private boolean mIsOperation = false;

    public static final int REQUEST_CODE_PRIVACY_SETTING = 1;

    /**
     * Hands the group-detail layout to the base activity, which inflates it; the views and data
     * are set up later through initData, initView and setViewData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.groupdetail);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the group's cards on every resume so that changes made in other screens, such as
        // cards added to the group, show up when the user returns.
        new YNAsyncTask<Void, Object, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                if (StringUtil.isEmpty(groupID)) {
                    return null;
                }
                return Cards.returnAllCardByGroupId(GroupDetailActivity.this, userID, groupID);
            }

            @Override
            protected void onPostExecute(Object result) {
                // No group id means there is nothing to show, same as handlerMessage
                if (result == null) {
                    finish();
                    return;
                }
                // The whole list is replaced rather than merged, so the adapter always reflects
                // exactly what the store returned for this group.
                cardList = (List<Card>) result;
                setTitleText(groupName, cardList.size());
                myAdapter.notifyDataSetChanged();

                // showTip is set true in setViewData and cleared here, so the "group has no card"
                // toast appears at most once until setViewData runs again.
                if (cardList.isEmpty() && showTip) {
                    ToastUtil.showMessage(GroupDetailActivity.this, getString(R.string.groupnocard));
                    showTip = false;
                }
            }
        }.executeOnExecutor();
    }

    @Override
    protected void initData() {
        super.initData();
        // Falls back to "0" when no user id has been stored, so the card queries always get a
        // non-null user id.
        userID = PreferenceWrapper.get("userID", "0");
        Bundle bundle = getIntent().getExtras();
        // Reads the extras without a null check, so this screen must be started with a bundle, for
        // example through start(), carrying "groupId" and "groupName".
        groupID = bundle.getString("groupId");
        groupName = bundle.getString("groupName");
        // Group id "1" turns editing off: the add button is hidden, and tapping a card opens its
        // detail directly instead of offering removal; every other id allows editing.
        mIsOperation = !"1".equals(groupID);

        context = getApplicationContext();
        // Starts with an empty list so the adapter and the title count can work before the first
        // background load finishes.
        cardList = new ArrayList<Card>();
    }

    @Override
    protected void initView() {
        super.initView();

        groupnameTV = (TextView) findViewById(R.id.groupnameTV);
        groupCountTV = (TextView) findViewById(R.id.text_count);
        contactEmptyIcon = (ImageView) findViewById(R.id.contact_empty_icon);

        View addImageView = findViewById(R.id.groupdetail_add);
        addImageView.setOnClickListener(this);
        // Editing is decided once in initData, so the add button's visibility is fixed for the
        // life of the activity.
        if (!mIsOperation) {
            addImageView.setVisibility(View.GONE);
        }

        userListView = (ListView) findViewById(R.id.groupdetail_LV);

        myAdapter = new MyAdapter(this);
        userListView.setAdapter(myAdapter);
    }

    @Override
    protected void setViewData() {
        super.setViewData();
        // Uses cardList, which must already have been created in initData, and the title views
        // found in initView; at this point the count is still 0.
        setTitleText(groupName, cardList.size());

        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Takes the card from the adapter, which reads cardList at the same position, so
                // the dialog below acts on the card that was tapped.
                final Card card = (Card) parent.getAdapter().getItem(position);
                if (!mIsOperation) {
                    startDetailCardActivity(card);
                } else {
                    items = new String[]{
                            getString(R.string.checkcard),
                            getString(R.string.deletefromgroup),
                            getString(R.string.cancel)};

                    JwAlertDialog.Builder builder = new JwAlertDialog.Builder(
                            GroupDetailActivity.this);
                    String name = "";
                    // For company cards the title is the first non-empty segment of the company
                    // string split on "@@@"; for example "@@@Acme@@@Ltd" splits to "", "Acme",
                    // "Ltd" and gives "Acme". If every segment is empty, the title stays "".
                    if (card.getCompanyType()) {
                        String[] companys = card.company.split("@@@");
                        if (companys != null) {
                            for (int ii = 0, length = companys.length; ii < length; ++ii) {
                                if (companys[ii].length() > 0) {
                                    name = companys[ii];
                                    break;
                                }
                            }
                        }
                    } else {
                        name = card.getName();
                    }
                    builder.setTitle(name);
                    builder.setItems(items,
                            new DialogInterface.OnClickListener() {//创建单击选项列表框响应方法
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which is the index into items: 0 opens the card, 1 removes
                                    // it from the group, and 2 (cancel) falls through to default
                                    // and only closes the dialog.
                                    switch (which) {
                                        case 0:
                                            startDetailCardActivity(card);
                                            break;
                                        case 1:
                                            // Uses the position captured when the item was tapped,
                                            // so it relies on cardList not changing while the
                                            // dialog is open.
                                            Card card1 = cardList.get(position);
                                            int removed = Cards.removeCardFromAGroup(context, userID, card1, groupID, groupName);
                                            // The group's stored member count is lowered only when
                                            // the store reports that a card was actually removed,
                                            // so a failed removal does not throw the count off.
                                            if (removed > 0) {
                                                Groups.addGroupNum(GroupDetailActivity.this, groupID, -1);
                                            }
                                            // The local list is shortened whatever the store
                                            // returned, so the screen drops the card even when
                                            // removed is 0.
                                            cardList.remove(cardList.get(position));
                                            setTitleText(groupName, cardList.size());
                                            // After the change it restarts MessageService and
                                            // posts a GUI update event for MainActivity, so other
                                            // parts of the app pick up the new group membership.
                                            Intent service = new Intent(GroupDetailActivity.this, MessageService.class);
                                            startService(service);
                                            EventBus.getDefault().post(new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));
                                            myAdapter.notifyDataSetChanged();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                    );
                    builder.create().show();
                }
            }
        });

        // Arms the one-time empty-group toast used by onResume and handlerMessage.
        showTip = true;
    }

    @Override
    protected void notRunStartResume() {
        super.notRunStartResume();
        // For the fixed group "1" the base class's thread run is started here as well; editable
        // groups rely on onResume for loading.
        if (!mIsOperation) {
            startThreadRun();
        }
    }

    private void startDetailCardActivity(Card card) {
        Intent intent = new Intent(this, CardDetailNewActivity.class);
        // "2" marks a company card and "1" a personal card for the detail screen, which also
        // receives the card's id and its owner's user id.
        intent.putExtra("actType", card.getCompanyType() ? "2" : "1");
        intent.putExtra("cardId", card.getCardID());
        intent.putExtra("userId", card.getUserID());
        startActivity(intent);
    }

    @Override
    protected boolean isDoBackgroundRun() {
        // Returning false tells the base class not to start its background work by itself; it runs
        // only through startThreadRun.
        return false;
    }

    @Override
    protected Object doBackground(Object... params) {
        // Same query as the task in onResume: an empty group id yields null, which handlerMessage
        // treats as a reason to close the screen.
        if (StringUtil.isEmpty(groupID)) {
            return null;
        }
        return Cards.returnAllCardByGroupId(this, userID, groupID);
    }

    @Override
    protected void handlerMessage(Object obj) {
        super.handlerMessage(obj);
        if (obj == null) {
            finish();
            return;
        }
        // Mirrors onPostExecute in onResume: it replaces the list, refreshes the title count,
        // redraws the list and shows the empty-group toast at most once.
        cardList = (List<Card>) obj;
        setTitleText(groupName, cardList.size());
        myAdapter.notifyDataSetChanged();
        if (cardList.isEmpty() && showTip) {
            ToastUtil.showMessage(this, getString(R.string.groupnocard));
            showTip = false;
        }
    }

    private void setTitleText(String groupname, int number) {
        groupnameTV.setText(groupname);
        // Shows the count in brackets next to the name; for example 3 cards give "(3)".
        groupCountTV.setText("(" + number + ")");
    }

    public static void start(Activity context, Bundle bundle) {
        Intent intent = new Intent(context, GroupDetailActivity.class);
        intent.putExtras(bundle);
        // Request code 24 matches the result code set in finish, so the caller can tell this
        // screen's result from its other results.
        context.startActivityForResult(intent, 24);
    }

    @Override
    public void finish() {
        Intent intent = getIntent();
        // Reports the group's current card count back to the caller as "new_add_num", or 0 if the
        // list was never created.
        if (cardList != null) {
            intent.putExtra("new_add_num", cardList.size());
        } else {
            intent.putExtra("new_add_num", 0);
        }
        // Every way of leaving the screen goes through finish, so the caller always receives
        // result code 24 with the count.
        setResult(24, intent);
        super.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.groupdetail_backimage:
                finish();
                break;
            case R.id.groupdetail_add:
                Intent intent = new Intent(this, AddToGroupActivityNew.class);
                Bundle bundle = new Bundle();
                bundle.putString("groupId", groupID);
                bundle.putString("groupName", groupName);

                intent.putExtras(bundle);
                // REQUEST_CODE_PRIVACY_SETTING routes the add screen's answer to the privacy
                // branch of onActivityResult.
                startActivityForResult(intent, REQUEST_CODE_PRIVACY_SETTING);
                break;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 24 from a child screen means the group may have changed, so the cards
        // are reloaded behind a progress dialog; this check runs before, and separately from, the
        // request-code switch.
        if (resultCode == 24) {
            showProgressDialog();
            startThreadRun();
        }
        switch (requestCode) {
            case REQUEST_CODE_PRIVACY_SETTING:
                if (resultCode == RESULT_OK) {
                    // Only privacy values 0 and 1 give a toast; the -1 default and any other value
                    // are ignored.
                    int privacy = data.getIntExtra("privacy", -1);
                    if (privacy == 0) {
                        ToastUtil.showMessage(this, getString(R.string.group_privacy_setted, getString(R.string.privacyhalf)));
                    } else if (privacy == 1) {
                        ToastUtil.showMessage(this, getString(R.string.group_privacy_setted, getString(R.string.privacyall)));
                    }
                }
                break;
        }
    }

    /**
     * Inner adapter that reads the activity's cardList directly, so replacing or changing that
     * list must be followed by notifyDataSetChanged.
     */
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // getCount also shows or hides the empty-list icon, so the icon follows the list each
            // time the ListView asks for the count, for example after notifyDataSetChanged.
            if (cardList.size() == 0) {
                contactEmptyIcon.setVisibility(View.VISIBLE);
            } else {
                contactEmptyIcon.setVisibility(View.GONE);
            }
            return cardList.size();
        }

        @Override
        public Object getItem(int position) {
            return cardList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids are not stable after a removal.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated only when there is no view to recycle; its child views
            // are looked up once and kept in a ViewHolder stored as the view's tag, and recycled
            // rows get it back from the tag.
            if (convertView == null) {
                // holder is an activity field and is overwritten on every call, so it only ever
                // refers to the row being bound at that moment.
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.holder_item, null, false);
                holder.holderLayout = (LinearLayout) convertView;
                holder.tag = (TextView) convertView.findViewById(R.id.itemTitle);
                holder.addCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.userImage = (WebImageView) convertView.findViewById(R.id.user_image);
                holder.userImageMengceng = (ImageView) convertView.findViewById(R.id.user_image_mengceng);
                holder.userImageS = (YNImageView) convertView.findViewById(R.id.user_image_s);
                holder.userImageTv = (TextView) convertView.findViewById(R.id.user_image_tv);
                holder.userName = (TextView) convertView.findViewById(R.id.item_username);
                holder.userPosition = (TextView) convertView.findViewById(R.id.item_userposition);
                holder.userCompany = (TextView) convertView.findViewById(R.id.item_usercompany);
                holder.status = (ImageView) convertView.findViewById(R.id.user_new);
                holder.statusTV = (TextView) convertView.findViewById(R.id.item_statusTV);
                holder.mainitemRL = convertView.findViewById(R.id.mainitemRL);
                holder.layoutTitle = convertView.findViewById(R.id.title_layout);
                holder.readAll = (MarkAllView) convertView.findViewById(R.id.tv_read_all);
                holder.mianLine = convertView.findViewById(R.id.main_line);
                holder.spaceHolder = convertView.findViewById(R.id.spaceHolder);
                holder.hsanews = (ImageView) convertView.findViewById(R.id.hasnewimage);
                holder.layoutTop = (LinearLayout) convertView.findViewById(R.id.layout_top);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Card card = cardList.get(position);

            // Filling the row from the card is left to CardHolderAdapter, so every list that uses
            // the holder_item layout shows cards the same way.
            CardHolderAdapter.setViewData(holder, card, null);
            return convertView;
        }


    }
}
