package com.welrorel.model;

import com.app.language.ContextInfo;
import com.app.language.LanguageSpecifics;
import com.app.language.NamedItem;
import com.app.language.Prediction;
import com.app.language.WordData;
import com.telmevan.letter.LetterTrie;
import com.welrorel.model.index.trie.RankedTrie;
import com.welrorel.model.queue.BoundedPriorityQueue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;

/**
 * The internal model that contains the data needed.
 * 
 */
public class TrieModel {

    /** empty list. */
    private static List empty = new LinkedList();

    /** The list of letters. */
    private LetterTrie letters;

    /** The trie of words. */
    private RankedTrie words;

    /** The language specifics. */
    private LanguageSpecifics options;

    /** Compares two words. */
    protected final Comparator comparator;

    /** Compares two letter root indexes. */
    private Comparator letterComparator;

    /**
     * Constructor
     * 
     * @param theLetters
     *            The prefix trie.
     * @param words
     *            The suffix trie.
     */
    public TrieModel(LetterTrie theLetters, RankedTrie words) {
        // Options stay null until setOptions is called.
        this(theLetters, words, null);
    }

    /**
     * Constructor
     * 
     * @param theLetters
     *            The prefix trie.
     * @param theWords
     *            The suffix trie.
     * @param theOptions
     *            The language specifics.
     */
    public TrieModel(LetterTrie theLetters, RankedTrie theWords, LanguageSpecifics theOptions) {
        this.letters = theLetters;
        this.words = theWords;
        this.options = theOptions;
        // Both comparators read the tries through getWords and getLetters on every comparison, so
        // later setWords or setLetters calls apply to them too.
        comparator = new FrequencyComparator(this, this);
        letterComparator = new LetterFrequencyComparator(this, this);
    }

    /**
     * Find child.
     * 
     * @param curnode
     *            The node pointer.
     * @param childIndex
     *            The letter index of the child word.
     * @return The child pointer.
     */
    private int findChildByIndex(int curnode, int childIndex) {
        // The letter index is turned into its word string, and children are matched by that
        // string.
        return findChild(curnode, letters.wordAt(childIndex));
    }

    /**
     * Set the hint on the state.
     * 
     * @param theState
     *            The new state.
     * @param theToken
     *            the current token.
     */
    private void setTokenState(ContextInfo theState, NamedItem theToken) {
        // For a null or empty token, hintString is left unassigned and both indexes become -1,
        // which makes toPredictions return the empty list.
        if (theToken != null && theToken.getName().length() != 0) {
            theState.hintString = theToken.getName();
            // walk gives -1 when the string is not in the letter trie, and the word root is then
            // -1 as well.
            theState.hintPrefixIndex = letters.walk(theState.hintString);
            if (theState.hintPrefixIndex != -1) {
                theState.hintWordRootIndex = letters.weight(theState.hintPrefixIndex);
            } else {
                theState.hintWordRootIndex = -1;
            }
        } else {
            theState.hintPrefixIndex = -1;
            theState.hintWordRootIndex = -1;
        }

    }

    /**
     * Find the next node.
     * 
     * @param curnode
     *            The current node.
     * @param word
     *            The next word.
     * @return The node for the word, or -1 to indicate not a valid node.
     */
    protected int findChild(int curnode, String word) {
        // This is a binary search. The children of curnode must fill the range
        // firstChild..firstChild+childCount-1 and be sorted by String.compareTo of their words.
        // With firstChild 10 and childCount 5 the range is 10..14. No children gives an empty
        // range and -1.
        int child = words.firstChild(curnode);
        int last = child + words.childCount(curnode) - 1;
        while (child <= last) {
            int mid = (child + last) / 2;
            if (letters.wordAt(words.wordIndex(mid)).equals(word)) {
                return mid;
            }

            if (letters.wordAt(words.wordIndex(mid)).compareTo(word) < 0) {
                child = mid + 1;
            } else {
                last = mid - 1;
            }
        }

        return -1;
    }

    /**
     * @return Gets the language specific options for this model.
     */
    public LanguageSpecifics getOptions() {
        return options;
    }

    /**
     * Creates the state used for performing the completions.
     * 
     * @param theToken
     *            The token
     * @param theWordTokens
     *            The last k tokens including partially entered word.
     * @param contextSize
     *            The maximum number of context words.
     * @return The new state.
     */
    public ContextInfo createState(NamedItem theToken, List theWordTokens, int contextSize) {
        ContextInfo theState = new ContextInfo();

        setTokenState(theState, theToken);
        // The token hint is set first; fillState fills only the context lists.
        fillState(theState, theWordTokens, contextSize);
        return theState;
    }

