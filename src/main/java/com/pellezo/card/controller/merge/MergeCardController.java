/*
 * Merges several contact cards into one, either locally or from a server reply. getOneMergeCard
 * picks the card groups whose cards all share a name with the first card. oneMergeCard folds a
 * group into a new Card, joining multi-value fields with the "@@@" separator through the static
 * helpers getString, getIM, dealOther and removeRepeatInfo, then hands it to mergeCardEnd.
 * mergeCardEnd records the source ids on the new card and moves group membership and counts onto
 * it. It then saves the card through CardController and deletes or flags the source cards. When
 * visitSuccess gets callInterface 5, mergeCard replaces the source cards with the card the server
 * returned.
 */
package com.pellezo.card.controller.merge;

import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.controller.home.CardController;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.Group;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.entity.dao.Groups;
import com.pellezo.card.http.UploadImage;
import com.pellezo.card.service.MessageService;
import com.pellezo.card.util.StringUtils;
import com.yn.framework.activity.YNCommonActivity;
import com.yn.framework.controller.BackTask;
import com.yn.framework.data.JSON;
import com.yn.framework.data.MyGson;
import com.yn.framework.data.UserSharePreferences;
import com.yn.framework.review.manager.YNController;
import com.yn.framework.system.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends YNController so request results come back through visitSuccess; the instance also holds
 * the group-name cache used by mergeCardEnd.
 */
public class MergeCardController extends YNController {

    /**
     * Cache of group id to group name, filled from Groups.returnGroups the first time mergeCardEnd
     * finds it empty; groups added later are not seen by the same controller instance.
     */
    private Map<String, String> mGroupMap = new HashMap<String, String>();

    public MergeCardController(YNCommonActivity activity) {
        super(activity);
    }

