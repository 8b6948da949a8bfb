/*
 * Replacement of the app's server (the real one can't be had): people. Exchanging cards (requests,
 * agreeing, ignoring; friend requests are the same exchange), phone contacts uploaded and matched to
 * registered users, users nearby by position and by shaking at the same time, who keeps my card,
 * search by mobile number, recommendations of users one may know, and invitations by text message.
 */
package server;

import server.PellezoServer.Call;
import server.PellezoServer.Failure;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

final class People {

    private static final int PAGE = 20;
    /** How far "nearby" reaches (m), and how close in time two shakes must be (ms). */
    private static final double NEAR = 50000;
    private static final long SHAKE_WINDOW = 60 * 1000L;

    private final PellezoServer mServer;
    private final Store mStore;

    People(PellezoServer server) {
        mServer = server;
        mStore = server.store;
    }

    private Messages messages() {
        return mServer.area(Messages.class);
    }

    private Cards cards() {
        return mServer.area(Cards.class);
    }

    // ------------------------------------------------------------------ exchanging cards

    /**
     * Asks another user for an exchange of cards. Status 112: the asking user has no card yet, 121: asked
     * already, 122: the two exchanged already; asked by the other one already, it is agreed at once.
     */
    void request(Store.User from, Store.User to, String reason, String distance)
            throws Failure {
        if (to == from) {
            throw new Failure("12", "This is your own card");
        }
        Store.Card mine = mStore.myCard(from);
        if (mine == null) {
            throw new Failure("112", "Make your own card first");
        }
        String relation = mStore.relation(from.id, to.id);
        if ("2".equals(relation)) {
            throw new Failure("122", "You have already exchanged cards");
        }
        if ("1".equals(relation)) {
            throw new Failure("121", "The request was already sent");
        }
        if ("6".equals(relation)) {
            agree(mStore.exchangeBetween(from.id, to.id), from);
            return;
        }
        Store.Exchange exchange = new Store.Exchange();
        exchange.id = mStore.newId();
        exchange.from = from.id;
        exchange.to = to.id;
        mStore.exchanges.put(exchange.id, exchange);
        Store.Note note = messages().note(to.id, "8", from.id, mine.id, reason.length() > 0 ? reason
                : "wants to exchange cards");
        note.distance = distance;
        exchange.noteId = note.id;
        // the app shows the message as a notice in the chat with the asker, its last three
        // characters as the link to agree
        messages().push(to.id, "SWAP_CARD_REQUEST", "CHAT", from.id, mine.name()
                + " asks to exchange cards with you. Agree");
    }

    /** The asked user agrees: each gets the other's card (status 33: the agreeing user has no card yet). */
    void agree(Store.Exchange exchange, Store.User replier) throws Failure {
        Store.User from = mStore.users.get(exchange.from);
        Store.Card fromCard = mStore.myCard(from);
        Store.Card toCard = mStore.myCard(replier);
        if (toCard == null) {
            throw new Failure("33", "Make your own card first");
        }
        exchange.state = Store.Exchange.AGREED;
        messages().handled(exchange.noteId);
        if (fromCard != null) {
            cards().copy(fromCard, replier, "exchange");
        }
        cards().copy(toCard, from, "exchange");
        messages().note(from.id, "12", replier.id, toCard.id, "agreed to exchange cards");
        messages().push(from.id, "SWAP_CARD_CONFIRM", "CHAT", replier.id, toCard.name()
                + " agreed to exchange cards with you.");
    }

    private Store.Exchange exchangeOfNote(Store.User user, String noteId) throws Failure {
        for (Store.Exchange exchange : mStore.exchanges.values()) {
            if (noteId.equals(exchange.noteId) && exchange.to.equals(user.id)) {
                return exchange;
            }
        }
        throw new Failure("30", "This request was handled already");
    }

