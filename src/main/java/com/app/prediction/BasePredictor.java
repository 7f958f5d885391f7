/*
 * Assembles a TrieModel from numbered data blocks that subclasses supply: they give key prefixes,
 * read blocks, parse bytes into tries and give size divisors. predict loads the letter model, then
 * the unigram, bigram and trigram tries, then the language specifics, and an IOException from any
 * of these stops the build. Each loader reads prefix_1, prefix_2 and onward until readBlock
 * returns null. Block numbers must therefore be contiguous from 1, since a gap ends loading early.
 */
package com.app.prediction;

import com.welrorel.model.TrieModel;
import com.app.language.LanguageSpecifics;
import com.telmevan.letter.CachedLetterTrie;
import com.telmevan.letter.LetterTrie;
import com.telmevan.letter.composite.CompositeLetterTrie;
import com.telmevan.letter.packed.RawLetterTrie;
import com.telmevan.letter.packed.PackedLetterTrie;
import com.telmevan.letter.packed.WideLetterTrie;
import com.welrorel.model.index.trie.LetterIndex;
import com.welrorel.model.index.trie.RankedTrie;
import com.welrorel.model.index.trie.chunked.ChunkedTrie;
import com.welrorel.model.index.trie.core.CompositeTrie;
import com.welrorel.model.index.trie.core.Trie;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public abstract class BasePredictor implements Predictor {

    protected abstract String getLetterPrefix();

    /**
     * Must return null once a key has no block, because that null is what ends every loading loop.
     */
    protected abstract DataBlock readBlock(String key) throws IOException;

    protected abstract RawLetterTrie parseLetterData(byte[] data);

    protected abstract String getUnigramPrefix();

    protected abstract String getBigramPrefix();

    protected abstract String getTrigramPrefix();

    protected abstract Trie parseUnigrams(byte[] data);

    protected abstract Trie parseBigrams(byte[] data);

    protected abstract Trie parseTrigrams(byte[] data);

    protected abstract int getUnigramDivisor();

    protected abstract int getBigramDivisor();

    protected abstract int getTrigramDivisor();

    protected abstract String getLanguageSpecificsKey();

    /**
     * Its result is used as the language specifics text itself, not as a further key.
     */
    protected abstract String toKey(String path) throws IOException;

    public BasePredictor() { }

    @Override
    public TrieModel predict(String sessionId) throws IOException {
        LetterTrie letterModel = null;
        RankedTrie ngramModel = null;
        // The letter model loads first, and a failure there throws before any ngram data is read.
        letterModel = loadLetterModel();
        ngramModel = loadNgramModel();
        LanguageSpecifics languageSpecifics = loadLanguageSpecifics(sessionId);
        TrieModel model = new TrieModel(letterModel, ngramModel, languageSpecifics);
        return model;
    }

    private LetterTrie loadLetterModel() throws IOException {
        String blockName = getLetterPrefix();
        List modelList = new LinkedList();
        DataBlock block = readBlock(blockName + "_1");
        int counter = 2;
        while (block != null) {
            RawLetterTrie model = parseLetterData(block.data);
            // later chunks are offset by the first chunk's stride times the number of chunks before them
            if (model instanceof PackedLetterTrie && !modelList.isEmpty()) {
                PackedLetterTrie packedTrie = (PackedLetterTrie) model;
                int size = modelList.size();
                RawLetterTrie firstChunk = (RawLetterTrie) modelList.get(0);
                packedTrie.setBase(firstChunk.size() * size);
            } else if (model instanceof WideLetterTrie && !modelList.isEmpty()) {
                WideLetterTrie wideTrie = (WideLetterTrie) model;
                int size = modelList.size();
                RawLetterTrie firstChunk = (RawLetterTrie) modelList.get(0);
                wideTrie.setBase(firstChunk.size() * size);
            }
            modelList.add(model);
            block = readBlock(blockName + '_' + counter++);
        }
        // A missing prefix_1 block means there is no letter data at all, which fails the whole
        // prediction.
        if (modelList.isEmpty())
            throw new IOException("Could not load letter data");

        // Chunks stay in block-number order inside the composite, which a cache then wraps.
        CompositeLetterTrie compositeTrie = new CompositeLetterTrie((RawLetterTrie[]) modelList.toArray(new RawLetterTrie[0]));
        return new CachedLetterTrie(compositeTrie);
    }

    private RankedTrie loadNgramModel() throws IOException {
        Trie unigramModel = loadUnigrams();
        Trie bigramModel = loadBigrams();
        Trie trigramModel = loadTrigrams();
        // The array order is unigram, bigram, trigram, and a failure in any one of them throws.
        CompositeTrie graphModel = new CompositeTrie(new Trie[] {unigramModel, bigramModel, trigramModel});
        return new LetterIndex(graphModel);
    }

    private Trie loadUnigrams() throws IOException {
        int totalSize = 0;
        Trie graphModel;
        String blockName = getUnigramPrefix();
        List list = new LinkedList();
        DataBlock block = readBlock(blockName + "_1");
        int counter = 2;
        while (block != null) {
            list.add(parseUnigrams(block.data));
            // Each block adds its size divided by the divisor, truncated per block: sizes 100 and
            // 50 with divisor 4 give 25 + 12 = 37. A divisor of zero throws ArithmeticException.
            totalSize += block.size / getUnigramDivisor();
            block = readBlock(blockName + '_' + counter++);
        }
        if (list.isEmpty())
            throw new IOException("Could not load unigram data");

        Trie[] models = (Trie[]) list.toArray(new Trie[0]);
        graphModel = new ChunkedTrie(models, totalSize);
        return graphModel;
    }

    /**
     * Uses the same loop as the unigram loader, with the bigram prefix, parser and divisor.
     */
    private Trie loadBigrams() throws IOException {
        Trie graphModel;
        int totalSize = 0;
        String blockName = getBigramPrefix();
        List list = new LinkedList();
        DataBlock block = readBlock(blockName + "_1");
        int counter = 2;
        while (block != null) {
            list.add(parseBigrams(block.data));
            totalSize += block.size / getBigramDivisor();
            block = readBlock(blockName + '_' + counter++);
        }
        if (list.isEmpty())
            throw new IOException("Could not load bigram data");

        Trie[] models = (Trie[]) list.toArray(new Trie[0]);
        graphModel = new ChunkedTrie(models, totalSize);
        return graphModel;
    }

    /**
     * Uses the same loop again, with the trigram prefix, parser and divisor; no blocks throws.
     */
    private Trie loadTrigrams() throws IOException {
        Trie graphModel;
        int totalSize = 0;
        String blockName = getTrigramPrefix();
        List list = new LinkedList();
        DataBlock block = readBlock(blockName + "_1");
        int counter = 2;
        while (block != null) {
            list.add(parseTrigrams(block.data));
            totalSize += block.size / getTrigramDivisor();
            block = readBlock(blockName + '_' + counter++);
        }
        if (list.isEmpty())
            throw new IOException("Could not load trigram data");

        Trie[] models = (Trie[]) list.toArray(new Trie[0]);
        graphModel = new ChunkedTrie(models, totalSize);
        return graphModel;
    }

    private LanguageSpecifics loadLanguageSpecifics(String sessionId) throws IOException {
        String languageSpecifics = toKey(getLanguageSpecificsKey());
        LanguageSpecifics languageSpecificsObject = new LanguageSpecifics();
        // Null text gives an empty canned word list. Text not starting with '<' becomes the
        // comma-separated list, and anything else goes to the XML parser.
        if (languageSpecifics == null)
            languageSpecificsObject.setCannedWords(new LinkedList());
        else if (!languageSpecificsObject.parseCannedWords(languageSpecifics))
            languageSpecificsObject.parse2(languageSpecifics);
        return languageSpecificsObject;
    }

}
