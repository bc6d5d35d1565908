package de.dortevik.truthforfriends.api.entities;

/**
 * One possible answer of a question. The feedback of a guess is kept on the guessed answer.
 */
public class Answer
{
    private int id;
    private String text;
    /**
     * Starts empty, so a guess without a comment still yields a feedback to send.
     */
    private Feedback guessFeedback = new Feedback();

    public Answer(int id, String text)
    {
        this.id = id;
        this.text = text;
    }

    public int getId()
    {
        return id;
    }

    public String getText()
    {
        return text;
    }

    public Feedback getGuessFeedback()
    {
        return guessFeedback;
    }

    public void setGuessFeedback(Feedback guessFeedback)
    {
        // Null is stored as is; only the initial value is sure to be a non-null feedback.
        this.guessFeedback = guessFeedback;
    }
}
