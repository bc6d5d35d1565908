/*
 * Carries a server's message text for failed results with code 150. getLocalizedMessage returns
 * that text, while getMessage stays null.
 */
package de.dortevik.truthforfriends.api;

public class ServerMessageException extends Exception {

    private static final long serialVersionUID = -411293948356362153L;

    private String serverMessage;

    public ServerMessageException(String message) {
        super();
        this.serverMessage = message;
    }

    public String getServerMessage() {
        return serverMessage;
    }

    @Override
    public String getLocalizedMessage() {
        return getServerMessage();
    }
}
