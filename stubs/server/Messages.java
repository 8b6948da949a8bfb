/*
 * Replacement of the app's server (the real one can't be had): messages. The message feed (exchange
 * requests, exchanges done, card updates, "keeps your card"), private letters (text, pictures, voice,
 * cards, greetings and their replies, group messages), read marks and deletes, and the pushes that reach
 * the app through the instant-messaging replacement: GET <sixin>/tim/login and /tim/poll (a long poll
 * answering the socket messages queued for the user). Greeting templates, the six the app builds in
 * (greetings.tsv), with their pictures and pages.
 */
package server;

import server.PellezoServer.Call;
import server.PellezoServer.Failure;
import server.PellezoServer.Raw;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Messages {

    /** How long a poll waits for a push (ms); the app's poll reads for 30 s. */
    private static final long POLL_WAIT = 20000;

    private final PellezoServer mServer;
    private final Store mStore;
    private long mSeq;

    Messages(PellezoServer server) {
        mServer = server;
        mStore = server.store;
        // the greeting templates the app has built in, from greetings.tsv beside this class
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    Messages.class.getResourceAsStream("greetings.tsv"), "UTF-8"));
            byte[] picture = picture();
            new File(mServer.dir, "greetings").mkdirs();
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String[] fields = line.split("\t");
                if (!line.startsWith("#") && fields.length == 3) {
                    addTemplate(fields[0], fields[1], fields[2], picture);
                }
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // ------------------------------------------------------------------ for the other areas

    /** A message of the feed for a user (type: the app's JwMessage type). */
    Store.Note note(String to, String type, String sender, String cardId, String title) {
        Store.Note note = new Store.Note();
        note.id = mStore.newId();
        note.to = to;
        note.type = type;
        note.sender = sender;
        note.cardId = cardId;
        note.title = title;
        mStore.notes.add(note);
        return note;
    }

    /** The feed message is dealt with (an exchange answered): it leaves the feed. */
    void handled(String noteId) {
        for (Store.Note note : mStore.notes) {
            if (note.id.equals(noteId)) {
                note.handled = true;
            }
        }
    }

    void handled(String userId, String type, String sender) {
        for (Store.Note note : mStore.notes) {
            if (note.to.equals(userId) && note.type.equals(type) && note.sender.equals(sender)) {
                note.handled = true;
            }
        }
    }

    /**
     * Queues a socket message for a user ({"action", "type", "fromId", "toId", "timestamp", "body",
     * "message"}), which the user's next poll hands over. The app drops a push whose body repeats within
     * half a second, so a body the app does not read is made unique.
     */
    void push(String toUserId, String action, String type, String fromId, String body) {
        push(toUserId, action, type, fromId, body, body, System.currentTimeMillis());
    }

    private void push(String toUserId, String action, String type, String fromId, String body, String message,
            long time) {
        Store.User user = mStore.users.get(toUserId);
        if (user == null) {
            return;
        }
        user.pushes.add(PellezoServer.GSON.toJson(PellezoServer.map("action", action, "type", type, "fromId",
                fromId, "toId", toUserId, "timestamp", String.valueOf(time), "body", body.length() > 0 ? body
                        : mStore.newId(), "message", message)));
        mStore.notifyAll();
    }

    /**
     * A letter from one user to another, pushed to the receiver: the push carries the letter's time (by
     * which the app matches it with the letter), its sequence as body and the letter's body as message.
     */
    Store.Letter letter(String from, String to, String msgType, String body) {
        Store.Letter letter = new Store.Letter();
        letter.seq = ++mSeq;
        letter.from = from;
        letter.to = to;
        letter.msgType = msgType;
        letter.body = body;
        mStore.letters.add(letter);
        push(to, msgType, "CHAT", from, String.valueOf(letter.seq), body, letter.time);
        return letter;
    }

    // ------------------------------------------------------------------ the feed

    /** Unread feed messages of the user. */
    public Object msgCount(Call c) throws Failure {
        Store.User user = c.user();
        int count = 0;
        for (Store.Note note : feed(user)) {
            count += note.read ? 0 : 1;
        }
        return PellezoServer.map("count", String.valueOf(count));
    }

    /** Feed messages newer than afterMessageId. */
    public Object msgCountNew(Call c) throws Failure {
        Store.User user = c.user();
        long after = Cards.parseLong(c.p("afterMessageId"));
        int count = 0;
        for (Store.Note note : feed(user)) {
            count += Long.parseLong(note.id) > after ? 1 : 0;
        }
        return PellezoServer.map("totalCount", String.valueOf(count));
    }

    /**
     * The feed: messages newer than afterMessageId (all with needAll), the time "t", and in "delmsg" the
     * ids of messages that left it (deleted or dealt with).
     */
    public Object msgListNew(Call c) throws Failure {
        Store.User user = c.user();
        long after = c.b("needAll") ? 0 : Cards.parseLong(c.p("afterMessageId"));
        List<Object> messages = new ArrayList<Object>();
        for (Store.Note note : feed(user)) {
            if (Long.parseLong(note.id) <= after) {
                continue;
            }
            Store.User sender = mStore.users.get(note.sender);
            Store.Card card = sender == null ? null : mStore.myCard(sender);
            messages.add(PellezoServer.map("id", note.id, "title", note.title, "senderId", note.sender,
                    "senderName", card != null ? card.name() : sender != null ? sender.account() : "",
                    "distance", note.distance, "reason", note.type, "senderCompany", card == null ? ""
                            : card.f("company"), "senderTitle", card == null ? "" : card.f("title"),
                    "senderHeadPic", card == null ? "" : card.f("img"), "cardId", note.cardId, "sendTime",
                    String.valueOf(note.time), "status", note.read ? "1" : "0"));
            note.read = true;
        }
        List<Object> deleted = new ArrayList<Object>();
        for (Store.Note note : mStore.notes) {
            if (note.to.equals(user.id) && (note.handled || user.noteDeleted.contains(note.id))) {
                deleted.add(Long.parseLong(note.id));
            }
        }
        return PellezoServer.map("messages", messages, "t", String.valueOf(mStore.tick()), "delmsg", deleted);
    }

    /** Deletes feed messages (ids or msgids, comma-separated). */
    public Object delMsgNew(Call c) throws Failure {
        Store.User user = c.user();
        String ids = c.p("ids").length() > 0 ? c.p("ids") : c.p("msgids");
        for (String id : ids.split(",")) {
            user.noteDeleted.add(id.trim());
        }
        return null;
    }

    private List<Store.Note> feed(Store.User user) {
        List<Store.Note> list = new ArrayList<Store.Note>();
        for (Store.Note note : mStore.notes) {
            if (note.to.equals(user.id) && !note.handled && !user.noteDeleted.contains(note.id)) {
                list.add(note);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ letters

    /** Letters the user received after sequence seq, count at most, oldest first. */
    public Object chat_offline(Call c) throws Failure {
        Store.User user = c.user();
        long after = Cards.parseLong(c.p("seq"));
        int count = Math.max(1, c.i("count", 50));
        List<Object> letters = new ArrayList<Object>();
        for (Store.Letter letter : mStore.letters) {
            if (letter.seq > after && letter.to.equals(user.id) && mine(user, letter) && letters.size() < count) {
                letters.add(json(letter));
            }
        }
        return PellezoServer.map("letters", letters);
    }

    /** Letters the user sent after seq that were read since: the read marks. */
    public Object chat_updated(Call c) throws Failure {
        Store.User user = c.user();
        List<Object> letters = new ArrayList<Object>();
        for (Store.Letter letter : mStore.letters) {
            if (letter.seq > Cards.parseLong(c.p("seq")) && letter.from.equals(user.id) && letter.read
                    && !letter.deletedBy.contains(user.id)) {
                letters.add(json(letter));
            }
        }
        return PellezoServer.map("letters", letters);
    }

    /** A letter (type: the kind, TEXT, AUDIO, IMAGE ...) to a user (to); 101: the receiver is no user. */
    public Object chat_send(Call c) throws Failure {
        Store.User user = c.user();
        Store.User to = mStore.users.get(c.p("to"));
        if (to == null || to.tourist) {
            throw new Failure("101", "The receiver is no user");
        }
        String body = c.p("body");
        if ("AUDIO".equalsIgnoreCase(c.p("type")) && !body.startsWith("{")) {
            body = PellezoServer.GSON.toJson(PellezoServer.map("url", body, "duration", c.i("duration", 0)));
        }
        return PellezoServer.map("seq", String.valueOf(letter(user.id, to.id, c.p("type").toUpperCase(), body).seq));
    }

    /** A card of the holder (scardId) sent as letters to users (targetIds). */
    public Object chat_shareCard(Call c) throws Failure {
        Store.User user = c.user();
        Store.Card card = mServer.area(Cards.class).find(user, c.p("scardId"));
        if (card == null) {
            throw new Failure("22", "No such card");
        }
        String ids = c.p("targetIds").length() > 0 ? c.p("targetIds") : c.p("tcardIds");
        for (String id : ids.split(",")) {
            Store.User to = mStore.users.get(id.trim());
            if (to != null && to != user) {
                letter(user.id, to.id, "CARD", PellezoServer.GSON.toJson(mServer.area(Cards.class).json(card,
                        to.id)));
            }
        }
        return null;
    }

    /** A card of the holder (scardId) shared with the users of other cards of the holder (tcardIds). */
    public Object card_share(Call c) throws Failure {
        Store.User user = c.user();
        StringBuilder targets = new StringBuilder();
        for (String id : c.p("tcardIds").split(",")) {
            Store.Card card = mStore.card(user.id, id.trim());
            if (card != null && mStore.users.containsKey(card.targetId)) {
                targets.append(card.targetId).append(',');
            }
        }
        c.params.put("targetIds", targets.toString());
        return chat_shareCard(c);
    }

    public Object chat_markRead(Call c) throws Failure {
        Store.User user = c.user();
        for (Store.Letter letter : mStore.letters) {
            if (letter.seq == Cards.parseLong(c.p("seq")) && letter.to.equals(user.id)) {
                letter.read = true;
            }
        }
        return null;
    }

    public Object chat_markAllRead(Call c) throws Failure {
        Store.User user = c.user();
        for (Store.Letter letter : mStore.letters) {
            if (letter.seq <= Cards.parseLong(c.p("seq")) && letter.to.equals(user.id)) {
                letter.read = true;
            }
        }
        return null;
    }

    public Object chat_delete(Call c) throws Failure {
        Store.User user = c.user();
        for (Store.Letter letter : mStore.letters) {
            if (letter.seq == Cards.parseLong(c.p("seq")) && mine(user, letter)) {
                letter.deletedBy.add(user.id);
            }
        }
        return null;
    }

    /** Deletes the letters with a user (sender) up to seq. */
    public Object chat_deleteBatch(Call c) throws Failure {
        Store.User user = c.user();
        long upTo = c.p("seq").length() > 0 ? Cards.parseLong(c.p("seq")) : Long.MAX_VALUE;
        for (Store.Letter letter : mStore.letters) {
            if (letter.seq <= upTo && mine(user, letter) && (letter.from.equals(c.p("sender"))
                    || letter.to.equals(c.p("sender")))) {
                letter.deletedBy.add(user.id);
            }
        }
        return null;
    }

    /** A picture for a letter; the answer's url is where it is served. */
    public Object chat_image(Call c) throws Failure {
        return upload(c, ".jpg");
    }

    public Object chat_audio(Call c) throws Failure {
        return upload(c, ".amr");
    }

    private Object upload(Call c, String extension) throws Failure {
        c.user();
        byte[] data = c.file("file");
        if (data == null || data.length == 0) {
            throw new Failure("10", "No file");
        }
        String name = c.fileNames.get("file");
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String url = mServer.saveFile(data, dot < 0 ? extension : name.substring(dot));
        c.top.put("url", url);
        return PellezoServer.map("url", url);
    }

    private static boolean mine(Store.User user, Store.Letter letter) {
        return (letter.from.equals(user.id) || letter.to.equals(user.id)) && !letter.deletedBy.contains(user.id);
    }

    private static Map<String, Object> json(Store.Letter letter) {
        return PellezoServer.map("sender", letter.from, "receiver", letter.to, "type", "CHAT", "msgType",
                letter.msgType, "body", letter.body, "createTimeLong", String.valueOf(letter.time), "readFlag",
                letter.read ? "1" : "0", "seq", String.valueOf(letter.seq));
    }

    // ------------------------------------------------------------------ greetings and group messages

    /**
     * A greeting (template, text, a voice file, audioTime) to the users of cards (cardIds), a user
     * (targetId) and phone contacts (contact: [{name, mobile}], who get it as a text message).
     */
    public Object greet_send(Call c) throws Failure {
        Store.User user = c.user();
        String voiceUrl = c.files.isEmpty() ? "" : mServer.saveFile(c.file(null), ".amr");
        String body = greeting(c, voiceUrl);
        for (String to : receivers(user, c)) {
            letter(user.id, to, "GREET", body);
        }
        texts(user, c, c.p("text"));
        return PellezoServer.map("voiceUrl", voiceUrl);
    }

    /** The reply to a greeting (to targetId). */
    public Object greet_reply(Call c) throws Failure {
        Store.User user = c.user();
        Store.User to = mStore.users.get(c.p("targetId"));
        if (to == null) {
            throw new Failure("3", "No such user");
        }
        String voiceUrl = c.files.isEmpty() ? "" : mServer.saveFile(c.file(null), ".amr");
        letter(user.id, to.id, "GREET_REPLY", greeting(c, voiceUrl));
        return PellezoServer.map("voiceUrl", voiceUrl);
    }

    /** A text to many: to the users of cards (cardIds) as letters, to phone contacts as text messages. */
    public Object greet_group(Call c) throws Failure {
        Store.User user = c.user();
        if (c.p("text").length() == 0) {
            throw new Failure("12", "No text");
        }
        for (String to : receivers(user, c)) {
            letter(user.id, to, "TEXT", c.p("text"));
        }
        texts(user, c, c.p("text"));
        // answered like a greeting (the app reads data.voiceUrl of both): a text has no voice
        return PellezoServer.map("voiceUrl", "");
    }

    /** The greetings the user received. */
    public Object greet_regards(Call c) throws Failure {
        Store.User user = c.user();
        List<Object> letters = new ArrayList<Object>();
        for (Store.Letter letter : mStore.letters) {
            if (letter.to.equals(user.id) && "GREET".equals(letter.msgType) && mine(user, letter)) {
                letters.add(json(letter));
            }
        }
        return PellezoServer.map("letters", letters);
    }

    /** The greeting as the receiver reads it, with the picture address of its template (when known). */
    private String greeting(Call c, String voiceUrl) {
        Map<String, Object> template = mStore.templates.get(c.p("template"));
        return PellezoServer.GSON.toJson(PellezoServer.map("templateId", c.p("template"), "message", c.p("text"),
                "audioTime", c.i("audioTime", 0), "voiceUrl", voiceUrl, "picUrl", template == null ? ""
                        : mServer.host(4) + "greetings/" + template.get("middlePicName")));
    }

    private List<String> receivers(Store.User user, Call c) {
        List<String> ids = new ArrayList<String>();
        for (String id : c.p("cardIds").split(",")) {
            Store.Card card = mStore.card(user.id, id.trim());
            if (card != null && mStore.users.containsKey(card.targetId) && !ids.contains(card.targetId)) {
                ids.add(card.targetId);
            }
        }
        if (mStore.users.containsKey(c.p("targetId")) && !ids.contains(c.p("targetId"))) {
            ids.add(c.p("targetId"));
        }
        ids.remove(user.id);
        return ids;
    }

    private void texts(Store.User user, Call c, String text) {
        if (c.p("contact").length() == 0) {
            return;
        }
        Store.Card card = mStore.myCard(user);
        String from = card == null ? user.account() : card.name();
        try {
            for (JsonElement contact : JsonParser.parseString(c.p("contact")).getAsJsonArray()) {
                JsonElement mobile = contact.getAsJsonObject().get("mobile");
                if (mobile != null && !mobile.isJsonNull() && Accounts.canonical(mobile.getAsString()).length() > 4) {
                    mServer.sendSms(Accounts.canonical(mobile.getAsString()), from + ": " + text);
                }
            }
        } catch (RuntimeException e) {
            // contacts that can't be read get nothing
        }
    }

    /**
     * Adds a greeting template (the phone's Bless, operate "1": one the app builds in): the picture and the
     * template's page, a zip holding greeting_template/index.html that shows the picture and the text the app puts in
     * (changeText), are served under greetings/.
     */
    private void addTemplate(String id, String name, String text, byte[] picture) throws IOException {
        String file = "bless-" + id;
        PellezoServer.write(new File(mServer.dir, "greetings/" + file + ".jpg"), picture);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("greeting_template/index.html"));
        out.write(PellezoServer.bytes("<html><head><meta charset=\"utf-8\"><script>function resize() {}\n"
                + "function changeText(text) { document.getElementById('text').innerHTML = text; }</script>"
                + "</head><body><img src=\"picture.jpg\" width=\"100%\"><p id=\"text\"></p></body></html>"));
        out.putNextEntry(new ZipEntry("greeting_template/picture.jpg"));
        out.write(picture);
        out.close();
        PellezoServer.write(new File(mServer.dir, "greetings/" + file + ".zip"), zip.toByteArray());
        mStore.templates.put(id, PellezoServer.map("id", id, "name", name, "order",
                String.valueOf(mStore.templates.size()), "categoryId", "0", "html5", file + ".zip", "picName",
                file + ".jpg", "middlePicName", file + ".jpg", "smallPicName", file + ".jpg", "text", text,
                "operate", "1", "type", "1", "ts", String.valueOf(mStore.tick())));
    }

    /** A plain solid placeholder picture. */
    private static byte[] picture() throws IOException {
        BufferedImage image = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0xC8, 0x3C, 0x32));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** The greeting templates newer than ts (type "1", standard templates, and the newest ts at the top level). */
    public Object getBless(Call c) {
        long after = Cards.parseLong(c.p("ts"));
        long newest = after;
        List<Object> templates = new ArrayList<Object>();
        for (String id : mStore.templates.keySet()) {
            long ts = Long.parseLong((String) mStore.templates.get(id).get("ts"));
            if (ts > after) {
                templates.add(template(id));
                newest = Math.max(newest, ts);
            }
        }
        c.top.put("type", "1");
        c.top.put("ts", String.valueOf(newest));
        return templates;
    }

    /** One greeting template by id, a list of at most one. */
    public Object getGreet(Call c) {
        List<Object> templates = new ArrayList<Object>();
        if (mStore.templates.containsKey(c.p("id"))) {
            templates.add(template(c.p("id")));
        }
        return templates;
    }

    /** A template as the app reads it: urlRoot + a file name is where the file is served. */
    private Map<String, Object> template(String id) {
        Map<String, Object> template = new java.util.LinkedHashMap<String, Object>(mStore.templates.get(id));
        template.put("urlRoot", mServer.host(4) + "greetings/");
        return template;
    }

    // ------------------------------------------------------------------ reminders and pushes

    /**
     * The text of the reminder the app shows after days away: what waits for the user, "" when nothing
     * does (the app then takes one of its own).
     */
    public Object push_text(Call c) throws Failure {
        Store.User user = c.user();
        int notes = feed(user).size();
        int letters = 0;
        for (Store.Letter letter : mStore.letters) {
            letters += letter.to.equals(user.id) && !letter.read && mine(user, letter) ? 1 : 0;
        }
        String text = notes + letters == 0 ? "" : "You have " + (notes > 0 ? notes + " new notices" : "")
                + (notes > 0 && letters > 0 ? " and " : "") + (letters > 0 ? letters + " unread messages" : "")
                + " in Card App.";
        return PellezoServer.map("push", PellezoServer.map("limitCount", c.p("count"), "model", "1", "pushText", text));
    }

    /**
     * Tells people that the user's card changed (data: JSON list of {name, mobile, email, targetId,
     * cardId}): users get a feed message and a push, others a text message or mail.
     */
    public Object setting_notify(Call c) throws Failure {
        Store.User user = c.user();
        Store.Card card = mStore.myCard(user);
        String from = card == null ? user.account() : card.name();
        int told = 0;
        try {
            for (JsonElement element : JsonParser.parseString(c.p("data")).getAsJsonArray()) {
                com.google.gson.JsonObject receiver = element.getAsJsonObject();
                String target = text(receiver, "targetId");
                String mobile = Accounts.canonical(text(receiver, "mobile").split("@@@")[0]);
                String email = text(receiver, "email").split("@@@")[0];
                if (mStore.users.containsKey(target) && !target.equals(user.id)) {
                    note(target, "13", user.id, card == null ? "" : card.id, "updated the card");
                    push(target, "CARD_UPDATE", "SYSTEM", user.id, card == null ? "" : card.id);
                } else if (mobile.length() > 4) {
                    mServer.sendSms(mobile, from + " has a new card in Card App.");
                } else if (email.contains("@")) {
                    mServer.sendMail(email, from + " has a new card", from + " has a new card in Card App.", null, null);
                } else {
                    continue;
                }
                told++;
            }
        } catch (RuntimeException e) {
            throw new Failure("12", "The receivers can't be read");
        }
        return PellezoServer.map("count", told);
    }

    private static String text(com.google.gson.JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    public Object push_create(Call c) throws Failure {
        return mServer.area(Misc.class).record(c, "push");
    }

    public Object push_statistics(Call c) throws Failure {
        return mServer.area(Misc.class).record(c, "push statistics");
    }

    /** Logs in to the instant-messaging replacement with the sign socket/register issued. */
    public Object tim_login(Call c) {
        Store.User user = timUser(c);
        return Raw.json(user == null ? PellezoServer.map("code", 70013, "msg", "wrong identifier or sig")
                : PellezoServer.map("code", 0));
    }

    /** Waits (up to POLL_WAIT) for pushes to the user and hands them over. */
    public Object tim_poll(Call c) throws InterruptedException {
        Store.User user = timUser(c);
        if (user == null) {
            return Raw.json(PellezoServer.map("code", 70013, "msg", "wrong identifier or sig"));
        }
        long end = System.currentTimeMillis() + POLL_WAIT;
        while (user.pushes.isEmpty() && System.currentTimeMillis() < end) {
            mStore.wait(Math.max(1, end - System.currentTimeMillis()));
        }
        List<String> messages = new ArrayList<String>(user.pushes);
        user.pushes.clear();
        return Raw.json(PellezoServer.map("code", 0, "messages", messages));
    }

    /** The user of identifier (the user id) whose sign is sig. */
    private Store.User timUser(Call c) {
        Store.User user = mStore.users.get(c.p("identifier"));
        if (user == null) {
            for (Iterator<Store.User> it = mStore.users.values().iterator(); it.hasNext() && user == null; ) {
                Store.User each = it.next();
                if (c.p("identifier").equals(PellezoServer.md5(each.id + "RANDOM-JW-1"))) {
                    user = each;
                }
            }
        }
        return user != null && user.sign != null && user.sign.equals(c.p("sig")) ? user : null;
    }
}
