/*
 * Fills in the hooks of EditDetailBaseActivity for the card detail screen: building entries,
 * building views and saving; the screenshot hook does nothing. buildEntries refreshes the card
 * from the database, falling back to an old-to-new id map, then fills the header, detail and
 * contact sections. Fields that hold several values joined by "@@@" become one entry per part.
 * Filling a field marks the matching "more" item unavailable, and the more buttons are disabled
 * when nothing remains. buildViews clears the three layouts and renders each section's entries.
 */
package com.pellezo.card;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.pellezo.card.app.JwApplication;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.finals.SysConstants;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.tool.Tool;

/**
 * Card detail screen
 */
public class EditDetailActivity extends EditDetailBaseActivity {

    @Override
    void save() {
        if (null == mDialog) {
            mDialog = new ProgressDialog(this);
            mDialog.setMessage(getString(R.string.saveing));
            mDialog.setIndeterminate(true);
            mDialog.setCancelable(true);
        }

        Tool.showDialog(this, mDialog);

        boolean bNeeedMoreInfo = getCardInfo();
        if (!bNeeedMoreInfo) {
            checkAndSaveCardInfo();
        }

        if (bNeeedMoreInfo) {
            // isupload and issuccess are saved before clean() and written back after it, so these
            // two flags keep their values.
            String issuccessValue = mCard.issuccess;
            String isuploadValue = mCard.isupload;
            mCard.clean();
            mCard.isupload = isuploadValue;
            mCard.issuccess = issuccessValue;
            Tool.dismissDialog(this, mDialog);
        }
    }

    @Override
    void showCardScreenshot(String picPath) {
    }

    @Override
    protected void buildEntries() {
        // Runs before the build methods because they set bExitst to false on these more-items.
        initMoreItems();

        // Every section is cleared first so a repeated call does not duplicate entries.
        for (int i = 0, nums = mSections.size(); i < nums; i++) {
            mSections.get(i).clear();
        }

        buildHeaderInfo();
        buildDetailsInfo();
        buildContactInfo();
        buildOtherInfoEx();

        String[] detailRemainItems = getItems(mDetailMoreItems);
        String[] contactRemainItems = getItems(mContactMoreItems);

        // An empty first remaining item disables that section's more button.
        if (TextUtils.isEmpty(detailRemainItems[0])) {
            disableDetailMoreBtn();
        }

        if (TextUtils.isEmpty(contactRemainItems[0])) {
            disableContactMoreBtn();
        }
    }

    private void buildHeaderInfo() {
        // If the card is not found by its id, the id is looked up in the application's old-to-new
        // id map. On a hit the card is queried again with the new id and the whole map is cleared.
        if (!TextUtils.isEmpty(mCard.cardID)) {
            boolean bExist = Cards.queryCard(this, mCard);
            if (!bExist) {
                String newCardId = JwApplication.mJwApplication.getOld2NewCardIdsMap().get(
                        mCard.cardID);
                if (!TextUtils.isEmpty(newCardId)) {
                    mCard.cardID = newCardId;
                    Cards.queryCard(this, mCard);
                    JwApplication.mJwApplication.getOld2NewCardIdsMap().clear();
                }
            }
        }

        DebugLog.logd(mCard.toString());

        setInfoState();

        mPhotoLocalPath = mCard.photoLocalPath;
        mPhotoRemotePath = mCard.photoRemotePath;

        final Card card = mCard;
        final String[] updateMembers = mUpdateMembers;

        addNameEntry(card, updateMembers);
    }

