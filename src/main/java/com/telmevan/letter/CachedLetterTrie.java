/*
 * Wraps a RawLetterTrie, passes node reads straight through, and adds lookups by string. walk
 * descends from root node 0 one character at a time, binary-searching each node's contiguous child
 * range, and findWord also requires the node it reaches to be valid. In the other direction,
 * buildWord climbs parent links to rebuild a node's word, and wordAt keeps those strings in a
 * TrieCache bounded at 5000 entries.
 */
package com.telmevan.letter;

import com.telmevan.letter.packed.RawLetterTrie;

public class CachedLetterTrie implements LetterTrie {

    private TrieCache cache;
    private RawLetterTrie trie;

    public CachedLetterTrie(RawLetterTrie trie) {
        if (trie == null) {
            throw new IllegalArgumentException("rawLetterTrie cannot be null");
        }
        this.trie = trie;
        cache = new TrieCache(5000);
    }

    /**
     * Expects the letters at from..to to ascend, and returns the matching index or -1. An empty
     * range such as from=f, to=f-1 skips the loop and yields -1.
     */
    private int binarySearch(char val, int from, int to) {
        int cut;
        int result = -1;
        while (from <= to) {
            cut = (from + to) / 2;
            if (letterAt(cut) == val) {
                result = cut;
                break;
            } else if (letterAt(cut) < val) {
                from = cut + 1;
            } else {
                to = cut - 1;
            }
        }
        return result;
    }

    /**
     * Collects letters from the node up toward the root, stopping at node 0 (whose letter is never
     * added) or at a non-positive parent, then reverses them: nodes 7 't', 3 'a', 1 'c', 0 collect
     * "tac", which becomes "cat".
     */
    private void appendWord(int index, StringBuilder sb) {
        while (index > 0) {
            sb.append(letterAt(index));
            index = parent(index);
        }
        sb.reverse();
    }

    //delegates
    @Override
    public char letterAt(int index) {
        return trie.letterAt(index);
    }

    @Override
    public int size() {
        return trie.size();
    }

    @Override
    public int step(int index, char letter) {
        int f = firstChild(index);
        return binarySearch(letter, f, f + childCount(index) - 1);
    }

    /**
     * Stops at the first character with no matching child and returns -1; when position is already
     * at the end of term, the starting index comes back unchanged.
     */
    protected int walkChars(char[] term, int position, int index) {
        for (int i = position; i < term.length; ++i) {
            char letter = term[i];
            int f = firstChild(index);
            index = binarySearch(letter, f, f + childCount(index) - 1);
            if (index == -1) {
                index = -1;
                break;
            }
        }
        return index;
    }

    @Override
    public int firstChild(int index) {
        return trie.firstChild(index);
    }

    @Override
    public int findWord(String str) {
        int wordIndex = walk(str);
        return (wordIndex != -1 && isValid(wordIndex)) ? wordIndex : -1;
    }

    @Override
    public int walk(String term) {
        return walkChars(term.toCharArray(), 0, 0);
    }

    @Override
    public int childCount(int index) {
        return trie.childCount(index);
    }

    @Override
    public int parent(int index) {
        return trie.parent(index);
    }

    @Override
    public int weight(int index) {
        return trie.weight(index);
    }

    @Override
    public boolean isValid(int index) {
        return trie.isValid(index);
    }

    @Override
    public String wordAt(int index) {
        // Only valid nodes are built and cached; an invalid index returns null and is looked up
        // again on every call.
        String res = (String) cache.map.get(index);
        if (res == null) {
            if (isValid(index)) {
                res = buildWord(index);
                cache.map.put(index, res);
            }
        }
        return res;
    }
    
    @Override
    public String buildWord(int index) {
        StringBuilder sb = new StringBuilder(10);
        appendWord(index, sb);
        return sb.toString();
    }
}
