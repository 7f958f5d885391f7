/*
 * Orders ScoredWord objects through their compareScores method. PredictionBlender builds one and
 * uses it for both of its priority queues.
 */
package com.dorleza.client.prediction;

import com.app.client.model.ScoredWord;

import java.util.Comparator;

final class ScoreComparator implements Comparator 
{
	ScoreComparator(PredictionBlender blender)
	{
	}


	@Override
	public final int compare(Object objA, Object objB) 
	{
		ScoredWord a = (ScoredWord) objA;
		ScoredWord b = (ScoredWord) objB;
		
		return a.compareScores(b);
	}
}
