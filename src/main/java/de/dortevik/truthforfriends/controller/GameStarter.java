/*
 * Loads or creates a game, stores it as the current game state, and opens the first screen for it.
 * Existing games are fetched from the server and routed to the guess or review interim screen
 * depending on whether review questions are present. New Facebook, random and email games are
 * created locally, then a question fetch stores the questions on the current game before the next
 * screen opens. Each request shows the context's indicator before executing and hides it in each
 * callback the shown listeners handle. The question fetch and the pool join both read the game
 * through CurrentGameState.get(), so a current game must exist when they run.
 */
package de.dortevik.truthforfriends.controller;

import android.content.Intent;

import de.dortevik.truthforfriends.activity.AbstractActivity;
import de.dortevik.truthforfriends.activity.AnswerInterim;
import de.dortevik.truthforfriends.activity.ChooseGender;
import de.dortevik.truthforfriends.activity.GuessInterim;
import de.dortevik.truthforfriends.activity.ReviewInterim;
import de.dortevik.truthforfriends.api.RequestListener;
import de.dortevik.truthforfriends.api.RequestSuccessListener;
import de.dortevik.truthforfriends.api.entities.Game;
import de.dortevik.truthforfriends.api.entities.Question;
import de.dortevik.truthforfriends.api.entities.Rules;
import de.dortevik.truthforfriends.api.entities.User;
import de.dortevik.truthforfriends.api.game.FetchQuestionsParams;
import de.dortevik.truthforfriends.api.game.FetchQuestionsRequest;
import de.dortevik.truthforfriends.api.game.FetchQuestionsResult;
import de.dortevik.truthforfriends.api.game.GetGameRequest;
import de.dortevik.truthforfriends.api.game.GetGameRequestParams;
import de.dortevik.truthforfriends.api.game.GetGameResult;
import de.dortevik.truthforfriends.api.game.GetPoolGameParams;
import de.dortevik.truthforfriends.api.game.GetPoolGameRequest;
import de.dortevik.truthforfriends.api.game.GetPoolGameResult;
import de.dortevik.truthforfriends.model.CurrentGameState;

import java.util.List;

public class GameStarter {

	private AbstractActivity context;
	private ErrorHandler errorHandler;
	private Rules rules;
	private AuthManager auth;
	
	
	public GameStarter(AbstractActivity context, Rules rules) {
		this.context = context;
		this.rules = rules;
		this.errorHandler = context.getErrorHandler();
		this.auth = context.getAuthManager();
	}
	
	
	/**
	 * A failed code shows a plain dialog and exceptions show a dialog without backing off, so the
	 * user stays on the calling screen.
	 */
	public void startPlayableGame(int gameId) {
		
		context.showIndicator();
		
		GetGameRequest request = new GetGameRequest(context, new RequestListener<GetGameResult>() {

			public void onResult(GetGameResult result) {
				context.hideIndicator();
				
				if (result.isOk()) {
					// The extra flags from the response (premium interstitial, CPS interstitial,
					// invite list and invite flag) are copied onto the new state before the next
					// screen opens.
					CurrentGameState gameState = CurrentGameState.createMyTurnGame(rules, result.getGame());
					gameState.setShowPremiumInterstitial(result.isShowPremium());
					gameState.setCpsInterstitial(result.getCpsAppInterstitial());
					gameState.setInviteFriendList(result.getInviteFriendList());
					gameState.setShowInvite(result.isShowInvite());
	
					start(gameState);
				}
				else
					errorHandler.showServerCodeDialog(result.getCode());
			}

			@Override
			public void onError(Exception exception) {
				context.hideIndicator();
				errorHandler.showExceptionDialog(exception);
			}

			@Override
			public void onServerMessage(String serverMessage) {
				context.hideIndicator();
				errorHandler.handleServerMessage(serverMessage);
			}
			
		});
		
		request.execute(new GetGameRequestParams(auth.getSessionId(), gameId));
		
	}
	
	
	/**
	 * The factory's return value is not kept; fetchQuestionsAndStart reads the game through
	 * CurrentGameState.get(), so it relies on the factory making the new state current.
	 */
	public void startNewFacebookGame(String name, String fbUid, String imageUrl) {
		User friend = new User();
		friend.setName(name);
		friend.setFbUid(fbUid);
		friend.setImageUrl(imageUrl);
		
		CurrentGameState.createFacebookGame(rules, friend);
		fetchQuestionsAndStart();
	}
	
	
	public void startNewRandomGame() {
		
		CurrentGameState.createRandomGame(rules);
		// Random games go to ChooseGender after the questions arrive, while the other new-game
		// paths go to AnswerInterim.
		fetchQuestionsAndStart(ChooseGender.class);
	}
	
	
	public void startNewEmailGame(String email) {
		
		CurrentGameState.createEmailGame(rules, email);
		fetchQuestionsAndStart();
	}
	