    /**
     * Applies a server merge result whose JSON carries a "card" object and a "cardId". An empty
     * resultBean returns a blank Card and changes nothing stored. A JSONException from
     * Card.json2Card leaves card null, so nothing is deleted or inserted and null is returned.
     * Otherwise each source card is deleted by id, and the merged card is marked new and inserted.
     */
    public Card mergeCard(List<Card> cards, String resultBean, String userId) {
        Card card = null;
        if (StringUtil.isEmpty(resultBean)) {
            card = new Card();
        } else {
            JSON json = new JSON(resultBean);
            String cardStr = json.getString("card");
            try {
                card = Card.json2Card(new JSONObject(cardStr), userId);
                card.setCardID(json.getString("cardId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (card != null) {
                for (int i = 0; i < cards.size(); i++) {
                    Cards.deleteCardByCardId(cards.get(i).getCardID());
                }
                card.setIsnew("1");
                // doUpdate runs only when either image path is a local file, and before the
                // insert, so whatever it changes on the card is stored with it.
                if (StringUtil.isLocalFile(card.picUrl) || StringUtil.isLocalFile(card.backPicUrl)) {
                    card.doUpdate();
                }
                Cards.insertCard(mActivity, card);
            }
        }
        return card;
    }

    /**
     * Keeps only groups with at least two cards in which every later card matches the first by
     * English name or, failing that, by native name. Null groups and groups of one are dropped;
     * the input lists themselves are returned, not copies.
     */
    public List<List<Card>> getOneMergeCard(List<List<Card>> cardsList) {
        List<List<Card>> oneCardsList = new ArrayList<List<Card>>();
        if (cardsList != null) {
            for (int i = 0; i < cardsList.size(); i++) {
                List<Card> cards = cardsList.get(i);
                if (cards == null || cards.size() < 2) {
                    continue;
                }

                Card mainCard = cards.get(0);

                boolean isUse = true;
                for (int j = 1; j < cards.size(); j++) {
                    Card card = cards.get(j);
                    // A null card or null first card stops the checks with isUse still true, so
                    // the group is kept.
                    if (card == null || mainCard == null) {
                        isUse = true;
                        break;
                    }

                    boolean isToNext = false;
                    // Names compare as last name followed by first name, each part read through
                    // StringUtil.getString; both sides must be non-empty, so two cards without
                    // English names fall through to the native-name test. Example: last "Wang" and
                    // first "Lei" give "WangLei" on both cards, which matches.
                    String enName1 = StringUtil.getString(mainCard.enLastName)
                            + StringUtil.getString(mainCard.enFirstName);
                    String enName2 = StringUtil.getString(card.enLastName)
                            + StringUtil.getString(card.enFirstName);
                    if (!StringUtil.isEmpty(enName1) && !StringUtil
                            .isEmpty(enName2) && enName1.equals(enName2)) {
                        isToNext = true;
                    } else {
                        String name1 = StringUtil.getString(mainCard.lastName)
                                + StringUtil.getString(mainCard.firstName);
                        String name2 = StringUtil.getString(card.lastName)
                                + StringUtil.getString(card.firstName);
                        if (!StringUtil.isEmpty(name1) && !StringUtil
                                .isEmpty(name2) && name1.equals(name2)) {
                            isToNext = true;
                        }
                    }
                    // One mismatch rejects the whole group; the matching subset is not kept on its
                    // own.
                    if (!isToNext) {
                        isUse = false;
                        break;
                    }
                }

                if (isUse) {
                    oneCardsList.add(cards);
                }
            }
        }
        return oneCardsList;

    }

    /**
     * 将多张名片合并为一张新名片，列表为空时返回 null
     */
    public Card oneMergeCard(List<Card> cards) {
        if (cards == null || cards.size() == 0) {
            return null;
        }

        String picUrl = ""; // 正面
        String backPicUrl = ""; // 背面

        String tarPicUrl = "";
        String tarBackPicUrl = "";

        // Ids are joined with commas in list order; localCardId gets its comma even when a card
        // has no local id, so a gap shows as an empty slot such as "a,,c".
        String cardId = "";
        String localCardId = "";
        String targetId = "";
        String lastUpdate = "";
        // Every element and its lastupdate must be non-null, since this loop reads them without a
        // check.
        for (int i = 0; i < cards.size(); i++) {
            Card card = cards.get(i);

            cardId += cards.get(i).getCardID();
            if (!StringUtil.isEmpty(cards.get(i).getLocalCardId())) {
                localCardId += cards.get(i).getLocalCardId();
            }

            targetId += cards.get(i).getTargetId();

            if (i != cards.size() - 1) {
                cardId += ",";
                localCardId += ",";
                targetId += ",";
            }

            // lastupdate values compare as strings, and any non-empty value beats the initial
            // empty string. tarPicUrl and tarBackPicUrl take only the first non-empty image found
            // on a card newer than all before it; later, newer cards do not replace that image.
            if (card.lastupdate.compareTo(lastUpdate) > 0) {
                if (!StringUtil.isEmpty(card.picUrl) && StringUtil.isEmpty(tarPicUrl)) {
                    tarPicUrl = card.picUrl;
                }
                if (!StringUtil.isEmpty(card.backPicUrl) && StringUtil.isEmpty(tarBackPicUrl)) {
                    tarBackPicUrl = card.backPicUrl;
                }
                lastUpdate = card.lastupdate;
            }

            // picUrl ends as the last card's own front image if it has one, otherwise the
            // fallback. Example: A (pic "a", lastupdate "2") then B (no pic, lastupdate "3") sets
            // tarPicUrl to "a", and B's turn sets picUrl to "a".
            if (!StringUtil.isEmpty(card.picUrl)) {
                picUrl = card.picUrl;
            } else {
                picUrl = tarPicUrl;
            }

            if (!StringUtil.isEmpty(card.backPicUrl)) {
                backPicUrl = card.backPicUrl;
            } else {
                backPicUrl = tarBackPicUrl;
            }

        }

        if (StringUtil.isEmpty(picUrl)) {
            picUrl = tarPicUrl;
        }

        if (StringUtil.isEmpty(backPicUrl)) {
            backPicUrl = tarBackPicUrl;
        }

        // Each card becomes a row of 22 values in a fixed order; the numbers passed to getString,
        // getIM and dealOther below index this row, so both lists must change together.
        List<List<String>> cardString = new ArrayList<List<String>>();
        for (int i = 0; i < cards.size(); i++) {
            Card card = cards.get(i);
            List<String> cardValue = new ArrayList<String>();
            if (card != null) {
                cardValue.add(card.getMobile());
                cardValue.add(card.getPhoneCompany());
                cardValue.add(card.getPhoneHome());
                cardValue.add(card.getFax());

                cardValue.add(card.getAddress());
                cardValue.add(card.getCompany());
                cardValue.add(card.getDep());
                cardValue.add(card.getIndustry());
                cardValue.add(card.getEmail());
                cardValue.add(card.getIm());
                cardValue.add(card.getPosition());
                cardValue.add(card.getWebSite());
                cardValue.add(card.getSinaBlog());
                cardValue.add(card.getSchool());
                cardValue.add(card.getEmailWork());
                cardValue.add(card.getEmailPrivate());
                cardValue.add(card.getPhoneIphone());
                cardValue.add(card.getPhoneOther());
                cardValue.add(card.getEmailOther());
                cardValue.add(card.getWeixin());

                cardValue.add(card.getQq());
                cardValue.add(card.getBirthday());
            }
            cardString.add(cardValue);
        }

        // The true flag deduplicates pieces for phones, fax, company, industry, email and
        // position; the other text fields are joined without deduplication.
        String mobile = getString(cardString, 0, true);
        String phoneCompany = getString(cardString, 1, true);
        String phoneHome = getString(cardString, 2, true);
        String fax = getString(cardString, 3, true);
        String address = getString(cardString, 4);
        String company = getString(cardString, 5, true);
        String dep = getString(cardString, 6);
        String industry = getString(cardString, 7, true);
        String email = getString(cardString, 8, true);
        String[] imSplit = getIM(cardString, 9);
        String position = getString(cardString, 10, true);
        String webSite = getString(cardString, 11);
        String sinaBlog = getString(cardString, 12);
        String school = getString(cardString, 13);
        String emailWork = getString(cardString, 14);
        String emailPrivate = getString(cardString, 15);
        String phoneIphone = getString(cardString, 16);
        // phoneOther and emailOther hold JSON objects, so they are merged key by key rather than
        // by joining text.
        String phoneOther = dealOther(cardString, 17);
        String emailOther = dealOther(cardString, 18);
        String weixin = getString(cardString, 19);
        String qq = getString(cardString, 20);
        String birthday = getString(cardString, 21);

        // The weixin and qq parts found inside the IM text are merged into the dedicated fields
        // and deduplicated, leaving only the remainder in im.
        String im = imSplit[2];
        weixin = dealAllString(weixin, imSplit[0]);
        qq = dealAllString(qq, imSplit[1]);

        // Single-valued fields and the names come from the first card only; groupID and groupName
        // are recalculated by mergeCardEnd from the source cards' groups when cardId is non-empty.
        String cardType = cards.get(0).getCardType();
        String companyType = cards.get(0).getCompanyType() + "";
        String remark = cards.get(0).getRemark();
        String groupId = cards.get(0).getGroupID();
        String groupName = cards.get(0).getGroupName();
        String photoRemotePath = cards.get(0).getPhotoRemotePath();
        String relatedCompany = cards.get(0).getRelatedCompany();
        String signature = cards.get(0).getSignature();

        // 最新（姓名，中英姓名）
        Card oldCard = cards.get(0);

        Card upCard = new Card();

        upCard.backPicUrl = backPicUrl;
        upCard.picUrl = picUrl;
        // The owner is the current user from UserSharePreferences, not the owner of any source
        // card.
        upCard.userID = UserSharePreferences.getId();
        upCard.address = address;
        upCard.company = company;
        upCard.dep = dep;
        upCard.industry = industry;
        upCard.email = email;

        upCard.firstName = oldCard.firstName;
        upCard.enFirstName = oldCard.enFirstName;
        upCard.lastName = oldCard.lastName;
        upCard.enLastName = oldCard.enLastName;
        upCard.enMiddleName = oldCard.enMiddleName;
        upCard.mobile = mobile;

        upCard.phoneCompany = phoneCompany;
        upCard.fax = fax;
        upCard.phoneHome = phoneHome;

        upCard.cardType = cardType;
        upCard.remark = remark;
        upCard.groupID = groupId;
        upCard.groupName = groupName;

        upCard.im = im;
        upCard.photoRemotePath = photoRemotePath;
        upCard.relatedCompany = relatedCompany;
        upCard.school = school;

        upCard.signature = signature;
        upCard.position = position;
        upCard.webSite = webSite;
        upCard.sinaBlog = sinaBlog;

        upCard.phoneIphone = phoneIphone;
        upCard.phoneOther = phoneOther;
        upCard.emailWork = emailWork;
        upCard.emailPrivate = emailPrivate;

        upCard.emailOther = emailOther;
        upCard.weixin = weixin;
        upCard.qq = qq;
        upCard.birthday = birthday;

        // Saving and deleting happen here, so calling oneMergeCard changes stored data and is not
        // a preview.
        mergeCardEnd(cardId, upCard, localCardId, targetId);
        return upCard;
    }

    /**
     * Finishes a local merge, taking cardId as the comma list of source ids. The steps run in
     * order: record the ids, set the merge state, move groups and counts, save the new card,
     * delete or flag each source, then open MessageService.
     */
    public void mergeCardEnd(String cardId, Card card, String localCardId, String targetId) {

        CardController cardController = new CardController(mActivity);

        // Ids accepted by StringUtils.isSyncCardId go to sourceCardIds and the rest to
        // localCardIds; removeLastChar drops the trailing comma each list was built with.
        String[] cardIdSpli = cardId.split(",");
        String syncCardId = "";
        String selfCardId = "";
        for (String string : cardIdSpli) {
            if (StringUtils.isSyncCardId(string)) {
                syncCardId += string + ",";
            } else {
                selfCardId += string + ",";
            }
        }

        syncCardId = StringUtil.removeLastChar(syncCardId);
        selfCardId = StringUtil.removeLastChar(selfCardId);

        card.other = (new JSON(new String[]{"sourceCardIds", "localCardIds", "targetIds"},
                new String[]{
                        syncCardId, selfCardId, targetId
        })).toString();

        // These calls come before saveNewCard, so whatever they set on the card is saved with it.
        card.doMerge();
        card.doUpLoadFailFlag();
        card.doMergeFlag();

        if (!StringUtil.isEmpty(cardId)) {
            if (mGroupMap == null || mGroupMap.size() == 0) {
                List<Group> groups = Groups.returnGroups(mActivity);
                for (Group group : groups) {
                    mGroupMap.put(group.getGroupID(), group.getGroupName());
                }
            }
            // groupmap gives each group holding any source card and the count that is subtracted
            // from that group below.
            Map<String, Integer> groupmap = Cards.getGroupIdByCardId(cardId);
            List<String> groupIdPic = new ArrayList<String>();
            List<String> groupNamePic = new ArrayList<String>();
            Set<String> set = groupmap.keySet();
            Iterator<String> it = set.iterator();
            while (it.hasNext()) {
                String id = it.next();
                String name = mGroupMap.get(id);
                // Only ids with a cached name are kept and "1" is excluded, so the merged card
                // joins every other named group its sources were in.
                if (!StringUtil.isEmpty(name)) {
                    if (!"1".equals(id)) {
                        groupIdPic.add(id);
                        groupNamePic.add(name);
                    }
                }
            }
            // With no named group left the card falls back to group "1"; otherwise ids and names
            // are joined with commas in matching order.
            if (groupIdPic.size() == 0) {
                card.setGroupID("1");
                card.setGroupName("未分组");
            } else {
                card.setGroupID(StringUtil.getArraySeparate(",", groupIdPic));
                card.setGroupName(StringUtil.getArraySeparate(",", groupNamePic));
            }
            Iterator<Map.Entry<String, Integer>> mapit = groupmap.entrySet().iterator();
            while (mapit.hasNext()) {
                Map.Entry<String, Integer> group = mapit.next();
                // Subtracts the value, so a group holding 3 of the merged cards drops by 3, then
                // one place is added back only for a group the merged card is assigned to.
                boolean keepsPlace = groupIdPic.contains(group.getKey())
                        || (groupIdPic.size() == 0 && "1".equals(group.getKey()));
                Groups.addGroupNum(mActivity, group.getKey(), -group.getValue() + (keepsPlace ? 1 : 0));
            }
        }

        // 保存最新合并好的名片
        cardController.saveNewCard(card, card.getGroupID(), card.getGroupName());

        // 删除合并得名片

        String[] cardIdAll = cardId.split(",");

        for (String string : cardIdAll) {
            // Empty ids, which appear when a source card's id is empty, are skipped.
            if (!StringUtil.isEmpty(string)) {
                // Synced ids are removed through Cards.deleteCard. Local-only ids keep their rows
                // and instead receive the sync and flag values a throwaway Card holds after
                // doDelete, doUpLoadFailFlag and doDeleteFlag, matched on localcardid.
                if (StringUtils.isSyncCardId(string)) {
                    Cards.deleteCard(mActivity, string);
                } else {
                    Card card1 = new Card();
                    card1.doDelete();
                    card1.doUpLoadFailFlag();
                    card1.doDeleteFlag();
                    Cards cards = new Cards();
                    cards.update(new String[]{"sync", "flag"},
                            new String[]{"" + card1.sync, "" + card1.flag}, "localcardid", string);
                }
            }
        }
        MessageService.open(mActivity);
    }



    /**
     * Uploads the image at url through UploadImage with a new empty Card, reporting progress
     * through the given listener.
     */
    private void uploadImage(String url, UploadImage.OnUpLoadImageListener listener) {
        UploadImage uploadImage = new UploadImage();
        uploadImage.setOnUpLoadImageListener(listener);
        Card imgCard = new Card();
        uploadImage.update(mActivity, imgCard, url, true);

    }


    /**
     * Code 5 is the reply to a server merge: backTask.obj carries the source cards and mergeCard
     * stores the result. The source list, not the merged card, is returned; other codes go to the
     * base controller.
     */
    @Override
    public Object visitSuccess(Object jsonObject, BackTask backTask) {

        Object obj;
        switch (backTask.callInterface) {
            case 5:
                List<Card> cards = (List<Card>) backTask.obj;
                mergeCard(cards, jsonObject.toString(), PreferenceWrapper.getUserId());

                obj = backTask.obj;

                break;

            default:
                obj = super.visitSuccess(jsonObject, backTask);

                break;

        }
        return obj;
    }

    /**
     * Reads the IM value at position from every row and splits each through CardController.getIM
     * into weixin, qq and other parts. Each of the three is returned as an "@@@"-joined,
     * deduplicated string. A null or empty list yields three empty strings, and blank IM values
     * are skipped.
     */
    public static String[] getIM(List<List<String>> cardString, int position) {
        String[] rtnS;
        if (cardString == null || cardString.size() == 0) {
            rtnS = new String[]{"", "", ""};
        } else {
            String weixin = "";
            String qq = "";
            String other = "";
            for (int i = 0; i < cardString.size(); i++) {
                List<String> strings = cardString.get(i);
                String string = strings.get(position);
                if (StringUtil.isEmpty(string)) {
                    continue;
                }
                Object arr[] = CardController.getIM(string);
                weixin = dealString(weixin, arr[0].toString());
                qq = dealString(qq, arr[1].toString());
                other = dealString(other, arr[2].toString());
            }

            weixin = removeRepeatInfo(weixin);
            qq = removeRepeatInfo(qq);
            other = removeRepeatInfo(other);
            rtnS = new String[]{weixin, qq, other};
        }

        return rtnS;
    }

    public static String removeRepeatInfo(String s) {
        String r = "";

        if (StringUtil.isEmpty(s)) {
            return r;
        }
        String weixinSpli[] = s.split("@@@");
        Set<String> weixinSet = new HashSet<String>();

        for (String string : weixinSpli) {
            weixinSet.add(string);
        }

        Iterator<String> iterator = weixinSet.iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            if (StringUtil.isEmpty(next)) {
                continue;
            }
            if (StringUtil.isEmpty(r)) {
                r = next;
            } else {
                r += "@@@" + next;
            }
        }

        return r;
    }

    /**
     * Appends string after s with the "@@@" separator, or returns string alone when s is empty. An
     * empty string appended to a non-empty s leaves a trailing separator, which removeRepeatInfo
     * later drops.
     */
    public static String dealString(String s, String string) {
        if (!StringUtil.isEmpty(s)) {
            s += "@@@" + string;
        } else {
            s = string;
        }
        return s;
    }

    /**
     * Joins the two values, then removes repeated and empty pieces.
     */
    public String dealAllString(String s, String string) {
        String r = dealString(s, string);
        r = removeRepeatInfo(r);
        return r;
    }

    public String dealOther(List<List<String>> cardString, int position) {

        HashMap<String, HashSet<String>> hashMap = new HashMap<String, HashSet<String>>();
        for (List<String> strings : cardString) {
            String s = strings.get(position);
            List<String> keys = new ArrayList<String>();
            List<String> values = new ArrayList<String>();
            JSON json = new JSON(s);
            json.toKeyAndValue(keys, values);

            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                HashSet<String> hashSet = hashMap.get(key);
                if (hashSet == null) {
                    hashSet = new HashSet<String>();
                    hashMap.put(key, hashSet);
                }
                String[] orr = values.get(i).split("@@@");
                for (String str : orr) {
                    hashSet.add(str);
                }
            }
        }
        HashMap<String, String> maps = new HashMap<String, String>();
        for (String key : hashMap.keySet()) {
            HashSet<String> hs = hashMap.get(key);
            String r = "";
            for (String string : hs) {
                if (StringUtil.isEmpty(r)) {
                    r = string;
                } else {
                    r += "@@@" + string;
                }
            }
            maps.put(key, r);
        }

        return new MyGson().toJSON(maps);

    }

