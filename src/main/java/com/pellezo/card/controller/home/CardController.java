/*
 * Connects the card screens to local storage and background services. In one direction it turns a
 * Card's "@@@"-joined multi-value fields into ViewEntry rows for display or editing. In the other
 * it rebuilds card fields from edited rows and collects input errors. Card, group and image
 * changes are written through the DAO classes, after which MessageService is started and, for card
 * updates, the duplicate finder is re-run. mGroupIndex and mPerfectInformationModel carry state
 * between calls: card2ViewEntry advances the first and, only when building the user's own card,
 * replaces the second, so getPrefectInformationModel and editCard2ViewEntry depend on that call
 * having happened first.
 */
package com.pellezo.card.controller.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.pellezo.card.ImageActivity;
import com.pellezo.card.MainActivity;
import com.pellezo.card.R;
import com.pellezo.card.activity.card.EditCardActivity;
import com.pellezo.card.activity.main.MessageActivity;
import com.pellezo.card.activity.main.NavigatTabActivity;
import com.pellezo.card.activity.settings.SwitchButton;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.dialog.ListMenuFloatWindow;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.Group;
import com.pellezo.card.entity.Image;
import com.pellezo.card.entity.ViewEntry;
import com.pellezo.card.entity.dao.CardAccessLogs;
import com.pellezo.card.entity.dao.CardIndexes;
import com.pellezo.card.entity.dao.CardNewTable;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.Groups;
import com.pellezo.card.entity.dao.Images;
import com.pellezo.card.entity.dao.UnsaveCardController;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.http.UploadImage;
import com.pellezo.card.interfaces.OnBackListener;
import com.pellezo.card.multipic.PicChooseActivity;
import com.pellezo.card.network.NetMethods;
import com.pellezo.card.search.SearchIndex;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.thread.FindSameCardThread;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.ui.card.ImageCardView;
import com.pellezo.card.ui.card.PrefectInformationModel;
import com.pellezo.card.util.Setting;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.JSON;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.feedmission.PermissionsChecker;
import com.yn.framework.imageLoader.BitmapDealManager;
import com.yn.framework.remind.FloatWindow;
import com.yn.framework.remind.RemindAlertDialog;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.review.manager.YNController;
import com.yn.framework.system.ContextManager;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;
import com.yn.framework.thread.YNAsyncTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CardController extends YNController {
    /**
     * Stamped as the group of every ViewEntry that is built. Only addMoreInfo advances it, so each
     * "添加…" row closes one section. It is never reset, so a later card2ViewEntry call on the same
     * controller continues numbering from where the previous call stopped.
     */
    private int mGroupIndex = 1;
    /**
     * Null until card2ViewEntry runs with isMyCard true, which replaces it with a fresh model. For
     * the user's own card it receives the first phone, company, position and name, which are then
     * left out of the row list.
     */
    private PrefectInformationModel mPerfectInformationModel;
    /**
     * Created lazily on the first showGetPhoto call and reused afterwards.
     */
    private ListMenuFloatWindow mGetPhotoTypeFloatWindow;
    /**
     * Overwritten by each updateCardImage call whose file exists. The upload callback copies the
     * value when it is created.
     */
    private OnUpDateCardListener mOnUpDateCardListener;
    private UnsaveCardController mUnsaveController;
    private CardNewTable mCardNewTable;
    private Context mContext;

    /**
     * The context is cast to YNCommonActivity here and to Activity elsewhere, so the controller
     * must be built from an activity of that type.
     */
    public CardController(Context context) {
        super((YNCommonActivity) context);
        this.mContext = context;
        mCardNewTable = new CardNewTable();
        mUnsaveController = new UnsaveCardController(context);
    }

    /**
     * Both counts are read on the background thread and delivered on the main thread as a
     * two-element array: element 0 comes from CardNewTable.getStarCount and element 1 from
     * UnsaveCardController.getUnsaveCount. The listener travels into the task as its single
     * parameter.
     */
    public void getStartAndSaveLocalContactCount(OnBackListener<Integer> backListener) {
        new YNAsyncTask<OnBackListener<Integer>, Void, Void>() {
            OnBackListener<Integer> listener;
            int start = 0;
            int save = 0;

            @SafeVarargs
            @Override
            protected final Void doInBackground(OnBackListener<Integer>... params) {
                // Kept in a field so that onPostExecute, which runs on the main thread, can reach
                // it.
                listener = params[0];
                save = mUnsaveController.getUnsaveCount();
                start = mCardNewTable.getStarCount();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // A null listener is tolerated: the counts are still computed but are not
                // delivered to anyone.
                if (listener != null) {
                    listener.onBack(new Integer[]{start, save});
                }
            }
        }.executeOnExecutor(backListener);
    }

    public PrefectInformationModel getPrefectInformationModel() {
        return mPerfectInformationModel;
    }

    /**
     * 向某分组内添加名片
     */
    public void addGroup(final List<Card> cards,
                         final Group group) {
        // More than 1000 cards asks for confirmation before the long batch starts, while exactly
        // 1000 or fewer go straight to the background insert. The dialog's buttons are "取消" and
        // "确定".
        if (cards.size() > 1000) {
            RemindAlertDialog dialog = new RemindAlertDialog(mContext, new String[]{"取消", "确定"},
                    "提示", "你选择分组的名片过多需要较长时间才能完成，是否继续", new RemindAlertDialog
                    .OnClickListener() {
                @Override
                public void onRemindItemClick(int position, int type) {
                    // Only position 2 starts the insert. Any other position closes the dialog and
                    // leaves every group untouched.
                    if (position == 2) {
                        // 做添加操作，添加到数据库
                        addGroupAsync(cards, group);
                        return;
                    }
                }
            });
            dialog.show();
        } else {
            // 做添加操作，添加到数据库
            addGroupAsync(cards, group);
        }
    }

    /**
     * 添加到分组，异步操作
     *
     * @param cards
     * @param group
     */
    private void addGroupAsync(final List<Card> cards, final Group group) {
        // Cards are added one at a time on a background thread through addGroup(Card, Group),
        // which also raises the in-memory count of the Group object. The list is handed to
        // executeOnExecutor as the task parameter, but the loop reads the captured final list.
        new YNAsyncTask<List<Card>, List<Card>, Void>() {
            @Override
            protected Void doInBackground(List<Card>... params) {
                for (Card card : cards) {
                    addGroup(card, group);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Posted once after the loop ends, in addition to the events that addGroup(Card,
                // String[], String[]) posts for each card, so the main screen refreshes when the
                // whole batch is stored.
                EventBus.getDefault().post(new MainActivity.MainUpdateEvent
                        (MainActivity.MainUpdateEvent.ACTION_UPDATE_GUI));
                ToastUtil.showNormalMessageHandler("添加成功");
            }
        }.executeOnExecutor(cards);
    }

    public void showGetPhoto() {
        showGetPhoto(null);
    }

    /**
     * The menu is built only once. A listener passed on a later call is therefore never attached,
     * because setOnDismissionListener runs only inside the creation branch. mContext must be an
     * Activity for the camera path.
     */
    public void showGetPhoto(FloatWindow.OnDismissListener listener) {
        if (mGetPhotoTypeFloatWindow == null) {
            mGetPhotoTypeFloatWindow = new ListMenuFloatWindow(mContext, new ListMenuFloatWindow
                    .OnItemListener() {
                @Override
                public void onItemClick(String position) {
                    // The chosen label text is compared: "拍照" opens ImageActivity and any other
                    // item, such as "相册", opens PicChooseActivity with true.
                    if (position.equals("拍照")) {
                        ImageActivity.open((Activity) mContext);
                    } else {
                        PicChooseActivity.open(mContext, true);
                    }
                }
            });
            if (listener != null)
                mGetPhotoTypeFloatWindow.setOnDismissionListener(listener);
        }
        mGetPhotoTypeFloatWindow.show("拍照", "相册");
    }

    /**
     * Uploads the local file and then, unless type is -1, rereads the card and stores the returned
     * URL in one field: type 1 sets picUrl, type 2 sets backPicUrl and type 10 calls
     * setPhotoRemotePath. The card is then saved with updateCard(Card). With type -1 the URL is
     * only reported to the listener and nothing is written to the card.
     */
    public void updateCardImage(final String url, final int type, final String cardId, boolean
            isCompression, OnUpDateCardListener listener) {
        // If the file is missing, nothing happens and the listener is never called. Each upload
        // reports to the listener passed with its own call.
        if (new File(url).exists()) {
            mOnUpDateCardListener = listener;
            UploadImage uploadImage = new UploadImage();
            ToastUtil.showNormalMessage("更新照片中，请稍后。。。");
            uploadImage.setOnUpLoadImageListener(new UploadImage.OnUpLoadImageListener() {
                // Captured per upload, so a second call with another file does not change which
                // path this callback caches.
                private String path = url;
                private OnUpDateCardListener callback = mOnUpDateCardListener;

                @Override
                public void onUpLoadImage(Card card) {
                    // When the activity is finishing, the result is dropped entirely: no cache
                    // write, no database update and no listener call.
                    if (!((Activity) mContext).isFinishing()) {
                        if (card != null) {
                            // Hands the local path and the returned remote picUrl to the image
                            // cache, so the picture is available under its new remote address.
                            BitmapDealManager.saveImageToFileCacheAndDeleteFromFile(path, card
                                    .picUrl);
                            Card newCard = null;
                            // The card is reloaded from the database for the current user, so only
                            // the one picture field changes and every other stored field keeps its
                            // saved value.
                            if (type != -1) {
                                newCard = Cards.queryCardByCardid(mContext, UserSharePreferences
                                        .getId(), cardId);
                            }
                            if (type == 1)
                                newCard.picUrl = card.picUrl;
                            else if (type == 2)
                                newCard.backPicUrl = card.picUrl;
                            else if (type == 10)
                                newCard.setPhotoRemotePath(card.picUrl);
                            // updateCard(Card) uses isFindCard true, so the duplicate search also
                            // runs after a picture change.
                            if (type != -1)
                                updateCard(newCard);
                            if (callback != null)
                                callback.updateSuccess(card.picUrl);
                        } else {
                            // Failure is reported through the same updateSuccess method with an
                            // empty string, so listeners must treat "" as a failed upload.
                            if (callback != null)
                                callback.updateSuccess("");
                            ToastUtil.showFailMessage("图片上传失败请重试");
                        }
                    }
                }
            });
            // The uploader receives a bare Card that carries only the card ID.
            Card card = new Card();
            card.cardID = cardId;
            uploadImage.update(mContext, card, url, isCompression);
        }
    }

    public void deleteImage(int type, String id) {
        // Type 1 clears the front picture URL and type 2 the back one. Any other type still saves
        // the card, so its timestamp and sync markers change.
        Card newCard = Cards.queryCardByCardid(mContext, UserSharePreferences.getId(), id);
        if (type == 1)
            newCard.picUrl = "";
        else if (type == 2)
            newCard.backPicUrl = "";
        updateCard(newCard);
    }

    /**
     * The photo is replaced through doPhotoChange before the normal update path marks the card for
     * sync and stores it.
     */
    public void updatePhotoCard(Card card, String file) {
        card.photoRemotePath = file;
        card.doPhotoChange();
        updateCard(card);
    }

    public void updateCard(Card card) {
        // Delegates with isFindCard true. The overload below then adds the current time.
        updateCard(card, true);
    }

    public void updateCard(Card card, boolean isFindCard) {
        updateCard(card, System.currentTimeMillis(), isFindCard);
    }

    /**
     * 更新名片
     *
     * @param card
     * @param time      更新时间
     * @param isFindCard 是否刷新查重内存数据
     */
    public void updateCard(Card card, long time, boolean isFindCard) {
        // Cards made by a merge keep their sync value, and every other card gets sync 2.
        // localSourceType is set to "-1" and isnew to "0" before the row is written by card ID.
        // Callers can pass their own timestamp here.
        if (!card.isMergeCreated()) {
            card.sync = 2;
        }
        card.localSourceType = "-1";
        card.isnew = "0";
        card.setTimeStamp(time);
        Cards.updateCardByCardID(mContext, card);
        final Intent intent = new Intent(mContext, MessageService.class);
        // Started after the database write, so the service reads the updated row.
        mContext.startService(intent);
        // Passing false skips rebuilding the duplicate-finder data, for callers that update many
        // cards and rerun the search once themselves.
        if (isFindCard) {
            FindSameCardThread.reFindCard();
        }
    }

    public void updateCard(Card card, boolean isFindCard, boolean isnew) {
        // Unlike the overload above, this one also keeps the sync value of cards imported as new
        // from contacts. It sets isnew from the flag and always stamps the current time.
        if (!card.isMergeCreated() && !card.isContactImportNewCard()) {
            card.sync = 2;
        }
        card.localSourceType = "-1";
        if (isnew)
            card.isnew = "1";
        else
            card.isnew = "0";
        card.setTimeStamp(System.currentTimeMillis());
        Cards.updateCardByCardID(mContext, card);
        final Intent intent = new Intent(mContext, MessageService.class);
        mContext.startService(intent);
        if (isFindCard) {
            FindSameCardThread.reFindCard();
        }
    }

    /**
     * 向某分组中添加名片
     *
     * @param card
     * @param group
     */
    public void addGroup(Card card,
                         Group group) {
        // ids[0] holds the card's stored comma-separated group IDs and ids[1] their names. The
        // Group object's count rises only if the card is not already in it: with stored IDs "3,5",
        // adding group 5 leaves the count unchanged. The stored values are copied onto the card so
        // that the merge below works from database state, not from a possibly stale object.
        String[] ids = Cards.getGroupIds(card.cardID);
        String[] gids = ids[0].split(",");
        String[] gids_names = ids[1].split(",");
        boolean notInGroup = true;
        for (String id : gids) {
            if (!StringUtil.isEmpty(id)) {
                if (id.equals(group.getGroupID())) {
                    notInGroup = false;
                    break;
                }
            }
        }
        if (notInGroup) {
            group.setCount(group.getCount() + 1);
        }
        card.setGroupID(ids[0]);
        card.setGroupName(ids[1]);
        addGroup(card, new String[]{group.getGroupID()}, new String[]{group.getGroupName()});
    }

    /**
     * Returns the elements of array that do not appear in the comma list gids, keeping their
     * order. For example, gids "3,5" and array ["5", "7"] give ["7"]. IDs and names are filtered
     * separately by their own lists.
     */
    private List<String> getGroup(String gids, String[] array) {
        List<String> child = new ArrayList<String>();
        for (int i = 0; i < array.length; i++) {
            child.add(array[i]);
        }
        String[] ids = gids.split(",");
        for (int j = 0; j < ids.length; j++) {
            for (int i = 0; i < child.size(); i++) {
                if (ids[j].equals(child.get(i))) {
                    child.remove(i);
                }
            }
        }
        return child;
    }

    /**
     * 添加名片到某分组
     */
    public void addGroup(List<String> groupIds, List<String> names, String cardId) {
        // Replaces the card's whole group list with the given lists rather than merging with the
        // current one. The group counters in Groups are not changed here.
        Card card = Cards.returnCardByCardId(mContext, UserSharePreferences.getId(), cardId);
        String array = StringUtil.getArraySeparate(",", groupIds);
        // Receives the old groupID before the next line overwrites it, so the server call sees
        // both the old and the new membership.
        NetMethods.changeGroup(mContext, card.groupID, array);
        card.groupID = array;
        card.groupName = StringUtil.getArraySeparate(",", names);
        card.doUpdate();
        card.setTimeStamp(System.currentTimeMillis());
        if (!card.isMergeCreated())
            card.sync = 2;
        card.localSourceType = "-1";
        Cards.updateCardByCardID(mContext, card);
        final Intent intent = new Intent(mContext, MessageService.class);
        mContext.startService(intent);
        FindSameCardThread.reFindCard();
    }

    public void addGroup(Card card, String[] ids, String[] names) {
        // groupId and groupName hold only the groups that are new for this card. newGroupIds keeps
        // that new-only list for the group counters at the end.
        String groupId = StringUtil.getListSeparated(getGroup(card.groupID, ids), ",");
        String groupName = StringUtil.getListSeparated(getGroup(card.groupName, names), ",");
        String newGroupIds = groupId;
        // Recorded before the card's group fields may be cleared below. After that clearing,
        // "ungrouped" could no longer be told apart from "no groups left".
        boolean wasUngrouped = "1".equals(card.getGroupID()) || StringUtil.isEmpty(card
                .getGroupID());
        // When the only new group is "1", every group the card is stored in loses one from its
        // count. For example, a card in "3,5" moved to "1" decrements groups 3 and 5.
        if (TextUtils.equals("1", groupId) && card.getGroupID() != null) {
            String[] groups = card.getGroupID().split(",");
            for (int i = 0; i < groups.length; i++) {
                Groups.addGroupNum(mContext, groups[i], -1);
            }
        }
        // An ungrouped card, or a move into group "1", starts from an empty list. This keeps "1"
        // from being joined with real groups and drops the old groups on a move to "1".
        if ("1".equals(card.getGroupID()) || StringUtil.isEmpty(card.getGroupID()) || "1"
                .equals(groupId)) {
            card.setGroupName("");
            card.setGroupID("");
        }
        // Leaving the ungrouped state takes one off the count of group "1", once per card.
        if (wasUngrouped && !StringUtil.isEmpty(groupId)) {
            Groups.addGroupNum(mContext, "1", -1);
        }
        // New IDs are appended after the current ones: a card in "3" gaining "7" becomes "3,7".
        // With nothing new, the current list is kept as it is.
        if (!StringUtil.isEmpty(groupId)) {
            groupId = (StringUtil.isEmpty(card.getGroupID()) ? "" : card.getGroupID() + ",") +
                    groupId;
        } else {
            groupId = card.getGroupID();
        }

        if (!StringUtil.isEmpty(groupName)) {
            groupName = (StringUtil.isEmpty(card.getGroupName()) ? "" : card.getGroupName() + ",")
                    + groupName;
        } else {
            groupName = card.getGroupName();
        }

        // If either list ends up empty, the card falls back to group "1" named "未分组", so groupid
        // and groupname are never stored empty.
        if (StringUtil.isEmpty(groupId) || StringUtil.isEmpty(groupName)) {
            groupId = "1";
            groupName = "未分组";
        }

        List<String> keys = new ArrayList<>();
        List<String> values = new ArrayList<>();
        keys.add("groupid");
        keys.add("groupname");
        values.add(groupId);
        values.add(groupName);
        // Only when isAsyData is true is doUpdate called and the sync column included in the
        // update.
        if (card.isAsyData()) {
            card.doUpdate();
            keys.add("sync");
            values.add(card.sync + "");
        }
        keys.add("timestamp");
        values.add(String.valueOf(System.currentTimeMillis()));
        EventBus.getDefault().post(new MainActivity.MainUpdateEvent(MainActivity.MainUpdateEvent
                .ACTION_UPDATE_GUI));
        // The keys and values arrays are filled from the two lists in the same order, so each key
        // lines up with its value by index.
        final String[] mUpdateKeys = new String[keys.size()];
        final String[] mUpdateValues = new String[values.size()];
        keys.toArray(mUpdateKeys);
        values.toArray(mUpdateValues);
        Cards.updateCardBatchItem(mActivity, new String[]{card.getCardID()}, new String[]{card
                .getCardID()}, mUpdateKeys, mUpdateValues);
        MessageService.openRefresh(mContext);
        //更新分组表
        if (!StringUtil.isEmpty(newGroupIds)) {
            String[] ids_groups = newGroupIds.split(",");
            for (String id : ids_groups) {
                if (!StringUtil.isEmpty(id)) {
                    Groups.addGroupNum(mContext, id, 1);
                }
            }
        }
    }

    public void addGroup(String CardId, String[] ids, String[] names) {
        // Loads the card of the current user by ID, then merges the given groups through the Card
        // overload.
        Card card = Cards.returnCardByCardId(mContext, UserSharePreferences.getId(), CardId);
        addGroup(card, ids, names);
    }

    /**
     * 将名片内容转换成列表显示
     *
     * @param card         名片
     * @param mbItemClicked 是否点击图标
     * @param isAllShow    是否显示所有内容
     * @return 获取所有名片内容
     */
    public ArrayList<ViewEntry> card2ViewEntry(final Card card, boolean mbItemClicked, boolean
            isAllShow) {
        // Display mode: edit and isMyCard are both false, so a header row precedes each section
        // and mPerfectInformationModel is left unchanged.
        return card2ViewEntry(card, mbItemClicked, isAllShow, false, false);
    }

    /**
     * (编辑名片时)将名片内容转换成列表显示
     *
     * @param card         名片
     * @param isMyCard     是否为我的名片
     * @return 获取所有名片内容
     */
    public ArrayList<ViewEntry> editCard2ViewEntry(final Card card, boolean isMyCard) {
        // Edit mode. For another person's card, a name row with key "1" is put at index 0. For the
        // user's own card the name goes into the header model instead; card2ViewEntry has just
        // created that model because isMyCard is true, so it is not null here.
        ArrayList<ViewEntry> mBodyInfoEntries = card2ViewEntry(card, true, true, true, isMyCard);
        if (!isMyCard) {
            ViewEntry viewEntry = new ViewEntry("姓名");
            viewEntry.data = card.getAllName();
            viewEntry.group = 0;
            viewEntry.key = "1";
            viewEntry.isHave = true;
            mBodyInfoEntries.add(0, viewEntry);
        } else {
            mPerfectInformationModel.setNameEdit(card.getAllName());
            mPerfectInformationModel.setNameOrcs("1");
        }
        return mBodyInfoEntries;
    }


    public void setCardMainInfo(Card cardMainInfo, PrefectInformationModel model) {
        // Each of phone, company and position becomes the model value prepended to the card's
        // "@@@" list, unless the value is already in that list. The name is split only when its
        // trimmed form differs from the stored full name: "张三丰" gives lastName "张" and firstName
        // "三丰", and the English name parts are cleared.
        cardMainInfo.mobile = getInfoString(cardMainInfo.mobile, model.getPhoneEdit());
        cardMainInfo.company = getInfoString(cardMainInfo.company, model.getCompanyEdit());
        cardMainInfo.position = getInfoString(cardMainInfo.position, model.getPostEdit());
        String name = StringUtil.getStrings(model.getNameEdit()).trim();
        if (!StringUtil.getStrings(cardMainInfo.getAllName()).trim().equals(name)) {
            cardMainInfo.lastName = name.length() > 0 ? name.substring(0, 1) : "";
            cardMainInfo.firstName = name.length() > 0 ? name.substring(1, name.length()) : "";
            cardMainInfo.enFirstName = "";
            cardMainInfo.enLastName = "";
            cardMainInfo.enMiddleName = "";
        }
    }


    /**
     * Each model field receives only the first "@@@" segment of the card's value, or "" when the
     * value is empty.
     */
    public PrefectInformationModel getCardMainInfo(Card cardMainInfo) {
        PrefectInformationModel model = new PrefectInformationModel();
        model.setPhoneEdit(getFirstString(cardMainInfo.mobile));
        model.setNameEdit(getFirstString(cardMainInfo.getAllName()));
        model.setPostEdit(getFirstString(cardMainInfo.getPosition()));
        model.setCompanyEdit(getFirstString(cardMainInfo.getCompany()));
        return model;
    }

    private String getFirstString(String data) {
        if (StringUtil.isEmpty(data))
            return "";
        else
            return data.split("@@@", 2)[0];
    }

    private String getInfoString(String org, String des) {
        if (!StringUtil.isEmpty(org)) {
            String[] phones = org.split("@@@");
            for (String phone : phones) {
                if (phone.equals(des)) {
                    des = org;
                    return des;
                }
            }
            des = des + "@@@" + org;
        }
        return des;
    }

    /**
     * viewEntry2Card：从【名片编辑界面】获取编辑后的Card
     */
    public List<InputError> viewEntry2Card(Card card, List<ViewEntry> viewEntryArray, boolean
            isMyCard) {
        // Walks the rows in order. Consecutive rows with the same label pile up their data in
        // result, and when the label changes, setCardInfo writes the pile into the previous
        // label's field. The card is changed whether or not errors are returned. Rows of one label
        // must be adjacent, because each label change flushes what was collected.
        List<InputError> inputErrors = new ArrayList<>();
        card.cleanUpdate();
        String result = "";
        boolean isAddMobile = false;
        boolean isAddDes = false;
        boolean isAddCompany = false;
        boolean isHaveDes = false;
        boolean isHaveCompany = false;
        boolean isHaveEmail = false;
        boolean isHaveMobile = false;
        for (int i = 0; i < viewEntryArray.size(); i++) {
            ViewEntry viewEntry = viewEntryArray.get(i);
            // The Sina Weibo row bypasses the accumulation: one leading '@' is removed and the
            // data and URL are formatted into card.sns through the sns_json template.
            if ("新浪微博".equals(viewEntry.label)) {
                String data = StringUtil.isEmpty(viewEntry.data) ? "" : viewEntry.data.indexOf('@')
                        == 0 ? viewEntry.data.substring(1, viewEntry.data.length()) : viewEntry
                        .data;
                card.sns = String.format(getString(R.string.sns_json), data, viewEntry.url);
            } else {
                // Null data becomes "" and other data is trimmed before the checks, so a blank row
                // counts as empty.
                if (viewEntry.data == null) {
                    viewEntry.data = "";
                } else
                    viewEntry.data = viewEntry.data.trim();
                //如果是同一类型的数据,则用@@@连接
                result = setCardInfo(card, viewEntryArray, i, result);
                switch (viewEntry.label) {
                    case "手机":
                        // A phone row is checked when it is the user's own card, when a phone or
                        // email was already seen, when a phone error was already added, or when
                        // the row has data. An empty first phone row on another person's card adds
                        // the "请填手机号" toast instead.
                        if (isMyCard || isHaveEmail || isHaveMobile || isAddMobile || !StringUtil
                                .isEmpty(viewEntry.data)) {
                            // The first phone row that fails both number checks adds a dialog
                            // error and withdraws one pending email or phone toast. A valid number
                            // marks a phone as present and withdraws a pending "请填手机号".
                            if (!isAddMobile && !isHaveEmail && !isHaveMobile && !StringUtil
                                    .isPhoneNum86(viewEntry.data) && !StringUtil.isPhoneNum
                                    (viewEntry.data)) {
                                isAddMobile = true;
                                inputErrors.add(new InputError("手机号输入不正确,是否继续保存",
                                        viewEntry.editText, InputError.INPUT_DIALOG));
                                deleteEntry(inputErrors, "请填写邮箱", "请填手机号");
                            } else {
                                isHaveMobile = true;
                                deleteEntry(inputErrors, "请填手机号");
                            }
                        } else {
                            isAddMobile = true;
                            inputErrors.add(new InputError("请填手机号", viewEntry.editText,
                                    InputError.INPUT_TOAST));
                        }
                        break;
                    case "邮箱":
                        // On another person's card, an empty email asks for one only if no phone
                        // problem was flagged and no phone is present. A filled email withdraws
                        // one pending email or phone error, so either a phone or an email is
                        // enough.
                        if (!isMyCard && StringUtil.isEmpty(viewEntry.data)) {
                            if (!isAddMobile && !isHaveMobile)
                                inputErrors.add(new InputError("请填写邮箱", viewEntry.editText,
                                        InputError.INPUT_TOAST));
                        } else {
                            isHaveEmail = true;
                            deleteEntry(inputErrors, "请填写邮箱", "请填手机号");
                        }

                        break;
                    case "职位":
                        // Position and company form a pair in the same way: a filled one, an
                        // earlier one, or the user's own card withdraws one pending position or
                        // company toast.
                        if (isMyCard || isHaveDes || isHaveCompany || isAddDes || !StringUtil
                                .isEmpty(viewEntry.data)) {
                            isHaveDes = true;
                            deleteEntry(inputErrors, "请填写职位", "请填写公司");
                        } else {
                            isAddDes = true;
                            inputErrors.add(new InputError("请填写职位", viewEntry.editText,
                                    InputError.INPUT_TOAST));
                        }
                        break;
                    case "公司":
                        if (isMyCard || isHaveCompany || isAddCompany || isHaveDes || !StringUtil
                                .isEmpty(viewEntry.data)) {
                            isHaveCompany = true;
                            deleteEntry(inputErrors, "请填写职位", "请填写公司");
                        } else {
                            isAddCompany = true;
                            inputErrors.add(new InputError("请填写公司", viewEntry.editText,
                                    InputError.INPUT_TOAST));
                        }
                        break;
                }
                // Phone-type labels are normalised through getRightPhone before appending. Each
                // value is followed by "@@@"; getInfoStrings later removes the trailing separator
                // and any duplicates.
                if (!StringUtil.isEmpty(viewEntry.data)) {
                    String data = viewEntry.data;
                    if (!result.equals(viewEntry.data)) {
                        switch (viewEntry.label) {
                            case "手机":
                            case "iphone":
                            case "工作电话":
                            case "住宅电话":
                            case "电话":
                                data = StringUtil.getRightPhone(data);
                                break;
                        }
                        result += data + "@@@";
                    }

                }
            }
        }
        return inputErrors;
    }

    /**
     * Scans from the newest error backwards and removes only the first one whose text contains any
     * of the labels. One call therefore drops at most one error.
     */
    private void deleteEntry(List<InputError> inputErrors, String... lables) {
        for (int i = inputErrors.size() - 1; i >= 0; i--) {
            for (String lable : lables) {
                if (inputErrors.get(i).error.contains(lable)) {
                    inputErrors.remove(i);
                    return;
                }
            }
        }
    }

    private String setCardInfo(Card card, List<ViewEntry> viewEntryArray, int i, String
            result) {
        // The first row has no previous row, so nothing is flushed and result comes back
        // unchanged.
        if (i != 0) {
            ViewEntry pre = viewEntryArray.get(i - 1);
            ViewEntry next = viewEntryArray.get(i);
            String label = pre.label;
            // Writes go through getInfoStrings, which puts the accumulated values after the
            // field's current contents and removes duplicates. Values already on the card are kept
            // and the edited ones are added after them.
            if (!pre.label.equals(next.label)) {
                switch (label) {
                    case "手机":
                        card.setMobile(getInfoStrings(result, card.getMobile()));
                        break;
                    case "iphone":
                        card.setPhoneIphone(getInfoStrings(result, card.getPhoneIphone()));
                        break;
                    case "工作电话":
                        card.setPhoneCompany(getInfoStrings(result, card.getPhoneCompany()));

                        break;
                    case "住宅电话":
                        card.setPhoneHome(getInfoStrings(result, card.getPhoneHome()));

                        break;
                    case "电话":
                        card.telephone = getInfoStrings(result, card.telephone);

                        break;
                    case "邮箱":
                        card.setEmail(getInfoStrings(result, card.getEmail()));

                        break;
                    case "工作邮箱":
                        card.setEmailWork(getInfoStrings(result, card.getEmailWork()));

                        break;
                    case "私人邮箱":
                        card.setEmailPrivate(getInfoStrings(result, card.getEmailPrivate()));

                        break;
                    case "职位":
                        card.setPosition(getInfoStrings(result, card.getPosition()));

                        break;
                    case "公司":
                        card.setCompany(getInfoStrings(result, card.getCompany()));

                        break;
                    case "部门":
                        card.dep = getInfoStrings(result, card.dep);

                        break;
                    case "地址":
                        card.setAddress(getInfoStrings(result, card.getAddress()));

                        break;
                    case "行业":
                        card.setIndustry(getInfoStrings(result, card.getIndustry()));

                        break;
                    case "微博":
                        card.sinaBlog = getInfoStrings(result, card.sinaBlog);

                        break;
                    case "微信":
                        card.setWeixin(getInfoStrings(result, card.getWeixin()));

                        break;
                    case "QQ":
                        card.setQq(getInfoStrings(result, card.getQq()));

                        break;
                    case "IM":
                        card.setIm(getInfoStrings(result, card.getIm()));

                        break;
                    case "学校":
                        card.setSchool(getInfoStrings(result, card.getSchool()));

                        break;
                    case "生日":
                        card.setBirthday(getInfoStrings(result, card.getBirthday()));

                        break;
                    case "网址":
                        card.setWebSite(getInfoStrings(result, card.getWebSite()));

                        break;
                    case "工作传真":
                        card.fax = getInfoStrings(result, card.fax);

                        break;
                    case "姓名":
                        setName(card, getInfoStrings(result, ""));

                        break;
                    case "其他":
                        // "其他" rows carry the type that card2ViewEntry gave them: 2 for extra
                        // phones and 3 for extra emails. They are merged into the "other" key of
                        // the matching JSON field.
                        switch (pre.type) {
                            case 2:
                                card.setPhoneOther(getOtherInfo(card.getPhoneOther(), "", result));

                                break;
                            case 3:
                                card.setEmailOther(getOtherInfo(card.getEmailOther(), "", result));

                                break;
                        }

                        break;
                }
                // result is cleared on every label change, including labels with no case here, so
                // data under such labels is dropped.
                result = "";
            }
        }
        return result;
    }

    /**
     * Emoji are filtered out first. Nothing changes if the name equals the stored full name.
     * Otherwise every name part is cleared, and the first character becomes lastName with the rest
     * as firstName: "李" gives lastName "李", and "王小明" gives "王" and "小明".
     */
    public static void setName(Card card, String name) {
        name = StringUtil.filterEmoji(name);
        if (!StringUtil.getStrings(card.getAllName()).equals(name)) {
            card.lastName = "";
            card.firstName = "";
            card.enFirstName = "";
            card.enMiddleName = "";
            card.enLastName = "";
            if (name.length() <= 1) {
                if (name.length() == 0) {
                    card.lastName = "";
                } else
                    card.lastName = name;
            } else {
                card.lastName = name.substring(0, 1);
                card.firstName = name.substring(1, name.length());
            }
        }
    }

    /**
     * With an empty key the new values are merged into the "other" entry of the JSON text; with a
     * key, that entry is set from newInfo alone. The JSON text is then returned as a string.
     */
    private String getOtherInfo(final String otherOld, final String key, final String newInfo) {
        JSON json = new JSON(otherOld);
        if (StringUtil.isEmpty(key)) {
            String other = json.getString("other");
            other = getInfoStrings(newInfo, other);
            json.put("other", other);
        } else {
            json.put(key, getInfoStrings(newInfo, ""));
        }
        return json.toString();
    }

    private String getInfoStrings(String result, String org) {
        result = result.trim();
        if (!StringUtil.isEmpty(result)) {
            if (result.length() > 3) {
                if ("@@@".equals(result.substring(result.length() - 3, result.length()))) {
                    result = result.substring(0, result.length() - 3);
                }
            }
            result = (StringUtil.isEmpty(org) ? "" : org + "@@@") + result;
            org = toRepeat(result);
        }
        return org;
    }

    public static String toRepeat(String string) {
        // Duplicates are removed through a LinkedHashSet, so the output keeps the input order.
        String[] repeat = string.split("@@@");
        String content = "";
        LinkedHashSet<String> sets = new LinkedHashSet<>();
        for (String s : repeat) {
            sets.add(s);
        }
        Iterator<String> iterator = sets.iterator();
        while (iterator.hasNext()) {
            // Emptiness of content is tested instead of position, so a leading empty segment is
            // replaced by the next one: "@@@a" gives "a".
            if (StringUtil.isEmpty(content)) {
                content = iterator.next();
            } else {
                content += "@@@" + iterator.next();
            }
        }
        return content;
    }

    /**
     * 将名片内容转换成列表显示
     *
     * @param card          名片
     * @param mbItemClicked  是否点击图标
     * @param isAllShow     是否显示所有内容
     * @param edit          是否为编辑状态
     * @param isMyCard      是否为我的名片
     * @return 获取所有名片内容
     */
    private ArrayList<ViewEntry> card2ViewEntry(final Card card, boolean mbItemClicked, boolean
            isAllShow, boolean edit, boolean isMyCard) {
        // Builds sections in a fixed order: mobile, phones, other phones, email, address (edit
        // mode), company, department, position, address (display mode), industry, then social.
        // Display mode adds header rows; edit mode adds blank placeholder rows and "添加…" rows that
        // advance mGroupIndex. With isAllShow false only the first value of each list is used and
        // the sections gated by isAllShow are skipped.
        if (isMyCard) {
            mPerfectInformationModel = new PrefectInformationModel();
        }
        ArrayList<ViewEntry> mBodyInfoEntries = new ArrayList<>();
        if (!mBodyInfoEntries.isEmpty()) {
            mBodyInfoEntries.clear();
        }
        boolean hasDetailInfo = false;
        // Always 0 here. Comparing it with the list size later shows whether any mobile row was
        // added.
        final int mobileSize = mBodyInfoEntries.size();
        if (!StringUtil.isEmpty(card.mobile)) {
            String[] mobiles = card.mobile.split("@@@");
            boolean ismobile = false;
            int j = 0;
            // For the user's own card, the first mobile goes into the header model tagged "5_0"
            // and the loop starts at index 1, so that number gets no row.
            if (isMyCard && mobiles.length > 0) {
                mPerfectInformationModel.setPhoneEdit(mobiles[0]);
                mPerfectInformationModel.setPhoneOrc("5_0");
                j = 1;
            }
            for (int i = j; i < mobiles.length; i++) {
                String mobile = mobiles[i].trim();
                // Blank entries and a bare "+86" are skipped.
                if (!TextUtils.isEmpty(mobile) && !mobile.equals("+86")) {
                    ViewEntry entry = new ViewEntry();
                    entry.label = getString(R.string.lbMobile);
                    entry.groupLabel = getString(R.string.contact_info);
                    entry.data = mobiles[i];
                    entry.group = mGroupIndex;
                    if (i == 0)
                        entry.isHave = true;
                    // The key is "5_" plus the index, shifted down by one when mHandAddType is 0:
                    // with that value the second mobile (i = 1) gets "5_0".
                    entry.key = "5_" + (card.mHandAddType == 0 ? i - 1 : i);
                    if (mbItemClicked) {
                        entry.actionIcon = 1;
                        entry.rightIcon = R.drawable.lianxiren_dianhua;
                    }
                    // In display mode, one header row is added just before the first mobile that
                    // is shown.
                    if (!ismobile && !edit) {
                        ismobile = true;
                        mBodyInfoEntries.add(new ViewEntry(getString(R.string.jw_phone)));
                    }
                    mBodyInfoEntries.add(entry);
                }
                // With isAllShow false the loop stops after index 0 even when that entry was
                // skipped as blank, so a blank first mobile yields no row.
                if (!isAllShow)
                    break;
            }
        }
        // In edit mode on another person's card with no mobile rows, an empty "手机" row marked
        // isHave gives the user a field to type into.
        if (edit && !isMyCard && mobileSize == mBodyInfoEntries.size()) {
            ViewEntry blankEntry = new ViewEntry("手机");
            blankEntry.group = mGroupIndex;
            blankEntry.data = "";
            blankEntry.isHave = true;
            mBodyInfoEntries.add(blankEntry);
        }

        //电话类
        if (isAllShow) {
            // These phone rows use OCR key 3 and fax uses 4; each key becomes the prefix of the
            // row key.
            addEntry(mBodyInfoEntries, getString(R.string.lbPhone), card.telephone, -2, isAllShow,
                    edit, 3);
            int size = mBodyInfoEntries.size();
            addEntry(mBodyInfoEntries, "工作电话", card.phoneCompany, -2,
                    isAllShow, edit, 3);
            // For the user's own card in edit mode, a missing work phone still gets an empty row,
            // with isHave false.
            if (size == mBodyInfoEntries.size() && isMyCard && edit)
                addEmptyItem(mBodyInfoEntries, "工作电话", false);
            addEntry(mBodyInfoEntries, "iphone", card.phoneIphone, -2, isAllShow,
                    edit, 3);
            addEntry(mBodyInfoEntries, "住宅电话", card.phoneHome, -2, isAllShow,
                    edit, 3);
            addEntry(mBodyInfoEntries, getString(R.string.Fax), card.fax, 6,
                    isAllShow, edit, 4);
        }
        if (isAllShow) {
            // Extra phones come from the "other" key of the phoneOther JSON. Type 2 tags these
            // rows so that setCardInfo writes them back into phoneOther.
            addEntry(mBodyInfoEntries, getString(R.string.others), new JSON(card.phoneOther)
                    .getString("other"), -2, isAllShow, -1,
                    -1, true, edit, -1, 2);
        }
        if (edit) {
            addMoreInfo(mBodyInfoEntries, "添加电话");
        }

        //邮箱类
        int size = mBodyInfoEntries.size();
        boolean isEmail = false;
        //主邮箱
        if (!TextUtils.isEmpty(card.email)) {
            // In display mode the email header is added whenever email is not empty, even if every
            // segment is blank.
            if (!edit)
                mBodyInfoEntries.add(new ViewEntry(getString(R.string.jw_email)));
            int j = 0;
            String[] emails = card.email.split("@@@");
            for (int i = j; i < emails.length; i++) {
                if (!TextUtils.isEmpty(emails[i].trim())) {
                    ViewEntry entry = new ViewEntry();
                    isEmail = true;
                    entry.label = getString(R.string.lbEmail);
                    entry.groupLabel = getString(R.string.contact_info);
                    entry.data = emails[i];
                    entry.group = mGroupIndex;
                    entry.isHave = i == 0 ? true : false;
                    // The key is "6_" plus the index, shifted down by one when mHandAddType is 1,
                    // just as mobile keys shift for value 0.
                    entry.key = "6_" + (card.mHandAddType == 1 ? i - 1 : i);
                    if (mbItemClicked) {
                        entry.actionIcon = 1;
                        entry.rightIcon = R.drawable.lianxiren_youjian;
                    }
                    mBodyInfoEntries.add(entry);
                }
                if (!isAllShow)
                    break;
            }
        }
        // With no email row in edit mode, an empty one is added: marked isHave for another
        // person's card, not for the user's own.
        if (edit && !isEmail) {
            addEmptyItem(mBodyInfoEntries, "邮箱", !isMyCard);
        }
        if (isAllShow) {
            addEntry(mBodyInfoEntries, "工作邮箱", card.emailWork, -2, isAllShow,
                    edit, 3);
            addEntry(mBodyInfoEntries, "私人邮箱", card.emailPrivate, -2, isAllShow,
                    edit, 3);
            // Type 3 tags the extra email rows so that setCardInfo writes them back into
            // emailOther.
            addEntry(mBodyInfoEntries, getString(R.string.others), new JSON(card.emailOther).getString
                    ("other"), -2, isAllShow, -1, -1, true, edit, -1, 3);
        }
        if (edit) {
            addMoreInfo(mBodyInfoEntries, "添加邮箱");
        }

        //地址类
        if (edit) {
            size = mBodyInfoEntries.size();
            // In edit mode the address sits here with OCR key 9 and the address icon. In display
            // mode it appears later, after the position, and only for other people's cards.
            addEntry(mBodyInfoEntries, getString(R.string.Address), card.address, 8, isAllShow, 1,
                    R.drawable.lianxiren_dizhi, true, edit, 9, 0);
            if (size == mBodyInfoEntries.size() && isMyCard)
                addEmptyItem(mBodyInfoEntries, getString(R.string.Address), false);
        }
        if (edit) {
            addMoreInfo(mBodyInfoEntries, "添加地址");
        }

        //公司类
        int j = 0;
        // Company rows get kind 2 and keys "11_<index>". A company string made only of "@@@"
        // splits to nothing and adds neither header nor rows.
        if (!StringUtil.isEmpty(card.company)) {
            String[] company = card.company.split("@@@");
            if (company.length != 0) {
                if (!edit)
                    mBodyInfoEntries.add(new ViewEntry(getString(R.string.Company)));
                for (int i = j; i < company.length; i++) {
                    String url = company[i];
                    // For the user's own card in edit mode, the first company goes to the model
                    // tagged "11_0". This branch skips the isAllShow break, so the loop continues
                    // to index 1.
                    if (i == 0 && isMyCard && edit) {
                        mPerfectInformationModel.setCompanyEdit(url);
                        mPerfectInformationModel.setCompanyOrc("11_" + i);
                    } else {
                        if (!TextUtils.isEmpty(url.trim())) {
                            ViewEntry valCompany = new ViewEntry();
                            valCompany.label = getString(R.string.lbCompany);
                            valCompany.data = url;
                            valCompany.group = mGroupIndex;
                            valCompany.key = "11_" + i;
                            if (i == 0)
                                valCompany.isHave = true;
                            if (mbItemClicked) {
                                valCompany.actionIcon = 1;
                                valCompany.rightIcon = R.drawable.lianxiren_wangzhi;
                            }
                            valCompany.kind = 2;
                            mBodyInfoEntries.add(valCompany);
                            if (!hasDetailInfo)
                                hasDetailInfo = true;
                        }
                        if (!isAllShow)
                            break;
                    }
                }
            }
        } else if (edit && !isMyCard) {
            ViewEntry blankEntry = new ViewEntry("公司");
            blankEntry.data = "";
            blankEntry.group = mGroupIndex;
            blankEntry.isHave = true;
            mBodyInfoEntries.add(blankEntry);
        }
        //部门
        if (isAllShow) {
            addEntry(mBodyInfoEntries, getString(R.string.Dep), card.dep, 3, isAllShow,
                    edit, 12);
        }
        //职位
        if (isAllShow) {
            size = mBodyInfoEntries.size();
            String title = card.position;
            String[] positions;
            int ocrIndex = 0;
            // For the user's own card in edit mode, the first position goes to the model tagged
            // "2_0" and the rest are rejoined. ocrIndex 1 keeps the row keys aligned:
            // "经理@@@顾问@@@讲师" puts "经理" in the model, and its rows get keys "2_1" and "2_2".
            if (edit && isMyCard && !StringUtil.isEmpty(card.position)) {
                positions = card.position.split("@@@");
                if (positions.length > 0) {
                    mPerfectInformationModel.setPostEdit(positions[0]);
                    mPerfectInformationModel.setPostOrc("2_0");
                    ocrIndex = 1;
                }
                title = "";
                for (int i = 1; i < positions.length; i++) {
                    if (i == (positions.length - 1)) {
                        title = title + positions[i];
                    } else {
                        title = title + positions[i] + "@@@";
                    }
                }
            }
            addEntry(mBodyInfoEntries, getString(R.string.Title), title, 1,
                    isAllShow, edit, 2, ocrIndex);
            // Another person's card with no position row in edit mode gets a blank "职位" row marked
            // isHave.
            if (!isMyCard && size == mBodyInfoEntries.size() && edit) {
                ViewEntry blankEntry = new ViewEntry("职位");
                blankEntry.group = mGroupIndex;
                blankEntry.data = "";
                blankEntry.isHave = true;
                mBodyInfoEntries.add(blankEntry);
            }
        }
        //非编辑状态下的地址
        if (!isMyCard && !edit) {
            // Display-mode address for other people's cards, using the same key and icon as in
            // edit mode.
            addEntry(mBodyInfoEntries, getString(R.string.Address), card.address, 8, isAllShow, 1,
                    R.drawable.lianxiren_dizhi, true, edit, 9, 0);
        }
        //公司其他信息
        if (isAllShow) {
            addEntry(mBodyInfoEntries, getString(R.string.industry), card.industry,
                    -1, isAllShow, edit, -1);
        }
        if (edit) {
            addMoreInfo(mBodyInfoEntries, "添加公司信息");
        }
        //社交类
        if (isAllShow) {
            // isWei tells whether the 微博 field produced anything. The sns entry adds its own 微博
            // header in display mode only when it did not.
            boolean isWei = addEntry(mBodyInfoEntries, "微博", card.sinaBlog, 10,
                    isAllShow, edit, -1);
            if (!(TextUtils.isEmpty(card.sns) || "{}".equals(card.sns) || "[]".equals(card.sns))) {
                try {
                    if (!isWei && !edit)
                        mBodyInfoEntries.add(new ViewEntry("微博"));
                    ViewEntry viewEntry = new ViewEntry();
                    // sns holds a "sinaweibo" string that is itself JSON with nickname and url.
                    // The row shows "@" plus the nickname, or the URL when the nickname is empty.
                    // Malformed JSON, including a missing key, throws before the row is added, so
                    // no row appears.
                    String weibo = new JSONObject(card.sns).optString("sinaweibo");
                    JSONObject json = new JSONObject(weibo);
                    String mNickName = json.optString("nickname");
                    viewEntry.data = "@" + mNickName;
                    viewEntry.url = json.optString("url");
                    viewEntry.group = mGroupIndex;
                    if (StringUtil.isEmpty(mNickName)) {
                        viewEntry.data = viewEntry.url;
                    }
                    if (mbItemClicked) {
                        viewEntry.actionIcon = 1;
                    }
                    viewEntry.kind = 14;
                    mBodyInfoEntries.add(viewEntry);
                    // Set after the add, on the same object, so the stored row still carries the
                    // label.
                    viewEntry.label = getString(R.string.weibo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // WeChat, QQ and other IM values combine the parsed im field with the separate weixin
            // and qq fields, as getAllIM builds them.
            String[] objects = getAllIM(card);
            String weixin = objects[0];
            String qq = objects[1];
            String im = objects[2];
            addEntry(mBodyInfoEntries, "微信", weixin, 11, isAllShow, edit, 8);
            // QQ rows are clickable with action icon 2, while WeChat and other IM rows get no
            // icons.
            addEntry(mBodyInfoEntries, "QQ", qq, 11, isAllShow, 2, R.drawable
                    .lianxiren_wangzhi, true, edit, 8, 0);
            addEntry(mBodyInfoEntries, "IM", im, 11, isAllShow, edit, 8);
            addEntry(mBodyInfoEntries, getString(R.string.school), card.school, 15, isAllShow, edit,
                    -1);
            addEntry(mBodyInfoEntries, getString(R.string.birthday), card.birthday,
                    16, isAllShow, edit, -1);
            addEntry(mBodyInfoEntries, getString(R.string.Website), card.webSite, 10, isAllShow,
                    1, R.drawable.lianxiren_wangzhi,
                    true, edit,
                    7, 0);
        }
        if (edit) {
            addMoreInfo(mBodyInfoEntries, "添加更多信息");
        }
        return mBodyInfoEntries;
    }

    private void addEmptyItem(List<ViewEntry> viewEntries, String lable) {
        addEmptyItem(viewEntries, lable, true);
    }

    /**
     * The row takes the current group without advancing it, so it stays in the section being
     * built.
     */
    private void addEmptyItem(List<ViewEntry> viewEntries, String lable, boolean isHave) {
        ViewEntry viewEntry = new ViewEntry(lable);
        viewEntry.group = mGroupIndex;
        viewEntry.data = "";
        viewEntry.isHave = isHave;
        viewEntries.add(viewEntry);
    }

    /**
     * Post-increment: with mGroupIndex at 1 this row gets group 1 and the following rows get 2, so
     * each "添加…" row closes its section.
     */
    private void addMoreInfo(List<ViewEntry> viewEntries, String lable) {
        ViewEntry viewEntry = new ViewEntry(lable);
        viewEntry.group = mGroupIndex++;
        viewEntry.type = 1;
        viewEntries.add(viewEntry);
    }

    private boolean addEntry(List<ViewEntry> viewEntries, String lable, String data, int kind,
                             boolean isShowAll, boolean edit, int ocrkey) {
        // Defaults: no action or right icon, not clickable, type 0 and OCR index 0.
        return addEntry(viewEntries, lable, data, kind, isShowAll, -1,
                -1, false, edit, ocrkey, 0);
    }

    private boolean addEntry(List<ViewEntry> viewEntries, String lable, String data, int kind,
                             boolean isShowAll, boolean edit, int ocrkey, int orcIndex) {
        return addEntry(viewEntries, lable, data, kind, isShowAll, -1,
                -1, false, edit, ocrkey, orcIndex, 0);
    }

    private boolean addEntry(List<ViewEntry> viewEntries, String lable, String data, int kind,
                             boolean isShowAll, int actionIcon, int rightIcon, boolean isClick,
                             boolean edit, int ocrKey, int type) {
        return addEntry(viewEntries, lable, data, kind, isShowAll, actionIcon, rightIcon,
                isClick, edit, ocrKey, 0, type);
    }

    private boolean addEntry(List<ViewEntry> viewEntries, String lable, String data, int kind,
                             boolean isShowAll, int actionIcon, int rightIcon, boolean isClick,
                             boolean edit, int ocrKey, int ocrIndex, int type) {
        // Returns false only when data is empty or splits to nothing. Otherwise it returns true
        // even if every segment is blank, in which case display mode may leave a header with no
        // rows under it.
        if (StringUtil.isEmpty(data)) {
            return false;
        }
        String[] dataStrings = data.split("@@@");
        // A non-empty string made only of separators, such as "@@@", splits to a zero-length
        // array.
        if (dataStrings.length == 0) {
            return false;
        } else {
            if (edit == false) {
                ViewEntry header = new ViewEntry(lable);
                header.type = type;
                viewEntries.add(header);
            }
            for (int i = 0; i < dataStrings.length; i++) {
                if (!TextUtils.isEmpty(dataStrings[i].trim())) {
                    ViewEntry entry = new ViewEntry();
                    entry.label = lable;
                    entry.data = dataStrings[i];
                    entry.kind = kind;
                    entry.group = mGroupIndex;
                    // Row keys are the OCR key, an underscore and the index plus ocrIndex: key 3
                    // with index 1 gives "3_1".
                    entry.key = ocrKey + "_" + (i + ocrIndex);
                    entry.type = type;
                    //title
                    if (i == 0 && getString(R.string.Title).equals(lable)) {
                        entry.isHave = true;
                    }
                    if (isClick) {
                        entry.actionIcon = actionIcon;
                        entry.rightIcon = rightIcon;
                    }
                    viewEntries.add(entry);
                }
                // With isShowAll false only the first index is looked at, even if it is blank.
                if (!isShowAll)
                    break;
            }
        }
        return true;
    }

    public static String[] getAllIM(Card card) {
        String weixin = "";
        String qq = "";
        String im = "";
        if (!StringUtil.isEmpty(card.im)) {
            Object[] objects = getIM(card);
            weixin = objects[0].toString();
            qq = objects[1].toString();
            im = objects[2].toString();
        }
        weixin = getAppendIM(weixin, card.weixin);
        qq = getAppendIM(qq, card.qq);
        return new String[]{weixin, qq, im};
    }

    /**
     * A null value becomes an empty string through getStrings. The "@@@" join happens only when
     * both sides have content.
     */
    private static String getAppendIM(String org, String value) {
        if (StringUtil.isEmpty(org)) {
            org = StringUtil.getStrings(value);
        } else if (!StringUtil.isEmpty(value)) {
            org = org + "@@@" + StringUtil.getStrings(value);
        }
        return org;
    }

    public static Object[] getIM(Card card) {
        return getIM(card.im);
    }

    /**
     * Returns four elements: WeChat, QQ and other as strings, then a Boolean that is true for the
     * plain-text format. JSON input reads the "qq", "weixin" and "other" keys.
     */
    public static Object[] getIM(String im) {
        JSON jsonObject = new JSON(im);
        String weixin = "";
        String qq = "";
        String other = "";
        boolean mIsOldIM = false;
        if (!JSON.isGoodJson(im)) {
            // Plain-text items are split on "@@@"; a "微信" or "qq" prefix followed by an ASCII or
            // full-width colon is three characters and is cut off. The separator depends on the
            // segment's position in the whole string, so "微信:abc@@@qq:123" gives qq "@@@123", and
            // splitting later skips the empty part.
            String[] arrays = im.split("@@@");
            int i = 0;
            for (String values : arrays) {
                if (StringUtil.isEmpty(values)) {
                    i++;
                    continue;
                }
                String value = i == 0 ? "" : "@@@";
                if (values.toLowerCase().indexOf("微信:") == 0 || values.toLowerCase().indexOf
                        ("微信：") == 0) {
                    weixin += value + values.substring(3, values.length());
                } else if (values.toLowerCase().indexOf("qq:") == 0 || values.toLowerCase()
                        .indexOf("qq：") == 0) {
                    qq += value + values.substring(3, values.length());
                } else {
                    other += value + values;
                }
                i++;
            }
            mIsOldIM = true;
        } else {
            qq = jsonObject.getString("qq");
            weixin = jsonObject.getString("weixin");
            other = jsonObject.getString("other");
        }
        return new Object[]{weixin, qq, other, mIsOldIM};
    }

    /**
     * Inner class, so instances need a CardController. Missing fields use INPUT_TOAST, while a
     * badly formed phone number uses INPUT_DIALOG.
     */
    public class InputError {
        public static final int INPUT_TOAST = 0;
        public static final int INPUT_DIALOG = 1;
        public String error;
        public EditText editText;
        public int type = 0;

        public InputError(String error, TextView editText, int type) {
            this.error = error;
            // The view is cast, so a TextView that is not an EditText makes the constructor throw
            // ClassCastException.
            this.editText = (EditText) editText;
            this.type = type;
        }
    }

    public void callPhone(Card mCard) {
        // Dials the first "@@@" segment of the mobile field. With no usable number, a one-button
        // dialog asks the user to add one first.
        if (!StringUtil.isEmpty(mCard.getMobile())) {
            String[] phones = mCard.getMobile().split("@@@");
            if (phones.length > 0) {
                SystemUtil.callPhone(mContext, phones[0]);
                return;
            }
        }
        RemindAlertDialog remindAlertDialog = new RemindAlertDialog(mContext, new String[]{"确定"},
                "提示", "还没有添加对方电话，请先添加哦！", null);
        remindAlertDialog.show();
    }

    public String getString(int id) {
        // Reads strings through ContextManager rather than through mContext.
        return ContextManager.getString(id);
    }


    public void startCloud(String path, String cardType, String mGroupId, String mGroupName,
                           boolean save) {
        // The upload task starts before this activity finishes; its background step still uses
        // mContext to save the image.
        NavigatTabActivity.changeTab("home");
        threadUpLoad(path, mGroupId, mGroupName, cardType, save);
        // "takefinish" is set to "1" only once. On that first time, loginMode "5" also stores
        // "touristimagenum" as "1".
        if (PreferenceWrapper.get("takefinish", "0").equals("0")) {
            if (PreferenceWrapper.get("loginMode", "0").equals("5")) {
                PreferenceWrapper.put("touristimagenum", "1");
                PreferenceWrapper.commit();
            }
            PreferenceWrapper.put("takefinish", "1");
            PreferenceWrapper.commit();
        }
        NavigatTabActivity.open(mContext);
        ((Activity) mContext).finish();
    }

    private void threadUpLoad(final String path, final String groupId, final String groupName,
                              final String cardType, final boolean isSave) {
        // The card bitmap is saved on a background thread, and the image record is inserted on the
        // main thread only after saveBitmap returns. Only an EditCardActivity context with an
        // ImageCardView saves anything.
        new YNAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void[] params) {
                if (mContext instanceof EditCardActivity) {
                    ImageCardView imageCardView = ((EditCardActivity) mContext).getImageCardView();
                    if (imageCardView != null) {
                        imageCardView.saveBitmap();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                uploadToRecognize(path, groupId, groupName, cardType, isSave);
            }
        }.executeOnExecutor(new Void[0]);
    }

    public void insertImage(String pictureLocalPath, String mGroupId, String mGroupName) {
        // Queues the picture with card type "0" and the save-to-contacts choice from Setting.
        uploadToRecognize(pictureLocalPath, mGroupId, mGroupName, "0", Setting.isSaveContacts());
    }

    private void uploadToRecognize(String pictureLocalPath, String groupId, String groupName,
                                   String cardType, boolean isSave) {
        // An empty path inserts nothing but still shows the success toast.
        if (!TextUtils.isEmpty(pictureLocalPath)) {
            final String id = Tool.getUUID();
            final String time = Tool.nowTime();
            Image image = new Image();
            image.setImageID(id);
            image.setUserID(UserSharePreferences.getId());
            image.setImagePath(pictureLocalPath);
            image.setImageSmallPath(pictureLocalPath);
            image.setDateline(time);
            image.setInvite("1");
            image.setGroupId(groupId);
            image.setGroupName(groupName);
            image.setSave(isSave ? "1" : "0");
            if (!TextUtils.isEmpty(cardType)) {
                image.setCardType(cardType);
            }
            // The upload state is set to "4" without a connection and "0" with one, then
            // MessageService is started to process the queued image.
            if (!Tool.hasInternet(mContext)) {
                image.setIsupload("4");
            } else {
                image.setIsupload("0");
            }
            Images.insertImages(mContext, image);
            mContext.startService(new Intent(mContext, MessageService.class));
        }
        ToastUtil.showNormalMessage(R.string.accurate_suceess);
    }

    public void deleteCard(Card mCard) {
        // The card is flagged as deleted and written back by ID rather than removed. Its ID is
        // kept in SysConstants.deleteChatCardId, and its messages, access logs, search index and
        // duplicate-finder entry are removed. clean runs after every call that reads the card's
        // IDs.
        mCard.doDelete();
        mCard.doDeleteFlag();
        SysConstants.deleteChatCardId = mCard.cardID;
        Cards.updateCardByCardID(mContext, mCard);
        EventBus.getDefault().post(new MainActivity.MainUpdateEvent(MainActivity
                .MainUpdateEvent.ACTION_UPDATE_GUI));
        MessageActivity.deleteMessage(mContext, mCard.userID, mCard.targetId);
        CardAccessLogs.delete(mContext, mCard.userID, mCard.cardID);
        CardIndexes.clear(mContext, mCard.getCardid());
        FindSameCardThread.removeCard(mCard);
        mCard.clean();
        // Without a connection the deletion stays local and only a log line is written;
        // MessageService is started only when online.
        if (!Tool.hasInternet(mContext)) {
            DebugLog.logd(mContext.getString(R.string.networkUnavailable));
        } else {
            final Intent intent = new Intent(mContext, MessageService.class);
            mContext.startService(intent);
        }
        ToastUtil.showSuccessMessage(R.string.delete_succeed);
    }

    public void saveIsOwnUser(Card card) {
        // Only cards with isOwnUser equal to 1 update their target through Cards.updateCardTarget.
        if (card.isOwnUser == 1) {
            Cards.updateCardTarget(mContext, card);
        }
    }

    public void setSwitchButton(final SwitchButton switchButton) {
        if (switchButton != null) {
            // The old listener is removed before the stored setting is applied, so setting the
            // initial state does not fire a change.
            switchButton.setOnChangeListener(null);
            switchButton.setmSwitchOn(Setting.isSaveContacts());
            switchButton.setOnChangeListener(new SwitchButton.OnChangeListener() {
                boolean isWrite = false;
                private boolean isReset = false;
                boolean status = false;

                @Override
                public void onChange(SwitchButton sb, boolean state) {
                    // isReset swallows the change callback after onSettingError restores the
                    // switch from the stored setting.
                    if (isReset) {
                        isReset = false;
                        return;
                    }
                    // Without the contacts write permission, the first change flips the switch
                    // back with toggle and shows the dialog. The callback caused by that toggle
                    // finds isWrite set, clears it and returns. Position 2, "去设置", opens the app's
                    // detail settings.
                    if (isWrite && !PermissionsChecker.isCheckWritContact()) {
                        isWrite = false;
                        return;
                    } else if (!PermissionsChecker.isCheckWritContact()) {
                        isWrite = true;
                        sb.toggle();
                        RemindAlertDialog remindAlertDialog = new RemindAlertDialog(mContext, new
                                String[]{"取消", "去设置"}, "无法访问通讯录", "请在设置中打开通讯录权限，以保存联系人到手机通讯录",
                                new RemindAlertDialog.OnClickListener() {
                                    @Override
                                    public void onRemindItemClick(int position, int type) {
                                        if (position == 2)
                                            SystemUtil.startAppDetailSettingActivity(mContext);
                                    }
                                });
                        remindAlertDialog.show();
                        return;
                    }
                    // The requested state is kept for onSettingSuccess. mMethodObj is set to this
                    // listener before the request sends "5" and the state text.
                    this.status = state;
                    mMethodObj = this;
                    sendMessage(R.array.jw_update_setting, new String[]{"5", "" + state});
                }

                public void onSettingSuccess(String message) {
                    // The setting is stored locally only here. Failure restores the switch in
                    // onSettingError.
                    Setting.setSaveContacts(status);
                }

                public void onSettingError(String message) {
                    isReset = true;
                    switchButton.setmSwitchOn(Setting.isSaveContacts());
                }

            });
        }
    }

    public interface OnUpDateCardListener {
        /**
         * Receives the remote URL on success, or an empty string when the upload failed.
         */
        void updateSuccess(String url);
    }

    public void saveNewCard(Card card) {
        // Saves with an empty group ID and group name.
        saveNewCard(card, "", "");
    }

    /**
     * 保存新建名片
     */
    public void saveNewCard(Card mCard, String mGroupId, String mGroupName) {
        // English name parts are joined with spaces: first "John" and last "Smith" give "John
        // Smith", while first and middle only leave a trailing space.
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(mCard.getEnFirstName())) {
            sb.append(mCard.getEnFirstName() + " ");
        }
        if (!TextUtils.isEmpty(mCard.getEnMiddleName())) {
            sb.append(mCard.getEnMiddleName() + " ");
        }
        if (!TextUtils.isEmpty(mCard.getEnLastName())) {
            sb.append(mCard.getEnLastName());
        }
        mCard.setEnName(sb.toString());

        // lastName comes before firstName, and the English name follows after one space when both
        // are present. For example, "王", "明" and "Ming Wang" give "王明 Ming Wang"; with no Chinese
        // name, the English name stands alone.
        mCard.name = mCard.lastName + mCard.firstName;
        mCard.name += TextUtils.isEmpty(mCard.getEnName()) ? "" : TextUtils.isEmpty(mCard.name) ?
                mCard.getEnName() : " " + mCard.getEnName();

        saveCardToDataBase(mCard, mGroupId, mGroupName);
    }

    private void saveCardToDataBase(Card mCard, String mGroupId, String mGroupName) {
        // A fresh UUID serves as both cardID and localCardId. The timestamps use the current time,
        // isnew is "1", and only cards not made by a merge get doNew.
        mCard.setCardID(Tool.getUUID());
        mCard.setLocalCardId(mCard.getCardID());
        mCard.setTimeStamp(System.currentTimeMillis());
        mCard.setUserID(UserSharePreferences.getId());
        mCard.setUpdate(false);
        mCard.setGroupID(mGroupId);
        mCard.setGroupName(mGroupName);
        mCard.setIsnew("1");
        if (!mCard.isMergeCreated()) {
            mCard.doNew();
        }
        mCard.setMiddleResult("0");
        mCard.isupload = "1";
        mCard.setIssuccess("1");
        mCard.setDateLine("" + System.currentTimeMillis());
        mCard.setLastupdate("" + System.currentTimeMillis());
        if (StringUtil.isEmpty(mCard.cardType))
            mCard.cardType = "0";
        // The card is added to the search index before it is inserted with mActivity from the base
        // controller. cardType defaults to "0" when empty.
        SearchIndex.indexCardSingle(mCard);
        Cards.insertCard(mActivity, mCard);
    }
}