	public void startPoolGame(int gameId) {

		context.showIndicator();
		
		// Only success is handled in this listener; the errorHandler is handed to the request for
		// the other outcomes.
		GetPoolGameRequest request = new GetPoolGameRequest(context, errorHandler, new RequestSuccessListener<GetPoolGameResult>() {

			@Override
			public void onSuccess(GetPoolGameResult result) {
				context.hideIndicator();
				
				// The questions already answered in the current game are saved before end()
				// discards that state, then put on the joined game so the answers carry over.
				List<Question> answeredQuestions = CurrentGameState.get().getGame().getRespondQuestions();
				
				CurrentGameState.end();
				CurrentGameState gameState = CurrentGameState.createJoinedGame(rules, result.getGame());					
				gameState.getGame().setRespondQuestions(answeredQuestions);
	
				start(gameState);
			}
		});
		
		GetPoolGameParams param = new GetPoolGameParams(auth.getSessionId(), gameId);
		request.execute(param);				
	}
	
	
	private void fetchQuestionsAndStart() {
		fetchQuestionsAndStart(AnswerInterim.class);
	}
	
	private void fetchQuestionsAndStart(Class<?> nextActivity) {
		
		context.showIndicator();
		
		// Final copy so the anonymous listener can capture the target activity.
		final Class<?> theNextActivity = nextActivity;
		
		FetchQuestionsRequest request = new FetchQuestionsRequest(context, new RequestListener<FetchQuestionsResult>() {

			public void onResult(FetchQuestionsResult result) {
				
				context.hideIndicator();
				
				// Both failed results and exceptions back off here, unlike startPlayableGame,
				// since the locally created game cannot go on without questions.
				if (result.isFailed()) 
					errorHandler.handleFailedResultAndBackOff(result);
				else {
					CurrentGameState.get().getGame().setRespondQuestions(result.getQuestions());					
					Intent intent = new Intent(context, theNextActivity);				
					context.startActivity(intent);				
				}
			}

			@Override
			public void onError(Exception exception) {
				context.hideIndicator();
				errorHandler.showExceptionDialogAndBackOff(exception);				
			}

			@Override
			public void onServerMessage(String serverMessage) {
				context.hideIndicator();
				errorHandler.handleServerMessage(serverMessage);
			}

		});
		
		request.execute(new FetchQuestionsParams(auth.getSessionId()));
		
	}
	
	
	/**
	 * Only the game is read here; the next screen opens with no extras. A null review list opens
	 * GuessInterim, and any non-null list, even an empty one, opens ReviewInterim.
	 */
	private void start(CurrentGameState gameState) {
		Intent intent;
		
		Game game = gameState.getGame();
		
		if (game.getReviewQuestions() == null)
			intent = new Intent(context, GuessInterim.class);
		else
			intent = new Intent(context, ReviewInterim.class);

		context.startActivity(intent);
	}

	
}
