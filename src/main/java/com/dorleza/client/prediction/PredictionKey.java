/*
 * Value key pairing a predictor with the id it returned from predict. PredictionMux uses it to
 * match callbacks to pending requests. The mux argument is not stored, so equality depends only on
 * the predictor and the id.
 */
package com.dorleza.client.prediction;

public final class PredictionKey 
{
	private Predictor predictor;
	private Long predictionId;



	public PredictionKey(PredictionMux mux, Predictor predictor,
						 Long predictionId) 
	{
		this.predictor    = predictor;
		this.predictionId = predictionId;
	}



	@Override
	public final boolean equals(Object object) 
	{
		if (this == object)
			return true;
		
		if (object == null)
			return false;
		
		if (getClass() != object.getClass())
			return false;
		
		PredictionKey that = (PredictionKey) object;
		
		if (predictor == null) 
		{
			if (that.predictor != null)
				return false;
		} 
		else if (!predictor.equals(that.predictor))
			return false;
		
		if (predictionId == null) 
		{
			if (that.predictionId != null)
				return false;
		} 
		else if (!predictionId.equals(that.predictionId))
			return false;
		
		return true;
	}


	
	@Override
	public final int hashCode() 
	{
		int result = 0;
		// Null fields count as 0. The hash uses the same two fields as equals, so equal keys hash
		// alike.
		result = ((predictor == null) ? 0 : predictor.hashCode()) + 31;
		result = 31 * result + ((predictionId == null) ? 0 : predictionId.hashCode());
		return result;
	}
}
