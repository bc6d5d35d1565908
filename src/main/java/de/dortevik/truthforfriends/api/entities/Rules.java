/*
 * Holds the scoring rules sent by the server: the scale range, the distance tolerance used by
 * scale questions, and a table that maps a minimum matching score to the points for a correct and
 * a wrong guess. getCurrentMatchingScoreTableEntry picks the row for a score by a floor lookup in
 * the sorted table.
 */
package de.dortevik.truthforfriends.api.entities;

import java.util.Map;
import java.util.SortedMap;

public class Rules 
{
    private int minScaleValue;
    private int maxScaleValue;
    private int maxScaleDistance;
    private SortedMap<Integer, MatchingPointsTableEntry> matchingPointsTable;
    
    public int getMinScaleValue()
	{
		return minScaleValue;
	}
	
	public void setMinScaleValue(int minScaleValue)
	{
		this.minScaleValue = minScaleValue;
	}
	
	public int getMaxScaleValue()
	{
		return maxScaleValue;
	}
	
	public void setMaxScaleValue(int maxScaleValue)
	{
		this.maxScaleValue = maxScaleValue;
	}
	
	public int getMaxScaleDistance()
	{
		return maxScaleDistance;
	}
	
	public void setMaxScaleDistance(int maxScaleDistance)
	{
		this.maxScaleDistance = maxScaleDistance;
	}
	
	public void setMatchingPointsTable(SortedMap<Integer, MatchingPointsTableEntry> matchingPointsTable)
	{
		this.matchingPointsTable = matchingPointsTable;
	}
	
	/**
	 * setMatchingPointsTable must have been called first. The scan keeps the last key that is not
	 * above currentScore. With keys 0, 3000 and 7000 and a score of 5000, it uses row 3000. A
	 * score below the smallest key returns 0.
	 */
	public int getCurrentMatchingScoreTableEntry(int currentScore, boolean scoreForCorrect) 
	{
		Map.Entry<Integer, MatchingPointsTableEntry> returnedEntry = null;
		
		// Entries are sorted by their minimum score; keep the last one reached
		for(Map.Entry<Integer, MatchingPointsTableEntry> entry : matchingPointsTable.entrySet()) 
		{
			int minScore = entry.getKey().intValue();
			if(minScore > currentScore) 
			{
				break;
			}
			
			returnedEntry = entry;
		}
		
		return returnedEntry == null ? 0 : returnedEntry.getValue().getScore(scoreForCorrect);
	}

	/**
	 * One table row; getScore returns correctScore or wrongScore depending on the flag.
	 */
	public static class MatchingPointsTableEntry
	{
		public int correctScore;
		public int wrongScore;
		
		public int getScore(boolean scoreForCorrect) 
		{
			return scoreForCorrect ? correctScore : wrongScore;
		}
	}
}
