/*
 * Reorders a mixed list of scored suggestions so that one chosen suggestion leads and the rest
 * follow by score. blend picks that leader from autotext, the corrector sources or, with a long
 * enough hint, a prediction. It then sorts the remaining buffer into two priority queues with
 * partition and interleaves them back with merge. The queues are fields reused on every call. The
 * is*Predictor helpers classify predictors by runtime type for PredictionMux.
 */
package com.dorleza.client.prediction;

import com.client.AppLogger;
import com.client.NullLogger;
import com.app.client.model.ScoredWord;
import com.welrorel.model.queue.BoundedPriorityQueue;
import com.a.c.prediction.AutotextPredictor;
import com.a.c.prediction.CorrectorLm;
import com.a.c.prediction.CorrectorUlm;
import com.a.c.prediction.PredictorLm;
import com.a.c.prediction.PredictorUlm;
import com.a.c.token.PsychicSuggestion;
import com.a.c.token.SourceModel;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;

public class PredictionBlender 
{
	private AppLogger logger;

	/**
	 * Holds PsychicSuggestions whose chronicle is PREDICTOR_ULM. lmQueue holds every other
	 * suggestion, including plain server ScoredWords.
	 */
	private PriorityQueue ulmQueue;

	private PriorityQueue lmQueue;

	private final Comparator comparator;


	public PredictionBlender(AppLogger logger)
	{
		// A null logger is replaced so that every later call can log without null checks.
		if (logger == null)
			logger = new NullLogger();

		this.logger     = logger;
		this.comparator = new ScoreComparator(this);
		// Both queues order their entries with the same score comparator.
		this.ulmQueue   = new BoundedPriorityQueue(200, true, this.comparator);
		this.lmQueue    = new BoundedPriorityQueue(200, true, this.comparator);
	}



	/**
	 * Both queues are cleared first, so nothing from an earlier blend survives into this one.
	 */
	private void partition(List list)
	{
		ulmQueue.clear();
		lmQueue.clear();

		for (Iterator it = list.iterator(); it.hasNext();)
		{
			ScoredWord scw = (ScoredWord)it.next();
			if (scw instanceof PsychicSuggestion  &&  ((PsychicSuggestion)scw).getChronicle() == SourceModel.PREDICTOR_ULM)
				ulmQueue.add(scw);
			else
				lmQueue.add(scw);
		}
	}
	


	/**
	 * A hint line is tagged ",hint". Entries that are not PsychicSuggestions are tagged ",server".
	 */
	private void logBlend(List suggestions, ScoredWord hint, String msg)
	{
		if (hint != null)
			logger.info("BLENDER "+msg+": "+hint.getText()+","+hint.getScore()+",hint");

		for (Iterator it = suggestions.iterator(); it.hasNext();)
		{
			ScoredWord scw = (ScoredWord)it.next();
			if (scw instanceof PsychicSuggestion)
				logger.info("BLENDER "+msg+": "+((PsychicSuggestion)scw).toKeyString());
			else
				logger.info("BLENDER "+msg+": "+scw.getText()+","+scw.getScore()+",server");
		}
	}



	/**
	 * Appends after whatever buffer already holds, which is the chosen first suggestion. At each
	 * step it takes the current ulm or lm entry with the higher score and advances only that
	 * iterator, until both are used up.
	 */
	private void merge(List buffer)
	{
		Iterator ulmIt = ulmQueue.iterator();
		Iterator lmIt  = lmQueue.iterator();

		ScoredWord ulm = ulmIt.hasNext() ? (ScoredWord)ulmIt.next() : null;
		ScoredWord lm  = lmIt.hasNext() ? (ScoredWord)lmIt.next() : null;

		while (ulm != null  ||  lm != null)
		{
			// On equal scores the ULM entry goes first, because of >=. Example: ulm 50 and lm 50
			// gives ulm, then lm.
			if (ulm != null  &&  (lm == null  ||  ulm.getScore().intValue() >= lm.getScore().intValue()))
			{
				buffer.add(ulm);
				ulm = ulmIt.hasNext() ? (ScoredWord)ulmIt.next() : null;
			}
			else if (lm != null  &&  (ulm == null  ||  lm.getScore().intValue() >= ulm.getScore().intValue()))
			{
				buffer.add(lm);
				lm = lmIt.hasNext() ? (ScoredWord)lmIt.next() : null;
			}
		}
	}


