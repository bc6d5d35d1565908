/*
 * Turns failed requests, exceptions and server result codes into alert dialogs on the held
 * activity, optionally followed by a back-off to a fallback activity. Exceptions map to generic
 * string resources unless verbose is set, in which case the exception's own localized message is
 * shown and its stack trace printed. Server codes map to string resources through one switch
 * shared by the code dialog and the failed-result handlers. The RequestErrorHandler callbacks send
 * server-message exceptions to the ServerMessage screen and always use the back-off variants
 * otherwise, while a session-lost code clears the stored session and opens Login instead of a
 * dialog.
 */
package de.dortevik.truthforfriends.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.facebook.android.R;

import de.dortevik.truthforfriends.activity.GameList;
import de.dortevik.truthforfriends.activity.Login;
import de.dortevik.truthforfriends.activity.ServerMessage;
import de.dortevik.truthforfriends.api.ApiNotAvailableException;
import de.dortevik.truthforfriends.api.RequestErrorHandler;
import de.dortevik.truthforfriends.api.RequestResult;
import de.dortevik.truthforfriends.api.ServerMessageException;

import java.net.SocketException;
import java.net.UnknownHostException;

public class ErrorHandler implements RequestErrorHandler {

	private Activity activity;
	private boolean verbose = false;
	/**
	 * Activity that backOff navigates to; createDefault sets it to GameList.
	 */
	private Class<? extends Activity> backOffActivity;

	
	public ErrorHandler(Activity context, Class<? extends Activity> backOffActivity) {
		this.activity = context;
		this.backOffActivity = backOffActivity;
	}
	
	
	/**
	 * The only shown place that sets verbose; the plain constructor leaves it false, so messages
	 * stay generic and no stack traces are printed.
	 */
	public static ErrorHandler createDefault(Activity context, boolean verbose) {
		ErrorHandler errorHandler = new ErrorHandler(context, GameList.class);
		errorHandler.verbose = verbose;
		return errorHandler;		
	}
	
	
	public void showErrorDialog() {
		showErrorDialog(activity.getString(R.string.unknownError));
	}

	
	public void showErrorDialog(int stringId) {
		showErrorDialog(activity.getString(stringId));
	}
	
	
	public void showErrorDialog(String message) {
		new AlertDialog.Builder(activity)
		 	.setTitle(R.string.anErrorOccured)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
				}
			})
		.show();
	}

	
	public void showErrorDialogAndBackOff() {
		showErrorDialogAndBackOff(activity.getString(R.string.unknownError));
	}

	
	public void showErrorDialogAndBackOff(int stringId) {
		showErrorDialogAndBackOff(activity.getString(stringId));
	}
	
	
	/**
	 * The back-off runs only inside the OK click handler, so the current activity stays until the
	 * user dismisses the dialog.
	 */
	public void showErrorDialogAndBackOff(String message) {
		new AlertDialog.Builder(activity)
		 	.setTitle(R.string.anErrorOccured)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						backOff();
				}
			})
		.show();
	}
	

	public void showExceptionDialog(Exception exception) {
		printStacktrace(exception);
		String message = getStringForException(exception);		
		showErrorDialog(message);
	}
	
	
	public void showExceptionDialogAndBackOff(Exception exception) {
		printStacktrace(exception);
		String message = getStringForException(exception);		
		showErrorDialogAndBackOff(message);
	}
	
	
	/**
	 * verbose is tested first, so in verbose mode even network failures show their raw message.
	 * Otherwise, for example, an UnknownHostException yields the noInternet string and an
	 * ApiNotAvailableException the serviceNotAvailable string; anything else yields unknownError.
	 */
	private String getStringForException(Exception exception) {
		
		String message;
		
		if (verbose)
			message = exception.getLocalizedMessage();
		else if (exception instanceof SocketException || exception instanceof UnknownHostException)
			message = activity.getString(R.string.noInternet);
		else if (exception instanceof ApiNotAvailableException)
			message = activity.getString(R.string.serviceNotAvailable);
		else
			message = activity.getString(R.string.unknownError);
		
		return message;
	}
	
	
	public void showFacebookError(String localizedMessage) {
		showErrorDialog(getFacebookErrorMessage(localizedMessage));
	}
	
	
	public void showFacebookErrorAndBackOff(String localizedMessage) {
		showErrorDialogAndBackOff(getFacebookErrorMessage(localizedMessage));
	}
	
	
	private String getFacebookErrorMessage(String facebookError) {
		// The fixed prefix and the message from the caller are joined with a single space.
		return activity.getString(R.string.facebookFailure) + " " + facebookError;
	}

	
	/**
	 * Unlike handleFailedResult, this shows an untitled dialog via showDialog and never backs off
	 * or treats a lost session specially.
	 */
	public void showServerCodeDialog(int code) {
		
		int stringId = getStringIdForServerCode(code);
		showDialog(stringId);
		
	}
	
	
	/**
	 * Codes not listed here, including CODE_SESSION_LOST and any success code, fall through to the
	 * unknownError text.
	 */
	private int getStringIdForServerCode(int code) {
		int stringId;
		
		switch(code) {
			case RequestResult.CODE_BAD_LOGIN: stringId = R.string.badLogin; break;
			case RequestResult.CODE_FACEBOOK_ERROR: stringId = R.string.facebookError; break;
			case RequestResult.CODE_EMAIL_INVALID: stringId = R.string.emailInvalid; break;
			case RequestResult.CODE_EMAIL_NOT_FOUND: stringId = R.string.emailNotFound; break;
			case RequestResult.CODE_FACEBOOK_BELONGS_TO_OTHER_ACCOUNT: stringId = R.string.facebookBelongsToOtherAccount; break;
			case RequestResult.CODE_IMAGE_FAILURE: stringId = R.string.imageFailure; break;
			case RequestResult.CODE_ACCOUNT_EXISTS: stringId = R.string.accountExists; break;
			case RequestResult.CODE_NAME_INVALID: stringId = R.string.nameInvalid; break;
			case RequestResult.CODE_PASSWORD_LOGIN_NOT_ALLOWED: stringId = R.string.passwordLoginNotAllowed; break;
			case RequestResult.CODE_PASSWORDS_MISMATCH: stringId = R.string.passwordMisMatch; break;
			case RequestResult.CODE_INSUFFICIENT_USER_DATA: stringId = R.string.insufficientUserData; break;
			case RequestResult.CODE_PASSWORD_INVALID: stringId = R.string.passwordInvalid; break;
			case RequestResult.CODE_NO_GAME_FOUND: stringId = R.string.noGameFound; break;
			case RequestResult.CODE_GAME_NOT_EXISTS: stringId = R.string.gameDoesNotExist; break;
			case RequestResult.CODE_GAME_ALREADY_EXISTS: stringId = R.string.gameAlreadyExists; break;
			case RequestResult.CODE_GAME_WITH_YOURSELF_NOT_ALLOWED: stringId = R.string.gameWithYourselfNotAllowed; break;
			case RequestResult.CODE_PREMIUM_NEEDED: stringId = R.string.premiumRequired; break;
			case RequestResult.CODE_PAYMENT_INVALID: stringId = R.string.paymentInvalid; break;
			default : stringId = R.string.unknownError;
		}
		
		return stringId;
	}
	

	public void showDialog(int stringId) {
		showDialog(activity.getString(stringId));
	}
	
	
	public void showDialog(String message) {
		new AlertDialog.Builder(activity)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
			.show();
	}
	
	
	/**
	 * The session id is removed before navigating, so Login starts without a stored session.
	 */
	protected void sessionExpired() {
		AuthManager auth = new AuthManager(activity);
		auth.removeSessionId();
		gotoLogin();
	}
	
	
	public void gotoLogin() {
		Intent intent = new Intent(activity, Login.class);
		activity.startActivity(intent);
		// Finishing removes the current activity from the back stack, so Back from Login does not
		// return here.
		activity.finish();
	}
	
	
	public void handleFailedResult(RequestResult result) {
		handleFailedResult(result, false);
	}
	
	
	public void handleFailedResultAndBackOff(RequestResult result) {
		handleFailedResult(result, true);
	}
	
	
	/**
	 * Results that are not failed are ignored, so callers may pass any result. A lost session is
	 * checked before any dialog, so it never produces an error dialog.
	 */
	private void handleFailedResult(RequestResult result, boolean backOff) {
		if (result.isFailed()) {
			if (result.getCode() == RequestResult.CODE_SESSION_LOST)
				sessionExpired();
			else
				if (backOff)
					showErrorDialogAndBackOff(getStringIdForServerCode(result.getCode()));
				else
					showErrorDialog(getStringIdForServerCode(result.getCode()));
		}
	}
	
	
	public void printStacktrace(Exception error) {
		if (verbose)
			error.printStackTrace();		
	}
	

	/**
	 * Class names are compared so that backing off from the target activity itself does nothing;
	 * the user stays put after dismissing the dialog. CLEAR_TOP with SINGLE_TOP clears activities
	 * above an existing instance of the target and hands that instance the intent instead of
	 * stacking a new one.
	 */
	public void backOff() {
		// already on backOffActivity?
		if (!activity.getClass().getName().equals( backOffActivity.getName() )) 
		{
			Intent intent = new Intent(activity, backOffActivity);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
			activity.finish();
		}
	}


	@Override
	public void handleException(Exception exception) {
		// The exception's localized message becomes the text for the ServerMessage screen; this
		// path neither shows a dialog nor backs off.
		if (exception instanceof ServerMessageException)
			handleServerMessage(exception.getLocalizedMessage());
		else
			showExceptionDialogAndBackOff(exception);
	}


	@Override
	public void handleResult(RequestResult result) {
		// Request results routed here always use the back-off variant.
		handleFailedResultAndBackOff(result);		
	}


	public void handleServerMessage(String serverMessage) {
		Intent intent = new Intent(activity, ServerMessage.class);
		intent.putExtra(ServerMessage.INTENT_MESSAGE, serverMessage);
		activity.startActivity(intent);
	}


	/**
	 * A toast is used instead of a dialog, so backOff runs at once instead of waiting for an OK
	 * press.
	 */
	public void handleLostGameState() {
		Toast.makeText(activity, R.string.anErrorOccured, Toast.LENGTH_LONG).show();
		backOff();
	}	
}
