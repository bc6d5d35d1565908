/*
 * Models one question with its possible answers, the answer given by the respondent, the answer
 * guessed by the other player, feedback and flags. Answers are looked up by id in possibleAnswers,
 * so answer(), guess() and the parser share the same Answer instances. Correctness compares a
 * guessed or candidate answer with the given one. For scale questions it accepts ids within a
 * maximum distance; otherwise the ids must match exactly.
 */
package de.dortevik.truthforfriends.api.entities;

import java.util.ArrayList;
import java.util.List;

public class Question 
{
    private int id;
    private String text;
    private ArrayList<Answer> possibleAnswers;
    private Answer givenAnswer;
    private Answer guessedAnswer;
    private Feedback answerFeedback;
    private boolean isScalaType = false;
    private boolean isReviewed = false;
    private boolean isPremium = false;
    private boolean commentsEnabled = false;

    public Question(int id, String text)
    {
        this.id = id;
        this.text = text;
        // Starts with an empty Feedback so getAnswerFeedback is non-null until it is replaced. The
        // capacity of 4 is only an initial size.
        answerFeedback = new Feedback();
        possibleAnswers = new ArrayList<Answer>(4);
    }

    public void addPossibleAnswer(Answer answer)
    {
        possibleAnswers.add(answer);
    }

    /**
     * Returns the internal list itself, so changes made by callers affect this question.
     */
    public List<Answer> getPossibleAnswers()
    {
        return possibleAnswers;
    }
    
    /**
     * Requires a given answer and returns each possible answer that does not count as correct
     * against it. For a scale question with ids 1..5, given answer 3 and distance 1, the result is
     * answers 1 and 5.
     */
    public List<Answer> getWrongAnswers(int maxScaleDistance)
    {
    	List<Answer> wrongAnswers = new ArrayList<Answer>();
    	
        for (Answer answer : possibleAnswers)
        {
            if(!isCorrect(answer, maxScaleDistance))
            {
                wrongAnswers.add(answer);
            }
        }
        
        return wrongAnswers;
    }

    public void setGivenAnswer(Answer answer)
    {
    	this.givenAnswer = answer;
    }
    
    public Answer getGivenAnswer()
    {
        return givenAnswer;
	}
    
    public Answer getGuessedAnswer() 
    {
   		return guessedAnswer;
    }
    
    public void setGuessedAnswer(Answer answer)
    {
    	guessedAnswer = answer;
	}

	public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }
    
    public boolean isAnswered() 
    {
    	return givenAnswer != null;
    }
    
    public boolean isGuessed() 
    {
    	return guessedAnswer != null;
    }
    
    public boolean isReviewed() 
    {
    	return isReviewed;
    }
	
	/**
	 * givenAnswer must be set, otherwise this throws NullPointerException. Scale questions treat
	 * ids as positions on a scale. With given 4 and candidate 2, the candidate is correct at
	 * distance 2 but not at distance 1.
	 */
	public boolean isCorrect(Answer answer, int maxScaleDistance)
	{
        boolean isCorrect;

        if(isScalaType)
        {
            isCorrect = Math.abs(givenAnswer.getId() - answer.getId()) <= maxScaleDistance;
        }
        else
        {
            isCorrect = givenAnswer.getId() == answer.getId();
        }
        
        return isCorrect;
	}
	
	/**
	 * Compares the guess with the given answer using the same rule as the overload above; both
	 * answers must be set.
	 */
	public boolean isCorrect(int maxScaleDistance)
	{
        boolean isCorrect;

        if(isScalaType)
        {
            isCorrect = Math.abs(givenAnswer.getId() - guessedAnswer.getId()) <= maxScaleDistance;
        }
        else
        {
            isCorrect = givenAnswer.getId() == guessedAnswer.getId();
        }
        
        return isCorrect;
	}

	public void answer(int answerId) 
	{
		setGivenAnswer(getAnswer(answerId));
	}
	
	/**
	 * Clears the given answer so isAnswered() returns false; the stored answer feedback is kept.
	 */
	public void revokeAnswer() 
	{
		setGivenAnswer(null);
	}
	
	public void guess(int answerId) 
	{
		setGuessedAnswer(getAnswer(answerId));
	}
	
	/**
	 * One-way flag: nothing in this class resets isReviewed to false.
	 */
	public void review()
	{
		isReviewed = true;
	}
	
	/**
	 * Linear scan by id. The first match wins if ids repeat, and an unknown id throws
	 * IllegalArgumentException rather than returning null.
	 */
	public Answer getAnswer(int answerId) 
	{
		for(Answer answer : possibleAnswers) 
		{
			if(answer.getId() == answerId) 
			{
				return answer;
			}
		}
		
		throw new IllegalArgumentException("answer " + answerId + " not found");
	}

	public Feedback getAnswerFeedback() 
	{
		return answerFeedback;
	}
	
	public void setAnswerFeedback(Feedback answerFeedback) 
	{
		this.answerFeedback = answerFeedback;
	}

	public boolean isPremium() 
	{
		return isPremium;
	}
	
	public void setPremium(boolean isPremium) 
	{
		this.isPremium = isPremium;
	}
	
	public void setScalaType(boolean isScalaType) 
	{
		this.isScalaType = isScalaType;
	}
	
	public boolean isCommentsEnabled() 
	{
		return commentsEnabled;
	}
	
	public void setCommentsEnabled(boolean commentsEnabled) 
	{
		this.commentsEnabled = commentsEnabled;
	}
}
