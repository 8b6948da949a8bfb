/*
 * Turns taps on the rows of a card-detail list into phone, text, mail, map, browser, QQ and share
 * actions, and saves a card into the device contacts. itemClick is the entry point: it reads the
 * tapped ViewEntry from CardDetailAdapter, picks a branch by comparing the entry label with
 * resource strings and fixed labels, and shows a dialog whose choices start the matching activity.
 * The controller shares its Context, its YNCommonActivity and the mIsClickChangeId flag across
 * these paths. The activity constructor must be used wherever a dialog, activity launch or contact
 * insert is needed, since those steps go through mActivity.
 */
package com.pellezo.card.controller.card;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.pellezo.card.BrowserExActivity;
import com.pellezo.card.Contact;
import com.pellezo.card.MapViewActivity;
import com.pellezo.card.ModifyAccountActivity;
import com.pellezo.card.R;
import com.pellezo.card.ShareContactToOtherActivity;
import com.pellezo.card.adapter.CardDetailAdapter;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.dialog.ListMenuFloatWindow;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.ViewEntry;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.tool.Behaviour;
import com.pellezo.card.tool.CardTool;
import com.pellezo.card.tool.Common;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.Tool;
import com.pellezo.card.util.SaveToContactsHelper;
import com.pellezo.card.view.JwAlertDialog;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.remind.ToastUtil;
import com.yn.framework.system.ContextManager;
import com.yn.framework.system.StringUtil;
import com.yn.framework.system.SystemUtil;

import java.io.UnsupportedEncodingException;

/**
 * Holds no card state of its own: each call receives the Card or list entry it acts on, so one
 * instance can serve many taps on the same screen.
 */
public class CardDetailController {
    /**
     * Used for the database update and the non-creating save path, so those two work with either
     * constructor.
     */
    private Context mContext;
    /**
     * Stays null when the Context-only constructor is used; every dialog, toast on an activity and
     * startActivity call in this class reads it.
     */
    private YNCommonActivity mActivity;
    /**
     * Set to true only when the user picks the change-number or change-email option; nothing in
     * this class resets it, so it stays true until setIsClickChangeId(false) is called.
     */
    private boolean mIsClickChangeId;

    /**
     * Leaves mActivity null, so only saveCardToContact with create false is usable from an
     * instance built this way.
     */
    public CardDetailController(Context context) {
        this.mContext = context;
    }

    /**
     * The cast to Context picks the other constructor, so mContext and mActivity end up pointing
     * to the same activity.
     */
    public CardDetailController(YNCommonActivity activity) {
        this((Context) activity);
        this.mActivity = activity;
    }

    /**
     * Same as saveCardToContact(card, false): updates through SaveToContactsHelper rather than
     * inserting a new contact.
     */
    public void saveCardToContact(Card card) {
        saveCardToContact(card, false);
    }

    /**
     * With create true, inserts the card as a new contact, records the returned id on both the
     * Card object and its database row, then shows a success toast; with create false, hands the
     * card to SaveToContactsHelper and shows the updated-contact toast.
     */
    public void saveCardToContact(Card card, boolean create) {
        if (create) {
            try {
                // Needs mActivity for its ContentResolver, so this branch requires the activity
                // constructor.
                long contactId = Contact.insertCardToContact(card,
                        mActivity.getContentResolver());
                ContentValues tempValues = new ContentValues();
                // Concatenation with an empty string turns the long id into text, because
                // contactRawId is kept as a string on Card and in the stored row.
                card.contactRawId = "" + contactId;
                tempValues.put("contactRawId", card.contactRawId);
                // Matches the row by the current user id, falling back to "0" when none is stored,
                // and by card.cardID; both values are placed inside single quotes in the WHERE
                // text, and no selection arguments are passed.
                String conditions = "userid='"
                        + PreferenceWrapper.get("userID", "0")
                        + "' AND cardid='" + card.cardID + "'";
                // Writes only the contactRawId column, so other stored fields of the card row stay
                // as they were.
                Cards.update(mContext, tempValues, conditions, null);
                ToastUtil.showSuccessMessage(R.string.savesuccess);
            } catch (Exception e) {
                // Any failure in the insert or the update lands here, so the success toast is
                // skipped and the caller gets no signal beyond the printed stack trace.
                e.printStackTrace();
            }
        } else {
            SaveToContactsHelper saveToContactsHelper = new SaveToContactsHelper(
                    mContext);
            // Receives mContext both as a constructor argument and as a call argument; the success
            // toast follows unconditionally because this path has no catch.
            saveToContactsHelper.saveCardToMobile(mContext, card);
            ToastUtil.showSuccessMessage(R.string.jw_have_update_local_contact);
        }
    }