    /** Answers an exchange request by its message id: result, and the asker's card when agreed. */
    private Map<String, Object> respond(Store.User user, String noteId, boolean agree) throws Failure {
        Store.Exchange exchange = exchangeOfNote(user, noteId);
        if (exchange.state != Store.Exchange.PENDING) {
            throw new Failure("30", "This request was handled already");
        }
        if (!agree) {
            exchange.state = Store.Exchange.IGNORED;
            messages().handled(exchange.noteId);
            return PellezoServer.map("result", false);
        }
        agree(exchange, user);
        Store.Card card = mStore.cardOf(user.id, exchange.from);
        return PellezoServer.map("result", true, "card", card == null ? null : cards().json(card, user.id));
    }

    private Store.User target(Call c, String name) throws Failure {
        Store.User user = mStore.users.get(c.p(name));
        if (user == null || user.tourist) {
            throw new Failure("3", "No such user");
        }
        return user;
    }

    /** Exchange request to target (a user id, or the user a card cardId shows); data.target "-1" when none. */
    public Object swap_card(Call c) throws Failure {
        Store.User user = c.user();
        Store.User target = mStore.users.get(c.p("target"));
        if (target == null || target.tourist) {
            Store.Card card = cards().find(user, c.p("cardId"));
            target = card == null ? null : cards().userOf(card);
        }
        if (target == null) {
            return PellezoServer.map("target", "-1");
        }
        String meters = c.p("meters");
        request(user, target, c.p("reason"), meters.length() > 0 ? meters + "m" : "");
        return PellezoServer.map("target", target.id);
    }

    public Object swapCard(Call c) throws Failure {
        request(c.user(), target(c, "target"), "", "");
        return PellezoServer.map("result", "true");
    }

    /** Exchange requests to several users (targetIds); those that fail are left out. */
    public Object swap_batch(Call c) throws Failure {
        Store.User user = c.user();
        int sent = 0;
        for (String id : c.p("targetIds").split(",")) {
            Store.User target = mStore.users.get(id.trim());
            try {
                if (target != null && !target.tourist) {
                    request(user, target, "", "");
                    sent++;
                }
            } catch (Failure e) {
                if ("112".equals(e.status)) {
                    throw e;
                }
            }
        }
        return PellezoServer.map("count", sent);
    }

    public Object swapCardResp(Call c) throws Failure {
        return respond(c.user(), c.p("mid"), c.b("reply"));
    }

    /** The answer to a card handed over (the older name of the same reply). */
    public Object exchangeCard(Call c) throws Failure {
        return swapCardResp(c);
    }

    /** Answers several requests (msgIdList); cardList holds the cards received. */
    public Object swap_respBatch(Call c) throws Failure {
        Store.User user = c.user();
        List<Object> received = new ArrayList<Object>();
        for (String id : c.p("msgIdList").split(",")) {
            try {
                Map<String, Object> answer = respond(user, id.trim(), c.b("reply"));
                if (answer.get("card") != null) {
                    received.add(answer.get("card"));
                }
            } catch (Failure e) {
                if ("33".equals(e.status)) {
                    throw e;
                }
            }
        }
        return PellezoServer.map("cardList", received);
    }

    /** Hands the own card to a user (target), who gets it as a copy and a message. */
    public Object requireCard(Call c) throws Failure {
        Store.User user = c.user();
        Store.User target = target(c, "target");
        Store.Card mine = mStore.myCard(user);
        if (mine == null) {
            throw new Failure("22", "Make your own card first");
        }
        cards().copy(mine, target, "share");
        messages().note(target.id, "17", user.id, mine.id, "gave you the card");
        return PellezoServer.map("result", "true");
    }

    /** How the user stands with target (result), or, with msgids, deletes those messages. */
    public Object ref(Call c) throws Failure {
        Store.User user = c.user();
        if (c.p("msgids").length() > 0) {
            return messages().delMsgNew(c);
        }
        return PellezoServer.map("result", mStore.relation(user.id, c.p("target")));
    }

    /** The exchange state with a user (targetId, or sourceId of a message): reqStatus 0, 1 or 2. */
    public Object card_status(Call c) throws Failure {
        Store.User user = c.user();
        String other = c.p("targetId").length() > 0 ? c.p("targetId") : c.p("sourceId");
        String relation = mStore.relation(user.id, other);
        return PellezoServer.map("reqStatus", "6".equals(relation) ? "0" : relation);
    }

