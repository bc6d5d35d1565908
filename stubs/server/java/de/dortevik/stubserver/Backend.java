/*
 * Part of the game server stand-in (see GameServer): users, sessions, games and images kept in
 * memory, and the logic of every end point. Replies are the JSON shapes that the app's parsers
 * (api/*ResultParser, api/entities/EntityParser, cps/CpsEntityParser) read; errors are
 * {"error":{"id":CODE}} with the codes of api/RequestResult.
 */
package de.dortevik.stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.dortevik.stubserver.GameServer.Params;
import de.dortevik.stubserver.GameServer.Png;

/** In-memory data and end point logic; every public entry point is synchronized on this object. */
final class Backend {

    // Codes of api/RequestResult.
    static final int BAD_LOGIN = 100, FACEBOOK_ERROR = 101, EMAIL_INVALID = 104, EMAIL_NOT_FOUND = 105,
            FACEBOOK_OTHER_ACCOUNT = 109, IMAGE_FAILURE = 110, ACCOUNT_EXISTS = 112, NAME_INVALID = 115,
            PASSWORD_LOGIN_NOT_ALLOWED = 116, PASSWORDS_MISMATCH = 117, INSUFFICIENT_USER_DATA = 118,
            PASSWORD_INVALID = 119, NO_GAME_FOUND = 120, GAME_NOT_EXISTS = 121, GAME_EXISTS = 122,
            GAME_WITH_YOURSELF = 123, PAYMENT_INVALID = 125, SERVER_MESSAGE = 150, SESSION_LOST = 403;

    /** A waiting game may be nudged again this long after the last nudge. */
    static final long NUDGE_INTERVAL_MS = 60L * 60L * 1000L;
    /**
     * nextQuestions hands out at most this many questions per call. It returns fewer only when the
     * eligible bank holds fewer questions.
     */
    static final int QUESTIONS_PER_ROUND = 3;
    /**
     * This is the shortest password saveSettings accepts and also the exact length newPassword
     * generates, so a generated password always meets the limit.
     */
    static final int MIN_PASSWORD_LENGTH = 8;

    /** An error reply. */
    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        /**
         * handle sends code as "id" in the error object and msg as "msg". msg is added only when
         * it is non-null, which in this class happens only for SERVER_MESSAGE errors.
         */
        final int code;
        final String msg;

        ApiError(int code) {
            this(code, null);
        }

