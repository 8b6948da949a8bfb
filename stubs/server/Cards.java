/*
 * Replacement of the app's server (the real one can't be had): cards. Each user's card holder with the
 * own card, uploads of cards and pictures, syncing (sections and changes since a time), updates with their
 * history, deletes, merges, groups, privacy, cards handed on by share codes and QR codes (the receiver
 * gets a copy under the same card id), card updates offered to the holders of copies, export by mail, and
 * card recognition: a plain stand-in that recognises nothing, so each uploaded picture comes back as a
 * card to be completed by hand, as the app does when recognition fails.
 */
package server;

import server.PellezoServer.Call;
import server.PellezoServer.Failure;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class Cards {

    /** The reason a picture comes back with: this server recognises no card. */
    static final String NOT_RECOGNISED = "Automatic recognition is not available. Please enter the card by hand.";
    /** The version of the secretary card ("sversion"). */
    private static final String SECRETARY_VERSION = "1";
    private static final int PAGE = 20;

    private final PellezoServer mServer;
    private final Store mStore;

    Cards(PellezoServer server) {
        mServer = server;
        mStore = server.store;
    }

    private Messages messages() {
        return mServer.area(Messages.class);
    }

    // ------------------------------------------------------------------ the card JSON

    /**
     * A card as the app reads it (Card.json2Card), for the viewer: a card of the viewer's holder as it is,
     * another user's card as seen from outside (not stored, the user it stands for as target, contact
     * details left out while its privacy is on and the two have not exchanged cards).
     */
    Map<String, Object> json(Store.Card card, String viewer) {
        boolean mine = card.owner.equals(viewer);
        String target = mine ? card.targetId : "1".equals(card.type) ? card.owner : card.targetId;
        boolean hidden = !mine && "1".equals(card.privacy) && !"2".equals(mStore.relation(viewer, target));
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        for (String key : Store.CONTENT) {
            boolean contact = key.startsWith("mobile") || key.startsWith("phone") || key.startsWith("email")
                    || "iphone".equals(key);
            json.put(key, hidden && contact ? "" : card.f(key));
        }
        json.put("cardId", card.id);
        json.put("localCardId", mine ? card.localCardId : "");
        json.put("targetId", target);
        json.put("imageId", mine && card.imageId.length() > 0 ? card.imageId : "-1");
        json.put("cardType", mine ? card.type : "0");
        json.put("groupId", mine ? card.groupId : "");
        json.put("groupName", mine ? card.groupName : "");
        json.put("privacy", card.privacy);
        json.put("store", String.valueOf(mine && card.store));
        String relation = mStore.users.containsKey(target) && !target.equals(viewer) ? mStore.relation(viewer, target)
                : "0";
        json.put("reqStatus", "2".equals(relation) || "1".equals(relation) ? relation : "0");
        json.put("source", card.source);
        json.put("timestamp", String.valueOf(card.timestamp));
        json.put("createTime", String.valueOf(card.created));
        json.put("updateTime", String.valueOf(card.updated));
        return json;
    }

    /** The viewer's card of this id, else the card as its first holder made it; null when none. */
    Store.Card find(Store.User viewer, String id) {
        Store.Card card = mStore.card(viewer.id, id);
        if (card != null && !card.deleted && !card.pending) {
            return card;
        }
        card = mStore.original(id);
        return card == null || card.deleted ? null : card;
    }

    // ------------------------------------------------------------------ writing cards

    /** A new card of the user, its content from the call. */
    Store.Card create(Store.User user, Map<String, String> values, String id) {
        Store.Card card = new Store.Card();
        card.id = id == null ? mStore.newId() : id;
        card.owner = user.id;
        card.updated = mStore.tick();
        mStore.put(card);
        apply(card, values);
        link(card);
        return card;
    }

    /** Puts the values the app sends with a card (its JSON keys) into it. */
    private void apply(Store.Card card, Map<String, String> values) {
        Map<String, String> content = new LinkedHashMap<String, String>();
        for (String key : Store.CONTENT) {
            if (values.containsKey(key)) {
                content.put(key, values.get(key));
            }
        }
        if (values.containsKey("cardType") && values.get("cardType").length() > 0) {
            card.type = values.get("cardType");
        }
        if (values.containsKey("groupId")) {
            card.groupId = values.get("groupId");
            card.groupName = value(values, "groupName");
        }
        if (values.containsKey("privacy") && values.get("privacy").length() > 0) {
            card.privacy = values.get("privacy");
        }
        if (values.containsKey("localCardId")) {
            card.localCardId = values.get("localCardId");
        }
        if (values.containsKey("imageId") && !"-1".equals(values.get("imageId"))) {
            card.imageId = values.get("imageId");
        }
        if (values.containsKey("source") && values.get("source").length() > 0) {
            card.source = values.get("source");
        }
        String targetId = value(values, "targetId");
        if (mStore.users.containsKey(targetId) && !targetId.equals(card.owner)) {
            card.targetId = targetId;
        }
        long timestamp = parseLong(value(values, "timestamp"));
        change(card, content, timestamp > 0 ? timestamp : System.currentTimeMillis());
    }

    /**
     * Changes a card's content, keeping a record of what changed. An own card that changed tells the
     * holders of its copies (a copy under real-time sync follows at once).
     */
    void change(Store.Card card, Map<String, String> content, long timestamp) {
        Map<String, String> updated = new LinkedHashMap<String, String>();
        Map<String, String> added = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> entry : content.entrySet()) {
            String old = card.f(entry.getKey());
            String value = entry.getValue() == null ? "" : entry.getValue();
            if (!old.equals(value)) {
                (old.length() == 0 ? added : updated).put(entry.getKey(), value);
                card.fields.put(entry.getKey(), value);
            }
        }
        card.timestamp = timestamp;
        card.updated = mStore.tick();
        card.deleted = false;
        if (updated.isEmpty() && added.isEmpty()) {
            return;
        }
        card.history.add(PellezoServer.map("updateTime", String.valueOf(System.currentTimeMillis()), "updateData",
                PellezoServer.GSON.toJson(PellezoServer.map("update", updated, "add", added))));
        if ("1".equals(card.type) && card.copyOf == null) {
            for (Store.Card copy : copies(card)) {
                if (copy.sync) {
                    copyContent(card, copy);
                } else {
                    messages().note(copy.owner, "13", card.owner, card.id, "updated the card");
                    messages().push(copy.owner, "CARD_UPDATE", "SYSTEM", card.owner, card.id);
                }
            }
        }
    }

    /** The copies other users hold of a card. */
    List<Store.Card> copies(Store.Card original) {
        List<Store.Card> list = new ArrayList<Store.Card>();
        for (Store.Card card : mStore.cards.values()) {
            if (card.id.equals(original.id) && original.owner.equals(card.copyOf) && !card.deleted) {
                list.add(card);
            }
        }
        return list;
    }

    /** The user's copy of another user's card (same id), made or brought up to date. */
    Store.Card copy(Store.Card original, Store.User user, String source) {
        Store.Card copy = mStore.card(user.id, original.id);
        if (copy == null) {
            copy = new Store.Card();
            copy.id = original.id;
            copy.owner = user.id;
            copy.copyOf = original.owner;
            copy.source = source;
            copy.targetId = "1".equals(original.type) ? original.owner : original.targetId;
            mStore.put(copy);
        }
        copy.deleted = false;
        copy.pending = false;
        copyContent(original, copy);
        return copy;
    }

    private void copyContent(Store.Card original, Store.Card copy) {
        copy.fields.clear();
        copy.fields.putAll(original.fields);
        copy.privacy = original.privacy;
        copy.timestamp = System.currentTimeMillis();
        copy.copied = original.updated;
        copy.updated = mStore.tick();
    }

    /**
     * Links a card of a holder to the registered user it shows (by mobile number or e-mail) and tells that
     * user, once, that someone keeps their card.
     */
    void link(Store.Card card) {
        if ("1".equals(card.type)) {
            card.targetId = card.owner;
            for (Store.Card other : new ArrayList<Store.Card>(mStore.cards.values())) {
                if (!"1".equals(other.type) && "-1".equals(other.targetId) && !other.deleted
                        && !other.owner.equals(card.owner)) {
                    link(other);
                }
            }
            return;
        }
        if (!"-1".equals(card.targetId)) {
            return;
        }
        Store.User user = userOf(card);
        if (user != null) {
            card.targetId = user.id;
            card.updated = mStore.tick();
            Store.User holder = mStore.users.get(card.owner);
            Store.Card holderCard = holder == null ? null : mStore.myCard(holder);
            messages().note(user.id, "1", card.owner, holderCard == null ? "" : holderCard.id, "keeps your card");
        }
    }

    /** The registered user (not the card's holder) whose mobile number or e-mail the card shows. */
    Store.User userOf(Store.Card card) {
        List<String> accounts = new ArrayList<String>();
        for (String key : new String[]{"mobile", "iphone", "email", "emailWork", "emailPrivate", "emailOther"}) {
            for (String value : card.f(key).split("@@@")) {
                String account = Accounts.canonical(value);
                if (account.length() > 4) {
                    accounts.add(account);
                }
            }
        }
        for (Store.User user : mStore.users.values()) {
            if (!user.tourist && !user.id.equals(card.owner)
                    && (accounts.contains(user.mobile) || accounts.contains(user.email))) {
                return user;
            }
        }
        return null;
    }

    /** A tourist's cards, groups, contacts and invoices go over to the account it became. */
    void moveAll(Store.User tourist, Store.User user) {
        for (Store.Card card : new ArrayList<Store.Card>(mStore.cards.values())) {
            if (card.owner.equals(tourist.id)) {
                mStore.cards.remove(card.owner + "/" + card.id);
                if (mStore.card(user.id, card.id) != null || ("1".equals(card.type) && mStore.myCard(user) != null)) {
                    continue;
                }
                card.owner = user.id;
                card.updated = mStore.tick();
                mStore.put(card);
                link(card);
            }
        }
        for (Store.Group group : mStore.groups.values()) {
            if (group.owner.equals(tourist.id)) {
                group.owner = user.id;
            }
        }
        for (Store.Contact contact : mStore.contacts.values()) {
            if (contact.owner.equals(tourist.id)) {
                contact.owner = user.id;
            }
        }
        for (Map<String, String> invoice : mStore.invoices.values()) {
            if (tourist.id.equals(invoice.get("owner"))) {
                invoice.put("owner", user.id);
            }
        }
    }

    // ------------------------------------------------------------------ uploads and updates

    /** A new card of the holder (also a card read from a QR code); the answer carries its id and JSON. */
    public Object editNewCard(Call c) throws Failure {
        Store.User user = c.user();
        Store.Card card = create(user, notOwn(c.params), null);
        return PellezoServer.map("cardId", card.id, "card", json(card, user.id));
    }

    /** A card merged from others: the new card, and the merged server cards (sourceCardIds) go. */
    public Object mergeNewCard(Call c) throws Failure {
        Store.User user = c.user();
        for (String id : c.p("sourceCardIds").split(",")) {
            delete(user, id.trim());
        }
        Store.Card card = create(user, notOwn(c.params), null);
        for (String target : c.p("targetIds").split(",")) {
            if ("-1".equals(card.targetId) && mStore.users.containsKey(target.trim())) {
                card.targetId = target.trim();
            }
        }
        return PellezoServer.map("cardId", card.id, "card", json(card, user.id));
    }

    /** The values of a card that is not the own card (a card type "1" sent along is dropped). */
    private static Map<String, String> notOwn(Map<String, String> params) {
        Map<String, String> values = new LinkedHashMap<String, String>(params);
        if ("1".equals(values.get("cardType"))) {
            values.remove("cardType");
        }
        return values;
    }

    /** The same merge from the fields the combine screen sends. */
    public Object card_combine(Call c) throws Failure {
        return mergeNewCard(c);
    }

    /** The user's own card: its first upload or a new version of it. */
    public Object uploadMyCard(Call c) throws Failure {
        Store.User user = c.user();
        Store.Card card = mStore.myCard(user);
        if (card == null) {
            card = create(user, c.params, null);
            card.type = "1";
            link(card);
        } else {
            apply(card, c.params);
            card.type = "1";
        }
        return PellezoServer.map("cardId", card.id);
    }

    /** The user's card of a type ("1" the own card, "2" the company card): its id and JSON. */
    public Object card_upload(Call c) throws Failure {
        Store.User user = c.user();
        for (Store.Card card : mStore.holder(user.id)) {
            if (card.type.equals(c.p("cardType"))) {
                return PellezoServer.map("cardId", card.id, "card", json(card, user.id));
            }
        }
        throw new Failure("22", "No card of this type");
    }

    /** A card of the holder becomes the own card; the former own card stays as an ordinary card. */
    public Object setMyCard(Call c) throws Failure {
        Store.User user = c.user();
        Store.Card card = mStore.card(user.id, c.p("cardId"));
        if (card == null || card.deleted) {
            throw new Failure("22", "No such card");
        }
        Store.Card old = mStore.myCard(user);
        if (old != null && old != card) {
            old.type = "0";
            old.updated = mStore.tick();
        }
        card.type = "1";
        card.copyOf = null;
        card.updated = mStore.tick();
        link(card);
        return PellezoServer.map("myCardId", card.id);
    }

    /**
     * A changed card of the holder. A card the user got from someone else becomes the user's copy; a
     * picture that waited for its content (not recognised) becomes a card.
     */
    public Object updateCard(Call c) throws Failure {
        Store.User user = c.user();
        String id = c.p("cardId");
        if (id.length() == 0) {
            throw new Failure("12", "No card id");
        }
        Store.Card card = mStore.card(user.id, id);
        if (card == null) {
            Store.Card original = mStore.original(id);
            card = original != null && !original.owner.equals(user.id) ? copy(original, user, "share")
                    : create(user, new LinkedHashMap<String, String>(), id);
        }
        card.pending = false;
        apply(card, c.params);
        link(card);
        return PellezoServer.map("cardId", card.id);
    }

    public Object deleteCard(Call c) throws Failure {
        delete(c.user(), c.p("cardId"));
        return null;
    }

    public Object card_deleteBatch(Call c) throws Failure {
        Store.User user = c.user();
        for (String id : c.p("ids").split(",")) {
            delete(user, id.trim());
        }
        return null;
    }

    private void delete(Store.User user, String id) {
        Store.Card card = mStore.card(user.id, id);
        if (card != null && !card.deleted) {
            card.deleted = true;
            card.updated = mStore.tick();
        }
    }

    /** A card by id: the user's own one, else one another user handed on. */
    public Object card_get(Call c) throws Failure {
        Store.User user = c.user();
        Store.Card card = find(user, c.p("cardId"));
        if (card == null) {
            throw new Failure("22", "No such card");
        }
        return PellezoServer.map("card", json(card, user.id));
    }

    /** Card pictures (webp or jpg in a zip; a second entry is the back) to be recognised. */
    public Object card_v3(Call c) throws Failure {
        Store.User user = c.user();
        List<String> urls = pictures(c);
        Store.Recognition recognition = new Store.Recognition();
        recognition.verifyId = mStore.newId();
        recognition.owner = user.id;
        recognition.cardId = c.p("cardId").length() > 0 ? c.p("cardId") : mStore.newId();
        recognition.groupId = c.p("groupId");
        recognition.front = urls.get(0);
        recognition.back = urls.size() > 1 ? urls.get(1) : "";
        mStore.recognitions.put(recognition.verifyId, recognition);
        messages().push(user.id, "VERIFY_DONE", "SYSTEM", "0", recognition.verifyId);
        return PellezoServer.map("verifyId", recognition.verifyId, "cardId", recognition.cardId);
    }

    /** The back of a card already uploaded. */
    public Object card_reverse_v3(Call c) throws Failure {
        Store.User user = c.user();
        String url = pictures(c).get(0);
        for (Store.Recognition recognition : mStore.recognitions.values()) {
            if (recognition.owner.equals(user.id) && recognition.cardId.equals(c.p("cardId"))) {
                recognition.back = url;
            }
        }
        Store.Card card = mStore.card(user.id, c.p("cardId"));
        if (card != null) {
            Map<String, String> change = new LinkedHashMap<String, String>();
            change.put("picBehind", url);
            change(card, change, System.currentTimeMillis());
        }
        Store.Recognition recognition = new Store.Recognition();
        recognition.verifyId = mStore.newId();
        recognition.owner = user.id;
        recognition.cardId = c.p("cardId");
        recognition.back = url;
        recognition.backOnly = true;
        mStore.recognitions.put(recognition.verifyId, recognition);
        messages().push(user.id, "VERIFY_DONE", "SYSTEM", "0", recognition.verifyId);
        return PellezoServer.map("verifyId", recognition.verifyId, "cardId", recognition.cardId);
    }

    private List<String> pictures(Call c) throws Failure {
        byte[] data = c.file("file");
        if (data == null || data.length == 0) {
            throw new Failure("10", "No picture");
        }
        List<String> urls = new ArrayList<String>();
        try {
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    String name = entry.getName();
                    int dot = name.lastIndexOf('.');
                    urls.add(mServer.saveFile(PellezoServer.read(zip), dot < 0 ? ".jpg" : name.substring(dot)));
                }
            }
        } catch (IOException e) {
            urls.clear();
        }
        if (urls.isEmpty()) {
            urls.add(mServer.saveFile(data, ".jpg"));
        }
        return urls;
    }

    /**
     * What became of uploaded pictures (verifyid, comma-separated): none was recognised, so each comes
     * back in notOcrMsg with its card id and the reason, and the app leaves it to be completed by hand (a
     * back uploaded alone comes back as errorType "-2": nothing to tell, its picture is on the card).
     */
    public Object card_query(Call c) throws Failure {
        Store.User user = c.user();
        String ids = c.p("verifyid").length() > 0 ? c.p("verifyid") : c.p("verifyId");
        List<Object> failed = new ArrayList<Object>();
        for (String id : ids.replace("[", "").replace("]", "").split(",")) {
            Store.Recognition recognition = mStore.recognitions.get(id.trim());
            if (recognition == null || !recognition.owner.equals(user.id)) {
                continue;
            }
            if (recognition.backOnly) {
                failed.add(PellezoServer.map("verifyId", recognition.verifyId, "cardId", recognition.cardId,
                        "errorType", "-2", "errorMsg", ""));
                continue;
            }
            if (!recognition.done) {
                recognition.done = true;
                Store.Card card = mStore.card(user.id, recognition.cardId);
                if (card == null) {
                    card = create(user, new LinkedHashMap<String, String>(), recognition.cardId);
                    card.pending = true;
                }
                card.imageId = recognition.verifyId;
                card.groupId = recognition.groupId;
                card.fields.put("picFront", recognition.front);
                card.fields.put("picBehind", recognition.back);
            }
            failed.add(PellezoServer.map("verifyId", recognition.verifyId, "cardId", recognition.cardId,
                    "errorType", "1", "errorMsg", NOT_RECOGNISED));
        }
        return PellezoServer.map("cards", new ArrayList<Object>(), "notOcrMsg", failed, "notocr",
                String.valueOf(failed.size()), "repeatCard", new ArrayList<Object>());
    }

    /** The front and back picture of a card. */
    public Object originalPic(Call c) throws Failure {
        Store.User user = c.user();
        Store.Recognition recognition = mStore.recognitions.get(c.p("verifyId"));
        if (recognition != null && recognition.owner.equals(user.id)) {
            return PellezoServer.map("picurl", recognition.front, "backpicurl", recognition.back);
        }
        Store.Card card = find(user, c.p("cardId"));
        if (card == null) {
            throw new Failure("22", "No such card");
        }
        return PellezoServer.map("picurl", card.f("picFront"), "backpicurl", card.f("picBehind"));
    }

    /** A head picture (file1) or card picture uploaded alone; the answer is its URL. */
    public Object uploadImg(Call c) throws Failure {
        c.user();
        byte[] data = c.file("file1");
        if (data == null || data.length == 0) {
            throw new Failure("10", "No picture");
        }
        String name = c.fileNames.get("file1");
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return PellezoServer.map("img", mServer.saveFile(data, dot < 0 ? ".jpg" : name.substring(dot)));
    }

    public Object uploadCardImg(Call c) throws Failure {
        return uploadImg(c);
    }

    /** Cards imported from the phone contacts, a gzip'd JSON list, each answered by its local and server id. */
    public Object card_editNewBatch(Call c) throws Failure {
        Store.User user = c.user();
        byte[] data = c.file("data");
        JsonArray list;
        try {
            list = JsonParser.parseString(new String(PellezoServer.read(new GZIPInputStream(
                    new ByteArrayInputStream(data))), "UTF-8")).getAsJsonArray();
        } catch (Exception e) {
            throw new Failure("11", "The cards can't be read");
        }
        List<Object> answer = new ArrayList<Object>();
        for (JsonElement element : list) {
            JsonObject object = element.getAsJsonObject();
            Map<String, String> values = new LinkedHashMap<String, String>();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                values.put(entry.getKey(), entry.getValue().isJsonNull() ? "" : entry.getValue().getAsString());
            }
            values.put("source", "contact");
            values.remove("cardType");
            Store.Card card = create(user, values, null);
            answer.add(PellezoServer.map("localCardId", value(values, "localCardId"), "timeStamp",
                    String.valueOf(card.timestamp), "contextId", value(values, "contextId"), "cardId", card.id));
        }
        return answer;
    }

    /** When the cards (cardIds) came to the holder: time {cardId: ms}. */
    public Object card_createTime(Call c) throws Failure {
        Store.User user = c.user();
        Map<String, Object> time = new LinkedHashMap<String, Object>();
        for (String id : c.p("cardIds").split(",")) {
            Store.Card card = mStore.card(user.id, id.trim());
            if (card != null) {
                time.put(card.id, String.valueOf(card.created));
            }
        }
        return PellezoServer.map("time", time);
    }

    // ------------------------------------------------------------------ syncing

    /**
     * The holder page by page (pos, size) with its total, and the time to ask for changes from. The
     * secretary card comes along when asked for and the app's version of it (sversion) is older.
     */
    public Object querySection(Call c) throws Failure {
        Store.User user = c.user();
        List<Object> all = new ArrayList<Object>();
        for (Store.Card card : mStore.holder(user.id)) {
            all.add(json(card, user.id));
        }
        if (c.b("needsecretary") && !SECRETARY_VERSION.equals(c.p("sversion"))) {
            all.add(secretary(user));
        }
        int pos = Math.max(0, c.i("pos", 0));
        List<Object> page = PellezoServer.page(all, pos, Math.max(1, c.i("size", 50)));
        return PellezoServer.map("cards", page, "total", all.size(), "count", page.size(), "pos", pos,
                "timestamp", String.valueOf(mStore.tick()), "sversion", SECRETARY_VERSION);
    }

    /**
     * The cards changed and the ids deleted since lastupdatetime, and the time to ask from next. logout is 1
     * when the token is no longer the user's session (the account signed in elsewhere).
     */
    public Object queryUpdate(Call c) throws Failure {
        Store.User user = c.user();
        long since = parseLong(c.p("lastupdatetime"));
        List<Object> changed = new ArrayList<Object>();
        List<Object> deleted = new ArrayList<Object>();
        for (Store.Card card : mStore.cards.values()) {
            if (card.owner.equals(user.id) && card.updated > since && !card.pending) {
                if (card.deleted) {
                    deleted.add(card.id);
                } else {
                    changed.add(json(card, user.id));
                }
            }
        }
        if (c.b("needsecretary") && !SECRETARY_VERSION.equals(c.p("sversion"))) {
            changed.add(secretary(user));
        }
        String token = c.p("token");
        int logout = token.length() > 0 && user.token != null && !token.equals(user.token)
                && user.id.equals(mStore.tokens.get(token)) ? 1 : 0;
        return PellezoServer.map("cards", changed, "delete", deleted, "lastupdatetime", String.valueOf(mStore.tick()),
                "sversion", SECRETARY_VERSION, "logout", logout);
    }

    /** The card of the app's assistant (target "0"), the same for every user. */
    private Map<String, Object> secretary(Store.User user) {
        Store.Card card = new Store.Card();
        card.id = "-10" + user.id;
        card.owner = user.id;
        card.targetId = "0";
        card.fields.put("name", "Card Assistant");
        card.fields.put("lastName", "Card Assistant");
        card.fields.put("company", "Card App Service Center");
        card.fields.put("relCompany", "Card App");
        card.fields.put("title", "Card Assistant");
        card.fields.put("industry", "Internet");
        card.timestamp = user.created;
        card.created = user.created;
        card.updated = user.created;
        return json(card, user.id);
    }

    /** The holder's rank: its number of cards, the share of users with fewer, and the next step up. */
    public Object getRank(Call c) throws Failure {
        Store.User user = c.user();
        int mine = count(user.id);
        List<Integer> counts = new ArrayList<Integer>();
        for (Store.User other : mStore.users.values()) {
            if (!other.tourist) {
                counts.add(count(other.id));
            }
        }
        Collections.sort(counts);
        int next = mine + 1;
        for (int count : counts) {
            if (count > mine) {
                next = count + 1;
                break;
            }
        }
        return PellezoServer.map("onwerCount", String.valueOf(mine), "nextCount", String.valueOf(next - mine),
                "curPercent", String.valueOf(percentBelow(counts, mine)),
                "nextPercent", String.valueOf(percentBelow(counts, next)));
    }

    private int count(String userId) {
        int count = 0;
        for (Store.Card card : mStore.holder(userId)) {
            if (!"1".equals(card.type)) {
                count++;
            }
        }
        return count;
    }

    private static int percentBelow(List<Integer> counts, int value) {
        if (counts.isEmpty()) {
            return 0;
        }
        int below = 0;
        for (int count : counts) {
            if (count < value) {
                below++;
            }
        }
        return below * 100 / counts.size();
    }

    // ------------------------------------------------------------------ updates of cards from others

    /** Takes (reply true) or leaves the update of the card of targetId that was offered. */
    public Object handleUpdateMsg(Call c) throws Failure {
        Store.User user = c.user();
        Store.Card copy = mStore.cardOf(user.id, c.p("targetId"));
        if (copy != null && c.b("reply")) {
            Store.Card original = mStore.original(copy.id);
            if (original != null) {
                copyContent(original, copy);
            }
        }
        messages().handled(user.id, "13", c.p("targetId"));
        return null;
    }

    /** Takes (apply) the offered updates of the cards cardIds, or of all (total); answers the updated cards. */
    public Object updateAll(Call c) throws Failure {
        Store.User user = c.user();
        List<String> ids = Arrays.asList(c.p("cardIds").split(","));
        List<Object> updated = new ArrayList<Object>();
        for (Store.Card copy : mStore.holder(user.id)) {
            if (copy.copyOf == null || !(c.b("total") || ids.contains(copy.id))) {
                continue;
            }
            Store.Card original = mStore.original(copy.id);
            if (original != null && original.updated > copy.copied) {
                if (c.b("apply")) {
                    copyContent(original, copy);
                    updated.add(json(copy, user.id));
                }
                messages().handled(user.id, "13", original.owner);
            }
        }
        return PellezoServer.map("cards", updated);
    }

    /** The newest version of the card a copy was made from. */
    public Object getSync(Call c) throws Failure {
        Store.User user = c.user();
        Store.Card original = mStore.original(c.p("cardId"));
        if (original == null || original.deleted) {
            throw new Failure("22", "No such card");
        }
        return PellezoServer.map("card", json(original, user.id));
    }

    /** Real-time sync of a copy with its original, on (apply) or off. */
    public Object applySync(Call c) throws Failure {
        Store.User user = c.user();
        Store.Card copy = mStore.card(user.id, c.p("cardId"));
        Store.Card original = mStore.original(c.p("cardId"));
        if (copy == null || original == null || copy == original) {
            return PellezoServer.map("result", false);
        }
        copy.sync = c.b("apply");
        if (copy.sync) {
            copyContent(original, copy);
        }
        return PellezoServer.map("result", true);
    }

    /** News of a card (cid): how often it changed after atime; the answer's top level carries it. */
    public Object card_news(Call c) throws Failure {
        Store.User user = c.user();
        Store.Card card = find(user, c.p("cid"));
        Store.Card original = card == null ? null : mStore.original(card.id);
        int count = original == null ? 0 : changesAfter(original, parseLong(c.p("atime")));
        c.top.put("count", count);
        c.top.put("haveNews", count > 0);
        return null;
    }

    /** News of all cards of the holder after atime. */
    public Object card_myNews(Call c) throws Failure {
        Store.User user = c.user();
        int count = 0;
        for (Store.Card copy : mStore.holder(user.id)) {
            Store.Card original = copy.copyOf == null ? null : mStore.original(copy.id);
            count += original == null ? 0 : changesAfter(original, parseLong(c.p("atime")));
        }
        c.top.put("count", count);
        c.top.put("haveNews", count > 0);
        return null;
    }

    private static int changesAfter(Store.Card card, long time) {
        int count = 0;
        for (Map<String, Object> record : card.history) {
            if (parseLong((String) record.get("updateTime")) > time) {
                count++;
            }
        }
        return count;
    }

    /** The changes of a card, newest first: updateTime (ms) and updateData ({"update": {..}, "add": {..}}). */
    public Object card_updateRecord(Call c) throws Failure {
        Store.Card card = find(c.user(), c.p("cardId"));
        List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
        if (card != null) {
            Store.Card original = mStore.original(card.id);
            records.addAll((original == null ? card : original).history);
            Collections.reverse(records);
        }
        return PellezoServer.map("records", PellezoServer.page(records, (c.i("page", 1) - 1) * PAGE, PAGE));
    }

    // ------------------------------------------------------------------ handing cards on

    /**
     * The card a share code names ("cardId,...;userId" in URL Base64): saved to the holder as a copy and
     * answered.
     */
    public Object shareCard(Call c) throws Failure {
        Store.User user = c.user();
        String[] code = decodeShareCode(c.p("scode"));
        Store.Card card = code == null ? null : mStore.card(code[1], code[0].split(",")[0]);
        if (card == null || card.deleted) {
            throw new Failure("22", "This share code names no card");
        }
        if (!card.owner.equals(user.id)) {
            card = copy(card, user, "share");
        }
        return PellezoServer.map("card", json(card, user.id));
    }

    /** The cards of a batch share code (code), a page at a time. */
    public Object card_shared(Call c) throws Failure {
        Store.User user = c.user();
        String[] code = decodeShareCode(c.p("code"));
        List<Object> cards = new ArrayList<Object>();
        if (code != null) {
            for (String id : code[0].split(",")) {
                Store.Card card = mStore.card(code[1], id.trim());
                if (card != null && !card.deleted) {
                    cards.add(json(card, user.id));
                }
            }
        }
        return PellezoServer.map("cards", PellezoServer.page(cards, (c.i("page", 1) - 1) * PAGE, PAGE));
    }

    /** {ids, userId} of a share code, or null. */
    static String[] decodeShareCode(String code) {
        try {
            String text = new String(java.util.Base64.getUrlDecoder().decode(code.trim()), "UTF-8");
            int split = text.lastIndexOf(';');
            return split < 0 ? null : new String[]{text.substring(0, split), text.substring(split + 1)};
        } catch (IllegalArgumentException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A scanned card QR code (message: the socket message the scanner sends, body {"card_ID"}): the
     * scanner gets the card as a copy, and its owner gets the scanner's own card and a SCAN_QR_CODE push.
     */
    public Object card_scanQrCode(Call c) throws Failure {
        Store.User user = c.user();
        JsonObject message;
        String cardId;
        try {
            message = JsonParser.parseString(c.p("message")).getAsJsonObject();
            cardId = JsonParser.parseString(message.get("body").getAsString()).getAsJsonObject().get("card_ID")
                    .getAsString();
        } catch (RuntimeException e) {
            throw new Failure("12", "No card in the message");
        }
        String ownerId = message.has("toId") ? message.get("toId").getAsString() : "";
        Store.Card card = mStore.card(ownerId, cardId);
        if (card == null) {
            card = mStore.original(cardId);
        }
        if (card == null || card.deleted) {
            throw new Failure("22", "No such card");
        }
        Store.Card copy = card.owner.equals(user.id) ? card : copy(card, user, "qrcode");
        Store.User owner = mStore.users.get(card.owner);
        Store.Card mine = mStore.myCard(user);
        if (owner != null && owner != user) {
            if (mine != null) {
                copy(mine, owner, "qrcode");
            }
            messages().push(owner.id, "SCAN_QR_CODE", "SYSTEM", user.id,
                    PellezoServer.GSON.toJson(PellezoServer.map("cardId", mine == null ? "" : mine.id)));
        }
        return PellezoServer.map("card", json(copy, user.id));
    }

    /** Whether a card shows a registered user: target is that user's id, "-1" when none. */
    public Object card_ownUser(Call c) throws Failure {
        Store.User user = c.user();
        Store.Card card = find(user, c.p("cardId"));
        String target = "-1";
        if (card != null) {
            Store.User shown = "1".equals(card.type) ? mStore.users.get(card.owner) : userOf(card);
            target = shown == null ? card.targetId : shown.id;
        } else if (mStore.users.containsKey(c.p("targetId"))) {
            target = c.p("targetId");
        }
        return PellezoServer.map("target", target.length() > 1 ? target : "-1");
    }

    /** Invites the person of a card of the holder by text message (or mail) to the app. */
    public Object card_invite(Call c) throws Failure {
        Store.User user = c.user();
        for (String id : c.p("cardId").split(",")) {
            Store.Card card = mStore.card(user.id, id.trim());
            if (card != null) {
                mServer.area(People.class).invite(user, card.name(), card.f("mobile").split("@@@")[0],
                        card.f("email").split("@@@")[0]);
            }
        }
        return null;
    }

    /** Exports the holder (cardIds, or all) by mail: type 3 as a CSV file, 1 and 2 as vCards. */
    public Object card_export(Call c) throws Failure {
        Store.User user = c.user();
        String email = c.p("email");
        if (!email.contains("@")) {
            throw new Failure("12", "No e-mail address");
        }
        List<String> ids = Arrays.asList(c.p("cardIds").split(","));
        StringBuilder file = new StringBuilder();
        boolean csv = "3".equals(c.p("type"));
        String[] columns = {"name", "company", "title", "department", "mobile", "phoneCompany", "phoneFax", "email",
                "address", "website"};
        if (csv) {
            file.append("Name,Company,Title,Department,Mobile,Phone,Fax,E-mail,Address,Website\r\n");
        }
        int count = 0;
        for (Store.Card card : mStore.holder(user.id)) {
            if (c.p("cardIds").length() > 0 && !ids.contains(card.id)) {
                continue;
            }
            count++;
            if (csv) {
                for (int i = 0; i < columns.length; i++) {
                    String value = i == 0 ? card.name() : card.f(columns[i]);
                    file.append(i == 0 ? "" : ",").append('"').append(value.replace("@@@", " / ")
                            .replace("\"", "\"\"")).append('"');
                }
                file.append("\r\n");
            } else {
                file.append("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:").append(card.name()).append("\r\nORG:")
                        .append(card.f("company")).append("\r\nTITLE:").append(card.f("title")).append("\r\n");
                for (String mobile : card.f("mobile").split("@@@")) {
                    file.append(mobile.length() > 0 ? "TEL;TYPE=CELL:" + mobile + "\r\n" : "");
                }
                for (String mail : card.f("email").split("@@@")) {
                    file.append(mail.length() > 0 ? "EMAIL:" + mail + "\r\n" : "");
                }
                file.append(card.f("address").length() > 0 ? "ADR:;;" + card.f("address") + "\r\n" : "")
                        .append("END:VCARD\r\n");
            }
        }
        mServer.sendMail(email, "Your exported cards", count + " cards from Card App are attached.",
                csv ? "cards.csv" : "cards.vcf", PellezoServer.bytes(file.toString()));
        return PellezoServer.map("count", count);
    }

    public Object card_exportAll(Call c) throws Failure {
        c.params.remove("cardIds");
        return card_export(c);
    }

    // ------------------------------------------------------------------ privacy and groups

    public Object setPrivacy(Call c) throws Failure {
        Store.User user = c.user();
        for (String id : c.p("cardIds").split(",")) {
            Store.Card card = mStore.card(user.id, id.trim());
            if (card != null) {
                card.privacy = c.p("privacy");
                card.updated = mStore.tick();
            }
        }
        return null;
    }

    /** The privacy of the user's own card as others see it. */
    public Object userPrivacy(Call c) throws Failure {
        Store.User user = c.user();
        user.privacy = c.p("privacy");
        Store.Card card = mStore.myCard(user);
        if (card != null) {
            card.privacy = user.privacy;
            card.updated = mStore.tick();
        }
        return null;
    }

    public Object group_list(Call c) throws Failure {
        Store.User user = c.user();
        List<Object> groups = new ArrayList<Object>();
        for (Store.Group group : mStore.groups.values()) {
            if (group.owner.equals(user.id)) {
                groups.add(PellezoServer.map("groupId", group.id, "name", group.name, "type", group.type));
            }
        }
        return PellezoServer.map("groups", groups);
    }

    public Object addGroup(Call c) throws Failure {
        Store.User user = c.user();
        if (c.p("groupName").length() == 0) {
            throw new Failure("12", "No group name");
        }
        return PellezoServer.map("groupId", newGroup(user, c.p("groupName")).id);
    }

    /** Renames a group; a group the server does not know (made offline) is made, newGroupId is its id. */
    public Object modifyGroup(Call c) throws Failure {
        Store.User user = c.user();
        Store.Group group = mStore.groups.get(c.p("groupId"));
        if (group == null || !group.owner.equals(user.id)) {
            group = newGroup(user, c.p("newName"));
        }
        group.name = c.p("newName");
        return PellezoServer.map("newGroupId", group.id, "groupId", group.id);
    }

    public Object group_modifyName(Call c) throws Failure {
        return modifyGroup(c);
    }

    private Store.Group newGroup(Store.User user, String name) {
        Store.Group group = new Store.Group();
        group.id = mStore.newId();
        group.owner = user.id;
        group.name = name;
        mStore.groups.put(group.id, group);
        return group;
    }

    /** Deletes a group; its cards leave it. */
    public Object delGroup(Call c) throws Failure {
        Store.User user = c.user();
        Store.Group group = mStore.groups.get(c.p("groupId"));
        if (group != null && group.owner.equals(user.id)) {
            mStore.groups.remove(group.id);
            for (Store.Card card : mStore.holder(user.id)) {
                List<String> ids = new ArrayList<String>(Arrays.asList(card.groupId.split(",")));
                if (ids.remove(group.id)) {
                    card.groupId = join(ids);
                    card.updated = mStore.tick();
                }
            }
        }
        return null;
    }

    /** Puts the cards cardIds into the group groupId too. */
    public Object relatedGroup(Call c) throws Failure {
        Store.User user = c.user();
        for (String id : c.p("cardIds").split(",")) {
            Store.Card card = mStore.card(user.id, id.trim());
            if (card != null) {
                List<String> ids = new ArrayList<String>(Arrays.asList(card.groupId.split(",")));
                if (!ids.contains(c.p("groupId"))) {
                    ids.add(c.p("groupId"));
                    card.groupId = join(ids);
                    card.updated = mStore.tick();
                }
            }
        }
        return null;
    }

    /** The groups (groupIds) of one card. */
    public Object relatedMGroup(Call c) throws Failure {
        Store.Card card = mStore.card(c.user().id, c.p("cardId"));
        if (card == null) {
            throw new Failure("22", "No such card");
        }
        card.groupId = c.p("groupIds");
        card.updated = mStore.tick();
        return null;
    }

    /** A user's work experience (resume entry), kept by its workId. */
    public Object work_add(Call c) throws Failure {
        Store.User user = c.user();
        Map<String, String> work = new LinkedHashMap<String, String>();
        work.put("workId", mStore.newId());
        work.put("owner", user.id);
        for (String key : new String[]{"beginYear", "beginMonth", "endYear", "endMonth", "type", "company", "title",
                "department"}) {
            work.put(key, c.p(key));
        }
        mStore.works.put(work.get("workId"), work);
        return PellezoServer.map("workId", work.get("workId"));
    }

    public Object work_update(Call c) throws Failure {
        Map<String, String> work = work(c);
        for (String key : new String[]{"beginYear", "beginMonth", "endYear", "endMonth", "type", "company", "title",
                "department"}) {
            work.put(key, c.p(key));
        }
        return PellezoServer.map("workId", work.get("workId"));
    }

    public Object work_delete(Call c) throws Failure {
        mStore.works.remove(work(c).get("workId"));
        return null;
    }

    private Map<String, String> work(Call c) throws Failure {
        Map<String, String> work = mStore.works.get(c.p("workId"));
        if (work == null || !c.user().id.equals(work.get("owner"))) {
            throw new Failure("12", "No such work entry");
        }
        return work;
    }

    // ------------------------------------------------------------------ helpers

    static String value(Map<String, String> values, String key) {
        String value = values.get(key);
        return value == null ? "" : value.trim();
    }

    static long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String join(List<String> ids) {
        StringBuilder text = new StringBuilder();
        for (String id : ids) {
            if (id.trim().length() > 0) {
                text.append(text.length() == 0 ? "" : ",").append(id.trim());
            }
        }
        return text.toString();
    }
}
