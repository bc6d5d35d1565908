/*
 * Turns a successful fetch-questions reply into a list of questions on a FetchQuestionsResult. The
 * reply's "questions" array is handed whole to EntityParser.parseQuestions, and the list it
 * returns is stored as is.
 */
package de.dortevik.truthforfriends.api.game;

import de.dortevik.truthforfriends.api.AbstractParser;
import de.dortevik.truthforfriends.api.entities.EntityParser;
import de.dortevik.truthforfriends.api.entities.Question;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchQuestionsResultParser extends AbstractParser<FetchQuestionsResult> {

	public FetchQuestionsResultParser(JSONObject json) {
		super(json);
	}

	@Override
	protected FetchQuestionsResult createNewResult() {
		return new FetchQuestionsResult();
	}

	@Override
	protected FetchQuestionsResult parseSuccessResult(FetchQuestionsResult result, JSONObject json)
			throws JSONException {
		// getJSONArray throws JSONException if "questions" is missing or is not an array.
		final JSONArray jsonQuestions = json.getJSONArray("questions");
		// No sorting is applied here, unlike the friend list, so the order is whatever
		// parseQuestions returns.
		final List<Question> questions = EntityParser.parseQuestions(jsonQuestions);
		result.setQuestions(questions);
		return result;
	}
}