    public Object friend_request(Call c) throws Failure {
        request(c.user(), target(c, "targetId"), "", "");
        return null;
    }

    public Object friend_requestFromContact(Call c) throws Failure {
        return friend_request(c);
    }

    /** Agrees to the exchange the user targetId asked for. */
    public Object friend_agree(Call c) throws Failure {
        Store.User user = c.user();
        Store.Exchange exchange = mStore.exchangeBetween(user.id, c.p("targetId"));
        if (exchange == null || exchange.state != Store.Exchange.PENDING || !exchange.to.equals(user.id)) {
            throw new Failure("301", "There is no request from this user");
        }
        agree(exchange, user);
        return null;
    }

    // ------------------------------------------------------------------ who keeps my card

    /** The users who keep the user's card in their holder. */
    public Object card_collectMy(Call c) throws Failure {
        return PellezoServer.map("stores", keepers(c.user()));
    }

    public Object collectMyCount(Call c) throws Failure {
        return PellezoServer.map("count", String.valueOf(keepers(c.user()).size()));
    }

    /** Cards like the own card (same mobile or e-mail) in other holders: their keepers. */
    public Object card_alikeMyCard(Call c) throws Failure {
        return PellezoServer.map("contact", keepers(c.user()));
    }

    private List<Object> keepers(Store.User user) {
        List<Object> list = new ArrayList<Object>();
        List<String> seen = new ArrayList<String>();
        for (Store.Card card : mStore.cards.values()) {
            if (user.id.equals(card.targetId) && !card.owner.equals(user.id) && !card.deleted
                    && !seen.contains(card.owner)) {
                seen.add(card.owner);
                Store.User keeper = mStore.users.get(card.owner);
                if (keeper != null && !keeper.tourist) {
                    Map<String, Object> bean = bean(user, keeper);
                    bean.put("createTime", (int) (card.created / 1000));
                    bean.put("targetStore", true);
                    list.add(bean);
                }
            }
        }
        return list;
    }

    /** Another user as the app lists people (ResponseCollectMyBean), seen by the user. */
    private Map<String, Object> bean(Store.User user, Store.User other) {
        Store.Card card = mStore.myCard(other);
        Store.Card kept = mStore.cardOf(user.id, other.id);
        String relation = mStore.relation(user.id, other.id);
        return PellezoServer.map("cardId", card == null ? -1 : number(card.id), "myListCardId",
                kept == null ? 0 : number(kept.id), "name", card == null ? other.account() : card.name(),
                "company", card == null ? "" : card.f("company"), "title", card == null ? "" : card.f("title"),
                "mobile", other.mobile, "img", card == null ? "" : card.f("img"), "targetId", other.id,
                "store", kept != null, "targetStore", cardHeld(other, user), "reqstatus", relation,
                "req", "1".equals(relation), "isRequesting", false, "createTime", 0);
    }

    private boolean cardHeld(Store.User keeper, Store.User user) {
        return mStore.cardOf(keeper.id, user.id) != null;
    }

