package de.dortevik.truthforfriends.api.entities;

/**
 * The optional comment given with an answer or a guess.
 */
public class Feedback
{
    /**
     * Starts as "", the value for no comment, which is not sent to the server.
     */
    private String comment = "";

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    /**
     * The comment in quotes for display, or "" when there is none.
     */
    public String getCommentWithQuotes()
    {
        // Null, which setComment accepts, also shows as "". A comment of ok shows as "ok", with
        // the quotes.
        if(comment == null || "".equals(comment))
        {
            return "";
        }

        return "\"" + comment + "\"";
    }
}