	/**
	 * First-slot priority is autotext (marked confirmed), then a CORRECTOR_ULM scoring over 900,
	 * then the best CORRECTOR_LM. With a hint of 2 or more characters, a prediction may still take
	 * the slot.
	 */
	public void blend(List buffer, ScoredWord hint)
	{
		PsychicSuggestion first = null;

		if (logger.isLoggable())
			logBlend(buffer, hint, "blending");

		List correctorLmSuggs = new LinkedList();
		List predLmSuggs = new LinkedList();
		
		PsychicSuggestion autotext  = null;
		PsychicSuggestion correctorUlm = null;

		for (Iterator  e = buffer.iterator(); e.hasNext(); )  // sort-of-pick the source of first suggestion
		{
			ScoredWord scw = (ScoredWord)e.next();
			if (scw instanceof PsychicSuggestion)
			{
				PsychicSuggestion cand = (PsychicSuggestion)scw;
				// If several autotext or corrector ULM suggestions are present, the last one seen
				// is kept.
				if (cand.getChronicle() == SourceModel.PREDICTOR_AUTOTEXT)
					autotext = cand;
				else if (cand.getChronicle() == SourceModel.CORRECTOR_ULM)
					correctorUlm = cand;
				else if (cand.getChronicle() == SourceModel.CORRECTOR_LM)
					correctorLmSuggs.add(cand);
				else if (cand.getChronicle() == SourceModel.PREDICTOR_LM  ||  cand.getChronicle() == SourceModel.PREDICTOR_ULM)
					predLmSuggs.add(cand);
			}
		}

		// Autotext, corrector ULM and every corrector LM suggestion leave the buffer here. Only
		// the one chosen as first comes back, so the others are dropped from the output.
		if (autotext != null)
			buffer.remove(autotext);

		if (correctorUlm != null)
			buffer.remove(correctorUlm);

		for (Iterator  e = correctorLmSuggs.iterator(); e.hasNext(); )
		{
			PsychicSuggestion psy = (PsychicSuggestion)e.next();
			buffer.remove(psy);
		}

		if (autotext != null)
		{
			autotext.setConfirmed(true);
			first = autotext;
		}
		else if (correctorUlm != null  &&  correctorUlm.getScore().intValue() > 900)
			first = correctorUlm;
		else
		{
			first = null;
			// Starting from 0 means only a corrector LM suggestion with a positive score can
			// become first. Otherwise first stays null.
			int bestCorrectorScore = 0;
			for (Iterator  e = correctorLmSuggs.iterator(); e.hasNext(); )
			{
				PsychicSuggestion psy = (PsychicSuggestion)e.next();
				int correctorScore = psy.getScore();
				if (correctorScore > bestCorrectorScore)
				{
					bestCorrectorScore = correctorScore;
					first = psy;
				}
			}
		}

		if (hint != null  &&  hint.getText().length() >= 2) 
		{
			// With no first suggestion, firstScore is 0, so any prediction scoring 3 or more takes
			// the slot.
			int firstScore = (first != null) ? first.getScore().intValue() : 0;
			int bestLmScore = 0;
			PsychicSuggestion lmBest = null;

			if (! predLmSuggs.isEmpty())
			{
				for (Iterator  e = predLmSuggs.iterator(); e.hasNext(); )
				{
					PsychicSuggestion psy = (PsychicSuggestion)e.next();
					int lmScore = psy.getScore();
					if (lmScore > bestLmScore)
					{
						bestLmScore = lmScore;
						lmBest = psy;
					}
				}
			}
			// the best prediction takes the first slot if it beats the current first by at least 3
			if (lmBest != null  &&  bestLmScore - firstScore >= 3)
			{
				lmBest.setExpanded(true);
				// The chosen prediction is removed from the buffer so that merge does not emit it
				// a second time. Predictions that were not chosen stay in the buffer.
				buffer.remove(lmBest);
				first = lmBest;
			}
		}

		if (first != null)
			first.setHinted(true);

		// partition must read the buffer before it is cleared. Afterwards the first suggestion
		// sits at index 0 and merge appends the rest.
		partition(buffer);
		buffer.clear();
		if (first != null)
			buffer.add(first);

		merge(buffer);

		if (logger.isLoggable())
			logBlend(buffer, hint, "sending");
	}

	
	
	/**
	 * Autotext counts as a corrector here. PredictionMux uses this test to decide which pending
	 * counter a predictor belongs to.
	 */
	public boolean isCorrectorPredictor(Predictor predictor)
	{
		return (predictor instanceof CorrectorLm  ||
				predictor instanceof CorrectorUlm ||
				predictor instanceof AutotextPredictor); 
	}

	
	
	public boolean isServerPredictor(Predictor predictor)
	{
		return (predictor instanceof PredictorServer);
	}

	
	
	/**
	 * PredictionMux treats a PredictorLm as the predictor that sets its correctorDone flag.
	 */
	public boolean isCachePredictor(Predictor predictor)
	{
		return (predictor instanceof PredictorLm);
	}

	
	
	public boolean isRemotePredictor(Predictor predictor)
	{
		return (predictor instanceof PredictorUlm);
	}
	
	
}