    private void buildDetailsInfo() {
        final Card card = mCard;
        final String[] updateMembers = mUpdateMembers;

        addTitleEntry(card, updateMembers);
        addCompanyEntry(card, updateMembers);

        // add departments
        if (!TextUtils.isEmpty(card.dep.trim())) {
            String[] deps = card.dep.split("@@@");
            mDepCount = deps.length;

            for (int i = 0; i < mDepCount; ++i) {
                String dep = deps[i].trim();

                buildEntry(mDetailInfoEntries, android.R.drawable.sym_action_call,
                        getString(R.string.lbDep), dep, android.R.drawable.sym_action_call,
                        updateMembers[15], 4);
            }

            // Once the count reaches MAX_DEP_COUNT, more-item 2 is marked unavailable so no
            // further department can be added.
            if (mDepCount >= SysConstants.MAX_DEP_COUNT) {
                mDetailMoreItems.get(2).bExitst = false;
            }
        }

        // add address
        if (!TextUtils.isEmpty(card.address.trim())) {
            String[] addresses = card.address.split("@@@");
            mAddressCount = addresses.length;

            for (int i = 0; i < mAddressCount; ++i) {
                String address = addresses[i].trim();

                buildEntry(mDetailInfoEntries, android.R.drawable.sym_action_call,
                        getString(R.string.lbAddress), address, android.R.drawable.sym_action_call,
                        updateMembers[9], 8);
            }

            // Same limit rule for addresses, applied to more-item 3.
            if (mAddressCount >= SysConstants.MAX_ADDRESS_COUNT) {
                mDetailMoreItems.get(3).bExitst = false;
            }
        }

        // add industry
        if (!TextUtils.isEmpty(card.industry)) {
            buildEntry(mDetailInfoEntries, android.R.drawable.sym_action_call,
                    getString(R.string.lbIndustry), card.industry, android.R.drawable.sym_action_call,
                    updateMembers[16], 9);
            // Single-value fields produce one entry and make their more-item unavailable as soon
            // as they are filled.
            mDetailMoreItems.get(4).bExitst = false;
        }

        // add weibo
        if (!TextUtils.isEmpty(card.sinaBlog)) {
            buildEntry(mDetailInfoEntries, android.R.drawable.sym_action_call,
                    getString(R.string.weibo), card.sinaBlog, android.R.drawable.sym_action_call,
                    updateMembers[17], 11);
            mDetailMoreItems.get(5).bExitst = false;
        }

        // add im
        if (!TextUtils.isEmpty(card.im)) {
            buildEntry(mDetailInfoEntries, android.R.drawable.sym_action_call,
                    getString(R.string.lbIM), card.im, android.R.drawable.sym_action_call,
                    updateMembers[18], 12);
            mDetailMoreItems.get(IM).bExitst = false;
        }

        // add school
        if (!TextUtils.isEmpty(card.school)) {
            buildEntry(mDetailInfoEntries, android.R.drawable.sym_action_call,
                    getString(R.string.lbSchool), card.school, android.R.drawable.sym_action_call,
                    updateMembers[19], 20);
            mDetailMoreItems.get(SCHOOL).bExitst = false;
        }

        // add birthday
        if (!TextUtils.isEmpty(card.birthday)) {
            buildEntry(mDetailInfoEntries, android.R.drawable.sym_action_call,
                    getString(R.string.lbBirthday), card.birthday, android.R.drawable.sym_action_call,
                    updateMembers[20], 22);
            mDetailMoreItems.get(BIRTHDAY).bExitst = false;
        }

        // add website
        if (!TextUtils.isEmpty(card.webSite)) {
            buildEntry(mDetailInfoEntries, android.R.drawable.sym_action_call,
                    getString(R.string.lbWebsite), card.webSite, android.R.drawable.sym_action_call,
                    updateMembers[13], 23);
            mDetailMoreItems.get(WEB_SITE).bExitst = false;
        }

        // add fax
        if (!TextUtils.isEmpty(card.fax)) {
            // Each "@@@" part becomes a fax entry; the fax more-item becomes unavailable whenever
            // any fax exists, with no count limit.
            String[] faxes = card.fax.split("@@@");
            for (int i = 0; i < faxes.length; ++i) {
                String fax = faxes[i].trim();

                buildEntry(mDetailInfoEntries, android.R.drawable.sym_action_call,
                        getString(R.string.lbFax), fax, android.R.drawable.sym_action_call,
                        updateMembers[6], 24);
            }

            mDetailMoreItems.get(FAX).bExitst = false;
        }

        DebugLog.logd("card.im=" + card.im);
    }

    private void buildContactInfo() {
        final Card card = mCard;
        DebugLog.logd(mCard.toString());
        final String[] updateMembers = mUpdateMembers;

        // add mobile
        addMobileEntry(card, updateMembers);

        // add work
        addWorkNumberEntry(card, updateMembers);

        // add email
        addEmailEntry(card, updateMembers);
    }

    @Override
    protected void buildViews() {
        LinearLayout headerLayout = mHeaderLayout;
        LinearLayout contactLayout = mContactLayout;
        LinearLayout detailLayout = mDetailLayout;

        // Clearing first lets buildViews run repeatedly without stacking old rows.
        headerLayout.removeAllViews();
        contactLayout.removeAllViews();
        detailLayout.removeAllViews();

        buildViewsForSection(headerLayout, mHeaderInfoEntries, 2);
        buildViewsForSection(contactLayout, mContactInfoEntries, 4);
        buildViewsForSection(detailLayout, mDetailInfoEntries, 3);
    }
}
