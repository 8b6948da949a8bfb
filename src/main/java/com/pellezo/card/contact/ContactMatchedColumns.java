/*
 * Column-name constants for the contact match table _pellezo_contact_match, which holds contact
 * columns next to card columns such as card user id, name, title and company, plus table-qualified
 * forms.
 */
package com.pellezo.card.contact;

public interface ContactMatchedColumns {
    String _ID = "_id";
    String CONTACT_ID = "contact_id";
    String USERID = "userid";
    String REQ_STATUS = "reqStatus";
    String CARD_USERID = "carduserid";
    String CARD_NAME = "cardname";
    String CARD_TITLE = "cardtitle";
    String CARD_COMPANY = "cardcompany";
    String CONTACT_NAME = "contactName";
    String HEAD_PIC = "headpic";
    String SORT_KEY = "sort_key";

    /**
     * Every column has a qualified form here except contactName and sort_key, which can only be
     * referenced bare.
     */
    String CONCRETE_ID = "_pellezo_contact_match._id";
    String CONCRETE_USERID = "_pellezo_contact_match.userid";
    String CONCRETE_CONTACT_ID = "_pellezo_contact_match.contact_id";
    String CONCRETE_REQ_STATUS = "_pellezo_contact_match.reqStatus";
    String CONCRETE_CARD_USERID = "_pellezo_contact_match.carduserid";
    String CONCRETE_CARD_NAME = "_pellezo_contact_match.cardname";
    String CONCRETE_CARD_TITLE = "_pellezo_contact_match.cardtitle";
    String CONCRETE_CARD_COMPANY = "_pellezo_contact_match.cardcompany";
    String CONCRETE_HEAD_PIC = "_pellezo_contact_match.headpic";

}
