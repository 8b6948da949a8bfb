/*
 * Replacement of the app's server (the real one can't be had): accounts. Registration by mobile number
 * or e-mail with a verification code sent to it (written to the outbox), login by password (the app's MD5
 * secret checked against the stored password) or by code, tourist accounts, passwords, bindings of mobile,
 * e-mail, Weibo and WeChat, settings, the instant-messaging sign.
 */
package server;

import server.PellezoServer.Call;
import server.PellezoServer.Failure;
import server.PellezoServer.Raw;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

final class Accounts {

    /** The salt of the app's secrets (its Tool.getKey()): register, login and tourist merge. */
    static final String KEY = "YOUR_SECRET_SALT";
    /** The salt of the secret of the code-login text message (CodeLoginActivity). */
    static final String SMS_KEY = "YOUR_SMS_SECRET_SALT";
    /** Codes a day an account gets before an image code is asked for, and at most. */
    private static final int CODES_FREE = 3;
    private static final int CODES_MAX = 10;
    private static final long CODE_LIFE = 30 * 60 * 1000L;
    private static final String[] SETTINGS = {"", "boolLbs", "boolResys", "boolNotifyUpdate", "boolNotifyCard",
            "boolSaveToContacts"};

    private final PellezoServer mServer;
    private final Store mStore;
    private final Random mRandom = new Random();

    Accounts(PellezoServer server) {
        mServer = server;
        mStore = server.store;
    }

    /**
     * The account an app user name stands for: a mobile number without its country prefix ("86+138...",
     * "+86138..." and "86138..." give "138..."), or a lower-case e-mail.
     */
    static String canonical(String name) {
        String value = name == null ? "" : name.trim();
        if (value.contains("@")) {
            return value.toLowerCase();
        }
        int plus = value.lastIndexOf('+');
        if (plus > 0) {
            value = value.substring(plus + 1);
        } else if (value.startsWith("+86")) {
            value = value.substring(3);
        }
        value = value.replaceAll("[^0-9]", "");
        return value.length() == 13 && value.startsWith("86") ? value.substring(2) : value;
    }

    private static String countryOf(String name) {
        int plus = name.indexOf('+');
        return plus > 0 ? name.substring(0, plus) : "86";
    }

    // ------------------------------------------------------------------ registration and codes

    /** A tourist account: the app's trial mode. */
    public Object client_active(Call c) {
        Store.User user = newUser();
        user.tourist = true;
        return PellezoServer.map("userId", user.id, "token", login(user));
    }

    /** Sends a registration code to a new account (status 21 when it is taken). */
    public Object user_register(Call c) throws Failure {
        String name = c.p("username");
        checkSecret(name, KEY, c.p("secret"));
        if (mStore.userByAccount(name) != null) {
            throw new Failure("21", "This account is already registered");
        }
        sendCode(name, c.p("rcode"), c.p("code"));
        return null;
    }

    /** Checks a code sent to the account (status 15 when wrong). */
    public Object user_verify(Call c) throws Failure {
        checkCode(c.p("username"), c.p("verifyCode"), false);
        return null;
    }

    /** Makes the account after its code was checked: the password sets it up and signs in. */
    public Object user_confirm(Call c) throws Failure {
        String name = c.p("username");
        String password = c.p("password");
        if (password.length() < 6 || password.length() > 20) {
            throw new Failure("12", "The password must have 6 to 20 characters");
        }
        if (!password.equals(c.p("repeatPassword"))) {
            throw new Failure("4", "The passwords differ");
        }
        if (mStore.userByAccount(name) != null) {
            throw new Failure("21", "This account is already registered");
        }
        checkCode(name, c.p("verifyCode"), true);
        Store.User user = newUser();
        setAccount(user, name);
        user.password = PellezoServer.md5(password);
        Store.User tourist = mStore.users.get(c.p("trialUserId"));
        if (tourist != null && tourist.tourist) {
            mServer.area(Cards.class).moveAll(tourist, user);
        }
        return loginData(user, login(user));
    }

