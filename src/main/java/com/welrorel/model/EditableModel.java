package com.welrorel.model;

import com.app.language.LanguageSpecifics;
import com.app.language.NamedItem;
import com.app.storage.ByteStore;
import com.app.storage.DataStore;
import com.app.storage.StorageException;
import com.telmevan.tiny.WordTrie;
import com.telmevan.weighted.WeightedTrie;
import com.telmevan.letter.LetterTrie;
import com.welrorel.model.index.trie.RankedTrie;
import com.welrorel.model.queue.BoundedPriorityQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

/**
 * An editable model.
 * 
 */
public class EditableModel extends TrieModel implements DataStore {

    /** Keep reference to editable letter trie */
    private WordTrie editableLetters;

    /** Keep reference to editable word trie */
    private WeightedTrie editableWords;

    /**
     * Constructor
     * 
     * @param theLetters
     *            The prefix trie.
     * @param theWords
     *            The suffix trie.
     */
    public EditableModel(WordTrie theLetters, WeightedTrie theWords) {
        // Options start as null here, so getOptions returns null until setOptions is called.
        super(theLetters, theWords, null);
        editableLetters = theLetters;
        editableWords = theWords;
    }

    @Override
    protected final int findChild(int curnode, String word) {
        // Children of an editable word node form a sibling chain in no sorted order, so every
        // child is scanned instead of using the binary search in TrieModel.
        int child = editableWords.firstChild(curnode);
        while (child != -1) {
            if (editableLetters.wordAt(editableWords.wordIndex(child)).equals(word)) {
                return child;
            }
            child = editableWords.getNextSibling(child);
        }
        return -1;
    }

    @Override
    public LanguageSpecifics getOptions() {
        return super.getOptions();
    }

    @Override
    protected final List collectPrefixMatches(int wordNode, String prefix, int cnt) {
        // Because the children are unsorted, matching children need not be adjacent, so every
        // child is tested against the prefix.
        PriorityQueue queue = new BoundedPriorityQueue(cnt, comparator);
        int child = editableWords.firstChild(wordNode);
        while (child != -1) {
            if (editableLetters.wordAt(editableWords.wordIndex(child)).startsWith(prefix)) {
                queue.add(child);
            }
            child = editableWords.getNextSibling(child);
        }
        List reverse = new ArrayList(queue.size());
        // The queue gives up the lowest weight first, so inserting at the front leaves the list
        // highest weight first.
        while (!queue.isEmpty()) {
            reverse.add(0, queue.remove());
        }
        return reverse;
    }

    @Override
    protected final void collectWords(int cur, PriorityQueue queue) {
        if (editableLetters.isValid(cur)) {
            queue.add(cur);
        }
        // Editable letter children are linked through sibling pointers, not stored as a contiguous
        // range.
        int child = editableLetters.firstChild(cur);
        while (child != -1) {
            collectWords(child, queue);
            child = editableLetters.getNextSibling(child);
        }
    }

    /**
     * Saves both tries under the key.
     * 
     * @param file
     *            The file.
     * @param key
     *            the key.
     * @throws StorageException
     *             If it cannot save the word.
     */
    @Override
    public synchronized void save(ByteStore file, String key) throws StorageException {
        // The letter trie is updated before the word trie; if the first call throws
        // StorageException, the word trie is not touched.
        editableLetters.save(file, key);
        editableWords.save(file, key);
    }

    /**
     * Sets the letters.
     * 
     * @param letters
     *            The letter trie.
     */
    @Override
    public final void setLetters(LetterTrie letters) {
        // The editable fields are cast to WordTrie and WeightedTrie, so any other trie type is
        // rejected before the base field changes.
        if (!(letters instanceof WordTrie)) {
            throw new IllegalArgumentException("Cannot assign a non editable letter trie to an editable model.");
        }
        super.setLetters(letters);
        this.editableLetters = (WordTrie) letters;
    }

    /**
     * Sets the words.
     * 
     * @param words
     *            The trie of words.
     */
    @Override
    public final void setWords(RankedTrie words) {
        if (!(words instanceof WeightedTrie)) {
            throw new IllegalArgumentException("Cannot assign a non editable word trie to an editable model.");
        }
        super.setWords(words);
        this.editableWords = (WeightedTrie) words;
    }

    /**
     * @param nodes
     *            The linked in-order nodes
     */
    public void linkSequence(int... nodes) {
        // Every node except the last starts a chain from its own word root through all later
        // nodes, and only the final node is marked as a word. For nodes [a, b, c] this adds
        // root(a)→b→c and root(b)→c, each by 1. Fewer than two nodes adds nothing.
        for (int i = 0; i < nodes.length - 1; i++) {
            int curChild = editableLetters.weight(nodes[i]);
            for (int j = i + 1; j < nodes.length && curChild != -1; j++) {
                boolean isWord = (j == nodes.length - 1);
                curChild = editableWords.addOrIncrement(curChild, nodes[j], isWord, 1);
            }
        }

    }

    /**
     * Learn these tokens.
     * 
     * @param tokens
     *            The token strings.
     */
    public void learnTokens(NamedItem... tokens) {

        // Find the token positions.
        int[] list = new int[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            // Get the letter trie pointer and word root
            int newIndex = editableLetters.addWord(tokens[i].getName());
            int wordRoot = editableLetters.weight(newIndex);
            // A word root of 0 means the letter node has none yet, so one is allocated and linked.
            // Only a last token that already had a root gets its weight raised here.
            if (wordRoot == 0) {
                wordRoot = editableWords.allocateNode(0);
                editableLetters.setParent(newIndex, wordRoot);
            } else if (i == tokens.length - 1) {
                // Increase weight of this word
                editableWords.setWeight(wordRoot, editableWords.weight(wordRoot) + 1);
            }
            list[i] = newIndex;
        }

        // Now, link
        linkSequence(list);
    }

    /**
     * @return The editable letters.
     */
    public WordTrie getEditableLetters() {
        // This reads the base field, not editableLetters. The cast holds because the constructor
        // and setLetters accept only a WordTrie.
        return (WordTrie) super.getLetters();
    }

    /**
     * Loads both tries from the key.
     * 
     * @param file
     *            The file.
     * @param key
     *            the key.
     * @throws StorageException
     *             If it cannot save the word.
     */
    @Override
    public synchronized void load(ByteStore file, String key) throws StorageException {
        editableLetters.load(file, key);
        editableWords.load(file, key);

    }

    /**
     * @return The editable words.
     */
    public WeightedTrie getEditableWords() {
        return (WeightedTrie) super.getWords();
    }

    /**
     * Clears the trie.
     */
    @Override
    public void clear() {
        editableLetters.clear();
        editableWords.clear();
    }

    /**
     * @see com.welrorel.model.TrieModel#getWords()
     */
    @Override
    public RankedTrie getWords() {
        // The comparators call getWords and getLetters, so they reach these overrides.
        return getEditableWords();
    }

    /**
     * @see com.welrorel.model.TrieModel#getLetters()
     */
    @Override
    public LetterTrie getLetters() {
        return getEditableLetters();
    }

}
