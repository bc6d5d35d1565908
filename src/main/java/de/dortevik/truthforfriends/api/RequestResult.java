/*
 * Holds the outcome code of one API reply and, for code 150, the server's message text. Subclasses
 * add the data parsed from successful replies.
 */
package de.dortevik.truthforfriends.api;

public class RequestResult {

	/**
	 * Only this code counts as success. Every other value, including 0 from an error without an
	 * id, makes isOk false.
	 */
	public static final int CODE_OK = 1;

    public static final int CODE_BAD_LOGIN = 100;
    public static final int CODE_FACEBOOK_ERROR = 101;
    public static final int CODE_EMAIL_INVALID = 104;
    public static final int CODE_EMAIL_NOT_FOUND = 105;
    public static final int CODE_FACEBOOK_BELONGS_TO_OTHER_ACCOUNT = 109;
    public static final int CODE_IMAGE_FAILURE = 110;
    public static final int CODE_ACCOUNT_EXISTS = 112;
    public static final int CODE_NAME_INVALID = 115;
    public static final int CODE_PASSWORD_LOGIN_NOT_ALLOWED = 116;
    public static final int CODE_PASSWORDS_MISMATCH = 117;
    public static final int CODE_INSUFFICIENT_USER_DATA = 118;
    public static final int CODE_PASSWORD_INVALID = 119;
    public static final int CODE_NO_GAME_FOUND = 120;
    public static final int CODE_GAME_NOT_EXISTS = 121;
    public static final int CODE_GAME_ALREADY_EXISTS = 122;
    public static final int CODE_GAME_WITH_YOURSELF_NOT_ALLOWED = 123;
    public static final int CODE_PREMIUM_NEEDED = 124;
    public static final int CODE_PAYMENT_INVALID = 125;

    public static final int CODE_SERVER_MESSAGE = 150;

    public static final int CODE_SESSION_LOST = 403;
    public static final int CODE_RIGHT_MISSING = 405;

	/**
	 * Starts as CODE_OK, so a result whose code is never set, as on the success parsing path,
	 * reports success.
	 */
	private int code = CODE_OK;

    /**
     * Stays empty until a parser stores the message of a code-150 reply.
     */
    private String serverMessage = "";

	/**
	 * Returns the specific error code of the result or 1 if everything is ok.
	 * 
	 * @return an error code.
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Sets the error code of the result.
	 * 
	 * @param code
	 *            the code to set.
	 */
	public void setCode(int code) {
		this.code = code;
	}

    public boolean isOk() {
        return code == CODE_OK;
    }

    public boolean isFailed() {
        return !isOk();
    }

	/**
	 * Depends only on the code, not on whether the stored text is empty.
	 */
	public boolean hasServerMessage() {
		return code == CODE_SERVER_MESSAGE;
	}

	public String getServerMessage() {
		return serverMessage;
	}

	public void setServerMessage(String serverMessage) {
		this.serverMessage = serverMessage;
	}
	
}
