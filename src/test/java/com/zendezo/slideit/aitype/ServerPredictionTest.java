/*
 * Drives the server prediction client against a local prediction server, with the English engine
 * loaded first. One test switches server prediction on and asks through AiTypeAPI until a single
 * answer mixes model words with server words. It then checks the server list, login and predict
 * requests the server logged. The other test uses a Predictor from ClientApi through a listener
 * that queues each answer. It covers the first request before any server is chosen, a normal
 * completion, six error replies, and the stop of requests that follows them.
 */
package com.zendezo.slideit.aitype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.a.c.token.SuggestionRequest;
import com.app.client.model.Prediction;
import com.app.client.model.ScoredWord;
import com.client.ClientApi;
import com.client.ConfigKey;
import com.dorleza.client.prediction.PredictionListener;
import com.dorleza.client.prediction.Predictor;
import com.zendezo.slideit.core.EngineHelper;
import com.zendezo.slideit.core.aitype.AiTypeAPI;
import com.zendezo.slideit.core.aitype.AiTypeSuggestion;
import com.zendezo.slideit.language.DictionaryLoader;

import stubserver.PredictionServer;

/**
 * The server prediction client against the prediction service's stand-in on this machine. The app
 * ships with it off (setPredictionActive(false, ...)); AiTypeManager switches it on.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerPredictionTest {

	private final PredictionServer server = new PredictionServer();
	private Context context;

	@Before
	public void start() throws Exception {
		context = RuntimeEnvironment.getApplication();
		DictionaryLoader.initEngine(context, "eng");
		server.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Counts the logged requests whose path starts with the prefix; an empty list gives 0.
	 */
	private static int count(List<String> requests, String prefix) {
		int n = 0;
		for (String request : requests)
			if (request.startsWith(prefix))
				n++;
		return n;
	}

	@Test
	public void serverWordsJoinTheLocalSuggestions() throws Exception {
		// Switched on here, then off again in finally with the API set up again, so later tests
		// see prediction off as the app ships it.
		AiTypeManager.setPredictionActive(true, 3, 100, false);
		try {
			AiTypeAPI.initAiType(context, "en", false, null);
			List<String> words = new ArrayList<String>();
			// Up to 30 rounds of one second each, since server words can only join after selection
			// and login finish in the background. The loop ends as soon as "helmet" shows up.
			for (int attempt = 0; attempt < 30 && !words.contains("helmet"); attempt++) {
				// A fresh list each round, so the assertion below sees the words of one answer
				// only.
				words = new ArrayList<String>();
				long id = AiTypeAPI.setContextPrediction("I need a hel", "", null, false);
				Thread.sleep(1000);
				AiTypeSuggestion suggestion = AiTypeAPI.getPredictions(id);
				for (int i = 0; suggestion != null && i < suggestion.getCount(); i++)
					words.add(EngineHelper.ansiToUTF(suggestion.getSuggestion(i)));
			}
			// one answer: "help" comes from the model, "helmet" and "helicopter" only from the server
			assertTrue(words.toString(), words.contains("help") && words.contains("helmet") && words.contains("helicopter"));
			List<String> requests = server.requests();
			assertTrue(requests.toString(), count(requests, "/beta081/servers") > 0 && count(requests, "/s1/cell/login?d=") > 0);
			assertTrue(requests.toString(), count(requests, "/s1/cell/predict?i=u1") > 0);
			// The context reaches the server form-encoded, with spaces as "+", as in
			// "I+need+a+hel".
			assertTrue(requests.toString(), requests.toString().contains("&l=I+need+a+hel&t="));
		} finally {
			AiTypeManager.setPredictionActive(false, 3, 100, false);
			AiTypeAPI.initAiType(context, "en", false, null);
		}
	}

	/**
	 * The listener puts each answer or exception on this queue, and ask takes one off it.
	 */
	private final LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();

	private final PredictionListener listener = new PredictionListener() {
		public void onPrediction(Predictor predictor, long id, Prediction prediction) {
			// A null prediction is queued as the string "no prediction", since a
			// LinkedBlockingQueue takes no nulls.
			answers.add(prediction == null ? "no prediction" : prediction);
		}
		public void onPredictionException(Predictor predictor, long id, Exception exception) {
			answers.add(exception);
		}
		// Discarded answers are dropped, so they never reach ask.
		public void onDiscardedPrediction(Predictor predictor, long id, Prediction prediction) {
		}
		public void onDiscardedPredictionException(Predictor predictor, long id, Exception exception) {
		}
	};

	private Object ask(Predictor predictor, String text, boolean inCompletion) throws InterruptedException {
		predictor.predict(new SuggestionRequest(text, "", null, listener, inCompletion, 5));
		// Waits up to 10 seconds; on timeout poll returns null, which makes the caller's assertion
		// fail.
		return answers.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void errorRepliesFailTheRequestAndSixFailuresStopTheRequests() throws Exception {
		// a device that has not selected a server yet
		ClientApi.getConfig().setSetting(ConfigKey.CURRENT_SERVER, "");
		// The predictor is created after CURRENT_SERVER has been emptied, so its first request
		// finds no server.
		Predictor predictor = ClientApi.createApi();
		// the first request starts the server selection and login, and has no server yet
		assertEquals("no prediction", ask(predictor, "the ser", false));
		// the selection saves the chosen server after the login has given the device its id
		for (int i = 0; i < 100 && TextUtils.isEmpty(ClientApi.getConfig().getSetting(ConfigKey.CURRENT_SERVER)); i++)
			Thread.sleep(50);
		// The loop above waits at most 100 × 50 ms, five seconds, for a server to be saved; this
		// request then gets a real answer.
		Prediction prediction = (Prediction) ask(predictor, "the ser", false);
		assertEquals("ser", prediction.getHintStart());
		assertEquals("server", ((ScoredWord) prediction.getSuggestions().get(0)).getText());

		// a restarted service no longer knows the id it gave at login; its error replies to
		// completion requests come unencoded
		server.forgetUsers();
		// Each of six completion requests must fail with the user-not-exist message the server now
		// sends.
		for (int i = 0; i < 6; i++) {
			Exception error = (Exception) ask(predictor, "the ser", true);
			assertEquals("ErrorUserNotExist(1): User does not exist", error.getMessage());
		}
		// The count of cell requests after the six failures; the seventh ask must return no
		// prediction and leave this count unchanged, so the client has stopped sending.
		int asked = count(server.requests(), "/s1/cell/");
		assertEquals("no prediction", ask(predictor, "the ser", true));
		assertEquals(asked, count(server.requests(), "/s1/cell/"));
	}
}