    /**
     * Lets the owning screen read whether the change-account screen was opened from one of the
     * dialogs below.
     */
    public boolean isClickChangeId() {
        return mIsClickChangeId;
    }

    /**
     * The only way to clear the flag, since the dialog handlers only ever set it to true.
     */
    public void setIsClickChangeId(boolean isClick) {
        mIsClickChangeId = isClick;
    }

    /**
     * Decides between two success toasts after a save and records that the import tip was shown;
     * the per-user "saveToMobile" flag is reset at the end of every call, so a value of "1"
     * affects only the one call that follows it.
     */
    private void showImportContactsGuide(boolean toast) {

        // The key is "saveToMobile" joined with the user id, so each signed-in user has a separate
        // flag.
        String result = UserSharePreferences.get("saveToMobile"
                + UserSharePreferences.getId());
        // Despite the m prefix this is a local; it scopes every PreferenceWrapper read and write
        // below to the current user.
        String mUserId = UserSharePreferences.getId();
        // no import tip when local, on 2G, already uploaded, tip already shown or guide skipped within 24 hours
        if (!"1".equals(result)
                && (PreferenceWrapper.get("loginMode", "5").equals("5")
                || Common.is2GNetwork()
                || PreferenceWrapper.get(mUserId, "contact_uploaded", false)
                || PreferenceWrapper.get(mUserId,
                        "showed_tip_add_contacts_after_store_card_mobile", false)
                || PreferenceWrapper.get(mUserId, "contact_lead_skip_time", 0L) != 0L
                && System.currentTimeMillis()
                        - PreferenceWrapper.get(mUserId,
                                "contact_lead_skip_time", 0L) <= 24 * 60 * 60 * 1000L)) {
            // Reached when the flag is not "1" and at least one skip condition holds; because &&
            // binds tighter than ||, the skip-time test needs both a nonzero stored time and an
            // age within 86,400,000 ms (24 × 60 × 60 × 1000), e.g. a skip 3 hours ago qualifies
            // while one 25 hours ago does not.
            if (toast) {
                com.pellezo.card.tool.ToastUtil.showSucceeImageToast(
                        mActivity,
                        ContextManager
                                .getString(R.string.jw_have_update_local_contact));
            }
        } else {
            // show tip import contacts to
            if (toast) {
                // Reached either when the flag is "1" or when no skip condition holds, so a flag
                // of "1" forces this branch even on a 2G network or in local mode.
                com.pellezo.card.tool.ToastUtil.showSucceeImageToast(
                        mActivity,
                        ContextManager
                                .getString(R.string.savesuccess));
                // Recording the tip as shown makes the showed_tip check in the condition true on
                // later calls, so after one toast here later calls take the first branch unless
                // the flag is "1".
                PreferenceWrapper.put(mUserId,
                        "showed_tip_add_contacts_after_store_card_mobile",
                        true);
            }
            // Runs even when toast is false, so any pending PreferenceWrapper changes are saved
            // whenever this branch is taken.
            PreferenceWrapper.commit();
        }
        // Written after the decision so the value read at the top governs only this call.
        UserSharePreferences.set("saveToMobile"
                + UserSharePreferences.getId(), "0");
    }

