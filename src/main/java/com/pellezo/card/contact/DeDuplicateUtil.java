/*
 * Separates duplicate contacts from those worth keeping by matching on phone numbers, e-mail
 * addresses or matched card user ids. duplicateImportCard checks incoming contacts against cards
 * already imported for a user. newDuplicateContactsBeforeUpload, duplicateMatchResult and
 * duplicateCachedContacts group contacts that share a key and keep the one with the highest
 * computeRank score. Mobile, e-mail, company and position fields can hold several values joined
 * with "@@@", and the matching methods split them on that separator before building keys. No state
 * is shared between calls; each call builds its own hash maps, and isImportable, hasCommonElement
 * and lastMobileNum serve as helpers.
 */
package com.pellezo.card.contact;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pellezo.card.blessing.ChooseSendActivity;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.dao.Cards;
import com.pellezo.card.http.model.CachedContact;
import com.pellezo.card.tool.DebugLog;
import com.pellezo.card.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeDuplicateUtil {

    /**
     * 从正在导入的名片中，分离出重复的
     */
    public static List<CachedContact> duplicateImportCard(Context context, String userId,
            List<CachedContact> readyForImports) {

        // Returns the contacts to import, not the duplicates. A contact is dropped when it fails
        // isImportable. It is also dropped when it shares a key with an imported card and either
        // its context id equals the card's contactRawId or it shares a company or title value with
        // that card.
        DebugLog.logd("contact", "ready for removing duplicate:count：" + readyForImports.size());
        long t1 = System.currentTimeMillis();

        List<CachedContact> needImports = new ArrayList<CachedContact>();
        List<Card> myCardList = Cards.queryAllCardsFromImport(context, userId);

        // 查本地已有联系人
        HashMap<String, Card> duplicateMap = new HashMap<String, Card>();
        // The conditions list is scratch space reused for every card and contact, and it is
        // cleared before each fill.
        List<String> conditions = new ArrayList<String>();
        for (Card card : myCardList) {
            conditions.clear();
            String mobile = card.getMobile();
            if (!TextUtils.isEmpty(mobile)) {
                String[] mobileList = mobile.split("@@@");
                for (String number : mobileList) {
                    // Mobile keys keep only their last 11 characters, so prefixed forms of one
                    // number collide; for example 0012345678901 becomes 12345678901. E-mail keys
                    // are kept whole.
                    if (!TextUtils.isEmpty(number))
                        conditions.add(lastMobileNum(number));
                }
            }
            String email = card.getEmail();
            if (!TextUtils.isEmpty(email)) {
                String[] emailList = email.split("@@@");
                for (String address : emailList) {
                    if (!TextUtils.isEmpty(address))
                        conditions.add(address);
                }
            }
            // A new cardids set is made per card, so an earlier card absorbs the current card's
            // position and company at most once, even when the two share several keys.
            HashSet<String> cardids = new HashSet<String>();
            for (String k : conditions) {
                if (k.equals("13800000000")) {
                    DebugLog.logd("");
                }
                // The first card to claim a key keeps it; later cards never replace it and only
                // fold their values into it.
                if (!duplicateMap.containsKey(k)) {
                    duplicateMap.put(k, card);
                } else {
                    Card oldCard = duplicateMap.get(k);
                    if (!cardids.contains(oldCard.getCardid())) {
                        cardids.add(oldCard.getCardid());
                        // This edits the in-memory Card, joining values with the "@@@" separator.
                        // hasCommonElement can later compare a contact against every merged
                        // position and company.
                        oldCard.setPosition(StringUtils.concatWith("@@@", oldCard.getPosition(),
                                card.getPosition()));
                        oldCard.setCompany(StringUtils.concatWith("@@@", oldCard.getCompany(),
                                card.getCompany()));
                    }
                }
            }
        }

        for (CachedContact contact : readyForImports) {
            // Contacts that fail isImportable never reach the returned list.
            if (!isImportable(contact)) {
                continue;
            }
            String mobile = contact.getMobile();
            String email = contact.getEmail();

            conditions.clear();
            if (!TextUtils.isEmpty(mobile)) {
                String[] mobileList = mobile.split("@@@");
                for (String number : mobileList) {
                    if (!TextUtils.isEmpty(number))
                        conditions.add(lastMobileNum(number));
                }
            }
            if (!TextUtils.isEmpty(email)) {
                String[] emailList = email.split("@@@");
                for (String address : emailList) {
                    if (!TextUtils.isEmpty(address))
                        conditions.add(address);
                }
            }
            // Only the card found for the first matching key is compared; cards matching later
            // keys are not consulted.
            Card duCard = null;
            for (String k : conditions) {
                if (duplicateMap.containsKey(k)) {
                    duCard = duplicateMap.get(k);
                    break;
                }
            }

            // With a match, a differing contactRawId is not enough on its own: any equal company
            // value, or any title equal to a position value, still makes the contact a duplicate.
            if (duCard == null) {
                // 不是重复
                needImports.add(contact);
            } else if (!contact.getContextId().equals(duCard.contactRawId)
                    && !hasCommonElement(contact.getCompany(), duCard.getCompany())
                    && !hasCommonElement(contact.getTitle(), duCard.getPosition())) {
                // 公司、职位都没有相同元素，不算重复
                needImports.add(contact);
            }
        }

        // The logged count also includes contacts dropped by isImportable.
        DebugLog.logd("contact", "deduplicated  number:" + (readyForImports.size() - needImports.size())
                + ", cost:" + (System.currentTimeMillis() - t1) + "ms");
        return needImports;
    }

    /**
     * 按手机号和邮箱对新增联系人去重，重复时保留信息量更高的
     * @param contactsList 已有联系人
     * @param match 新增联系人
     * @return 去重结果
     */
    public static DepublicateResult newDuplicateContactsBeforeUpload(HashMap<String, CachedContact> contactsList,
                                    HashMap<String, CachedContact> match){
        // Existing contacts are indexed by their raw mobile and e-mail values, without
        // lastMobileNum trimming. When two existing contacts share a value, the one iterated later
        // holds the key.
        HashMap<String, CachedContact> compareMap = new HashMap<String, CachedContact>();
        for (CachedContact contactCache : contactsList.values()) {
            String mobile = contactCache.getMobile();
            String email = contactCache.getEmail();
            if(TextUtils.isEmpty(mobile)&&TextUtils.isEmpty(email)){
                continue;
            }
            String[] mobiles = StringUtils.trimNull(mobile).split("@@@");
            for (String s : mobiles) {
                if (!TextUtils.isEmpty(s)) {
                    compareMap.put(s, contactCache);
                }
            }
            String [] emails = StringUtils.trimNull(email).split("@@@");
            for(String s:emails){
                if(!TextUtils.isEmpty(s)){
                    compareMap.put(s,contactCache);
                }
            }
        }

        // The maintained and repeatResult maps are keyed by context id. A contact appears at most
        // once in each, but it can end up in both when it wins one key and then loses another,
        // depending on key order.
        HashMap<String, CachedContact> maintained = new HashMap<String, CachedContact>();

        HashMap<String, CachedContact> repeatResult = new HashMap<String, CachedContact>();
        for(CachedContact item:match.values()){
            String mobile = item.getMobile();
            String email = item.getEmail();
            // name为空也丢弃
            if((TextUtils.isEmpty(mobile)&&TextUtils.isEmpty(email))||TextUtils.isEmpty(item.getName())){
                // A contact with no name, or with neither mobile nor e-mail, is rejected as a
                // repeat without any comparison.
                repeatResult.put(item.getContextId(),item);
                maintained.remove(item.getContextId());
                continue;
            }
            String[] mobiles = StringUtils.trimNull(mobile).split("@@@");
            String[] emails = StringUtils.trimNull(email).split("@@@");
            String[] keys = new String[mobiles.length+emails.length];
            System.arraycopy(mobiles,0,keys,0,mobiles.length);
            System.arraycopy(emails,0,keys,mobiles.length,emails.length);
            for (String key : keys) {
                if(TextUtils.isEmpty(key)){
                    continue;
                }
                if(compareMap.containsKey(key)){
                    // 已存在时保留信息量更高的
                    if(computeRank(item)>computeRank(compareMap.get(key))){
                        CachedContact repeatCC = compareMap.get(key);
                        repeatResult.put(repeatCC.getContextId(),repeatCC);
                        maintained.remove(repeatCC.getContextId());
                        compareMap.put(key,item);
                        maintained.put(item.getContextId(),item);
                    }else if(item != compareMap.get(key)){
                        repeatResult.put(item.getContextId(),item);
                        maintained.remove(item.getContextId());
                    }
                }else{
                    compareMap.put(key, item);
                    maintained.put(item.getContextId(), item);
                }
            }
        }

        // Both input maps are handed back unmodified, alongside the retained and repeated lists.
        return new DepublicateResult(contactsList,match,new ArrayList<CachedContact>(maintained.values()),
                new ArrayList<CachedContact>(repeatResult.values()));
    }

    /**
     * Returns two lists: index 0 holds one contact per key, and index 1 holds the group members
     * that lost to a higher-ranked contact. A contact with isMatched equal to 1 is keyed only by
     * its cardUserId; every other contact is keyed by each of its raw mobile values.
     */
    public static ArrayList<ArrayList<CachedContact>> duplicateMatchResult(Context context, List<CachedContact> contactsList) {
        long t1 = System.currentTimeMillis();
        HashMap<String, CachedContact> mobiles_map = new HashMap<String, CachedContact>();
        HashMap<String, HashSet<CachedContact>> mobiles_same = new HashMap<String, HashSet<CachedContact>>();

        for (CachedContact item : contactsList) {
            String mobile = item.getMobile();

            // 是否已经匹配
            if (item.getIsMatched() == 1) { // 匹配的cardUserid
                String key = item.getCardUserId();

                // The first contact seen for a key stays in mobiles_map. From the second contact
                // on, mobiles_same collects the whole group, seeded with that first contact.
                if (mobiles_map.containsKey(key)) { // 重复
                    if (mobiles_same.containsKey(item.getCardUserId())) {
                        HashSet<CachedContact> same_items = mobiles_same.get(key);
                        same_items.add(item);
                    } else {
                        HashSet<CachedContact> same_items = new HashSet<CachedContact>();
                        same_items.add(item);
                        same_items.add(mobiles_map.get(key));
                        mobiles_same.put(key, same_items);
                    }
                } else {
                    mobiles_map.put(key, item);
                }
                continue;
            }

            // An unmatched contact with an empty mobile never enters mobiles_map, so it appears in
            // neither returned list.
            if (!TextUtils.isEmpty(mobile)) {
                String[] mobiles = mobile.split("@@@");

                for (String str : mobiles) {
                    if (!TextUtils.isEmpty(str)) {
                        if (mobiles_map.containsKey(str)) { // 重复
                            if (mobiles_same.containsKey(str)) {
                                HashSet<CachedContact> same_items = mobiles_same.get(str);
                                same_items.add(item);
                            } else {
                                HashSet<CachedContact> same_items = new HashSet<CachedContact>();
                                same_items.add(item);
                                same_items.add(mobiles_map.get(str));
                                mobiles_same.put(str, same_items);
                            }
                        } else {
                            mobiles_map.put(str, item);
                        }
                    }
                }
            }
        }

        HashSet<CachedContact> remove = new HashSet<CachedContact>();
        if (!mobiles_same.isEmpty()) {// 计算重复手机号码的名片
            Iterator<Map.Entry<String, HashSet<CachedContact>>> iter = mobiles_same.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, HashSet<CachedContact>> entry = iter.next();
                String key = entry.getKey();
                HashSet<CachedContact> val = entry.getValue();

                // Every group member scores above zero, because each has a mobile (10) or an
                // isMatched of 1 (2). A winner is therefore always picked, and ties keep whichever
                // member comes first in HashSet order.
                int max = 0;
                CachedContact maxContactCache = null;
                Iterator<CachedContact> iterVal = val.iterator();
                while (iterVal.hasNext()) {
                    CachedContact contactCache = iterVal.next();
                    // Every member is first marked for removal, then the winner is taken back out
                    // and becomes the key's value. A contact in several groups can win one and
                    // lose another, so its final place in remove follows the last group iterated.
                    remove.add(contactCache);
                    int rank = computeRank(contactCache);
                    if (rank > max) {
                        max = rank;
                        maxContactCache = contactCache;
                    }
                }

                if (maxContactCache != null) {
                    mobiles_map.put(key, maxContactCache);
                    remove.remove(maxContactCache);
                }
            }
        }

        HashSet<CachedContact> maintain = new HashSet<CachedContact>();
        Iterator<Map.Entry<String, CachedContact>> iter = mobiles_map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, CachedContact> entry = iter.next();
            CachedContact val = entry.getValue();
            maintain.add(val);
        }

        ArrayList<ArrayList<CachedContact>> result = new ArrayList<ArrayList<CachedContact>>();
        result.add(new ArrayList<CachedContact>(maintain));
        result.add(new ArrayList<CachedContact>(remove));
        DebugLog.logd("contact", "remove duplicate:" + new Gson().toJson(remove));
        DebugLog.logd("contact", "match removing duplicate result time consuming: " + (System.currentTimeMillis() - t1)
                + "ms");
        return result;
    }

    public static List<CachedContact> matchLocal(Context context, String uid, List<CachedContact> mobilesFilterResult) {
        return null;
    }

    // 上传前重复数据处理
    public static ArrayList<CachedContact> duplicateCachedContacts(Context context, List<CachedContact> contacts, ChooseSendActivity.Stopper stopper) {
        // Keeps one contact per shared mobile value, the highest-ranked, and returns only that
        // kept list; the losers are only logged. Contacts without a name or mobile are left out.
        // Unlike duplicateMatchResult, there is no cardUserId keying.
        long t1 = System.currentTimeMillis();
        HashMap<String, CachedContact> mobiles_map = new HashMap<String, CachedContact>();
        HashMap<String, HashSet<CachedContact>> mobiles_same = new HashMap<String, HashSet<CachedContact>>();

        for (CachedContact item : contacts) {

            // The stopper.isStop flag is polled in every loop. If it turns true while keys are
            // being built, no contacts are collected, and the method returns an empty list. If it
            // turns true while maintain is being filled, the returned list is partial.
            if (stopper.isStop) {
                break;
            }

            String mobile = item.getMobile();

            if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(item.getName())) {
                continue;
            }
            String[] mobiles = mobile.split("@@@");

            for (String str : mobiles) {

                if (stopper.isStop) {
                    break;
                }

                if (!TextUtils.isEmpty(str)) {
                    if (mobiles_map.containsKey(str)) { // 重复
                        if (mobiles_same.containsKey(str)) {
                            HashSet<CachedContact> same_items = mobiles_same.get(str);
                            same_items.add(item);
                        } else {
                            HashSet<CachedContact> same_items = new HashSet<CachedContact>();
                            same_items.add(item);
                            same_items.add(mobiles_map.get(str));
                            mobiles_same.put(str, same_items);
                        }
                    } else {
                        mobiles_map.put(str, item);
                    }
                }
            }
        }

        HashSet<CachedContact> remove = new HashSet<CachedContact>();
        if (!mobiles_same.isEmpty()) {// 计算重复手机号码的名片
            Iterator<Map.Entry<String, HashSet<CachedContact>>> iter = mobiles_same.entrySet().iterator();

            while (iter.hasNext() && !stopper.isStop) { // remove duplicates.

                Map.Entry<String, HashSet<CachedContact>> entry = iter.next();
                String key = entry.getKey();
                HashSet<CachedContact> val = entry.getValue();

                // Every member has a non-empty mobile worth 10, so a winner is always chosen for
                // the group.
                int max = 0;
                CachedContact maxContactCache = null;
                Iterator<CachedContact> iterVal = val.iterator();
                while (iterVal.hasNext()) {
                    CachedContact contactCache = iterVal.next();
                    remove.add(contactCache);

                    if (stopper.isStop) {
                        break;
                    }

                    int rank = computeRank(contactCache);
                    if (rank > max) {
                        max = rank;
                        maxContactCache = contactCache;
                    }
                }

                if (maxContactCache != null) {
                    mobiles_map.put(key, maxContactCache);
                    remove.remove(maxContactCache);
                }
            }
        }


        HashSet<CachedContact> maintain = new HashSet<CachedContact>();
        Iterator<Map.Entry<String, CachedContact>> iter = mobiles_map.entrySet().iterator();

        while (iter.hasNext() && !stopper.isStop) { // get maintained entries.
            Map.Entry<String, CachedContact> entry = iter.next();
            CachedContact val = entry.getValue();
            maintain.add(val);
        }

        DebugLog.logd("contact", "remove duplicate:" + new Gson().toJson(remove));

        DebugLog.logd("contact", "match removing duplicate befor upload time cost: " + (System.currentTimeMillis() - t1)
                + "ms");

        // Returns a new list in HashSet iteration order.
        return new ArrayList<CachedContact>(maintain);
    }

    /**
     * Rejects null contacts, contacts missing a name or mobile, and contacts with neither company
     * nor title. It also rejects names of 51 or more characters, checked on the name and on first
     * plus last name after trimming.
     */
    public static boolean isImportable(CachedContact contact) {
        if (contact == null || TextUtils.isEmpty(contact.getName()) || TextUtils.isEmpty(contact.getMobile())
                || (TextUtils.isEmpty(contact.getCompany()) && TextUtils.isEmpty(contact.getTitle()))
                || StringUtils.trimNull(contact.getName()).length() >= 51
                || (StringUtils.trimNull(contact.getFirstName()) + StringUtils.trimNull(contact.getLastName())).trim()
                        .length() >= 51
                || (StringUtils.trimNull(contact.getFirstName()) + StringUtils.trimNull(contact.getLastName())).trim()
                        .length() >= 51) {
            return false;
        }
        return true;
    }

    /**
     * Slides a window of the given length across str1 and reports whether any window occurs in
     * str2. For example, "abcdef" against "xxcdexx" with length 3 tests "abc" and "bcd", then
     * finds "cde". Either string being empty, or shorter than length, gives false.
     */
    private static boolean hasCommonSubStr(String str1, String str2, int length) {
        boolean flag = false;
        if (!TextUtils.isEmpty(str1) && !TextUtils.isEmpty(str2)) {
            int str1Len = str1.length();
            int str2Len = str2.length();
            if (str1Len >= length && str2Len >= length) {
                for (int i = 0; i < str1Len; i++) {
                    if ((i + length) > str1Len) {
                        flag = false;
                        break;
                    }
                    if (str2.contains(str1.substring(i, i + length))) {
                        flag = true;
                        break;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Scores how complete a contact is by adding a fixed weight for each non-empty field. Name,
     * mobile, company and title add 10 each; phone and e-mail add 6; department, fax, im and
     * birthday add 3; an isMatched other than -2 adds 2, for at most 66. Example: name, mobile and
     * e-mail with isMatched 0 give 10+10+6+2 = 28.
     */
    public static int computeRank(CachedContact item) {
        int rank = 0;

        if (!TextUtils.isEmpty(item.getName())) {
            rank += 10;
        }

        if (!TextUtils.isEmpty(item.getMobile())) {
            rank += 10;
        }

        if (!TextUtils.isEmpty(item.getCompany())) {
            rank += 10;
        }

        if (!TextUtils.isEmpty(item.getTitle())) {
            rank += 10;
        }

        if (!TextUtils.isEmpty(item.getPhone())) {
            rank += 6;
        }

        if (!TextUtils.isEmpty(item.getEmail())) {
            rank += 6;
        }

        if (!TextUtils.isEmpty(item.getDepartment())) {
            rank += 3;
        }

        if (!TextUtils.isEmpty(item.getFax())) {
            rank += 3;
        }

        if (!TextUtils.isEmpty(item.getIm())) {
            rank += 3;
        }

        if (!TextUtils.isEmpty(item.getBirthday())) {
            rank += 3;
        }

        if (item.getIsMatched() != -2) {
            rank += 2;
        }
        return rank;
    }

    /**
     * Puts the last name before the first name with no separator, passing each part through
     * StringUtils.trimNull.
     */
    private static String getChName(String firstName, String lastName) {
        return StringUtils.concatWith("", StringUtils.trimNull(lastName), StringUtils.trimNull(firstName));
    }

    /**
     * Joins microName, firstENName and lastEnName in that order with no separator.
     */
    private static String getEnName(String microName, String firstENName, String lastEnName) {
        return StringUtils.concatWith("", StringUtils.trimNull(microName), StringUtils.trimNull(firstENName),
                StringUtils.trimNull(lastEnName));
    }

    /**
     * Returns true when any non-empty element of s1 equals some element of s2; a null or empty
     * array on either side gives false. The break exits only the inner loop, but equal stays true
     * once set.
     */
    private static boolean hasSameElement(String[] s1, String[] s2) {
        boolean equal = false;
        if (s1 == null || s1.length == 0 || s2 == null || s2.length == 0) {
            return equal;
        }
        for (int i = s1.length - 1; i >= 0; --i) {
            for (int j = s2.length - 1; j >= 0; --j) {
                if (!TextUtils.isEmpty(s1[i]) && s1[i].equals(s2[j])) {
                    equal = true;
                    break;
                }
            }
        }
        return equal;
    }

    private static boolean hasCommonElement(String str1, String str2) {
        boolean equal = false;
        if (str1 == null || str1.length() == 0 || str2 == null || str2.length() == 0) {
            return equal;
        }
        String s1[] = str1.split("@@@");
        String s2[] = str2.split("@@@");
        for (int i = s1.length - 1; i >= 0; --i) {
            for (int j = s2.length - 1; j >= 0; --j) {
                if (!TextUtils.isEmpty(s1[i]) && s1[i].equals(s2[j])) {
                    equal = true;
                    break;
                }
            }
        }
        return equal;
    }

    /**
     * Keeps only the last 11 characters of a longer value and turns null or empty input into an
     * empty string; shorter values pass through unchanged.
     */
    private static String lastMobileNum(String mobile){
        if(TextUtils.isEmpty(mobile)){
            mobile="";
        }else{
            if(mobile.length()>11){
                mobile=mobile.substring(mobile.length()-11,mobile.length());
            }
        }
        return mobile;
    }

}
