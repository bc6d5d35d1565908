/*
 * Holds one game's state as parsed from the server: the partner, question lists for reviewing,
 * guessing and responding, points, the matching score and the nudge timer. The matching score is
 * kept in hundredths of a percent and clamped to 0..10000 by its setter. getMatchingScoreString
 * formats it as a percentage.
 */
package de.dortevik.truthforfriends.api.entities;

import java.util.List;

public class Game 
{
	/**
	 * Bounds of matchingScore; 10000 shows as 100.0% in getMatchingScoreString.
	 */
	private static final int MAX_MATCHING_SCORE = 10000;
	private static final int MIN_MATCHING_SCORE = 0;
	
	private int id;
    private boolean playable;
    private User partner;
    /**
     * EntityParser leaves these lists null when the server sent no matching key, so callers must
     * check for null.
     */
    private List<Question> reviewQuestions;
    private List<Question> guessQuestions;
    private List<Question> respondQuestions;
    private int currentPoints;
    private int matchingScore;
    private boolean isPremium;
    private int nudgeableTime;

    public int getId() 
    {
    	return id;
	}
    
    public void setId(int id) 
    {
    	this.id = id;
	}
    
    public boolean isPlayable() 
    {
        return playable;
    }
    
    public void setPlayable(boolean playable) 
    {
        this.playable = playable;
    }

    public User getPartner() 
    {
        return partner;
    }

    public void setPartner(User partner) 
    {
        this.partner = partner;
    }

    public List<Question> getReviewQuestions() 
    {
        return reviewQuestions;
    }

    public void setReviewQuestions(List<Question> reviewQuestions) 
    {
        this.reviewQuestions = reviewQuestions;
    }

    public List<Question> getGuessQuestions() 
    {
        return guessQuestions;
    }

    public void setGuessQuestions(List<Question> guessQuestions) 
    {
        this.guessQuestions = guessQuestions;
    }

    public List<Question> getRespondQuestions() 
    {
        return respondQuestions;
    }

    public void setRespondQuestions(List<Question> respondQuestions) 
    {
        this.respondQuestions = respondQuestions;
    }

    public int getCurrentPoints() 
    {
        return currentPoints;
    }

    public void setCurrentPoints(int currentPoints) 
    {
        this.currentPoints = currentPoints;
    }

    public int getMatchingScore()
    {
    	return matchingScore;
    }
    
    /**
     * Clamps rather than rejects: -5 becomes 0 and 10500 becomes 10000.
     */
    public void setMatchingScore(int matchingScore) 
    {
    	if(matchingScore > MAX_MATCHING_SCORE)
    	{
    		this.matchingScore = MAX_MATCHING_SCORE;
    	}
    	else if(matchingScore < MIN_MATCHING_SCORE)
    	{
    		this.matchingScore = MIN_MATCHING_SCORE;
    	}
    	else 
    	{
    		this.matchingScore = matchingScore;
    	}
    }

    public boolean isPremium() 
    {
        return isPremium;
    }

    public void setPremium(boolean isPremium) 
    {
        this.isPremium = isPremium;
    }

    /**
     * Increments by one; no upper bound is enforced.
     */
    public void earnPoint()
    {
        currentPoints++;
    }
    
    /**
     * The game is nudgeable only when the remaining time is exactly 0. Any other value, including
     * a negative one, counts as not nudgeable.
     */
    public boolean isNudgeable() 
    {
    	return nudgeableTime == 0;
    }
    
    public int getNudgeableTime() 
    {
   		return nudgeableTime;
    }
    
    public void setNudgeableTime(int nudgeableTime) 
    {
    	this.nudgeableTime = nudgeableTime;
    }
    
    /**
     * Divides by 100 as a float and prints one decimal with a percent sign, so 8760 gives "87.6%".
     * String.format uses the default locale, so the decimal separator may be a comma.
     */
    public String getMatchingScoreString()
    {
        return String.format("%.1f%%", getMatchingScore() / 100f);
	}
}
