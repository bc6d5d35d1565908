/*
 * Part of the game server stand-in (see GameServer): the fixed content a real game server would
 * hold in its database — the question bank, the game rules, the Facebook post templates, the
 * partner apps and two Facebook friends who have no account.
 */
package de.dortevik.stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Fixed data of the stand-in and its JSON forms (the shapes of the app's EntityParser). */
final class Content {

    /** Product id that Premium.java asks the price of. */
    static final String PREMIUM_PRODUCT = "de.dortevik.questionsforfriends.premiumone";

    /** Friend-o-meter range of Game.setMatchingScore (hundredths of a percent). */
    static final int MIN_SCORE = 0;
    static final int MAX_SCORE = 10000;

    /** matchingPointsTable: minimum score -> {points for a wrong guess, points for a right guess}. */
    static final int[][] POINTS_TABLE = {
        {0, 0, 2000},
        {2000, -300, 1500},
        {5000, -600, 1000},
        {8000, -1000, 500},
    };

    /** One question of the bank. Answer ids are unique over the whole bank. */
    static final class Question {
        final int id;
        final String text;
        final boolean premium;
        final int[] answerIds;
        final String[] answerTexts;

        Question(int id, String text, boolean premium, String... answers) {
            this.id = id;
            this.text = text;
            this.premium = premium;
            this.answerTexts = answers;
            this.answerIds = new int[answers.length];
            for (int i = 0; i < answers.length; i++) {
                answerIds[i] = id * 10 + i + 1;
            }
        }

        boolean hasAnswer(int answerId) {
            for (int a : answerIds) {
                if (a == answerId) {
                    return true;
                }
            }
            return false;
        }
    }

    static final List<Question> QUESTIONS = new ArrayList<Question>();

    static {
        QUESTIONS.add(new Question(1, "What would you rather do on a free Sunday?", false,
                "Sleep in", "Go hiking", "Meet friends", "Binge-watch a series"));
        QUESTIONS.add(new Question(2, "Which pet would you choose?", false,
                "A cat", "A dog", "A fish", "No pet at all"));
        QUESTIONS.add(new Question(3, "How do you like your coffee?", false,
                "Black", "With milk", "I drink tea"));
        QUESTIONS.add(new Question(4, "Where would you go on holiday?", false,
                "To the beach", "To the mountains", "To a big city", "Stay at home"));
        QUESTIONS.add(new Question(5, "What do you do first in the morning?", false,
                "Check my phone", "Have a shower", "Have breakfast"));
        QUESTIONS.add(new Question(6, "Which superpower would you like to have?", false,
                "Flying", "Being invisible", "Reading minds", "Time travel"));
        QUESTIONS.add(new Question(7, "What is your secret guilty pleasure?", true,
                "Reality TV", "Junk food", "Singing in the shower", "Online shopping"));
        QUESTIONS.add(new Question(8, "How many times did you fall in love?", true,
                "Never", "Once", "Two or three times", "More often than I can count"));
    }

    static Question question(int id) {
        for (Question q : QUESTIONS) {
            if (q.id == id) {
                return q;
            }
        }
        return null;
    }

    /** Questions a user may get: premium questions only for premium users, who get them first. */
    static List<Question> eligible(boolean premiumUser) {
        List<Question> result = new ArrayList<Question>();
        for (Question q : QUESTIONS) {
            if (premiumUser && q.premium) {
                result.add(q);
            }
        }
        for (Question q : QUESTIONS) {
            if (!q.premium) {
                result.add(q);
            }
        }
        return result;
    }

    /** Applies one guess to the friend-o-meter exactly as Rules.getCurrentMatchingScoreTableEntry reads the table. */
    static int applyGuess(int score, boolean right) {
        int delta = 0;
        for (int[] entry : POINTS_TABLE) {
            if (entry[0] > score) {
                break;
            }
            delta = right ? entry[2] : entry[1];
        }
        return Math.max(MIN_SCORE, Math.min(MAX_SCORE, score + delta));
    }

    static JSONObject rules() throws JSONException {
        JSONObject table = new JSONObject();
        for (int[] entry : POINTS_TABLE) {
            table.put(String.valueOf(entry[0]), new JSONArray().put(entry[1]).put(entry[2]));
        }
        // The bank has no scale questions (isScalaType), so the scale values only complete the
        // shape.
        return new JSONObject()
                .put("minScaleValue", 1)
                .put("maxScaleValue", 5)
                .put("maxScaleDistance", 1)
                .put("matchingPointsTable", table);
    }

    /** SHARE_QUESTION: headline gets the question text, text the answer (AnswerComment);
     *  INVITE: used as it is (AnswerQuestion); APP_REQUEST: text gets the user's name (InviteInterim). */
    static JSONArray fbPosts(String imageBase) throws JSONException {
        String link = "http://www.example.com/truthforfriends";
        String image = imageBase + "logo.png";
        return new JSONArray()
                .put(fbPost("SHARE_QUESTION", "I was asked: %s", link, image,
                        "My answer: %s. Do you know me that well?", "Truth for Friends"))
                .put(fbPost("INVITE", "How well do you know me?", link, image,
                        "I answered three questions about myself. Guess my answers in Truth for Friends!",
                        "Truth for Friends"))
                .put(fbPost("APP_REQUEST", "Truth for Friends", link, image,
                        "%s wants to find out how well you know each other.", "Truth for Friends"));
    }

    private static JSONObject fbPost(String type, String headline, String link, String image, String text,
            String caption) throws JSONException {
        return new JSONObject().put("type", type).put("headline", headline).put("linkUrl", link)
                .put("imageUrl", image).put("textTemplate", text).put("caption", caption);
    }

    /** The first count (0..3) partner apps. */
    static JSONArray cpsApps(String imageBase, int count) throws JSONException {
        JSONArray apps = new JSONArray()
                .put(new JSONObject().put("icon", imageBase + "app1.png").put("name", "Word Friends")
                        .put("description", "A word game for two friends.")
                        .put("packageId", "com.example.wordfriends").put("registered", false))
                .put(new JSONObject().put("icon", imageBase + "app2.png").put("name", "Draw Together")
                        .put("description", "Draw and guess with your friends.")
                        .put("packageId", "com.example.drawtogether").put("registered", false))
                .put(new JSONObject().put("icon", imageBase + "app1.png").put("name", "Quiz Duel")
                        .put("description", "A quiz against your friends.")
                        .put("packageId", "com.example.quizduel").put("registered", false));
        while (apps.length() > count) {
            apps.remove(apps.length() - 1);
        }
        return apps;
    }

    /** The first partner app as the full-screen promotion after a round (CpsEntityParser.parseAppInterstitial). */
    static JSONObject appInterstitial(String imageBase) throws JSONException {
        return new JSONObject().put("header", "Play Word Friends!").put("name", "Word Friends")
                .put("description", "A word game for two friends.").put("image", imageBase + "app1.png")
                .put("icon", imageBase + "app1.png").put("packageId", "com.example.wordfriends")
                .put("ctaButtonText", "Get it free").put("cancelButtonText", "Not now").put("seconds", 5);
    }

    static JSONObject purchasePrices() throws JSONException {
        return new JSONObject().put(PREMIUM_PRODUCT, "0.99 EUR");
    }

    /** Facebook friends of every connected user who have no account (user id 0). */
    static final String[][] FB_ONLY_FRIENDS = {
        {"200001", "Anna Facebook", "friend1.png"},
        {"200002", "Ben Facebook", "friend2.png"},
    };

    private Content() {
    }
}
