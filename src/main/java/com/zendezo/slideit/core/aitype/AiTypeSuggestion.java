/*
 * Holds the scored words of one prediction, tagged with the id of the request they belong to, and
 * exposes them by index as a score, engine bytes and a feature bit mask. AiTypePrediction fills it
 * from prediction callbacks through setWords, empties it with reset, and returns it to callers
 * only when mPredictionId matches the id they asked for. An mPredictionId of -1 means it holds no
 * prediction.
 */
package com.zendezo.slideit.core.aitype;

import com.zendezo.slideit.core.EngineHelper;
import com.a.c.token.PsychicSuggestion;
import com.app.client.model.ScoredWord;

import java.util.ArrayList;
import java.util.List;

public class AiTypeSuggestion {

    private List mWords = null;
    public long mPredictionId = -1;

    public int getConfidence(int predictedIndex) {
        // -1 when there are no words or the index is past the end; a negative index throws inside
        // the try and also gives -1.
        int conf = -1;
        try {
            if (mWords != null) {
                if (predictedIndex < mWords.size()) {
                    ScoredWord sw = (ScoredWord) mWords.get(predictedIndex);
                    conf = sw.getScore();
                }
            }
        } catch (Exception ex) {
        }

        return conf;
    }

    public int getCount() {
        // -1 means there is no list at all, distinct from an empty list, which gives 0.
        return (mWords != null) ? mWords.size() : -1;
    }

    public byte[] getSuggestion(int predictedIndex) {
        byte[] ansiArray = null;
        try {
            if (mWords != null) {
                if (predictedIndex < mWords.size()) {
                    ScoredWord sw = (ScoredWord) mWords.get(predictedIndex);
                    // The word text is converted by EngineHelper.getAnsiBytes; null means no list,
                    // an index past the end, or a conversion that threw.
                    ansiArray = EngineHelper.getAnsiBytes(sw.getText());
                }
            }
        } catch (Exception ex) {
        }

        return ansiArray;
    }

    public int getType(int predictedIndex) {
        int uType = 0;
        if (mWords != null) {
            // Unlike the other getters this one has no try block, so the index must not be
            // negative.
            if (predictedIndex < mWords.size()) {
                ScoredWord sw = (ScoredWord) mWords.get(predictedIndex);
                if (sw instanceof PsychicSuggestion) {
                    PsychicSuggestion suggestion = (PsychicSuggestion) sw;
                    // Builds a bit mask: expanded adds AUTO_COMPLETION, hinted adds
                    // AUTO_CORRECTION and confirmed adds AUTO_TEXT; words that are not a
                    // PsychicSuggestion give 0.
                    uType = uType | ((suggestion.isExpanded()) ? AiTypeFeature.AUTO_COMPLETION.value : 0);
                    uType = uType | ((suggestion.isHinted()) ? AiTypeFeature.AUTO_CORRECTION.value : 0);
                    uType = uType | ((suggestion.isConfirmed()) ? AiTypeFeature.AUTO_TEXT.value : 0);
                }
            }
        }

        return uType;
    }

    public void reset() {
        try {
            // Clearing works on the list object setWords stored; the finally block drops the
            // reference and the id even if clear throws, for example on an unmodifiable list.
            if (mWords != null) {
                mWords.clear();
            }
        } catch (Exception ex) {
        } finally {
            mWords = null;
            mPredictionId = -1;
        }
    }

    public synchronized void setWords(List words, long predictionId) {
        // A new id replaces the words; the same id appends to the stored list. Example:
        // setWords(A, 5) then setWords(B, 5) leaves A's list holding A's words followed by B's.
        if (mPredictionId != predictionId) {
            mPredictionId = predictionId;
            mWords = words;
        } else {
            if (mWords == null) {
                mWords = words;
            } else {
                if (words != null && words.size() > 0) {
                    if (mWords == null) {
                        mWords = new ArrayList(5);
                    }

                    int sizeArrayList = words.size();
                    for (int indx = 0; indx < sizeArrayList; ++indx) {
                        mWords.add(words.get(indx));
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("PredictionId: ").append(mPredictionId);
        if (mWords != null && mWords.size() > 0) {
            sb.append("\n");
            int sizeArrayList = mWords.size();
            for (int indx = 0; indx < sizeArrayList; ++indx) {
                ScoredWord sw = (ScoredWord) mWords.get(indx);
                sb.append("(").append(sw.getName()).append(",").append(sw.getScore()).append(") ");
            }
        } else {
            sb.append(" EMPTY");
        }
        return sb.toString();
    }
}
