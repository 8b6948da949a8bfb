/*
 * Builds the built-in secretary contact card and a matching swap-card request message for the user
 * id stored in preferences, falling back to "000000000" when none is stored. Both methods derive
 * their id from Card.getSecretoryCarid on that same user id, so the message's msg_id equals the
 * card's ID for the same user. getSecretary also adds the card to the search index before
 * returning it.
 */
package com.pellezo.card.tool;

import android.content.Context;

import com.pellezo.card.R;
import com.pellezo.card.app.JwApplication;
import com.pellezo.card.app.PreferenceWrapper;
import com.pellezo.card.entity.Card;
import com.pellezo.card.entity.JwMessage;
import com.pellezo.card.search.SearchIndex;

public class generateSecretary {

    private final static String EMAIL = "feedback@secretary.example";
    private final static String WEBSITE_STRING = "mobile.secretary.example";
    private final static String PIC_URL = "http://img.secretary.example/secretary/sc1.jpg";

    public static Card getSecretary() {
        String mUserID = PreferenceWrapper.get("userID", "000000000");
        Card secretaryCard = new Card();
        secretaryCard.setCardID(Card.getSecretoryCarid(mUserID));
        secretaryCard.setStore("true");
        // Read once, so dateline and lastupdate hold the same millisecond value.
        String timestamp = System.currentTimeMillis() + "";
        secretaryCard.setDateLine(timestamp);
        secretaryCard.setLastupdate(timestamp);
        secretaryCard.setGroupID("1");
        secretaryCard.setGroupName(JwApplication.mContext.getString(R.string.groupname1));
        secretaryCard.setFirstName(JwApplication.mContext.getString(R.string.secretary));
        secretaryCard.setTargetId("0");
        secretaryCard.setImageID("0");
        secretaryCard.setUserID(mUserID);
        secretaryCard.setIndustry(JwApplication.mContext.getString(R.string.sec_industry));
        secretaryCard.setCompany(JwApplication.mContext.getString(R.string.sec_company));
        secretaryCard.setRelatedCompany(JwApplication.mContext.getString(R.string.sec_relacompany));
        secretaryCard.setPosition(JwApplication.mContext.getString(R.string.sec_position));
        secretaryCard.setPrivacy("0");
        secretaryCard.setEmail(EMAIL);
        secretaryCard.setWebSite(WEBSITE_STRING);
        secretaryCard.setPhotoRemotePath(PIC_URL);
        secretaryCard.setSync(0);
        secretaryCard.setIsnew("1");
        secretaryCard.setCardtype("0");
        secretaryCard.setIssuccess("1");
        secretaryCard.setIsupload("1");
        // These calls run last so they receive the card with every field set, and the card is
        // indexed only after its nameindex is set.
        String nameIndex = SearchIndex.obtainCardNameindex(secretaryCard);
        secretaryCard.setNameindex(nameIndex);
        SearchIndex.indexCardSingle(secretaryCard);

        return secretaryCard;


    }

    public static JwMessage getSecretaryMessage(Context context) {
        // Uses the same preference key and default as getSecretary, so the two ids agree for the
        // same stored user.
        String userid = PreferenceWrapper.get("userID", "000000000");

        JwMessage message = new JwMessage();
        message.type = JwMessage.TYPE_SWAP_CARD;
        message.userId = userid;
        message.Content = context.getString(R.string.message_requeset_swap);
        message.sourceName = context.getString(R.string.secretary);
        message.sourceCompany = context.getString(R.string.sec_company);
        message.sourceTitle = context.getString(R.string.sec_position);
        message.sourceId = "0";
        message.dateline = System.currentTimeMillis() + "";
        // The message starts unread, with an unread count of one.
        message.isread = "0";
        message.unReadcount = "1";
        message.msg_id = Card.getSecretoryCarid(userid);

        return message;
    }
}
