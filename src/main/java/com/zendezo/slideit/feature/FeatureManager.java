/*
 * Answers feature queries for this app: it supplies no feature implementations and reports every
 * feature as supported except three.
 */
package com.zendezo.slideit.feature;

import com.app.client.feature.Feature;
import com.app.client.feature.TaskType;

import java.util.Properties;

public class FeatureManager extends com.app.client.feature.FeatureManager {

	@Override
	protected Object _getFeatureImplementation(final TaskType taskType, final Class featureInterface, Properties properties)
	{
		// No feature implementations are provided
		return null;
	}

	/**
	 * AUTO_TEXT, MYTYPE and SERVER_PREDICTION are the only unsupported values; any other feature
	 * returns true.
	 */
	@Override
	protected boolean _isSupported(final Feature feature)
	{
		// SlideIT supports all features except the following

		return feature != Feature.AUTO_TEXT &&
			   feature != Feature.MYTYPE &&
			   feature != Feature.SERVER_PREDICTION
			   ? true : false;
	}
}
