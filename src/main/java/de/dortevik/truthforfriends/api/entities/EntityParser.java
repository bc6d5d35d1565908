/*
 * Converts JSON from the server into the entity objects: users, games with their question lists,
 * questions with answers and feedback, the scoring rules, and post templates keyed by type.
 * parseGame calls parseUser for the partner and parseQuestions for each question list, and
 * parseQuestions calls parseQuestion for each element. All methods are static and keep no state. A
 * JSONException from a missing required key propagates to the caller, so no partially parsed
 * object is returned.
 */
package de.dortevik.truthforfriends.api.entities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntityParser
{
    /**
     * Positions inside each matchingPointsTable array: index 0 holds the points for a wrong guess
     * and index 1 the points for a correct one.
     */
    private static final int MATCHING_SCORE_INDEX_WRONG = 0;
    private static final int MATCHING_SCORE_INDEX_CORRECT = 1;

    /**
     * Keeps the array order. An empty array yields an empty list, and one malformed element aborts
     * the whole list with JSONException.
     */
    public static List<User> parseUsers(JSONArray users) throws JSONException 
    {
        List<User> result = new ArrayList<User>(users.length());

        for(int i = 0; i < users.length(); i++)
        {
            JSONObject json = users.getJSONObject(i);
            User user = parseUser(json);
            result.add(user);
        }

        return result;
    }

    /**
     * id, name, image and fbUid are required and throw if absent. points, age, gender and
     * facebookRequests fall back to 0, no age, NONE and false.
     */
    public static User parseUser(JSONObject user) throws JSONException
    {
        User result = new User();

        result.setId(user.getInt("id"));
        result.setName(user.getString("name"));
        result.setPoints(user.optInt("points"));

        String imageUrl = user.getString("image");

        // The literal text "null" is treated as no image, which leaves imageUrl null so hasImage()
        // reports false.
        if(!"null".equals(imageUrl))
        {
        	result.setImageUrl(imageUrl);
        }
        
        String fbUid = user.getString("fbUid");
        
        // Same rule as for the image: a "null" string leaves fbUid unset, so isFacebookConnected()
        // stays false.
        if(!"null".equals(fbUid))
        {
        	result.setFbUid(fbUid);
        }
           
        // -1 marks a missing age, so an age actually sent as -1 is also treated as absent and no
        // Age is created.
        int age = user.optInt("age", -1);
        
        if(age != -1)
        {
        	result.setAge(new Age(age));
        }
        
        // A missing gender defaults to NONE's value. Any number other than 0 or 1 also maps to
        // NONE through fromValue.
        int genderInt = user.optInt("gender", User.Gender.NONE.getValue());
        result.setGender(User.Gender.fromValue(genderInt));
        
        result.setFacebookRequests(user.optBoolean("facebookRequests"));
        
        return result;
    }

    /**
     * partner is required. Each of the three question lists is parsed only when its key is
     * present; otherwise the matching Game getter returns null. The matching score is clamped by
     * Game.setMatchingScore, so 12000 is stored as 10000.
     */
    public static Game parseGame(JSONObject game) throws JSONException
    {
        Game result = new Game();

        result.setId(game.getInt("id"));
        result.setCurrentPoints(game.optInt("currentPoints", 0));
        result.setPlayable(game.optBoolean("playable"));
        result.setNudgeableTime(game.optInt("nudgeableTime"));
        
        User partner = parseUser(game.getJSONObject("partner")); 
        result.setPartner(partner);
        
        result.setPremium(game.optBoolean("isPremium"));
        
        result.setMatchingScore(game.optInt("matchingScore"));
        
        if(game.has("reviewQuestions"))
        {
        	result.setReviewQuestions(parseQuestions(game.getJSONArray("reviewQuestions")));
        }

        if(game.has("guessQuestions"))
        {
        	result.setGuessQuestions(parseQuestions(game.getJSONArray("guessQuestions")));
        }

        if(game.has("respondQuestions"))
        {
        	result.setRespondQuestions(parseQuestions(game.getJSONArray("respondQuestions")));
        }

		return result;
    }

    /**
     * The answers array must be parsed before the responded and guessed answers, because those are
     * resolved by id through getAnswer. getAnswer throws IllegalArgumentException for an id that
     * is not in the list. As a result, the given and guessed answers are the same Answer instances
     * as those in the possible-answers list.
     */
    public static Question parseQuestion(JSONObject jsonQuestion) throws JSONException
    {
        Question question = new Question(jsonQuestion.getInt("id"), jsonQuestion.getString("text"));
        
        question.setPremium(jsonQuestion.optBoolean("isPremium"));
        question.setScalaType(jsonQuestion.optBoolean("isScalaType"));
        question.setCommentsEnabled(jsonQuestion.optBoolean("commentsEnabled"));

        JSONArray jsonAnswers = jsonQuestion.getJSONArray("answers");

        for(int i = 0; i < jsonAnswers.length(); i++)
        {
            JSONObject jsonAnswer = jsonAnswers.getJSONObject(i);
            Answer answer = new Answer(jsonAnswer.getInt("id"), jsonAnswer.getString("text"));
            question.addPossibleAnswer(answer);
        }

        // The responded answer's feedback is stored on the question and replaces the empty
        // Feedback created by the Question constructor.
        if(jsonQuestion.has("respondedAnswer"))
        {
        	JSONObject json = jsonQuestion.getJSONObject("respondedAnswer");
        	
        	Feedback feedback = parseFeedback(json);
        	question.setAnswerFeedback(feedback);
        	
            int answerId = json.getInt("id");
            Answer answer = question.getAnswer(answerId);
            question.setGivenAnswer(answer);
        }

        // Unlike the responded answer, the guess feedback is attached to the Answer object itself,
        // which is shared with the possible-answers list.
        if(jsonQuestion.has("guessedAnswer"))
        {
        	JSONObject json = jsonQuestion.getJSONObject("guessedAnswer");
        	
            int answerId = json.getInt("id");
            Answer answer = question.getAnswer(answerId);
            question.setGuessedAnswer(answer);

            Feedback feedback = parseFeedback(json);
        	answer.setGuessFeedback(feedback);
        }
            
        return question;
    }
    
    /**
     * Only a string comment is copied. A missing key, JSON null or a non-string value leaves the
     * Feedback without a comment.
     */
    private static Feedback parseFeedback(JSONObject json) throws JSONException 
    {
    	Feedback feedback = new Feedback();
    	Object comment = json.opt("comment");
    	
    	if(comment != null && comment instanceof String)
    	{
    		feedback.setComment((String) comment);
    	}
    	
		return feedback;
	}

	/**
	 * Preallocates the list to the array length and keeps element order.
	 */
	public static List<Question> parseQuestions(JSONArray jsonQuestions) throws JSONException
    {
        int numberOfQuestions = jsonQuestions.length();
        ArrayList<Question> questions = new ArrayList<Question>(numberOfQuestions);

        for(int i = 0; i < numberOfQuestions; i++)
        {
            JSONObject jsonQuestion = jsonQuestions.getJSONObject(i);
            Question question = parseQuestion(jsonQuestion);

            questions.add(question);
        }

        return questions;
    }

    /**
     * The three scale values are required. matchingPointsTable is an object whose keys are minimum
     * scores and whose values are [wrong, correct] arrays. For example, {"0":[1,2],"5000":[0,3]}
     * gives a row at 0 with wrongScore 1 and correctScore 2.
     */
    public static Rules parseRules(JSONObject json) throws JSONException
    {
        Rules rules = new Rules();
        
        rules.setMinScaleValue(json.getInt("minScaleValue"));
        rules.setMaxScaleValue(json.getInt("maxScaleValue"));
        rules.setMaxScaleDistance(json.getInt("maxScaleDistance"));
        
        // A TreeMap sorts the rows by numeric key whatever the JSON key order is.
        // Rules.getCurrentMatchingScoreTableEntry relies on this ascending order.
        SortedMap<Integer,Rules.MatchingPointsTableEntry> matchingPointsTable = new TreeMap<Integer, Rules.MatchingPointsTableEntry>();
        JSONObject jsonTable = json.getJSONObject("matchingPointsTable");
        Iterator<String> keys = jsonTable.keys();
        
        while(keys.hasNext()) 
        {
        	String scoreKey = keys.next();
        	Rules.MatchingPointsTableEntry entry = new Rules.MatchingPointsTableEntry();
        	JSONArray jsonTableEntry = jsonTable.getJSONArray(scoreKey);
        	// optInt yields 0 for a missing position, so a short array [4] gives wrongScore 4 and
        	// correctScore 0.
        	entry.correctScore = jsonTableEntry.optInt(MATCHING_SCORE_INDEX_CORRECT);
        	entry.wrongScore = jsonTableEntry.optInt(MATCHING_SCORE_INDEX_WRONG);
        	
        	// A non-numeric key throws NumberFormatException. Keys such as "05" and "5" map to the
        	// same row, and whichever is iterated later wins.
        	matchingPointsTable.put(Integer.valueOf(scoreKey), entry);
        }
        
        rules.setMatchingPointsTable(matchingPointsTable);
        
        return rules;
    }

	/**
	 * Posts whose type name fromName does not recognise (returns null) are skipped. If two posts
	 * share a type, the later one overwrites the earlier. Once the type is known, all five text
	 * fields are required.
	 */
	public static Map<FbPost.Type, FbPost> parseFbPosts(JSONArray json) throws JSONException 
	{
		Map<FbPost.Type, FbPost> result = new HashMap<FbPost.Type, FbPost>();
		
		for(int i = 0; i < json.length(); i++) 
		{
			JSONObject jsonFbPost = json.getJSONObject(i);
			FbPost.Type type = FbPost.Type.fromName((jsonFbPost.getString("type")));
			if(type != null) 
			{
				FbPost fbPost = new FbPost();
				fbPost.setHeadline(jsonFbPost.getString("headline"));
				fbPost.setLinkUrl(jsonFbPost.getString("linkUrl"));
				fbPost.setImageUrl(jsonFbPost.getString("imageUrl"));
				fbPost.setTextTemplate(jsonFbPost.getString("textTemplate"));
				fbPost.setCaption(jsonFbPost.getString("caption"));
				
				result.put(type, fbPost);
			}
		}
		
		return result;
	}
}
