/*
 * Replacement of the app's server (the real one can't be had): the data it keeps in memory for the run.
 * The actions reach it under its lock (PellezoServer.dispatch); waiting actions (the instant-messaging
 * poll) wait on it.
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

final class Store {

    /** The card's content keys of the app's card JSON (Card.putServerValues), all texts. */
    static final String[] CONTENT = {"name", "lastName", "firstName", "firstNameEn", "middleNameEn", "lastNameEn",
            "company", "title", "department", "industry", "relCompany", "address", "city", "gender", "school",
            "birthday", "mobile", "phoneCompany", "phoneHome", "iphone", "phoneOther", "phoneFax", "email",
            "emailWork", "emailPrivate", "emailOther", "website", "im", "weibo", "weixin", "qq", "sns", "signature",
            "desc", "img", "picFront", "picBehind"};

    private final AtomicLong mIds = new AtomicLong(100000);

    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, String> tokens = new HashMap<String, String>();
    final Map<String, Card> cards = new LinkedHashMap<String, Card>();
    final Map<String, Code> codes = new HashMap<String, Code>();
    final Map<String, String> imageCodes = new HashMap<String, String>();
    final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    final Map<String, Exchange> exchanges = new LinkedHashMap<String, Exchange>();
    final List<Note> notes = new ArrayList<Note>();
    final List<Letter> letters = new ArrayList<Letter>();
    final Map<String, Contact> contacts = new LinkedHashMap<String, Contact>();
    final Map<String, Map<String, String>> invoices = new LinkedHashMap<String, Map<String, String>>();
    final Map<String, Recognition> recognitions = new LinkedHashMap<String, Recognition>();
    final Map<String, Map<String, String>> works = new LinkedHashMap<String, Map<String, String>>();
    final List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
    /** Greeting templates by id, as getBless and getGreet answer them. */
    final Map<String, Map<String, Object>> templates = new LinkedHashMap<String, Map<String, Object>>();

    private long mLastTick;

    String newId() {
        return String.valueOf(mIds.incrementAndGet());
    }

    /** The store's clock (ms), strictly rising, so "changed after t" never misses a change made at t. */
    long tick() {
        mLastTick = Math.max(System.currentTimeMillis(), mLastTick + 1);
        return mLastTick;
    }

    User userByToken(String token) {
        String id = token == null || token.length() == 0 ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    /** The registered (not tourist) user whose mobile number or e-mail this is, or null. */
    User userByAccount(String account) {
        String key = Accounts.canonical(account);
        if (key.length() == 0) {
            return null;
        }
        for (User user : users.values()) {
            if (!user.tourist && (key.equals(user.mobile) || key.equals(user.email))) {
                return user;
            }
        }
        return null;
    }

    /** A user's card: in their holder, their own card or a copy of another user's card (same id). */
    Card card(String owner, String id) {
        return cards.get(owner + "/" + id);
    }

    void put(Card card) {
        cards.put(card.owner + "/" + card.id, card);
    }

    /** The card of this id as its first holder made it (not a copy), or null. */
    Card original(String id) {
        for (Card card : cards.values()) {
            if (card.id.equals(id) && card.copyOf == null && !card.pending) {
                return card;
            }
        }
        return null;
    }

    /** The user's own card (card type "1"), or null. */
    Card myCard(User user) {
        for (Card card : cards.values()) {
            if (card.owner.equals(user.id) && "1".equals(card.type) && !card.deleted && !card.pending) {
                return card;
            }
        }
        return null;
    }

    /** The cards of a user's card holder (own card included), not deleted. */
    List<Card> holder(String userId) {
        List<Card> list = new ArrayList<Card>();
        for (Card card : cards.values()) {
            if (card.owner.equals(userId) && !card.deleted && !card.pending) {
                list.add(card);
            }
        }
        return list;
    }

    /** The card in a user's holder that stands for another user, or null. */
    Card cardOf(String ownerId, String targetId) {
        for (Card card : holder(ownerId)) {
            if (targetId.equals(card.targetId) && !"1".equals(card.type)) {
                return card;
            }
        }
        return null;
    }

    /** The latest exchange between two users, either way, or null. */
    Exchange exchangeBetween(String a, String b) {
        Exchange found = null;
        for (Exchange exchange : exchanges.values()) {
            if ((exchange.from.equals(a) && exchange.to.equals(b)) || (exchange.from.equals(b) && exchange.to.equals(a))) {
                found = exchange;
            }
        }
        return found;
    }

    /**
     * How user a stands with user b: "2" exchanged, "1" a asked b, "6" b asked a, "0" nothing yet.
     */
    String relation(String a, String b) {
        Exchange exchange = exchangeBetween(a, b);
        if (exchange == null || exchange.state == Exchange.IGNORED) {
            return "0";
        }
        if (exchange.state == Exchange.AGREED) {
            return "2";
        }
        return exchange.from.equals(a) ? "1" : "6";
    }

    static final class User {
        String id;
        String mobile = "";
        String countryCode = "";
        String email = "";
        /** MD5 of the password, null while none is set. */
        String password;
        boolean tourist;
        String token;
        long created = System.currentTimeMillis();
        String weiboId = "";
        String weiboName = "";
        String weixin = "";
        String signature = "";
        String privacy = "0";
        final Map<String, Boolean> settings = new HashMap<String, Boolean>();
        /** The sign issued for the instant-messaging replacement. */
        String sign;
        final List<String> pushes = new ArrayList<String>();
        double lat = Double.NaN;
        double lon = Double.NaN;
        long shakeTime;
        boolean hidden;
        long lastActive;
        final Set<String> noteDeleted = new HashSet<String>();

        /** The account name: the mobile number, else the e-mail. */
        String account() {
            return mobile.length() > 0 ? mobile : email;
        }
    }

    static final class Card {
        String id;
        String owner;
        final Map<String, String> fields = new LinkedHashMap<String, String>();
        /** "1" own card, "2" company card, "0" other. */
        String type = "0";
        /** The user the card stands for: "-1" none, "0" the secretary. */
        String targetId = "-1";
        String groupId = "";
        String groupName = "";
        String privacy = "0";
        String localCardId = "";
        String imageId = "";
        String source = "";
        boolean store = true;
        /** The client's timestamp of the content (ms), which the app compares with its own copy. */
        long timestamp;
        long created = System.currentTimeMillis();
        /** When the card last changed on the server (Store.tick()). */
        long updated;
        boolean deleted;
        /** A card that waits for its content (a picture that was not recognised). */
        boolean pending;
        /** For a card that came from another user: that user's card it copies. */
        String copyOf;
        /** Real-time sync of a copy with its original asked for. */
        boolean sync;
        /** For a copy: the original's change it shows. */
        long copied;
        /** Changes of the content: {"updateTime", "updateData"}. */
        final List<Map<String, Object>> history = new ArrayList<Map<String, Object>>();

        String f(String key) {
            String value = fields.get(key);
            return value == null ? "" : value;
        }

        /** The name shown: "name", else the Chinese and English names as the app joins them. */
        String name() {
            if (f("name").trim().length() > 0) {
                return f("name").trim();
            }
            String english = (f("firstNameEn") + " " + f("middleNameEn") + " " + f("lastNameEn")).trim()
                    .replaceAll(" +", " ");
            return (f("lastName") + f("firstName") + " " + english).trim();
        }
    }

    static final class Code {
        String code;
        long time;
        int countToday;
        long day;
    }

    static final class Group {
        String id;
        String owner;
        String name;
        String type = "0";
    }

    static final class Exchange {
        static final int PENDING = 0;
        static final int AGREED = 1;
        static final int IGNORED = 2;
        String id;
        String from;
        String to;
        int state;
        /** The feed message the receiver got for it. */
        String noteId;
    }

    /** A message of the message feed (reason = its JwMessage type). */
    static final class Note {
        String id;
        String to;
        String type;
        String sender;
        String cardId = "";
        String title = "";
        String distance = "";
        long time = System.currentTimeMillis();
        boolean read;
        boolean handled;
    }

    /** A letter of the private messages. */
    static final class Letter {
        long seq;
        String from;
        String to;
        String msgType;
        String body;
        long time = System.currentTimeMillis();
        boolean read;
        final Set<String> deletedBy = new HashSet<String>();
    }

    /** A phone contact a user uploaded. */
    static final class Contact {
        String id;
        String owner;
        String contextId;
        String name;
        final List<String> mobiles = new ArrayList<String>();
        final List<String> emails = new ArrayList<String>();
    }

    /** An uploaded card picture waiting to be recognised. */
    static final class Recognition {
        String verifyId;
        String owner;
        String cardId;
        String groupId = "";
        String front = "";
        String back = "";
        /** Only the back of a card that was uploaded before. */
        boolean backOnly;
        boolean done;
    }
}