    /**
     * 点击Item操作,查看相应信息
     *
     * @param position 点击的位置
     * @param card     名片信息
     */
    public void itemClick(int position, CardDetailAdapter adapter, final Card card) {
        // Negative positions are ignored; after that only ViewEntry items are handled, and an
        // entry with empty data stops here before any label test. Labels are tested in a fixed
        // order and the first match wins, so a label that matches an earlier branch never reaches
        // a later one.
        if (position >= 0) {
            Object info = adapter.getItem(position);
            if (info instanceof ViewEntry) {
                final ViewEntry entry = (ViewEntry) info;
                if (entry == null || StringUtil.isEmpty(entry.data)) {
                    return;
                }
                // The mobile branch extracts digits first, so a value with no digits at all, such
                // as "n/a", yields an empty string and shows the mobileisnull toast instead of a
                // dialog.
                if (entry.label
                        .equals(ContextManager.getString(R.string.lbMobile))) {
                    // getMobileNum keeps a leading plus and the digits, e.g. "+86 138-1234-5678"
                    // becomes "+8613812345678", which is both the dialog title and the number used
                    // below.
                    final String mobile = getMobileNum(entry.data);
                    if (mobile.length() != 0) {
                        String[] phoneSelect;
                        // entry.isCheck adds a third choice; because the click index maps straight
                        // onto the array position, case 2 in the handler can only be reached when
                        // isCheck is true.
                        if (entry.isCheck) {
                            phoneSelect = new String[]{
                                    ContextManager.getString(R.string.takecall),
                                    ContextManager.getString(R.string.sendmsg),
                                    "更换手机号码"};
                        } else {
                            phoneSelect = new String[]{
                                    ContextManager.getString(R.string.takecall),
                                    ContextManager.getString(R.string.sendmsg)};
                        }

                        // Every dialog in this method follows the same pattern: a
                        // JwAlertDialog.Builder titled with the value, a list of choices, and
                        // Tool.showDialog to show the built dialog on mActivity.
                        JwAlertDialog.Builder b = new JwAlertDialog.Builder(
                                mActivity);
                        b.setTitle(mobile);
                        Tool.showDialog(
                                mActivity,
                                b.setItems(phoneSelect,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        // which is the zero-based index of the chosen list
                                                        // item, so the case numbers line up with the order
                                                        // of phoneSelect.
                                                        switch (which) {
                                                            case 0: {
                                                                String phoneNumber = mobile;
                                                                // Only a 14-character value starting with "+86" is
                                                                // trimmed: "+8613812345678" has length 14 and
                                                                // substring(3, 14) gives "13812345678"; any other
                                                                // length is dialled as it stands, plus sign
                                                                // included.
                                                                if (!TextUtils.isEmpty(phoneNumber)
                                                                        && phoneNumber
                                                                        .length() == 14
                                                                        && "+86".equals(phoneNumber
                                                                        .substring(0,
                                                                                3))) {
                                                                    phoneNumber = phoneNumber
                                                                            .substring(
                                                                                    3,
                                                                                    14);
                                                                }
                                                                SystemUtil.callPhone(mActivity,
                                                                        phoneNumber);
                                                                // Records action "2005" only when a call is chosen,
                                                                // not when the dialog merely opens.
                                                                Behaviour.addAction("2005",
                                                                        mActivity);
                                                                break;
                                                            }
                                                            case 1: {// 发送短信
                                                                try {
                                                                    String smsAdress = mobile;
                                                                    // Uses the cleaned mobile value, so the plus sign is
                                                                    // kept in the smsto: URI while spaces and dashes are
                                                                    // already gone.
                                                                    Uri uri = Uri.parse("smsto:"
                                                                            + smsAdress);
                                                                    Intent it = new Intent(
                                                                            Intent.ACTION_SENDTO,
                                                                            uri);
                                                                    // An empty sms_body extra opens the message screen
                                                                    // with no prefilled text.
                                                                    it.putExtra("sms_body",
                                                                            "");
                                                                    mActivity.startActivity(it);
                                                                } catch (Exception e) {
                                                                    // Catches a failed launch, such as no app handling
                                                                    // ACTION_SENDTO, so the tap does nothing instead of
                                                                    // crashing.
                                                                    e.printStackTrace();
                                                                }
                                                                break;
                                                            }
                                                            case 2: {
                                                                // The flag is set before the account screen opens,
                                                                // so it is already true when the owner checks it
                                                                // after that screen is closed.
                                                                mIsClickChangeId = true;
                                                                ModifyAccountActivity.open(mActivity);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                        ).create());
                    } else {
                        // Shown when the mobile value has no digits at all.
                        com.pellezo.card.tool.ToastUtil.showMessage(
                                mActivity,
                                ContextManager.getString(R.string.mobileisnull));
                    }
                } else if (entry.label
                        .equals(ContextManager.getString(R.string.lbPhone))
                        || "工作电话".equals(entry.label)
                        || "住宅电话".equals(entry.label) || "iphone".equals(entry.label)
                        || "工作传真".equals(entry.label) || entry.type == 2) {
                    // Phone-like labels, including several fixed Chinese labels and any entry
                    // whose type is 2, share one dialog with a single call option; unlike the
                    // mobile branch the raw text is kept rather than reduced to digits.
                    if (entry.data.length() != 0) {
                        String[] selectCategory = {ContextManager.getString(R.string.call)};
                        JwAlertDialog.Builder b = new JwAlertDialog.Builder(
                                mActivity);
                        b.setTitle(entry.data);
                        Tool.showDialog(
                                mActivity,
                                b.setItems(selectCategory,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        switch (which) {
                                                            case 0: {
                                                                try {
                                                                    String phoneNumberShow = entry.data;
                                                                    // "ext." is replaced before "ext" so the dot goes
                                                                    // too: "1234 ext.56" becomes "1234 ,56", while doing
                                                                    // "ext" first would leave "1234 ,.56"; the comma
                                                                    // then serves as the pause before the extension
                                                                    // digits.
                                                                    phoneNumberShow = phoneNumberShow
                                                                            .replaceAll(
                                                                                    "ext\\.",
                                                                                    ",");
                                                                    phoneNumberShow = phoneNumberShow
                                                                            .replaceAll(
                                                                                    "ext",
                                                                                    ",");
                                                                    String phoneNumber = phoneNumberShow;
                                                                    // A value starting with "+86" has that prefix
                                                                    // swapped for a leading zero, e.g. "+861012345678"
                                                                    // becomes "01012345678"; replace acts on every "+86"
                                                                    // in the string, not only the first.
                                                                    if (!TextUtils
                                                                            .isEmpty(phoneNumber)
                                                                            && "+86"
                                                                            .equals(phoneNumber
                                                                                    .substring(
                                                                                            0,
                                                                                            3))) {
                                                                        phoneNumber = phoneNumber
                                                                                .replace(
                                                                                        "+86",
                                                                                        "0");
                                                                    }
                                                                    // Any exception from the text handling or the call
                                                                    // is caught below, so the dialog closes without
                                                                    // placing a call.
                                                                    SystemUtil.callPhone(
                                                                            mActivity,
                                                                            phoneNumber);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                        ).create());
                    } else {
                        com.pellezo.card.tool.ToastUtil.showMessage(
                                mActivity,
                                ContextManager.getString(R.string.phoneisnull));
                    }
                } else if (entry.label
                        .equals(ContextManager.getString(R.string.lbEmail))
                        || "工作邮箱".equals(entry.label)
                        || "私人邮箱".equals(entry.label) || entry.type == 3) {
                    // Email-like labels, fixed Chinese email labels and entries whose type is 3
                    // all open the mail dialog; as with the mobile branch, isCheck adds a
                    // change-email choice at index 1.
                    if (entry.data.length() != 0) {
                        String[] emailSelect;
                        if (entry.isCheck) {
                            emailSelect = new String[]{
                                    ContextManager
                                            .getString(R.string.sendemail),
                                    "更换邮箱"};
                        } else {
                            emailSelect = new String[]{ContextManager
                                    .getString(R.string.sendemail)};
                        }
                        JwAlertDialog.Builder b = new JwAlertDialog.Builder(
                                mActivity);
                        b.setTitle(entry.data);
                        Tool.showDialog(
                                mActivity,
                                b.setItems(emailSelect,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        switch (which) {
                                                            case 0: {
                                                                String mailAdress = entry.data;
                                                                // Passes empty subject and body text together with
                                                                // the address taken straight from entry.data.
                                                                SystemUtil.startEmail(
                                                                        mActivity,
                                                                        "", "",
                                                                        mailAdress);
                                                                break;
                                                            }
                                                            case 1: {
                                                                // Same flag path as the change-number option above,
                                                                // so the owner cannot tell from the flag which of
                                                                // the two was chosen.
                                                                mIsClickChangeId = true;
                                                                ModifyAccountActivity.open(mActivity);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                        ).create());

                    } else {
                        com.pellezo.card.tool.ToastUtil.showMessage(
                                mActivity,
                                ContextManager.getString(R.string.emailisnull));
                    }
                    // Records action "2006" as soon as an email row is tapped, before and
                    // regardless of any dialog choice.
                    Behaviour.addAction("2006", mActivity);
                } else if (entry.label.equals(ContextManager
                        .getString(R.string.Address))) {

                    // The address branch has no empty check of its own and relies on the earlier
                    // data test; the single map option opens MapViewActivity.
                    String[] selectMapCategory = {ContextManager
                            .getString(R.string.maplocation)};
                    JwAlertDialog.Builder b = new JwAlertDialog.Builder(
                            mActivity);
                    b.setTitle(entry.data);
                    Tool.showDialog(
                            mActivity,
                            b.setItems(selectMapCategory,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    switch (which) {
                                                        case 0:
                                                            try {
                                                                Intent it = new Intent(
                                                                        mActivity,
                                                                        MapViewActivity.class);
                                                                Bundle bundle = new Bundle();
                                                                // The address is trimmed and passed under the
                                                                // "address" key in a Bundle, which MapViewActivity
                                                                // has to read with that exact key.
                                                                bundle.putString(
                                                                        "address",
                                                                        entry.data
                                                                                .trim());
                                                                it.putExtras(bundle);
                                                                mActivity.startActivity(it);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            break;
                                                    }
                                                }
                                            }
                                    ).create());

                } else if (entry.label.equals("网址")) {
                    // Only a row whose label is exactly this fixed Chinese string reaches the
                    // browser branch, and entry.data is passed unchanged as the "url" extra.
                    String[] selectMapCategory = {ContextManager
                            .getString(R.string.openwithbrowser)};
                    JwAlertDialog.Builder b = new JwAlertDialog.Builder(
                            mActivity);
                    b.setTitle(entry.data);
                    Tool.showDialog(
                            mActivity,
                            b.setItems(selectMapCategory,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    switch (which) {
                                                        case 0: {
                                                            Intent intent = new Intent();
                                                            intent.setClass(
                                                                    mActivity,
                                                                    BrowserExActivity.class);
                                                            intent.putExtra("url",
                                                                    entry.data);
                                                            mActivity.startActivity(intent);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                    ).create());

                } else if (entry.label
                        .equals(ContextManager.getString(R.string.lbCompany))) {
                    // The company branch shows the name with a company-introduction option leading
                    // to a search page in the in-app browser.
                    String[] selectMapCategory = {ContextManager
                            .getString(R.string.companyintroduce)};
                    JwAlertDialog.Builder b = new JwAlertDialog.Builder(
                            mActivity);
                    b.setTitle(entry.data);
                    Tool.showDialog(
                            mActivity,
                            b.setItems(selectMapCategory,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    switch (which) {
                                                        case 0: {
                                                            Intent intent = new Intent();
                                                            intent.setClass(
                                                                    mActivity,
                                                                    BrowserExActivity.class);
                                                            // Opens the in-app browser on a search for the
                                                            // company name. entry.data is URL-encoded before it
                                                            // is appended to the query.
                                                            intent.putExtra(
                                                                    "url",
                                                                    "http://3g.baidu.com/s?word="
                                                                            + Uri.encode(entry.data));
                                                            mActivity.startActivity(intent);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                    ).create());

                } else if (entry.label.equals("QQ")) {
                    // Uses a floating list instead of a dialog; the listener ignores the chosen
                    // text because there is only one item, and opens a QQ chat with entry.data as
                    // the account.
                    new ListMenuFloatWindow(mActivity, new ListMenuFloatWindow.OnItemListener() {
                        @Override
                        public void onItemClick(String text) {
                            SystemUtil.startQQActivity(mActivity, entry.data);

                        }
                    }).show(new String[]{"打开QQ聊天"}
                    );
                } else if (entry.label.equals(ContextManager
                        .getString(R.string.lbTitle))) {
                    // Title, department, industry, fax, school and birthday rows all go through
                    // showDetailDialog, which shows the full text only when it is too long for the
                    // row.
                    showDetailDialog(entry, ContextManager
                            .getString(R.string.Title));
                } else if (entry.label
                        .equals(ContextManager.getString(R.string.lbDep))) {
                    showDetailDialog(entry, ContextManager
                            .getString(R.string.Dep));
                } else if (entry.label.equals(ContextManager
                        .getString(R.string.lbRelatedCompany))) {
                    // Same search flow as the company branch, wrapped in a try so a failure while
                    // building or showing the dialog is printed rather than thrown.
                    try {
                        String[] selectMapCategory = {ContextManager
                                .getString(R.string.companyintroduce)};
                        JwAlertDialog.Builder b = new JwAlertDialog.Builder(
                                mActivity);
                        b.setTitle(entry.data);
                        Tool.showDialog(
                                mActivity,
                                b.setItems(selectMapCategory,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        switch (which) {
                                                            case 0: {
                                                                Intent intent = new Intent();
                                                                intent.setClass(
                                                                        mActivity,
                                                                        BrowserExActivity.class);
                                                                // Uri.encode percent-encodes the related company
                                                                // name so spaces, ampersands and non-ASCII
                                                                // characters stay inside the word parameter.
                                                                intent.putExtra(
                                                                        "url",
                                                                        "http://3g.baidu.com/s?word="
                                                                                + Uri.encode(entry.data));
                                                                mActivity.startActivity(intent);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                        ).create());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (entry.label
                        .equals(ContextManager.getString(R.string.lbIndustry))) {
                    showDetailDialog(entry, ContextManager
                            .getString(R.string.industry));
                } else if (entry.label.equals(ContextManager
                        .getString(R.string.lbShareToOther))) {
                    // Uses the Card passed to itemClick, not the entry, because sharing needs the
                    // card id and name.
                    shareToCardPeople(card);
                } else if (entry.label
                        .equals(ContextManager.getString(R.string.lbFax))) {
                    showDetailDialog(entry, ContextManager.getString(R.string.Fax));
                } else if (entry.label.equals(ContextManager
                        .getString(R.string.lbSchool))) {
                    showDetailDialog(entry, ContextManager
                            .getString(R.string.school));
                } else if (entry.label.equals(ContextManager.getString(R.string.weibo))) {
                    // Weibo rows react only when kind is 14; any other kind with this label does
                    // nothing.
                    if (entry.kind == 14) {
                        if (entry.data.length() != 0) {
                            String[] selectCategory = {ContextManager
                                    .getString(R.string.check_weibo)};
                            JwAlertDialog.Builder b = new JwAlertDialog.Builder(
                                    mActivity);
                            b.setTitle(entry.data);
                            Tool.showDialog(
                                    mActivity,
                                    b.setItems(selectCategory,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            switch (which) {
                                                                case 0: {
                                                                    // The link comes from entry.url rather than
                                                                    // entry.data, so a row can show a name yet have no
                                                                    // link; then a toast is shown instead of opening the
                                                                    // browser.
                                                                    if (!TextUtils.isEmpty(entry.url)) {
                                                                        Intent intent = new Intent();
                                                                        intent.setClass(
                                                                                mActivity,
                                                                                BrowserExActivity.class);
                                                                        intent.putExtra(
                                                                                "url",
                                                                                entry.url);
                                                                        mActivity.startActivity(intent);
                                                                    } else {
                                                                        ToastUtil.showSuccess("无法查看微博");
                                                                    }
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                            ).create());

                        } else {
                            // Reached only when data is empty, which the early return at the top
                            // of itemClick already rules out for every entry reaching this point.
                            com.pellezo.card.tool.ToastUtil
                                    .showMessage(
                                            mActivity,
                                            ContextManager
                                                    .getString(R.string.weibo_is_null));
                        }
                    }

                } else if (entry.label.equals(ContextManager
                        .getString(R.string.lbBirthday))) {
                    // Birthday is the last label tested; a ViewEntry whose label matches none of
                    // the branches is silently ignored.
                    showDetailDialog(entry, ContextManager
                            .getString(R.string.birthday));
                }
            }
        }
    }


    /**
     * Shows a read-only dialog with the full value under the given title, but only when the value
     * is too long to be shown in full; otherwise it returns with no effect.
     */
    private void showDetailDialog(ViewEntry entry, String label) {

        // Values that look like an email address are never shown in this dialog, whatever their
        // length.
        if (StringUtil.isEmail(entry.data)) {
            return;

        }
        boolean isShowMap = false;
        try {
            int base = SysConstants.MAX_LABLE_LEN;
            // Length is measured in GBK bytes, where a Chinese character takes two bytes and an
            // ASCII character one, so ten Chinese characters count as 20 against
            // SysConstants.MAX_LABLE_LEN while ten Latin letters count as 10.
            if (entry.data.getBytes("GBK").length > base) {
                isShowMap = true;
            }

            // A value at or under the limit is taken to be fully visible in its row, so no dialog
            // is needed.
            if (!isShowMap) {
                return;
            }

            // The positive button has an empty handler; pressing it only closes the dialog.
            Tool.showDialog(mActivity, new JwAlertDialog.Builder(mActivity)
                    .setTitle(label)
                    .setMessage(entry.data)
                    .setPositiveButton(
                            ContextManager.getString(R.string.sure),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                }
                            }).create());
        } catch (UnsupportedEncodingException e) {
            // GBK is part of the standard Android charsets, so this catch exists only because
            // getBytes(String) declares the checked exception.
            e.printStackTrace();
        }

    }

    /**
     * Opens the share screen only when Tool.hasInternet reports a connection; otherwise shows a
     * failure toast and nothing else happens.
     */
    private void shareToCardPeople(Card mCard) {
        if (Tool.hasInternet(mActivity)) {
            Intent intent = new Intent(mActivity,
                    ShareContactToOtherActivity.class);
            // Passes the card id and the display name from CardTool.getCardName under the keys
            // "cardid" and "cardname", which the share screen reads.
            intent.putExtra("cardid", mCard.cardID);
            intent.putExtra("cardname", CardTool.getCardName(mCard));
            mActivity.startActivity(intent);
            // Must follow startActivity so the right-to-left slide applies to the transition just
            // started.
            mActivity.overridePendingTransition(R.anim.in_from_right,
                    R.anim.out_to_left);
        } else {
            // Uses the network_isslow text with a failure icon; the trailing 0 is passed through
            // to showImageToast unchanged.
            com.pellezo.card.tool.ToastUtil
                    .showImageToast(
                            mActivity,
                            ContextManager
                                    .getString(R.string.network_isslow),
                            R.drawable.toast_fail, 0);
        }
    }


    /**
     * Returns the input reduced to an optional leading plus followed by its digits only; a plus
     * anywhere but the first position is dropped, e.g. "(010) 8+123" gives "0108123".
     */
    private String getMobileNum(String inMobile) {
        DebugLog.logd("getMobileNum() called");
        DebugLog.logd("inMobile =" + inMobile);
        char szMobile[] = inMobile.toCharArray();
        // Sized to the input length because the result can never be longer than the input.
        char szMobileEx[] = new char[inMobile.length()];

        int nIndex = 0;
        int nIndexEx = 0;
        // Only the first character is checked for a plus; when present, reading starts at index 1
        // and the output already holds one character.
        if (szMobile[0] == '+') {
            nIndex++;
            szMobileEx[nIndexEx] = '+';
            nIndexEx++;
        }
        // j and nIndexEx advance together, so after the loop nIndexEx equals the number of
        // characters written, counting the leading plus.
        for (int i = nIndex, j = nIndexEx; i < szMobile.length; i++) {
            if (szMobile[i] <= '9' && szMobile[i] >= '0') {
                szMobileEx[j++] = szMobile[i];
                nIndexEx++;
            }
        }

        // Builds the string from only the filled part of the buffer, so the unused tail of
        // szMobileEx never appears in the result.
        String mobile = new String(szMobileEx, 0, nIndexEx);
        DebugLog.logd("mobile =" + mobile);
        // The string holds only digits and possibly a leading plus, so trim has no spaces left to
        // remove and returns the same text.
        return mobile.trim();
    }
}