    /**
     * Same as the three-argument form, without deduplication.
     */
    public static String getString(List<List<String>> cardString, int position) {
        return getString(cardString, position, false);
    }

    public static String getString(List<List<String>> cardString, int position, boolean isToRepeat) {
        String rtn = "";
        if (cardString.size() == 0) {
            return rtn;
        }

        for (int i = 0; i < cardString.size() - 1; i++) {
            String s = cardString.get(i).get(position);
            if (StringUtil.isEmpty(s)) {
                continue;
            }

            // 已以分隔符结尾的值跳过
            if (s.length() > 2 && "@@@".equals(s.substring(s.length() - 3, s.length()))) {
                continue;
            }

            rtn += s + "@@@";
        }

        String last = cardString.get(cardString.size() - 1).get(position);
        // When nothing came before, the last value is returned as it is and no deduplication runs.
        if (StringUtil.isEmpty(rtn)) {
            rtn = last;
        } else {
            // An empty last value would leave a trailing separator, so the three characters added
            // after the previous value are cut first: "138", "139", "" gives "138@@@139".
            if (StringUtil.isEmpty(last)) {
                rtn = rtn.substring(0, rtn.length() - 3);
            }

            rtn += last;
            // The joined text is split back into pieces, passed through StringUtil.toRepeatString
            // and rejoined, skipping empty pieces.
            if (isToRepeat) {
                List<String> removeRepeatData = StringUtil.toRepeatString(rtn.split("@@@"));
                rtn = "";
                for (int i = 0; i < removeRepeatData.size(); i++) {

                    String info = removeRepeatData.get(i);
                    if (StringUtil.isEmpty(info)) {
                        continue;
                    }
                    rtn += removeRepeatData.get(i);
                    if (i != removeRepeatData.size() - 1) {
                        rtn += "@@@";
                    }

                }

            }
        }
        return rtn;
    }

}