        ApiError(int code, String msg) {
            super("error " + code);
            this.code = code;
            this.msg = msg;
        }
    }

    /**
     * Game.has, Game.other and Game.turn compare users by reference, so each account must exist as
     * exactly one User object, the one held in users.
     */
    static final class User {
        int id;
        String email;
        String password; // null for an account made by Facebook sign-in
        String name = "";
        String imageUrl;
        String fbUid;
        /**
         * age and gender are small indexes as saveSettings accepts them: age from -1 to 5 and
         * gender from -1 to 1, where -1 means not set. requireRandomData refuses pool games while
         * either of them is still -1.
         */
        int age = -1;
        int gender = -1;
        boolean facebookRequests = true;
        int premiumLevel;
        int points;
        /**
         * This is the index into the eligible question list where nextQuestions starts its next
         * round. nextQuestions always writes it modulo that list's size.
         */
        int questionCursor;
        int nudgesReceived;
        String language;
        String pushToken;
        /**
         * Holds user ids hidden through /friend/hide. The id 0 stands for all Facebook friends
         * without an account at once.
         */
        final List<Integer> hiddenFriends = new ArrayList<Integer>();
    }

    /** One answered question: the owner's answer and, once made, the partner's guess. */
    static final class Response {
        int questionId;
        int answerId;
        String comment;
        /**
         * These are the answer ids the owner limited the question to. questionJson applies them
         * only when they include the owner's answer and any guess already made.
         */
        List<Integer> possibleAnswerIds = new ArrayList<Integer>();
        /**
         * -1 means the partner has not guessed this answer yet. guessedAnswer is only sent once
         * this holds a real answer id.
         */
        int guessId = -1;
        String guessComment;
    }

    static final class Game {
        int id;
        User creator;
        User partner; // null while a pool game waits for a partner
        User turn; // whose turn it is; null while in the pool
        boolean premium;
        int turns; // turns played: the creator's first answers are turn 1
        /**
         * Content.applyGuess moves this once for each guess stored in playTurn. The move depends
         * on whether the guess was right.
         */
        int matchingScore;
        /** The score before the guesses in toReview: the reviewer's friend-o-meter replays them from here. */
        int scoreBeforeReview;
        long lastNudge; // 0: never nudged since the turn changed
        /** Per user id: their answers the other player has still to guess. */
        final Map<Integer, List<Response>> toGuess = new HashMap<Integer, List<Response>>();
        /** Per user id: their answers guessed by the other player, still to review. */
        final Map<Integer, List<Response>> toReview = new HashMap<Integer, List<Response>>();
        /** Per user id: questions offered to answer this turn (stable over repeated getgame). */
        final Map<Integer, List<Content.Question>> offered = new HashMap<Integer, List<Content.Question>>();
        /** Per user id: right guesses made in this game. */
        final Map<Integer, Integer> rightGuesses = new HashMap<Integer, Integer>();

        /**
         * A game stays in the pool exactly while it has no partner. join fills in the partner only
         * after the joiner's turn has been played.
         */
        boolean isPool() {
            return partner == null;
        }

        boolean has(User u) {
            return creator == u || partner == u;
        }

        /**
         * For the creator this returns the partner, which is null in a pool game. For anyone else,
         * even a user who is not in the game yet, it returns the creator; join and getPoolGame
         * rely on this before the caller becomes the partner.
         */
        User other(User u) {
            return creator == u ? partner : creator;
        }

        /**
         * Returns the live list held in the map and creates an empty one on first use. Callers
         * that clear or extend it therefore change the game itself.
         */
        List<Response> list(Map<Integer, List<Response>> map, User u) {
            List<Response> l = map.get(u.id);
            if (l == null) {
                l = new ArrayList<Response>();
                map.put(u.id, l);
            }
            return l;
        }
    }

    /**
     * Linked maps keep creation order. The scans in userByEmail, userByFbUid and gameBetween, and
     * the lists built by gameList and suggestions, therefore go from oldest to newest.
     */
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    /**
     * Maps a session id to its user. One user may hold several sessions at once, and only
     * /auth/logout ever removes one.
     */
    private final Map<String, User> sessions = new HashMap<String, User>();
    private final Map<Integer, Game> games = new LinkedHashMap<Integer, Game>();
    /**
     * Picture bytes by file name, served through image(). The constructor seeds them and
     * uploadImage adds to them; nothing here ever removes one.
     */
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private int nextUserId = 1;
    private int nextGameId = 1;
    /**
     * A single counter shared by all users, so every upload gets a new file name even when the
     * same user uploads again.
     */
    private int nextImageId = 1;
    /**
     * This prefix is put in front of every image URL in replies. URLs already stored in users keep
     * the old prefix when setImageBase changes it later.
     */
    private String imageBase = "http://127.0.0.1:8765/images/";
    /** How many partner apps /game/list sends (GameServer.setPartnerApps). */
    int partnerApps = 2;

    Backend() {
        // These names can be served before any upload. "facebook.png" is the picture that
        // useFacebookPicture gives to accounts without one.
        images.put("logo.png", Png.make(0xE8, 0x5A, 0x2C));
        images.put("app1.png", Png.make(0x2C, 0x8E, 0xE8));
        images.put("app2.png", Png.make(0x4C, 0xB0, 0x50));
        images.put("friend1.png", Png.make(0xD0, 0x60, 0xB0));
        images.put("friend2.png", Png.make(0x60, 0x60, 0xD0));
        images.put("facebook.png", Png.make(0x3B, 0x59, 0x98));
    }

    synchronized void setImageBase(String base) {
        this.imageBase = base;
    }

    /**
     * Returns null for a name that was never stored.
     */
    synchronized byte[] image(String name) {
        return images.get(name);
    }

    // ------------------------------------------------------------------ dispatch

    /** Answers one POST; the path names the end point. Returns null for an unknown end point. */
    synchronized JSONObject handle(String path, Params p) throws JSONException {
        // Any ApiError thrown by an end point becomes an error reply here instead of escaping to
        // the caller, while a JSONException still propagates.
        try {
            return dispatch(path, p);
        } catch (ApiError e) {
            JSONObject error = new JSONObject().put("id", e.code);
            if (e.msg != null) {
                error.put("msg", e.msg);
            }
            // For example, new ApiError(GAME_EXISTS) becomes {"error":{"id":122}}, and a
            // SERVER_MESSAGE error also carries its text as "msg".
            return new JSONObject().put("error", error);
        }
    }

    private JSONObject dispatch(String path, Params p) throws ApiError, JSONException {
        // Paths must match exactly; anything else, including a path with a trailing slash, falls
        // to default.
        switch (path) {
            case "/auth/register": return register(p);
            case "/auth/login": return login(p);
            case "/auth/fblogin": return fbLogin(p);
            case "/auth/fbconnect": return fbConnect(p);
            // Logout needs no valid session: an unknown or missing sid removes nothing and still
            // gets {}.
            case "/auth/logout": sessions.remove(p.get("sid")); return new JSONObject();
            case "/auth/resetpassword": return resetPassword(p);
            case "/account/savesettings": return saveSettings(p);
            case "/account/uploadimage": return uploadImage(p);
            case "/account/purchase": return purchase(p);
            case "/friend/list": return friendList(p);
            case "/friend/hide": return hideFriend(p);
            case "/game/list": return gameList(p);
            case "/game/fetchquestions": return fetchQuestions(p);
            case "/game/createemailgame": return createEmailGame(p);
            case "/game/createfbuidgame": return createFbUidGame(p);
            case "/game/createrandomgame": return createRandomGame(p);
            case "/game/answer": return answer(p);
            case "/game/getgame": return getGame(p);
            case "/game/getpoolgame": return getPoolGame(p);
            case "/game/join": return join(p);
            case "/game/delete": return deleteGame(p);
            case "/game/nudge": return nudge(p);
            case "/game/suggestions": return suggestions(p);
            default: return null;
        }
    }

    // ------------------------------------------------------------------ auth

    private JSONObject register(Params p) throws ApiError, JSONException {
        String email = normEmail(p.get("email"));
        if (email == null) {
            throw new ApiError(EMAIL_INVALID);
        }
        if (userByEmail(email) != null) {
            throw new ApiError(ACCOUNT_EXISTS);
        }
        // The server picks the password and returns it only in this reply. The user can change it
        // later through savesettings.
        String password = newPassword();
        User u = newUser(email, password, email.substring(0, email.indexOf('@')));
        u.language = p.get("language");
        return new JSONObject().put("sid", newSession(u)).put("password", password).put("user", userJson(u));
    }

    private JSONObject login(Params p) throws ApiError, JSONException {
        String email = normEmail(p.get("email"));
        User u = email == null ? null : userByEmail(email);
        // An unknown email and a wrong password both give BAD_LOGIN. Only an account that has no
        // password at all gets the separate code.
        if (u == null) {
            throw new ApiError(BAD_LOGIN);
        }
        if (u.password == null) {
            throw new ApiError(PASSWORD_LOGIN_NOT_ALLOWED);
        }
        // A missing password parameter never equals the stored one, so it is reported as
        // BAD_LOGIN.
        if (!u.password.equals(p.get("password"))) {
            throw new ApiError(BAD_LOGIN);
        }
        return new JSONObject().put("sid", newSession(u)).put("user", userJson(u));
    }

    private JSONObject resetPassword(Params p) throws ApiError {
        String email = normEmail(p.get("email"));
        User u = email == null ? null : userByEmail(email);
        if (u == null) {
            throw new ApiError(EMAIL_NOT_FOUND);
        }
        u.password = newPassword(); // "sent by mail"; GameServer.getPassword shows it to tests
        // Sessions the user already holds stay valid after the reset.
        return new JSONObject();
    }

    /** Signs in with a Facebook token, making an account for an unknown Facebook uid. */
    private JSONObject fbLogin(Params p) throws ApiError, JSONException {
        // A malformed token fails with FACEBOOK_ERROR before any account is looked up.
        String uid = fbUid(p.get("accessToken"));
        User u = userByFbUid(uid);
        if (u == null) {
            // An unknown uid is first matched by the email Facebook reports for it. Only when no
            // account has that email is a new one made, with a null password, so /auth/login later
            // answers PASSWORD_LOGIN_NOT_ALLOWED for it.
            u = userByEmail(fbEmail(uid));
            if (u == null) {
                u = newUser(fbEmail(uid), null, "Facebook " + uid);
            }
            u.fbUid = uid;
            // Only an account linked just now gets the Facebook picture. An account that already
            // had this uid keeps its current picture.
            useFacebookPicture(u);
        }
        if (p.get("language") != null) {
            u.language = p.get("language");
        }
        // FbLoginResultParser reads "email"; "fbEmail" is sent too for symmetry with fbconnect.
        return new JSONObject().put("sid", newSession(u)).put("email", u.email).put("fbEmail", u.email)
                .put("user", userJson(u));
    }

    private JSONObject fbConnect(Params p) throws ApiError, JSONException {
        // Connecting the uid that the caller's own account already holds is allowed again; only a
        // uid owned by another account is refused.
        User u = session(p);
        String uid = fbUid(p.get("accessToken"));
        User owner = userByFbUid(uid);
        if (owner != null && owner != u) {
            throw new ApiError(FACEBOOK_OTHER_ACCOUNT);
        }
        // Any earlier uid of this account is replaced. The account's email is not changed; the
        // Facebook email is only reported in the reply.
        u.fbUid = uid;
        useFacebookPicture(u);
        return new JSONObject().put("fbEmail", fbEmail(uid)).put("user", userJson(u));
    }

    /** A user without a picture gets the Facebook one when linking Facebook ("Use my Facebook picture"). */
    private void useFacebookPicture(User u) {
        // An uploaded or earlier picture is never overwritten.
        if (u.imageUrl == null) {
            u.imageUrl = imageBase + "facebook.png";
        }
    }

    // ------------------------------------------------------------------ account

    private JSONObject saveSettings(Params p) throws ApiError, JSONException {
        // Every check runs before any field is written, so a rejected request leaves the user
        // unchanged.
        User u = session(p);
        String name = p.get("name");
        // A null name means "keep the current one"; a blank name is refused, and a valid one is
        // stored trimmed.
        if (name != null && name.trim().isEmpty()) {
            throw new ApiError(NAME_INVALID);
        }
        Integer age = p.has("age") ? p.getInt("age") : null;
        // For example, age=6 gives INSUFFICIENT_USER_DATA, while age=-1 is accepted and resets the
        // age to unset.
        if (age != null && (age < -1 || age > 5)) {
            throw new ApiError(INSUFFICIENT_USER_DATA);
        }
        Integer gender = p.has("gender") ? p.getInt("gender") : null;
        if (gender != null && (gender < -1 || gender > 1)) {
            throw new ApiError(INSUFFICIENT_USER_DATA);
        }
        String password = p.get("password");
        if (password != null) {
            // The old password is checked only when the account has one. An account made by
            // Facebook sign-in can therefore set a first password without it, which then allows
            // /auth/login.
            if (u.password != null && !u.password.equals(p.get("oldPassword"))) {
                throw new ApiError(PASSWORD_INVALID);
            }
            if (!password.equals(p.get("passwordConfirmation"))) {
                throw new ApiError(PASSWORDS_MISMATCH);
            }
            // Length is checked after the confirmation, so a mismatch is reported first even for a
            // short password.
            if (password.length() < MIN_PASSWORD_LENGTH) {
                throw new ApiError(PASSWORD_INVALID);
            }
            u.password = password;
        }
        if (name != null) {
            u.name = name.trim();
        }
        if (age != null) {
            u.age = age;
        }
        if (gender != null) {
            u.gender = gender;
        }
        if (p.has("facebookRequests")) {
            // Only "1" or "true" switch requests on. Any other value that is present switches them
            // off.
            u.facebookRequests = "1".equals(p.get("facebookRequests")) || "true".equals(p.get("facebookRequests"));
        }
        return new JSONObject().put("user", userJson(u));
    }

    /** Stores a Base64 PNG/JPEG/GIF as the user's picture; replies like savesettings. */
    private JSONObject uploadImage(Params p) throws ApiError, JSONException {
        User u = session(p);
        String data = p.get("image");
        byte[] bytes;
        try {
            // The MIME decoder skips line breaks and other characters outside the Base64 alphabet.
            // Spaces are turned back into '+' because form encoding delivers a literal '+' as a
            // space. A missing image decodes to no bytes, which imageExtension then rejects.
            bytes = Base64.getMimeDecoder().decode(data == null ? "" : data.replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            throw new ApiError(IMAGE_FAILURE);
        }
        String ext = imageExtension(bytes);
        if (ext == null) {
            throw new ApiError(IMAGE_FAILURE);
        }
        // For example, user 3 uploading while the counter is 7 gets "user3-7.png". The previous
        // picture stays in images under its own name.
        String name = "user" + u.id + "-" + (nextImageId++) + "." + ext;
        images.put(name, bytes);
        u.imageUrl = imageBase + name;
        return new JSONObject().put("user", userJson(u));
    }

    /**
     * Detects the type from the leading bytes only: the PNG signature (0x89 then "PNG"), the JPEG
     * start marker FF D8 or the text "GIF". Each also needs a minimum length; any other data gives
     * null, which the caller turns into IMAGE_FAILURE.
     */
    static String imageExtension(byte[] b) {
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "png";
        }
        if (b.length > 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) {
            return "jpg";
        }
        if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "gif";
        }
        return null;
    }

    /** Any data[i]/signature[i] pair with both parts non-empty makes the user premium. */
    private JSONObject purchase(Params p) throws ApiError {
        User u = session(p);
        boolean valid = false;
        // The loop stops at the first index where neither key is present. For data[0] and data[2]
        // with nothing at index 1, data[2] is never read.
        for (int i = 0; p.has("data[" + i + "]") || p.has("signature[" + i + "]"); i++) {
            String data = p.get("data[" + i + "]");
            String signature = p.get("signature[" + i + "]");
            if (data != null && !data.isEmpty() && signature != null && !signature.isEmpty()) {
                valid = true;
            }
        }
        if (!valid) {
            throw new ApiError(PAYMENT_INVALID);
        }
        // The level is raised to at least 1 and never lowered. Repeated purchases do not add
        // levels.
        u.premiumLevel = Math.max(u.premiumLevel, 1);
        return new JSONObject();
    }

    // ------------------------------------------------------------------ friends

    /** All Facebook friends of a connected user: accounts with a fbUid and the account-less ones (id 0). */
    private JSONObject friendList(Params p) throws ApiError, JSONException {
        User u = session(p);
        // Unlike the friends in gameList, this list keeps hidden friends and friends the caller
        // already plays with.
        if (u.fbUid == null) {
            throw new ApiError(FACEBOOK_ERROR);
        }
        JSONArray friends = new JSONArray();
        for (User f : fbFriends(u)) {
            friends.put(userJson(f));
        }
        for (JSONObject f : fbOnlyFriends(u)) {
            friends.put(f);
        }
        return new JSONObject().put("friends", friends);
    }

    /** Hides a friend from the game list; friendId 0 hides the account-less Facebook friends. */
    private JSONObject hideFriend(Params p) throws ApiError {
        User u = session(p);
        // Hiding the same id twice has no further effect. No end point here removes an id from the
        // list again.
        int friendId = p.getInt("friendId");
        if (!u.hiddenFriends.contains(friendId)) {
            u.hiddenFriends.add(friendId);
        }
        return new JSONObject();
    }

    private List<User> fbFriends(User u) {
        // Every other account with a Facebook uid counts as a friend; no friendship between
        // accounts is stored.
        List<User> result = new ArrayList<User>();
        for (User f : users.values()) {
            if (f != u && f.fbUid != null) {
                result.add(f);
            }
        }
        return result;
    }

    private List<JSONObject> fbOnlyFriends(User u) throws JSONException {
        List<JSONObject> result = new ArrayList<JSONObject>();
        // Each row is read as {uid, name, image file name}. A row is left out once an account
        // holds that uid, so that person then appears as a real user, and also when it is the
        // caller's own uid.
        for (String[] f : Content.FB_ONLY_FRIENDS) {
            if (userByFbUid(f[0]) == null && !f[0].equals(u.fbUid)) {
                result.add(new JSONObject().put("id", 0).put("name", f[1]).put("points", 0)
                        .put("image", imageBase + f[2]).put("fbUid", f[0]).put("age", -1).put("gender", -1)
                        .put("facebookRequests", false));
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ games

    private JSONObject gameList(Params p) throws ApiError, JSONException {
        User u = session(p);
        // Listing games also stores the language and push token when they are sent; absent values
        // leave the stored ones unchanged.
        if (p.get("language") != null) {
            u.language = p.get("language");
        }
        if (p.get("pushToken") != null) {
            u.pushToken = p.get("pushToken");
        }
        JSONArray gameArray = new JSONArray();
        for (Game g : games.values()) {
            // This includes the caller's own pool games; gameJson shows them with a "Random
            // player" partner.
            if (g.has(u)) {
                gameArray.put(gameJson(g, u));
            }
        }
        // Facebook friends to start a game with: connected users only, without hidden ones and
        // without those already in a game with the caller.
        JSONArray friends = new JSONArray();
        if (u.fbUid != null) {
            for (User f : fbFriends(u)) {
                if (!u.hiddenFriends.contains(f.id) && gameBetween(u, f) == null) {
                    friends.put(userJson(f));
                }
            }
            // The hidden id 0 suppresses all friends without an account at once.
            if (!u.hiddenFriends.contains(0)) {
                for (JSONObject f : fbOnlyFriends(u)) {
                    friends.put(f);
                }
            }
        }
        return new JSONObject()
                .put("games", gameArray)
                .put("friends", friends)
                .put("user", userJson(u))
                .put("rules", Content.rules())
                .put("fbPosts", Content.fbPosts(imageBase))
                .put("premiumLevel", u.premiumLevel)
                .put("purchasePrices", Content.purchasePrices())
                .put("apps", Content.cpsApps(imageBase, partnerApps));
    }

    private JSONObject fetchQuestions(Params p) throws ApiError, JSONException {
        User u = session(p);
        JSONArray questions = new JSONArray();
        // Nothing is avoided here, but the user's cursor still moves on, so repeated calls walk
        // through the bank three questions at a time.
        for (Content.Question q : nextQuestions(u, new ArrayList<Response>())) {
            questions.put(questionJson(q, null, false, false));
        }
        return new JSONObject().put("questions", questions);
    }

    private JSONObject createEmailGame(Params p) throws ApiError, JSONException {
        User u = session(p);
        String email = normEmail(p.get("email"));
        if (email == null) {
            throw new ApiError(EMAIL_INVALID);
        }
        // The caller's own address is refused before any lookup. createWith also catches the same
        // account reached through another route.
        if (email.equals(u.email)) {
            throw new ApiError(GAME_WITH_YOURSELF);
        }
        // An unknown address is not an error; createWith then replies userFound false.
        return createWith(u, userByEmail(email), p);
    }

    private JSONObject createFbUidGame(Params p) throws ApiError, JSONException {
        User u = session(p);
        String uid = p.get("fbUid");
        if (uid == null || uid.isEmpty()) {
            throw new ApiError(FACEBOOK_ERROR);
        }
        if (uid.equals(u.fbUid)) {
            throw new ApiError(GAME_WITH_YOURSELF);
        }
        return createWith(u, userByFbUid(uid), p);
    }

    /** A game with a known partner: no account -> userFound false and no game. */
    private JSONObject createWith(User u, User partner, Params p) throws ApiError, JSONException {
        // Without a partner no game is made, and the submitted responses are not even parsed.
        if (partner == null) {
            return new JSONObject().put("userFound", false);
        }
        if (partner == u) {
            throw new ApiError(GAME_WITH_YOURSELF);
        }
        // Only one game may exist per pair, whichever of the two created it.
        if (gameBetween(u, partner) != null) {
            throw new ApiError(GAME_EXISTS);
        }
        List<Response> responses = parseResponses(p);
        Game g = newGame(u, responses);
        g.partner = partner;
        // The partner plays first, and the creator's answers wait in toGuess until then.
        g.turn = partner;
        return new JSONObject().put("userFound", true).put("gameId", g.id);
    }

    /** A pool game waiting for a partner; needs name, gender and age for the pool's filter. */
    private JSONObject createRandomGame(Params p) throws ApiError, JSONException {
        User u = session(p);
        // The profile check runs before the game exists. turn and partner stay null, which is what
        // makes the game a pool game.
        requireRandomData(u);
        Game g = newGame(u, parseResponses(p));
        return new JSONObject().put("gameId", g.id);
    }

    private Game newGame(User u, List<Response> responses) throws ApiError {
        // A game without answers would give the partner nothing to guess, so it is refused with a
        // message shown to the user.
        if (responses.isEmpty()) {
            throw new ApiError(SERVER_MESSAGE, "Please answer at least one question.");
        }
        Game g = new Game();
        g.id = nextGameId++;
        g.creator = u;
        // The premium flag is fixed at creation from the creator's level; a later purchase does
        // not change existing games.
        g.premium = u.premiumLevel > 0;
        g.turns = 1;
        g.list(g.toGuess, u).addAll(responses);
        games.put(g.id, g);
        return g;
    }

    private JSONObject getGame(Params p) throws ApiError, JSONException {
        User u = session(p);
        Game g = ownGame(u, p);
        // A pool game has a null turn, so even its creator gets this error until someone joins.
        if (g.turn != u) {
            throw new ApiError(SERVER_MESSAGE, "It is not your turn in this game.");
        }
        List<Content.Question> offered = g.offered.get(u.id);
        // The offer is stored until playTurn removes it. Repeated calls then return the same
        // questions and do not move the cursor again.
        if (offered == null) {
            // The other player's open answers are the ones the caller guesses this turn, so those
            // questions are offered only when too few others remain.
            offered = nextQuestions(u, g.list(g.toGuess, g.other(u)));
            g.offered.put(u.id, offered);
        }
        JSONObject game = gameJson(g, u);
        // This holds the caller's own answers that the other player has guessed.
        List<Response> review = g.list(g.toReview, u);
        if (!review.isEmpty()) {
            // Absent, not empty, when there is nothing to review: GameStarter then starts with guessing.
            JSONArray a = new JSONArray();
            for (Response r : review) {
                a.put(questionJson(Content.question(r.questionId), r, true, true));
            }
            game.put("reviewQuestions", a);
            // The review's friend-o-meter moves the score by these guesses again (AwesomeReview).
            game.put("matchingScore", g.scoreBeforeReview);
        }
        // These carry the other player's answers as respondedAnswer but no guessedAnswer yet.
        game.put("guessQuestions", guessQuestions(g, g.other(u)));
        JSONArray respond = new JSONArray();
        for (Content.Question q : offered) {
            respond.put(questionJson(q, null, false, false));
        }
        game.put("respondQuestions", respond);
        // After the round a non-premium player gets offers: from the game's second turn on, in
        // turn a partner app, the premium offer and (for a player without Facebook) the request
        // to connect; a connected player is asked to invite Facebook friends who have no account
        // yet.
        boolean offers = u.premiumLevel == 0 && g.turns > 1;
        // With offers on, turns 2, 5, 8… send appInterstitial, turns 3, 6… send showPremium, and
        // turns 4, 7… ask a player without Facebook to connect.
        JSONObject reply = new JSONObject().put("game", game).put("showPremium", offers && g.turns % 3 == 0);
        if (offers && g.turns % 3 == 2) {
            reply.put("appInterstitial", Content.appInterstitial(imageBase));
        }
        // Only connected non-premium players ever get an invite list.
        List<JSONObject> invitable = u.fbUid != null && u.premiumLevel == 0
                ? fbOnlyFriends(u) : new ArrayList<JSONObject>();
        reply.put("showInvite", !invitable.isEmpty() || (offers && u.fbUid == null && g.turns % 3 == 1));
        if (!invitable.isEmpty()) {
            reply.put("inviteFriendList", new JSONArray(invitable));
        }
        return reply;
    }

    /** Stores the caller's guesses and answers and passes the turn to the partner. */
    private JSONObject answer(Params p) throws ApiError, JSONException {
        User u = session(p);
        Game g = ownGame(u, p);
        if (g.turn != u) {
            throw new ApiError(SERVER_MESSAGE, "It is not your turn in this game.");
        }
        playTurn(g, u, p);
        return new JSONObject();
    }

    private JSONObject getPoolGame(Params p) throws ApiError, JSONException {
        User u = session(p);
        // Any user except the creator may look at a pool game, and looking changes nothing. The
        // questions to guess are the creator's answers.
        Game g = poolGame(u, p);
        JSONObject game = gameJson(g, u);
        game.put("guessQuestions", guessQuestions(g, g.creator));
        return new JSONObject().put("game", game);
    }

    /** Joins a pool game: the caller becomes the partner, guesses and answers, then it is the creator's turn. */
    private JSONObject join(Params p) throws ApiError, JSONException {
        User u = session(p);
        // An unknown or already joined game is reported before a missing profile.
        Game g = poolGame(u, p);
        requireRandomData(u);
        // If playTurn throws, partner stays null and the game remains in the pool for others.
        playTurn(g, u, p); // the creator is the other player, so the turn goes to them
        // Once the partner is set the game leaves the pool, so nobody else can join it.
        g.partner = u;
        return new JSONObject();
    }

    /** Checks every guess and answer first, then stores them and passes the turn to the other player. */
    private void playTurn(Game g, User u, Params p) throws ApiError {
        User other = g.other(u);
        // Guesses are keyed by question id; a guess for a question that is not open is ignored.
        Map<Integer, String[]> guesses = parseAnswers(p, "guesses");
        List<Response> responses = parseResponses(p);
        List<Response> open = g.list(g.toGuess, other);
        // This first pass checks all guesses, and parseResponses above has already checked the new
        // answers. A bad request therefore fails before any part of the game changes.
        for (Response r : open) {
            String[] guess = guesses.get(r.questionId);
            if (guess != null && !Content.question(r.questionId).hasAnswer(parseInt(guess[0]))) {
                throw new ApiError(SERVER_MESSAGE, "Unknown answer " + guess[0] + ".");
            }
        }
        List<Response> guessed = new ArrayList<Response>();
        // This snapshot is sent as matchingScore with the other player's review in getGame.
        g.scoreBeforeReview = g.matchingScore;
        for (Response r : open) {
            String[] guess = guesses.get(r.questionId);
            if (guess == null) {
                continue; // not guessed: dropped without points
            }
            r.guessId = parseInt(guess[0]);
            r.guessComment = guess[1];
            // For example, answer 4 guessed as 4 is right: the guesser's count in this game and
            // their account-wide points both go up by one.
            boolean right = r.guessId == r.answerId;
            g.matchingScore = Content.applyGuess(g.matchingScore, right);
            if (right) {
                Integer n = g.rightGuesses.get(u.id);
                g.rightGuesses.put(u.id, n == null ? 1 : n + 1);
                u.points++;
            }
            guessed.add(r);
        }
        // Answers that were not guessed are dropped together with the guessed ones.
        open.clear();
        // The guessed answers wait here until the other player plays their next turn, which clears
        // this list.
        g.list(g.toReview, other).addAll(guessed);
        g.list(g.toReview, u).clear(); // the caller has seen their review in this turn
        // The caller's new answers replace any earlier ones that were still open.
        g.list(g.toGuess, u).clear();
        g.list(g.toGuess, u).addAll(responses);
        g.offered.remove(u.id);
        g.turns++;
        // Passing the turn resets the nudge timer, so the new waiting player may nudge at once.
        g.turn = other;
        g.lastNudge = 0;
    }

    private JSONObject deleteGame(Params p) throws ApiError {
        User u = session(p);
        // Either player may delete the game at any time, and it disappears for both.
        Game g = ownGame(u, p);
        games.remove(g.id);
        return new JSONObject();
    }

    /** Allowed while the partner is to play and the last nudge is older than NUDGE_INTERVAL_MS. */
    private JSONObject nudge(Params p) throws ApiError {
        User u = session(p);
        Game g = ownGame(u, p);
        if (g.turn == u) {
            throw new ApiError(SERVER_MESSAGE, "It is your turn in this game.");
        }
        // This is the number of seconds left, rounded up; 0 means a nudge is allowed.
        long wait = nudgeableTime(g, u);
        if (wait > 0) {
            // For example, 3725 seconds left reads "01:02:05".
            throw new ApiError(SERVER_MESSAGE, String.format("You can nudge again in %02d:%02d:%02d.",
                    wait / 3600, wait / 60 % 60, wait % 60));
        }
        // The timer also starts for a pool game, but no one's nudge count grows while there is no
        // partner.
        g.lastNudge = System.currentTimeMillis();
        if (g.partner != null) {
            g.other(u).nudgesReceived++;
        }
        return new JSONObject();
    }

    /** Pool games of other users that fit the gender (-1 any) and age index range (-1 any). */
    private JSONObject suggestions(Params p) throws ApiError, JSONException {
        User u = session(p);
        // A missing filter counts as -1, meaning any value. The age bounds are inclusive, and a
        // creator with unset age -1 fails any minAge of 0 or more.
        int gender = p.has("gender") ? p.getInt("gender") : -1;
        int minAge = p.has("minAge") ? p.getInt("minAge") : -1;
        int maxAge = p.has("maxAge") ? p.getInt("maxAge") : -1;
        JSONArray result = new JSONArray();
        for (Game g : games.values()) {
            User c = g.creator;
            // Joined games and the caller's own pool games are never suggested.
            if (!g.isPool() || c == u) {
                continue;
            }
            if ((gender != -1 && c.gender != gender) || (minAge != -1 && c.age < minAge)
                    || (maxAge != -1 && c.age > maxAge)) {
                continue;
            }
            result.put(gameJson(g, u));
        }
        // An empty match is reported as NO_GAME_FOUND rather than as an empty list.
        if (result.length() == 0) {
            throw new ApiError(NO_GAME_FOUND);
        }
        return new JSONObject().put("games", result);
    }

    // ------------------------------------------------------------------ helpers

    private User session(Params p) throws ApiError {
        // A missing sid looks up the null key, which a HashMap allows; it finds no user and gives
        // SESSION_LOST.
        User u = sessions.get(p.get("sid"));
        if (u == null) {
            throw new ApiError(SESSION_LOST);
        }
        return u;
    }

    private Game ownGame(User u, Params p) throws ApiError {
        Game g = games.get(p.getInt("gameId"));
        // Unknown games and other players' games give the same code.
        if (g == null || !g.has(u)) {
            throw new ApiError(GAME_NOT_EXISTS);
        }
        return g;
    }

    private Game poolGame(User u, Params p) throws ApiError {
        Game g = games.get(p.getInt("gameId"));
        // A game that someone has already joined also counts as not existing here.
        if (g == null || !g.isPool()) {
            throw new ApiError(GAME_NOT_EXISTS);
        }
        if (g.creator == u) {
            throw new ApiError(GAME_WITH_YOURSELF);
        }
        return g;
    }

    private Game gameBetween(User a, User b) {
        // Returns the oldest game that holds both users. A pool game never matches two different
        // users because it has only a creator.
        for (Game g : games.values()) {
            if (g.has(a) && g.has(b)) {
                return g;
            }
        }
        return null;
    }

    private void requireRandomData(User u) throws ApiError {
        // All three are needed before the user can create or join a pool game.
        if (u.name.isEmpty() || u.gender == -1 || u.age == -1) {
            throw new ApiError(INSUFFICIENT_USER_DATA);
        }
    }

    /**
     * The next QUESTIONS_PER_ROUND questions of the bank for this user, in turn, leaving out the
     * avoided ones (those the user guesses in the same turn) while enough others remain.
     */
    private List<Content.Question> nextQuestions(User u, List<Response> avoid) {
        // Premium users get a larger set of eligible questions, depending on what Content.eligible
        // returns for them.
        List<Content.Question> eligible = Content.eligible(u.premiumLevel > 0);
        List<Content.Question> picked = new ArrayList<Content.Question>();
        List<Content.Question> avoided = new ArrayList<Content.Question>();
        int start = u.questionCursor;
        // Each eligible question is visited at most once, starting at the cursor, until three are
        // picked.
        for (int i = 0; i < eligible.size() && picked.size() < QUESTIONS_PER_ROUND; i++) {
            Content.Question q = eligible.get((start + i) % eligible.size());
            boolean skip = false;
            for (Response r : avoid) {
                skip |= r.questionId == q.id;
            }
            (skip ? avoided : picked).add(q);
            // The cursor moves past every visited question, including avoided ones, so those are
            // not offered first next round.
            u.questionCursor = (start + i + 1) % eligible.size();
        }
        // For example, with bank [a,b,c,d], cursor 0 and b, c avoided, the pass picks a and d; the
        // fill then adds b, giving [a,d,b] with the cursor back at 0.
        for (int i = 0; picked.size() < QUESTIONS_PER_ROUND && i < avoided.size(); i++) {
            picked.add(avoided.get(i));
        }
        return picked;
    }

    /** responses[q][id], responses[q][comment] and possibleAnswerIds[q][] into Responses. */
    private List<Response> parseResponses(Params p) throws ApiError {
        List<Response> result = new ArrayList<Response>();
        // Entries come in parameter order. A question id sent twice is kept once, since the map
        // keeps one entry per id.
        for (Map.Entry<Integer, String[]> e : parseAnswers(p, "responses").entrySet()) {
            Content.Question q = Content.question(e.getKey());
            Response r = new Response();
            r.questionId = e.getKey();
            r.answerId = parseInt(e.getValue()[0]);
            r.comment = e.getValue()[1];
            // An unknown question or an answer that does not belong to it fails the whole request.
            if (q == null || !q.hasAnswer(r.answerId)) {
                throw new ApiError(SERVER_MESSAGE, "Unknown question " + r.questionId + " or answer " + r.answerId + ".");
            }
            for (String id : p.getAll("possibleAnswerIds[" + r.questionId + "][]")) {
                // A non-numeric id fails the whole request with SERVER_MESSAGE.
                r.possibleAnswerIds.add(parseInt(id));
            }
            result.add(r);
        }
        return result;
    }

    /**
     * For example, "guesses[12][id]" matches with groups "guesses" and "12". Comment keys do not
     * match and are fetched separately.
     */
    private static final Pattern ANSWER_KEY = Pattern.compile("(\\w+)\\[(\\d+)\\]\\[id\\]");

    /** prefix[q][id] and prefix[q][comment] as question id -> {answer id, comment or null}, in order. */
    private Map<Integer, String[]> parseAnswers(Params p, String prefix) {
        Map<Integer, String[]> result = new LinkedHashMap<Integer, String[]>();
        for (String key : p.keys()) {
            Matcher m = ANSWER_KEY.matcher(key);
            if (m.matches() && m.group(1).equals(prefix)) {
                // The comment is null when no comment parameter was sent.
                String comment = p.get(prefix + "[" + m.group(2) + "][comment]");
                result.put(Integer.valueOf(m.group(2)), new String[] {p.get(key), comment});
            }
        }
        return result;
    }

    private JSONArray guessQuestions(Game g, User owner) throws JSONException {
        JSONArray a = new JSONArray();
        // The owner's answer is sent as respondedAnswer; guessedAnswer is left out, since guessing
        // is still to come.
        for (Response r : g.list(g.toGuess, owner)) {
            a.put(questionJson(Content.question(r.questionId), r, true, false));
        }
        return a;
    }

    private long nudgeableTime(Game g, User u) {
        // There is no wait on one's own turn or when no nudge has been sent since the turn
        // changed.
        if (g.turn == u || g.lastNudge == 0) {
            return 0;
        }
        long left = g.lastNudge + NUDGE_INTERVAL_MS - System.currentTimeMillis();
        // Rounding up means 1500 ms left reads as 2 seconds, so 0 is only reported once no time
        // remains.
        return left <= 0 ? 0 : (left + 999) / 1000;
    }

    // ------------------------------------------------------------------ JSON

    JSONObject userJson(User u) throws JSONException {
        // EntityParser reads image and fbUid with getString and treats the text "null" as absent.
        return new JSONObject().put("id", u.id).put("name", u.name).put("points", u.points)
                .put("image", u.imageUrl == null ? "null" : u.imageUrl)
                .put("fbUid", u.fbUid == null ? "null" : u.fbUid)
                .put("age", u.age).put("gender", u.gender).put("facebookRequests", u.facebookRequests);
    }

    /** A game as the viewer sees it: the other player is "partner". */
    private JSONObject gameJson(Game g, User viewer) throws JSONException {
        User other = g.other(viewer);
        // A pool game seen by its creator has no other player, so a placeholder partner is sent.
        JSONObject partner = other != null ? userJson(other)
                : new JSONObject().put("id", 0).put("name", "Random player").put("points", 0)
                        .put("image", "null").put("fbUid", "null").put("age", -1).put("gender", -1);
        // This counts the viewer's right guesses in this game only, unlike User.points, which span
        // all games.
        Integer points = g.rightGuesses.get(viewer.id);
        // A pool game is playable by anyone except its creator, meaning it can be joined.
        // Otherwise only the player whose turn it is may play.
        boolean playable = g.isPool() ? g.creator != viewer : g.turn == viewer;
        return new JSONObject().put("id", g.id).put("playable", playable).put("partner", partner)
                .put("isPremium", g.premium).put("matchingScore", g.matchingScore)
                .put("currentPoints", points == null ? 0 : points)
                .put("nudgeableTime", playable ? 0 : nudgeableTime(g, viewer));
    }

    /** A question; with a response also respondedAnswer (the owner's answer) and, if asked, guessedAnswer. */
    private JSONObject questionJson(Content.Question q, Response r, boolean responded, boolean guessed)
            throws JSONException {
        JSONArray answers = new JSONArray();
        // For example, possible ids [2,5] with answer 5 and no guess list only answers 2 and 5. A
        // guess of 7, which is outside the list, shows all answers.
        boolean restrict = r != null && r.possibleAnswerIds.contains(r.answerId)
                && (r.guessId == -1 || r.possibleAnswerIds.contains(r.guessId));
        for (int i = 0; i < q.answerIds.length; i++) {
            if (!restrict || r.possibleAnswerIds.contains(q.answerIds[i])) {
                answers.put(new JSONObject().put("id", q.answerIds[i]).put("text", q.answerTexts[i]));
            }
        }
        JSONObject json = new JSONObject().put("id", q.id).put("text", q.text).put("isPremium", q.premium)
                .put("commentsEnabled", true).put("answers", answers);
        if (r != null && responded) {
            json.put("respondedAnswer", feedback(r.answerId, r.comment));
        }
        if (r != null && guessed && r.guessId != -1) {
            json.put("guessedAnswer", feedback(r.guessId, r.guessComment));
        }
        return json;
    }

    private static JSONObject feedback(int id, String comment) throws JSONException {
        // The comment key is left out, not sent as null, when there is no comment.
        JSONObject json = new JSONObject().put("id", id);
        if (comment != null) {
            json.put("comment", comment);
        }
        return json;
    }

    // ------------------------------------------------------------------ users and sessions

    User newUser(String email, String password, String name) {
        User u = new User();
        // Ids start at 1 and are never reused. Checking for a duplicate email is left to the
        // callers.
        u.id = nextUserId++;
        u.email = email;
        u.password = password;
        u.name = name;
        users.put(u.id, u);
        return u;
    }

    String newSession(User u) {
        // 16 random bytes give 32 lowercase hex characters. %02x prints two digits for negative
        // bytes too.
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sid = new StringBuilder();
        for (byte x : b) {
            sid.append(String.format("%02x", x));
        }
        sessions.put(sid.toString(), u);
        return sid.toString();
    }

    User userByEmail(String email) {
        for (User u : users.values()) {
            // Matching ignores case, and the oldest matching account is returned.
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private User userByFbUid(String uid) {
        for (User u : users.values()) {
            // Comparing from the given uid means accounts without a Facebook uid never match.
            if (uid.equals(u.fbUid)) {
                return u;
            }
        }
        return null;
    }

    private String newPassword() {
        // The 32-character alphabet leaves out "l", "o", "0" and "1".
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < MIN_PASSWORD_LENGTH; i++) {
            s.append(chars.charAt(random.nextInt(chars.length())));
        }
        return s.toString();
    }

    /** The Facebook uid of a stand-in token "fb-<uid>-<time>": the part between "fb-" and the last "-". */
    static String fbUid(String token) throws ApiError {
        if (token == null || !token.startsWith("fb-")) {
            throw new ApiError(FACEBOOK_ERROR);
        }
        int last = token.lastIndexOf('-');
        // For example, "fb-123-456" gives "123". "fb-123" (no dash after the prefix) and "fb--9"
        // (empty uid) fail here.
        if (last <= 3) {
            throw new ApiError(FACEBOOK_ERROR);
        }
        return token.substring(3, last);
    }

    /** The email that "Facebook" reports for a uid. */
    static String fbEmail(String uid) {
        // The uid "42" gives an address whose local part is "fb42", on a fixed domain.
        return "fb" + uid + "@facebook.example";
    }

    private static String normEmail(String email) {
        if (email == null) {
            return null;
        }
        email = email.trim().toLowerCase();
        int at = email.indexOf('@');
        if (at < 1 || at != email.lastIndexOf('@') || at == email.length() - 1 || email.contains(" ")) {
            return null;
        }
        return email;
    }

    static int parseInt(String s) throws ApiError {
        try {
            // Surrounding spaces are ignored. A null or non-numeric value becomes a SERVER_MESSAGE
            // error, such as "Not a number: null".
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(SERVER_MESSAGE, "Not a number: " + s);
        }
    }
}