    /**
     * Creates the state used for performing the completions.
     * 
     * @param theToken
     *            The token
     * @param contextWordIndexes
     *            The context word indexes
     * @param contextWordRootIndexes
     *            The context word root indexes
     * @param contextParentWordIndexes
     *            The context parent word indexes
     * @return The new state.
     */
    public ContextInfo createStateFrom(NamedItem theToken, List contextWordIndexes, List contextWordRootIndexes,
            List contextParentWordIndexes) {
        ContextInfo theState = new ContextInfo();

        setTokenState(theState, theToken);
        // The lists are stored as given. contextWordIndexes and contextWordRootIndexes must have
        // the same length for toPredictions.
        theState.contextWordIndexes = contextWordIndexes;
        theState.contextWordRootIndexes = contextWordRootIndexes;
        theState.contextParentWordIndexes = contextParentWordIndexes;
        return theState;
    }

    /**
     * Collects the highest weighted children of a word node that start with the prefix.
     * 
     * @param wordNode
     *            The word node.
     * @param prefix
     *            The prefix.
     * @param cnt
     *            The maximum number of matches.
     * @return The matching nodes, highest weight first.
     */
    protected List collectPrefixMatches(int wordNode, String prefix, int cnt) {
        PriorityQueue queue = new BoundedPriorityQueue(cnt, comparator);

        int start = words.firstChild(wordNode);
        int end = start + words.childCount(wordNode) - 1;
        // This searches for any child starting with the prefix. Because the children are sorted,
        // all children with that prefix are adjacent, so the rest are found by walking outward
        // from the hit. For children "ca", "cab", "cat", "co" and prefix "ca", a hit on "cab" then
        // adds "ca" below and "cat" above.
        int low = start;
        int high = end;

        int child = -1;
        while (low <= high) {
            int mid = (low + high) / 2;
            if (letters.wordAt(words.wordIndex(mid)).startsWith(prefix)) {
                child = mid;
                break;
            } else if (letters.wordAt(words.wordIndex(mid)).compareTo(prefix) < 0) {
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }

        if (child != -1) {
            queue.add(child);

            // Add all nearby
            int cur = child - 1;
            while (cur >= start && letters.wordAt(words.wordIndex(cur)).startsWith(prefix)) {
                queue.add(cur--);
            }

            cur = child + 1;
            while (cur <= end && letters.wordAt(words.wordIndex(cur)).startsWith(prefix)) {
                queue.add(cur++);
            }
        }

        // The queue gives up the lowest weight first, and inserting at the front reverses that
        // order.
        List list = new ArrayList(queue.size());
        while (!queue.isEmpty()) {
            list.add(0, queue.remove());
        }
        return list;
    }

    /**
     * Collect words that could be used as prediction for root node wordRootNode.
     * 
     * @param wordData
     *            The root node word.
     * @param cnt
     *            The count.
     * @return The list of predictions for the given root node.
     */
    public List topWords(WordData wordData, int cnt) {
        PriorityQueue queue = new BoundedPriorityQueue(cnt, letterComparator);
        // count is used as the letter node whose subtree is searched, and each word in it is
        // ranked by its word root's weight.
        collectWords(wordData.count, queue);
        List list = new ArrayList(queue.size());
        while (!queue.isEmpty()) {
            list.add(0, queue.remove());
        }
        return list;
    }

    /**
     * Collects predictions for the hint word at every context depth.
     * 
     * @param theState
     *            The state.
     * @return The list of predictions.
     */
    public List toPredictions(ContextInfo theState) {
        List list = null;
        if (theState.hintWordRootIndex == -1) {
            // The shared static empty list is returned, so callers must not add to it.
            list = empty;
        } else {
            // Add suffix of every parent.
            int size = theState.contextWordRootIndexes.size();
            // par holds the context word roots followed by the hint's root; childPar holds the
            // matching letter indexes. From each par[i] the walk follows childPar[i+1..]. With
            // context [a, b] and hint h: i=0 walks root(a)→b→h (depth 2), i=1 walks root(b)→h
            // (depth 1), and i=2 stays at root(h) (depth 0).
            int[] par = new int[size + 1];
            int[] childPar = new int[size + 1];
            for (int i = 0; i < size; i++) {
                par[i] = ((Integer) theState.contextWordRootIndexes.get(i)).intValue();
                childPar[i] = ((Integer) theState.contextWordIndexes.get(i)).intValue();
            }
            par[size] = theState.hintWordRootIndex;
            childPar[size] = theState.hintPrefixIndex;

            list = new ArrayList(size + 1);
            for (int i = 0; i < par.length; i++) {
                int curNode = par[i];

                int end = i + 1;
                while (end < childPar.length && curNode != -1) {
                    curNode = findChildByIndex(curNode, childPar[end++]);
                }

                if (curNode != -1) {
                    Prediction word = new Prediction();
                    word.word = theState.hintString;
                    word.depth = par.length - i - 1;
                    word.weight = words.weight(curNode);
                    // Inserting at the front yields the list in rising depth, depth 0 first.
                    list.add(0, word);
                }
            }
        }
        return list;
    }

    /**
     * Collect predictions at the current node, normally based on the set of tokens in the state.
     * 
     * @param theState
     *            The state.
     * @param tokens
     *            The list of word data tokens.
     * @return The prediction.
     */
    public List expandTokens(ContextInfo theState, List tokens) {
        List list = null;
        if (tokens.isEmpty()) {
            list = empty;
        } else {
            list = new LinkedList();

            Iterator titer = tokens.iterator();
            while (titer.hasNext()) {
                WordData theData = (WordData) titer.next();
                // Check for nodes to expand on
                for (int i = 0; i < theState.contextParentWordIndexes.size(); i++) {
                    // contextParentWordIndexes is ordered longest chain first, so index i maps to
                    // depth size - i, and the last entry has depth 1.
                    int nodeIndex = findChild(((Integer) theState.contextParentWordIndexes.get(i)).intValue(),
                            theData.word);
                    if (nodeIndex != -1) {
                        Prediction pr = new Prediction();
                        pr.word = theData.word;
                        pr.depth = theState.contextParentWordIndexes.size() - i;
                        pr.weight = words.weight(nodeIndex);
                        list.add(pr);
                    }
                }

                Prediction word = new Prediction();
                word.word = theData.word;
                word.depth = 0;
                // A count of -1 means there is no letter node, so no depth-0 prediction is added.
                if (theData.count != -1) {
                    word.weight = words.weight(letters.weight(theData.count));
                    list.add(word);
                }
            }
        }
        return list;
    }

    /**
     * Gets probable predictions for next word.
     * 
     * @param theState
     *            The current state
     * @param cnt
     *            The number of predictions to return.
     * @return The list of predictions
     */
    public List nextPredictions(ContextInfo theState, int cnt) {
        List predictions = new LinkedList();
        // cnt is never reduced, so each context depth may add up to cnt predictions. A cnt of 0 or
        // less returns an empty list.
        for (int i = 0; cnt > 0 && i < theState.contextParentWordIndexes.size(); i++) {
            List round = words.topChildren((Integer) theState.contextParentWordIndexes.get(i), cnt);
            Iterator iter = round.iterator();
            while (iter.hasNext()) {
                Integer child = (Integer) iter.next();
                Prediction prediction = new Prediction();
                prediction.word = letters.wordAt(words.wordIndex(child.intValue()));
                prediction.weight = words.weight(child.intValue());
                prediction.depth = theState.contextParentWordIndexes.size() - i;
                predictions.add(prediction);
            }
        }
        return predictions;
    }

    /**
     * Fills the context of the state from the last tokens.
     * 
     * @param state
     *            The state.
     * @param tokens
     *            The tokens.
     * @param contextSize
     *            The maximum number of context words.
     */
    public void fillState(ContextInfo state, List tokens, int contextSize) {
        // Collect the indexes of the last context words.
        state.contextWordIndexes = new ArrayList(contextSize);
        state.contextWordRootIndexes = new ArrayList(contextSize);

        // At most contextSize tokens are read from the end. With 5 tokens and contextSize 3,
        // istart is 2 and tokens 4, 3 and 2 are read. No tokens or a contextSize of 0 gives istart
        // -1 and empty lists.
        int last = tokens.size() - 1;
        int istart = (contextSize - 1 > last ? last : contextSize - 1);
        for (int i = 0; i <= istart; i++) {
            String string = ((NamedItem) tokens.get(last - i)).getName();
            int index = letters.findWord(string);
            // An unknown word ends the context, so only an unbroken run of known words ending at
            // the latest token is kept.
            if (index == -1) {
                break;
            }
            // Inserting at the front keeps the lists in sentence order, oldest first.
            state.contextWordIndexes.add(0, Integer.valueOf(index));
            state.contextWordRootIndexes.add(0, Integer.valueOf(letters.weight(index)));
        }

        // Build parent pointers.
        istart = state.contextWordRootIndexes.size();
        state.contextParentWordIndexes = new ArrayList(istart);
        // The loop runs from the shortest chain (the last word's root alone) to the longest. For
        // context [x, y, z] the result is [node of x→y→z, node of y→z, root(z)].
        for (int i = istart - 1; i >= 0; i--) {
            int parent = ((Integer) state.contextWordRootIndexes.get(i)).intValue();
            int end = i + 1;
            while (end < istart && parent != -1) {
                parent = findChildByIndex(parent, ((Integer) state.contextWordIndexes.get(end)).intValue());
                end++;
            }
            // The first chain that cannot be walked ends the list, so it holds only unbroken
            // suffixes ending at the last word.
            if (parent == -1) {
                break;
            }
            state.contextParentWordIndexes.add(0, Integer.valueOf(parent));
        }
    }

    /**
     * Sets the options.
     * 
     * @param options
     *            The options.
     */
    public final void setOptions(LanguageSpecifics options) {
        this.options = options;
    }

    /**
     * Sets the letters.
     * 
     * @param letters
     *            The letter trie.
     */
    public void setLetters(LetterTrie letters) {
        this.letters = letters;
    }

    /**
     * Collect all best predictions for the given context
     * 
     * @param theState
     *            The state
     * @param wordDatas
     *            The word data tokens.
     * @param ncompletions
     *            The max predictions desired.
     * @return The list of predictions
     */
    public List getCompletions(ContextInfo theState, List wordDatas, int ncompletions) {
        List list = null;
        if (wordDatas.isEmpty()) {
            list = empty;
        } else {
            list = new LinkedList();
            Iterator titer = wordDatas.iterator();
            while (titer.hasNext()) {
                WordData theData = (WordData) titer.next();
                int matchCount = 0;
                // matchCount counts matches over all depths, and each depth may contribute up to
                // ncompletions.
                for (int i = 0; i < theState.contextParentWordIndexes.size(); i++) {
                    List localCompletions = collectPrefixMatches(((Integer) theState.contextParentWordIndexes.get(i))
                            .intValue(), theData.word, ncompletions);
                    Iterator iter = localCompletions.iterator();
                    while (iter.hasNext()) {
                        int completionNode = ((Integer) iter.next()).intValue();
                        Prediction pr = new Prediction();
                        pr.word = letters.wordAt(words.wordIndex(completionNode));
                        pr.depth = theState.contextParentWordIndexes.size() - i;
                        pr.weight = words.weight(completionNode);
                        list.add(pr);
                        matchCount += 1;
                    }
                }

                // Depth-0 words under the typed prefix are used only when the context gave too
                // few, and only the remainder is requested: with ncompletions 5 and matchCount 3, two
                // are requested.
                if (matchCount < ncompletions && theData.count != -1) {
                    List firstMatch = topWords(theData, ncompletions - matchCount);
                    Iterator iter = firstMatch.iterator();
                    while (iter.hasNext()) {
                        int index = ((Integer) iter.next()).intValue();
                        Prediction pr = new Prediction();
                        pr.word = letters.wordAt(index);
                        pr.depth = 0;
                        pr.weight = words.weight(letters.weight(index));
                        list.add(pr);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Collect valid words in a given subtree.
     * 
     * @param cur
     *            The current letter node.
     * @param queue
     *            The queue receiving the word nodes.
     */
    protected void collectWords(int cur, PriorityQueue queue) {
        if (letters.isValid(cur)) {
            queue.add(cur);
        }
        int child = letters.firstChild(cur);
        // The base letter trie stores children contiguously; EditableModel overrides this to
        // follow sibling links. Recursion depth grows with word length.
        int last = child + letters.childCount(cur) - 1;
        while (child <= last) {
            collectWords(child, queue);
            child++;
        }
    }

    /**
     * Sets the words.
     * 
     * @param words
     *            The trie of words.
     */
    public void setWords(RankedTrie words) {
        this.words = words;
    }

    /**
     * @return The trie of words.
     */
    public RankedTrie getWords() {
        return words;
    }

    /**
     * @return The trie of letters
     */
    public LetterTrie getLetters() {
        return letters;
    }
}