    /** A picture of the image code of an rcode, w x h pixels. */
    public Object user_imageCode(Call c) throws Failure {
        String text = mStore.imageCodes.get(c.p("rcode"));
        if (text == null) {
            text = newImageCode(c.p("rcode"));
        }
        int width = Math.max(60, c.i("w", 120));
        int height = Math.max(24, c.i("h", 48));
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, height * 2 / 3));
        g.drawString(text, width / 10, height * 3 / 4);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new Failure("100", e.toString());
        }
        return new Raw(200, "image/png", png.toByteArray());
    }

    /** The text message of the code login (secret = md5(mobile + SMS salt)). */
    public Object login_sendCode(Call c) throws Failure {
        checkSecret(c.p("username"), SMS_KEY, c.p("secret"));
        sendCode(c.p("username"), c.p("rcode"), c.p("code"));
        return null;
    }

    /** Login by the code sent to a mobile number; a number without account gets one. */
    public Object login_code(Call c) throws Failure {
        String name = c.p("username");
        try {
            checkCode(name, c.p("code"), true);
        } catch (Failure e) {
            throw new Failure("108", e.getMessage());
        }
        Store.User user = mStore.userByAccount(name);
        if (user == null) {
            user = newUser();
            setAccount(user, name);
        }
        return loginData(user, login(user));
    }

    // ------------------------------------------------------------------ login

    /**
     * Login by password: secret = md5(username + md5(password) + salt) of the name as typed. Status 1: no
     * such account, 407: no password set yet, 4: wrong password.
     */
    public Object user_login(Call c) throws Failure {
        String name = c.p("username");
        Store.User user = mStore.userByAccount(name);
        if (user == null) {
            throw new Failure("1", "No account has this name");
        }
        if (user.password == null) {
            throw new Failure("407", "This account has no password yet. Set one first.");
        }
        if (!PellezoServer.md5(name + user.password + KEY).equals(c.p("secret"))) {
            throw new Failure("4", "Wrong password");
        }
        return loginData(user, login(user));
    }

    public Object user_logout(Call c) {
        Store.User user = mStore.userByToken(c.p("token"));
        if (user != null) {
            mStore.tokens.remove(c.p("token"));
            if (c.p("token").equals(user.token)) {
                user.token = null;
            }
        }
        return null;
    }

    public Object user_accountInfo(Call c) throws Failure {
        Store.User user = c.user();
        return loginData(user, user.token);
    }

    /** A tourist's cards and data go over to the account it became (secret = md5(tourist id + salt)). */
    public Object mergeAccount(Call c) throws Failure {
        String trialId = c.p("trialUserId");
        checkSecret(trialId, KEY, c.p("secret"));
        Store.User user = c.user();
        Store.User tourist = mStore.users.get(trialId);
        if (tourist == null || !tourist.tourist) {
            throw new Failure("3", "No such tourist");
        }
        mServer.area(Cards.class).moveAll(tourist, user);
        return null;
    }

    // ------------------------------------------------------------------ passwords

    /** Sends a code for a forgotten password (status 1: no such account). */
    public Object password_find(Call c) throws Failure {
        if (mStore.userByAccount(c.p("username")) == null) {
            throw new Failure("1", "No account has this name");
        }
        sendCode(c.p("username"), c.p("rcode"), c.p("code"));
        return null;
    }

    public Object password_reset(Call c) throws Failure {
        return password_find(c);
    }

    /** A new password (as typed) by the code sent (15: wrong code, 404: the passwords differ). */
    public Object password_resetNew(Call c) throws Failure {
        Store.User user = mStore.userByAccount(c.p("username"));
        if (user == null) {
            throw new Failure("1", "No account has this name");
        }
        if (!c.p("password").equals(c.p("repeatPassword")) || c.p("password").length() < 6) {
            throw new Failure("404", "The passwords differ");
        }
        checkCode(c.p("username"), c.p("verifyCode"), true);
        user.password = PellezoServer.md5(c.p("password"));
        return null;
    }

    /** The first password (MD5) of an account made by a third party or by code (409: it has one). */
    public Object password_forThird(Call c) throws Failure {
        Store.User user = c.user();
        if (user.password != null) {
            throw new Failure("409", "A password is already set");
        }
        user.password = samePasswords(c.p("password"), c.p("repeatPassword"));
        return null;
    }

    /** A new password (MD5) by the old one (4: the old one is wrong). */
    public Object password_change(Call c) throws Failure {
        Store.User user = c.user();
        checkPassword(user, c.p("oldPassword"));
        user.password = samePasswords(c.p("password"), c.p("repeatPassword"));
        return null;
    }

    public Object user_validatePassword(Call c) throws Failure {
        checkPassword(c.user(), c.p("password"));
        return PellezoServer.map("result", true);
    }

    public Object user_setPassword(Call c) throws Failure {
        Store.User user = c.user();
        if (user.password != null) {
            throw new Failure("409", "A password is already set");
        }
        user.password = samePasswords(c.p("newPassword"), c.p("confirmPassword"));
        return null;
    }

    public Object user_checkPassword(Call c) throws Failure {
        checkPassword(c.user(), c.p("oldPassword"));
        return null;
    }

    public Object user_modifyPassword(Call c) throws Failure {
        Store.User user = c.user();
        checkPassword(user, c.p("oldPassword"));
        user.password = samePasswords(c.p("newPassword"), c.p("confirmPassword"));
        return null;
    }

    /** The mobile number (checked by code before) and first password (as typed) of a third-party account. */
    public Object user_bindPhonePassword(Call c) throws Failure {
        Store.User user = c.user();
        Store.User other = mStore.userByAccount(c.p("username"));
        if (other != null && other != user) {
            throw new Failure("21", "This mobile number is already in use");
        }
        if (!c.p("password").equals(c.p("confirmPassword"))) {
            throw new Failure("4", "The passwords differ");
        }
        setAccount(user, c.p("username"));
        user.password = PellezoServer.md5(c.p("password"));
        return null;
    }

    // ------------------------------------------------------------------ bindings

    /**
     * Sends a code to the new mobile number or e-mail of the account; setPassword tells whether it has a
     * password (21: the new name is taken).
     */
    public Object user_bindUsername(Call c) throws Failure {
        Store.User user = c.user();
        String name = c.p("newusername");
        if (canonical(name).length() == 0) {
            throw new Failure("7", "This is no mobile number or e-mail");
        }
        Store.User other = mStore.userByAccount(name);
        if (other != null && other != user) {
            throw new Failure("21", "This account is already in use");
        }
        sendCode(name, c.p("rcode"), c.p("code"));
        return PellezoServer.map("setPassword", user.password == null ? "0" : "1");
    }

    public Object user_confirmBindUsername(Call c) throws Failure {
        Store.User user = c.user();
        String name = c.p("newusername");
        Store.User other = mStore.userByAccount(name);
        if (other != null && other != user) {
            throw new Failure("21", "This account is already in use");
        }
        checkCode(name, c.p("verifyCode"), true);
        setAccount(user, name);
        return null;
    }

    public Object user_signature(Call c) throws Failure {
        Store.User user = c.user();
        user.signature = c.p("signature");
        Store.Card card = mStore.myCard(user);
        if (card != null) {
            Map<String, String> change = new java.util.HashMap<String, String>();
            change.put("signature", user.signature);
            mServer.area(Cards.class).change(card, change, System.currentTimeMillis());
        }
        return null;
    }

    public Object weibo_bind(Call c) throws Failure {
        bindWeibo(c.user(), c.p("wbUserId"), c.p("wbName"));
        return null;
    }

    public Object weibo_change(Call c) throws Failure {
        bindWeibo(c.user(), c.p("newWbUserId"), c.p("newWbName"));
        return null;
    }

    public Object weibo_unbind(Call c) throws Failure {
        Store.User user = c.user();
        user.weiboId = "";
        user.weiboName = "";
        return null;
    }

    /** The bound Weibo account (sinaWeibo: nickName, url), none when not bound. */
    public Object weibo_thirdInfo(Call c) throws Failure {
        Store.User user = c.user();
        if (user.weiboId.length() == 0) {
            return PellezoServer.map();
        }
        return PellezoServer.map("sinaWeibo", PellezoServer.map("nickName", user.weiboName, "url", ""));
    }

    /** Sends the code that joins a Weibo account to a mobile number or e-mail. */
    public Object weibo_register(Call c) throws Failure {
        checkSecret(c.p("username"), KEY, c.p("secret"));
        Store.User other = mStore.userByAccount(c.p("username"));
        if (other != null && other.weiboId.length() > 0 && !other.weiboId.equals(c.p("wbUserId"))) {
            throw new Failure("17", "This account has another Weibo account");
        }
        sendCode(c.p("username"), c.p("rcode"), c.p("code"));
        return null;
    }

    /** Joins the Weibo account to the account of the name (made when missing) and signs in. */
    public Object weibo_confirm(Call c) throws Failure {
        checkCode(c.p("username"), c.p("verifyCode"), true);
        Store.User user = mStore.userByAccount(c.p("username"));
        if (user == null) {
            user = newUser();
            setAccount(user, c.p("username"));
        }
        bindWeibo(user, c.p("wbUserId"), c.p("wbName"));
        return loginData(user, login(user));
    }

    /** Login by a Weibo account; one seen first gets an account without name or password. */
    public Object weibo_login(Call c) throws Failure {
        String weiboId = c.p("thirdUserId");
        if (weiboId.length() == 0) {
            throw new Failure("12", "No Weibo account");
        }
        Store.User user = null;
        for (Store.User each : mStore.users.values()) {
            if (weiboId.equals(each.weiboId)) {
                user = each;
            }
        }
        if (user == null) {
            user = newUser();
            bindWeibo(user, weiboId, c.p("nickName"));
            Store.User tourist = mStore.users.get(c.p("trialUserId"));
            if (tourist != null && tourist.tourist) {
                mServer.area(Cards.class).moveAll(tourist, user);
            }
        }
        return loginData(user, login(user));
    }

    /** Posting to Weibo needs Weibo itself, which this server can't reach. */
    public Object weibo_send(Call c) throws Failure {
        throw new Failure("100", "Weibo can't be reached from this server");
    }

    public Object weixin_isBind(Call c) throws Failure {
        return PellezoServer.map("result", c.user().weixin.length() > 0);
    }

    public Object weixin_bind(Call c) throws Failure {
        if (c.p("code").length() == 0) {
            throw new Failure("12", "No WeChat authorisation code");
        }
        c.user().weixin = c.p("code");
        return null;
    }

    public Object weixin_unbind(Call c) throws Failure {
        c.user().weixin = "";
        return null;
    }

    /** The sign with which the app logs in to the instant-messaging replacement. */
    public Object socket_register(Call c) throws Failure {
        Store.User user = c.user();
        if (user.sign == null) {
            user.sign = PellezoServer.md5(user.id + ":" + mRandom.nextLong());
        }
        return PellezoServer.map("judgeRegister", PellezoServer.map("sign", user.sign));
    }

    // ------------------------------------------------------------------ settings

    public Object setting_get(Call c) throws Failure {
        Store.User user = c.user();
        Map<String, Object> data = PellezoServer.map();
        for (int i = 1; i < SETTINGS.length; i++) {
            data.put(SETTINGS[i], setting(user, i));
        }
        return data;
    }

    /**
     * Type 1 shown in "nearby" (boolLbs), 2 recommend my card, 3 and 4 notices, 5 save cards to the
     * contacts. The app stores a setting on the phone once the answer's result is true.
     */
    public Object setting_update(Call c) throws Failure {
        Store.User user = c.user();
        int type = c.i("type", 0);
        if (type < 1 || type >= SETTINGS.length) {
            throw new Failure("12", "No such setting");
        }
        if (type == 1) {
            user.hidden = !c.b("value");
        } else {
            user.settings.put(SETTINGS[type], c.b("value"));
        }
        return PellezoServer.map("result", true);
    }

    static boolean setting(Store.User user, int type) {
        if (type == 1) {
            return !user.hidden;
        }
        Boolean value = user.settings.get(SETTINGS[type]);
        if (value != null) {
            return value;
        }
        return type == 2 || type == 3 || type == 4;
    }

    // ------------------------------------------------------------------ helpers

    Store.User newUser() {
        Store.User user = new Store.User();
        user.id = mStore.newId();
        mStore.users.put(user.id, user);
        return user;
    }

    /** A new token; the older one of the user stays known but is no longer its session (single login). */
    String login(Store.User user) {
        user.token = PellezoServer.md5(user.id + ":" + System.nanoTime() + ":" + mRandom.nextLong());
        mStore.tokens.put(user.token, user.id);
        user.lastActive = System.currentTimeMillis();
        return user.token;
    }

    /**
     * What the app keeps of a login (UserLoginRepository and the stored ids): an account without mobile
     * has countryCode "0", so one without e-mail either (empty username) reads as a third-party login.
     */
    Map<String, Object> loginData(Store.User user, String token) {
        return PellezoServer.map("userId", user.id, "token", token == null ? "" : token, "countryCode",
                user.mobile.length() > 0 ? user.countryCode : "0",
                "mobile", user.mobile, "email", user.email, "username", user.account(),
                "setPassword", user.password == null ? "0" : "1", "hasSetPassword", user.password != null,
                "sinawb", user.weiboName, "timestamp", String.valueOf(user.created), "type", user.weiboId.length() > 0
                        ? "1" : user.email.length() > 0 && user.mobile.length() == 0 ? "2" : "3");
    }

    private void setAccount(Store.User user, String name) {
        String account = canonical(name);
        if (account.contains("@")) {
            user.email = account;
        } else {
            user.mobile = account;
            user.countryCode = countryOf(name);
        }
        user.tourist = false;
    }

    private void bindWeibo(Store.User user, String weiboId, String weiboName) throws Failure {
        for (Store.User other : mStore.users.values()) {
            if (other != user && weiboId.equals(other.weiboId)) {
                throw new Failure("17", "This Weibo account belongs to another account");
            }
        }
        user.weiboId = weiboId;
        user.weiboName = weiboName;
    }

    /**
     * A secret is md5(name + salt), of the name as sent or (some screens) of the mobile number without
     * its country prefix ("86+138..." signed as "138...").
     */
    private void checkSecret(String name, String salt, String secret) throws Failure {
        String bare = name.substring(name.lastIndexOf('+') + 1);
        if (!PellezoServer.md5(name + salt).equals(secret) && !PellezoServer.md5(bare + salt).equals(secret)) {
            throw new Failure("18", "Wrong secret");
        }
    }

    private static void checkPassword(Store.User user, String md5) throws Failure {
        if (user.password == null || !user.password.equalsIgnoreCase(md5)) {
            throw new Failure("4", "Wrong password");
        }
    }

    private static String samePasswords(String md5, String repeat) throws Failure {
        if (md5.length() == 0 || !md5.equals(repeat)) {
            throw new Failure("4", "The passwords differ");
        }
        return md5.toLowerCase();
    }

    /**
     * Sends a new 4-digit code to the account by text message or mail. After CODES_FREE codes a day an
     * image code must come along (403 with data.rcode, a new one each time it is missing or wrong); after
     * CODES_MAX codes a day none is sent (407).
     */
    private void sendCode(String name, String rcode, String imageCode) throws Failure {
        String account = canonical(name);
        if (account.length() < 5) {
            throw new Failure("12", "This is no mobile number or e-mail");
        }
        Store.Code code = mStore.codes.get(account);
        long day = System.currentTimeMillis() / (24 * 3600 * 1000L);
        if (code == null) {
            code = new Store.Code();
            mStore.codes.put(account, code);
        }
        if (code.day != day) {
            code.day = day;
            code.countToday = 0;
        }
        if (code.countToday >= CODES_MAX) {
            throw new Failure("407", "Too many codes today");
        }
        if (code.countToday >= CODES_FREE) {
            String expected = mStore.imageCodes.remove(rcode);
            if (expected == null || !expected.equalsIgnoreCase(imageCode)) {
                String newRcode = "86" + account + "-" + mStore.newId();
                newImageCode(newRcode);
                throw new Failure("403", "Enter the image code first", PellezoServer.map("rcode", newRcode));
            }
        }
        code.code = String.format("%04d", mRandom.nextInt(10000));
        code.time = System.currentTimeMillis();
        code.countToday++;
        String text = "Your Card App verification code is " + code.code + ". It is valid for 30 minutes.";
        if (account.contains("@")) {
            mServer.sendMail(account, "Your verification code", text, null, null);
        } else {
            mServer.sendSms(account, text);
        }
    }

    private String newImageCode(String rcode) {
        String text = Integer.toString(1000 + mRandom.nextInt(9000));
        mStore.imageCodes.put(rcode, text);
        return text;
    }

    /** Checks the code last sent to the account; a used one (use = true) can't be used again. */
    private void checkCode(String name, String value, boolean use) throws Failure {
        Store.Code code = mStore.codes.get(canonical(name));
        if (code == null || code.code == null || !code.code.equals(value)
                || System.currentTimeMillis() - code.time > CODE_LIFE) {
            throw new Failure("15", "Wrong verification code");
        }
        if (use) {
            code.code = null;
        }
    }
}
