/*
 * Robolectric tests that run two predictors as the keyboard would ask them. Each request goes
 * through ask, which builds a chronicle from the typed text, sends it to the predictor and waits
 * up to five seconds for the listener to hand back the Prediction. The first test builds the user
 * language manager from a channel map whose data is gone. It teaches the model a word by sending
 * it completed, then checks the word is suggested for a prefix, both before and after a save and
 * reload. The second checks that autotext expands an uppercase shorthand and gives nothing for a
 * partial one.
 */
package com.a.c.prediction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.a.c.language.user.DefaultModelFactory;
import com.a.c.language.user.UserLanguageArchiver;
import com.a.c.language.user.UserLanguageManager;
import com.a.c.token.PsychicSuggestion;
import com.a.c.token.SourceModel;
import com.a.c.token.SuggestionRequest;
import com.app.client.model.Prediction;
import com.app.client.model.ScoredWord;
import com.client.AppLogger;
import com.client.ConfigKey;
import com.dorleza.client.prediction.Blacklist;
import com.dorleza.client.prediction.PredictionListener;
import com.dorleza.client.prediction.Predictor;
import com.welrorel.tokenizer.SuggestionBuilder;
import com.zendezo.slideit.aitype.DeviceInfo;
import com.zendezo.slideit.aitype.LogcatLogger;
import com.zendezo.slideit.aitype.PrefsHelper;

/**
 * The user language model and autotext, which the app's FeatureManager leaves off (MYTYPE,
 * AUTO_TEXT), driven through their own public calls.
 */
@RunWith(RobolectricTestRunner.class)
public class UserModelAndAutotextTest {

	/**
	 * The blocking queue lets ask wait, with a timeout, for the answer that onPrediction adds.
	 */
	private final LinkedBlockingQueue<Prediction> answers = new LinkedBlockingQueue<Prediction>();

	private final PredictionListener listener = new PredictionListener() {
		public void onPrediction(Predictor predictor, long id, Prediction prediction) {
			answers.add(prediction);
		}
		public void onPredictionException(Predictor predictor, long id, Exception exception) {
		}
		public void onDiscardedPrediction(Predictor predictor, long id, Prediction prediction) {
		}
		public void onDiscardedPredictionException(Predictor predictor, long id, Exception exception) {
		}
	};

	private List<ScoredWord> ask(BasePredictor predictor, String text, AppLogger logger) throws InterruptedException {
		SuggestionRequest request = new SuggestionRequest(text, "", null, listener, false, 5);
		request.setChronicle(new SuggestionBuilder(logger).buildChronicle(request.getInput(), null));
		// Cleared first so that a late answer to an earlier request is not taken as this one's.
		answers.clear();
		predictor.predict(request);
		// poll returns null after five seconds without an answer; the next line then throws
		// NullPointerException and the test fails.
		Prediction prediction = answers.poll(5, TimeUnit.SECONDS);
		return new ArrayList<ScoredWord>(prediction.getSuggestions());
	}

	private static void waitReady() throws InterruptedException {
		// Checks up to 250 times at 20 ms, about five seconds in all, before asserting that the
		// manager is ready.
		for (int i = 0; i < 250 && !UserLanguageManager.getInstance().isReady(); i++) {
			Thread.sleep(20);
		}
		assertTrue(UserLanguageManager.getInstance().isReady());
	}

	@Test
	public void userModelLearnsTypedWordsAndKeepsThemAcrossSaveAndLoad() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AppLogger logger = new LogcatLogger(context);
		PrefsHelper.init(context, logger);
		DeviceInfo config = new DeviceInfo(context.getContentResolver(), context);
		// an earlier session listed the English channel, whose data is gone
		config.setSetting(ConfigKey.CURRENT_USER_MODEL_ID_MAP,
				"<userLanguageModelDirectory><channel lang=\"en\">1</channel></userLanguageModelDirectory>");
		Blacklist.init(config, logger);
		UserLanguageArchiver archiver = new UserLanguageArchiver(new DefaultModelFactory(), config, logger);
		UserLanguageManager.initialize("en", archiver, config, logger);
		// The archiver and manager refer to each other, so the archiver gets its model source only
		// after initialize has created the manager instance.
		archiver.setModelSource(UserLanguageManager.getInstance());
		UserLanguageManager.getInstance().loadModel();
		waitReady();

		PredictorUlm predictor = new PredictorUlm(logger, false, null, UserLanguageManager.getInstance());
		// Before anything is learned, the prefix gets no suggestion from the user model.
		assertTrue(ask(predictor, "we met at the kio", logger).isEmpty());
		// The trailing space completes the word. This request is made only for its effect on the
		// model, and its answer is ignored.
		ask(predictor, "we met at the kiosk ", logger);
		List<ScoredWord> learned = ask(predictor, "we met at the kio", logger);
		assertEquals("kiosk", learned.get(0).getText());
		// getChronicle on the suggestion names the model that produced it.
		assertEquals(SourceModel.PREDICTOR_ULM, ((PsychicSuggestion) learned.get(0)).getChronicle());

		assertTrue(UserLanguageManager.getInstance().saveModel());
		// A fresh load, another wait and a new predictor follow, so the last check reads the model
		// as loaded after the save.
		UserLanguageManager.getInstance().loadModel();
		waitReady();
		PredictorUlm reloaded = new PredictorUlm(logger, false, null, UserLanguageManager.getInstance());
		// Even the shorter prefix ki ranks kiosk first.
		assertEquals("kiosk", ask(reloaded, "at the ki", logger).get(0).getText());
	}

	@Test
	public void autotextExpandsTheShorthandBeingTyped() throws Exception {
		AppLogger logger = new LogcatLogger(RuntimeEnvironment.getApplication());
		AutotextPredictor autotext = new AutotextPredictor();
		// The shorthand is typed in uppercase at the end of a longer text, and exactly one
		// expansion is expected.
		List<ScoredWord> words = ask(autotext, "see you, BTW", logger);
		assertEquals(1, words.size());
		assertEquals("by the way", words.get(0).getText());
		assertEquals(SourceModel.PREDICTOR_AUTOTEXT, ((PsychicSuggestion) words.get(0)).getChronicle());
		// The partial shorthand bt gives no expansion.
		assertTrue(ask(autotext, "see you, bt", logger).isEmpty());
	}
}
