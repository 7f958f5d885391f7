package com.zendezo.slideit.core.aitype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.client.NullLogger;
import com.dorleza.client.prediction.Blacklist;
import com.zendezo.slideit.aitype.DeviceInfo;
import com.zendezo.slideit.core.EngineHelper;
import com.zendezo.slideit.language.DictionaryLoader;

/**
 * Word prediction as the keyboard reaches it: the engine start initialises AiTypeAPI, and
 * suggestions are asked for with setContextPrediction and read with getPredictions.
 */
@RunWith(RobolectricTestRunner.class)
public class AiTypeAPITest {

	/** The words of one answer with their confidences and AiTypeFeature bits. */
	static final class Answer {
		final List<String> words = new ArrayList<String>();
		final List<Integer> scores = new ArrayList<Integer>();
		final List<Integer> types = new ArrayList<Integer>();
	}

	/** Asks until the model, which loads on its own thread, answers with words. */
	static Answer ask(String sentence, String prefix, String hintKeys) throws InterruptedException {
		Answer answer = new Answer();
		for (int attempt = 0; attempt < 50 && answer.words.isEmpty(); attempt++) {
			long id = AiTypeAPI.setContextPrediction(sentence, prefix, hintKeys, false);
			AiTypeSuggestion suggestion = AiTypeAPI.getPredictions(id);
			for (int i = 0; suggestion != null && i < suggestion.getCount(); i++) {
				answer.words.add(EngineHelper.ansiToUTF(suggestion.getSuggestion(i)));
				answer.scores.add(suggestion.getConfidence(i));
				answer.types.add(suggestion.getType(i));
			}
			if (answer.words.isEmpty())
				Thread.sleep(100);
		}
		return answer;
	}

	@Before
	public void startEngine() {
		Context context = RuntimeEnvironment.getApplication();
		DictionaryLoader.initEngine(context, "eng");
		assertTrue(AiTypePrediction.isUseAiType());
	}

	@Test
	public void completesThePrefixWithModelWordsByWeight() throws Exception {
		Answer answer = ask("th", "", null);
		assertTrue(answer.words.size() > 5);
		assertEquals("the", answer.words.get(0));
		assertEquals(AiTypeFeature.AUTO_COMPLETION.value, answer.types.get(0) & AiTypeFeature.AUTO_COMPLETION.value);
		for (int i = 0; i < answer.words.size(); i++) {
			assertTrue(answer.words.get(i), answer.words.get(i).startsWith("th"));
			if (i > 0)
				assertTrue(answer.words.toString(), answer.scores.get(i) <= answer.scores.get(i - 1));
		}
	}

	@Test
	public void predictsTheNextWordFromTheContext() throws Exception {
		Answer answer = ask("I want to ", "", null);
		// "want to go" is the commonest trigram; "to the" is only a bigram and ranks below
		assertEquals("go", answer.words.get(0));
		assertTrue(answer.words.indexOf("the") > answer.words.indexOf("see"));
		assertFalse(answer.words.contains("@@st@@"));
	}

	@Test
	public void correctsATypoFromTheHintKeys() throws Exception {
		// one group of keys per typed letter, the typed one first: "g" was typed for "h"
		Answer answer = ask("I saw tge", "", "t;gh;e");
		assertEquals("the", answer.words.get(0));
		assertEquals(AiTypeFeature.AUTO_CORRECTION.value, answer.types.get(0) & AiTypeFeature.AUTO_CORRECTION.value);
	}

	@Test
	public void blacklistedWordIsLeftOutUntilReleased() throws Exception {
		assertTrue(ask("th", "", null).words.contains("that"));
		assertTrue(AiTypeAPI.addToBlackList("That"));
		List<String> words = ask("th", "", null).words;
		assertFalse(words.contains("that"));
		assertTrue(words.contains("this"));
		assertTrue(AiTypeAPI.suppressFromBlackList("that"));
		assertTrue(ask("th", "", null).words.contains("that"));
	}

	@Test
	public void correctsFromNeighbourKeysAndMissingApostrophes() throws Exception {
		// without hint keys the typed letters' keyboard neighbours are tried
		Answer answer = ask("I will see you tomorrpw", "", "");
		assertEquals("tomorrow", answer.words.get(0));
		assertEquals(AiTypeFeature.AUTO_CORRECTION.value, answer.types.get(0) & AiTypeFeature.AUTO_CORRECTION.value);
		assertEquals("don't", ask("I dont", "", "").words.get(0));
		// "c" is the last neighbour of "x", tried only in the deepest search round
		assertEquals("call", ask("please xall", "", "").words.get(0));
	}

	@Test
	public void emptyInputGivesTheCannedWordsInOrder() throws Exception {
		Answer answer = ask("", "", null);
		assertEquals("[I, The, That, This, I'm]", answer.words.toString());
		assertEquals("[5, 4, 3, 2, 1]", answer.scores.toString());
	}

	@Test
	public void blacklistReleasesAWordAtItsThirdHitAndKeepsTheListOverARestart() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Blacklist.init(new DeviceInfo(context.getContentResolver(), context), new NullLogger());
		Blacklist.add("Weather");
		Blacklist.recordHit("weather");
		Blacklist.recordHit("WEATHER");
		Blacklist.recordHit("sunny");
		assertTrue(Blacklist.isBlocked("weather"));
		// the list is kept in the app's "blacklist" file and read back when prediction restarts
		Blacklist.init(new DeviceInfo(context.getContentResolver(), context), new NullLogger());
		assertTrue(Blacklist.isBlocked("weather"));
		Blacklist.recordHit("weather");
		assertFalse(Blacklist.isBlocked("weather"));
	}
}