    private static int number(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The registered user of a mobile number: find, myself, and the user as contact (or its id). */
    public Object card_searchByMobile(Call c) throws Failure {
        Store.User user = c.user();
        Store.User found = mStore.userByAccount(c.p("mobile"));
        if (found == null) {
            return PellezoServer.map("find", false);
        }
        if (found == user) {
            return PellezoServer.map("find", true, "myself", true);
        }
        if (mStore.myCard(found) == null) {
            return PellezoServer.map("find", true, "targetId", found.id);
        }
        List<Object> contact = new ArrayList<Object>();
        contact.add(bean(user, found));
        return PellezoServer.map("find", true, "targetId", found.id, "contact", contact);
    }

    // ------------------------------------------------------------------ phone contacts

    /**
     * The phone contacts (contacts: a JSON list as ContactUtil makes it), stored and each answered with
     * its mobile numbers, whether each is a user and how the user stands with them ("3" no user, else as
     * the exchange stands: "0", "1" asked, "6" asked by them, "2" exchanged), in the same order. Sent as a
     * file (data) instead, the answer is the contact ids stored.
     */
    public Object contact_upload(Call c) throws Failure {
        Store.User user = c.user();
        List<Store.Contact> contacts = store(user, c.params.containsKey("contacts") ? parse(c.p("contacts"))
                : parse(c.file("data")));
        if (!c.params.containsKey("contacts")) {
            return PellezoServer.map("contextIds", contextIds(contacts));
        }
        List<Object> answer = new ArrayList<Object>();
        for (Store.Contact contact : contacts) {
            answer.add(backModel(user, contact));
        }
        return answer;
    }

    /** The same answer for stored contacts by their ids (contactIds). */
    public Object contact_status(Call c) throws Failure {
        Store.User user = c.user();
        List<Object> answer = new ArrayList<Object>();
        for (String id : c.p("contactIds").split(",")) {
            Store.Contact contact = mStore.contacts.get(id.trim());
            if (contact != null && contact.owner.equals(user.id)) {
                answer.add(backModel(user, contact));
            }
        }
        return answer;
    }

    /**
     * Contacts (data, a JSON list, or a gzip'd one as a file) matched to users: user {cardOwnerId: the
     * matched user with the contacts it matched}, and the ids of all contacts stored.
     */
    public Object contact_match(Call c) throws Failure {
        Store.User user = c.user();
        List<Store.Contact> contacts = store(user, c.files.containsKey("data") ? parse(c.file("data"))
                : parse(c.p("data")));
        Map<String, Object> matched = new LinkedHashMap<String, Object>();
        for (Store.Contact contact : contacts) {
            for (String mobile : contact.mobiles) {
                Store.User other = mStore.userByAccount(mobile);
                if (other == null || other == user) {
                    continue;
                }
                @SuppressWarnings("unchecked")
                Map<String, Object> bean = (Map<String, Object>) matched.get(other.id);
                if (bean == null) {
                    Store.Card card = mStore.myCard(other);
                    bean = PellezoServer.map("contextIds", new ArrayList<String>(), "contactsName", contact.name,
                            "userId", user.id, "cardOwnerId", other.id, "name", card == null ? contact.name
                                    : card.name(), "title", card == null ? "" : card.f("title"), "company",
                            card == null ? "" : card.f("company"), "headPic", card == null ? "" : card.f("img"),
                            "reqStatus", Integer.parseInt(status(user, other)), "sortKey", contact.name);
                    matched.put(other.id, bean);
                }
                @SuppressWarnings("unchecked")
                List<String> ids = (List<String>) bean.get("contextIds");
                if (!ids.contains(contact.contextId)) {
                    ids.add(contact.contextId);
                }
            }
        }
        return PellezoServer.map("user", matched, "contextIds", contextIds(contacts));
    }

    public Object contact_delete(Call c) throws Failure {
        Store.User user = c.user();
        for (String id : c.p("contextids").split(",")) {
            for (Store.Contact contact : new ArrayList<Store.Contact>(mStore.contacts.values())) {
                if (contact.owner.equals(user.id) && contact.contextId.equals(id.trim())) {
                    mStore.contacts.remove(contact.id);
                }
            }
        }
        return null;
    }

    /** Invites a phone contact (contextId) by text message (or mail). */
    public Object contact_invite(Call c) throws Failure {
        Store.User user = c.user();
        int sent = 0;
        for (Store.Contact contact : mStore.contacts.values()) {
            if (contact.owner.equals(user.id) && contact.contextId.equals(c.p("contextId"))
                    && !(contact.mobiles.isEmpty() && contact.emails.isEmpty())) {
                invite(user, contact.name, contact.mobiles.isEmpty() ? "" : contact.mobiles.get(0),
                        contact.emails.isEmpty() ? "" : contact.emails.get(0));
                sent++;
            }
        }
        if (sent == 0) {
            throw new Failure("12", "No such contact with a mobile number or e-mail");
        }
        return null;
    }

    private Map<String, Object> backModel(Store.User user, Store.Contact contact) {
        StringBuilder statuses = new StringBuilder();
        StringBuilder targets = new StringBuilder();
        for (String mobile : contact.mobiles) {
            Store.User other = mStore.userByAccount(mobile);
            statuses.append(statuses.length() == 0 ? "" : "@@@").append(status(user, other));
            targets.append(targets.length() == 0 ? "" : "@@@").append(other == null ? "" : other.id);
        }
        return PellezoServer.map("contactId", contact.id, "contactStatus", statuses.toString(), "contextId",
                contact.contextId, "mobileStr", join(contact.mobiles), "name", contact.name, "targetId",
                targets.toString());
    }

    private String status(Store.User user, Store.User other) {
        if (other == null) {
            return "3";
        }
        return other == user ? "2" : mStore.relation(user.id, other.id);
    }

    /** Stores contacts of the user, replacing those of the same contextId. */
    private List<Store.Contact> store(Store.User user, List<Store.Contact> contacts) {
        for (Store.Contact contact : contacts) {
            contact.owner = user.id;
            for (Store.Contact old : new ArrayList<Store.Contact>(mStore.contacts.values())) {
                if (old.owner.equals(user.id) && old.contextId.equals(contact.contextId)) {
                    mStore.contacts.remove(old.id);
                    contact.id = old.id;
                }
            }
            if (contact.id == null) {
                contact.id = mStore.newId();
            }
            mStore.contacts.put(contact.id, contact);
        }
        return contacts;
    }

    private List<Store.Contact> parse(byte[] data) throws Failure {
        if (data == null) {
            throw new Failure("12", "No contacts");
        }
        try {
            data = PellezoServer.read(new GZIPInputStream(new ByteArrayInputStream(data)));
        } catch (java.io.IOException e) {
            // plain JSON
        }
        try {
            return parse(new String(data, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Contacts from a JSON list: contextId, name (or contactsName), and mobile (and phone) and email each
     * as text ("@@@" between several), a list, or an object of labels to such texts.
     */
    private List<Store.Contact> parse(String json) throws Failure {
        List<Store.Contact> contacts = new ArrayList<Store.Contact>();
        JsonArray list;
        try {
            list = JsonParser.parseString(json).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Failure("12", "The contacts can't be read");
        }
        for (JsonElement element : list) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject object = element.getAsJsonObject();
            Store.Contact contact = new Store.Contact();
            contact.contextId = text(object, "contextId");
            contact.name = object.has("name") ? text(object, "name") : text(object, "contactsName");
            values(object.get("mobile"), contact.mobiles);
            values(object.get("phone"), contact.mobiles);
            values(object.get("email"), contact.emails);
            contacts.add(contact);
        }
        return contacts;
    }

    private static void values(JsonElement element, List<String> into) {
        if (element == null || element.isJsonNull()) {
            return;
        }
        if (element.isJsonPrimitive()) {
            for (String value : element.getAsString().split("@@@")) {
                if (value.trim().length() > 0 && !into.contains(value.trim())) {
                    into.add(value.trim());
                }
            }
        } else if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                values(item, into);
            }
        } else {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                values(entry.getValue(), into);
            }
        }
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static List<String> contextIds(List<Store.Contact> contacts) {
        List<String> ids = new ArrayList<String>();
        for (Store.Contact contact : contacts) {
            ids.add(contact.contextId);
        }
        return ids;
    }

    /** Invites someone to the app by text message, else by mail, naming the user and the user's card link. */
    void invite(Store.User user, String name, String mobile, String email) throws Failure {
        Store.Card card = mStore.myCard(user);
        String from = card == null ? user.account() : card.name();
        String link = card == null ? "" : " " + mServer.host(1) + "newshare/wx?scode=" + java.util.Base64
                .getUrlEncoder().withoutPadding().encodeToString(PellezoServer.bytes(card.id + ";" + user.id));
        String text = "Hello " + name + ", " + from + " invites you to Card App to exchange cards." + link;
        if (Accounts.canonical(mobile).length() > 4) {
            mServer.sendSms(Accounts.canonical(mobile), text);
        } else if (email.contains("@")) {
            mServer.sendMail(email, "An invitation to Card App", text, null, null);
        } else {
            throw new Failure("12", "No mobile number or e-mail to invite");
        }
    }

    // ------------------------------------------------------------------ nearby

    /** Sets the user's position (lon, lat) and lists the users nearby, nearest first (page 0). */
    public Object lbs_near(Call c) throws Failure {
        c.params.put("page", "0");
        return lbs_nearPage(c);
    }

    public Object lbs_nearPage(Call c) throws Failure {
        Store.User user = place(c);
        List<Store.User> near = new ArrayList<Store.User>();
        for (Store.User other : mStore.users.values()) {
            if (other != user && !other.tourist && !other.hidden && !Double.isNaN(other.lat)
                    && meters(user, other) <= NEAR) {
                near.add(other);
            }
        }
        final Store.User from = user;
        Collections.sort(near, new Comparator<Store.User>() {
            @Override
            public int compare(Store.User a, Store.User b) {
                return Double.compare(meters(from, a), meters(from, b));
            }
        });
        // pages count from 0 (the app asks for the page after the ones it shows); one row more than
        // a page tells the app that another page follows
        return contacts(user, PellezoServer.page(near, Math.max(0, c.i("page", 0)) * PAGE, PAGE + 1));
    }

    /** Shakes: sets the position and lists the users who shook within a minute of now, nearest first. */
    public Object lbs_shake(Call c) throws Failure {
        Store.User user = place(c);
        user.shakeTime = System.currentTimeMillis();
        c.params.put("page", "1");
        return lbs_shakePage(c);
    }

    public Object lbs_shakePage(Call c) throws Failure {
        Store.User user = c.user();
        List<Store.User> shaking = new ArrayList<Store.User>();
        for (Store.User other : mStore.users.values()) {
            if (other != user && !other.tourist && Math.abs(other.shakeTime - user.shakeTime) <= SHAKE_WINDOW
                    && other.shakeTime > 0) {
                shaking.add(other);
            }
        }
        return contacts(user, PellezoServer.page(shaking, (Math.max(1, c.i("page", 1)) - 1) * PAGE, PAGE));
    }

    /** Forgets the user's position: no longer listed nearby. */
    public Object lbs_erase(Call c) throws Failure {
        Store.User user = c.user();
        user.lat = Double.NaN;
        user.lon = Double.NaN;
        return null;
    }

    /** Shows (show) or hides the user in "nearby". */
    public Object lbs_hide(Call c) throws Failure {
        Store.User user = c.user();
        user.hidden = !c.b("show");
        user.settings.put("boolLbs", user.hidden);
        return null;
    }

    private Store.User place(Call c) throws Failure {
        Store.User user = c.user();
        double lat = c.d("lat");
        double lon = c.d("lon");
        if (Double.isNaN(lat) || Double.isNaN(lon)) {
            throw new Failure("12", "No position");
        }
        user.lat = lat;
        user.lon = lon;
        return user;
    }

    /** Users as the nearby lists show them (ResponseContactBean): type 1 add, 2 asked, 3 exchanged. */
    private List<Object> contacts(Store.User user, List<Store.User> others) {
        List<Object> list = new ArrayList<Object>();
        for (Store.User other : others) {
            Store.Card card = mStore.myCard(other);
            double meters = Double.isNaN(other.lat) || Double.isNaN(user.lat) ? 0 : meters(user, other);
            String relation = mStore.relation(user.id, other.id);
            list.add(PellezoServer.map("uid", other.id, "name", card == null ? other.account() : card.name(),
                    "title", card == null ? "" : card.f("title"), "company", card == null ? "" : card.f("company"),
                    "img", card == null ? "" : card.f("img"), "distance", meters < 1000 ? Math.round(meters) + " m"
                            : String.format("%.1f km", meters / 1000), "meters", String.valueOf(Math.round(meters)),
                    "type", "2".equals(relation) ? 3 : "1".equals(relation) ? 2 : 1));
        }
        return list;
    }

    /** Great-circle distance in metres. */
    static double meters(Store.User a, Store.User b) {
        double lat1 = Math.toRadians(a.lat);
        double lat2 = Math.toRadians(b.lat);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.lon - a.lon);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    // ------------------------------------------------------------------ recommendations

    /**
     * Users who may know the person of a card (cardId): the colleagues of its company who allow being
     * recommended and are not yet in the holder, a page at a time.
     */
    public Object recommend_smart(Call c) throws Failure {
        Store.User user = c.user();
        Store.Card card = cards().find(user, c.p("cardId"));
        List<Store.User> found = new ArrayList<Store.User>();
        if (card != null) {
            for (Store.User other : candidates(user)) {
                Store.Card theirs = mStore.myCard(other);
                if (!other.id.equals(card.targetId) && sameCompany(theirs, card)) {
                    found.add(other);
                }
            }
        }
        return recommended(user, found, c);
    }

    /**
     * Users the user may know: colleagues of the user's company, users who keep the user's card, users
     * among the phone contacts; those who allow it and are not yet in the holder.
     */
    public Object recommend_card(Call c) throws Failure {
        Store.User user = c.user();
        Store.Card mine = mStore.myCard(user);
        List<String> contactMobiles = new ArrayList<String>();
        for (Store.Contact contact : mStore.contacts.values()) {
            if (contact.owner.equals(user.id)) {
                for (String mobile : contact.mobiles) {
                    contactMobiles.add(Accounts.canonical(mobile));
                }
            }
        }
        List<Store.User> found = new ArrayList<Store.User>();
        for (Store.User other : candidates(user)) {
            if (sameCompany(mStore.myCard(other), mine) || mStore.cardOf(other.id, user.id) != null
                    || contactMobiles.contains(other.mobile)) {
                found.add(other);
            }
        }
        return recommended(user, found, c);
    }

    private List<Store.User> candidates(Store.User user) {
        List<Store.User> list = new ArrayList<Store.User>();
        for (Store.User other : mStore.users.values()) {
            if (other != user && !other.tourist && mStore.myCard(other) != null && Accounts.setting(other, 2)
                    && mStore.cardOf(user.id, other.id) == null) {
                list.add(other);
            }
        }
        return list;
    }

    private static boolean sameCompany(Store.Card a, Store.Card b) {
        return a != null && b != null && a.f("company").trim().length() > 0
                && a.f("company").trim().equalsIgnoreCase(b.f("company").trim());
    }

    /** A page (page, pageSize) of users as RecommendCards, with the page count and total. */
    private Object recommended(Store.User user, List<Store.User> users, Call c) {
        int size = Math.max(1, c.i("pageSize", PAGE));
        List<Object> list = new ArrayList<Object>();
        for (Store.User other : PellezoServer.page(users, (Math.max(1, c.i("page", 1)) - 1) * size, size)) {
            Store.Card card = mStore.myCard(other);
            boolean open = !"1".equals(card.privacy);
            list.add(PellezoServer.map("cardId", card.id, "userId", other.id, "name", card.name(), "title",
                    card.f("title"), "company", card.f("company"), "headUrl", card.f("img"), "email",
                    open ? split(card.f("email")) : new String[0], "mobile", open ? split(card.f("mobile"))
                            : new String[0], "reqStatus", Integer.parseInt(status(user, other))));
        }
        return PellezoServer.map("pageCount", (users.size() + size - 1) / size, "totalconut", users.size(), "list",
                list);
    }

    private static String[] split(String values) {
        return values.length() == 0 ? new String[0] : values.split("@@@");
    }

    private static String join(List<String> values) {
        StringBuilder text = new StringBuilder();
        for (String value : values) {
            text.append(text.length() == 0 ? "" : "@@@").append(value);
        }
        return text.toString();
    }
}
