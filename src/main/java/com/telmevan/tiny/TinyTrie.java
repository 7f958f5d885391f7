package com.telmevan.tiny;

import com.app.storage.ByteStore;
import com.app.storage.StorageException;
import com.telmevan.letter.CachedLetterTrie;
import com.telmevan.tiny.array.EditableTrie;

/**
 * Word trie over an EditableTrie store. A node's first child is read through firstChild; in
 * ArrayTrie that reads the same field setFirstChild writes.
 */
public class TinyTrie extends CachedLetterTrie implements WordTrie
{

    private EditableTrie trie;

    public TinyTrie(EditableTrie trie)
    {
        super(trie);
        this.trie = trie;
    }
    @Override
    public void save(ByteStore byteStore, String s) throws StorageException
    {
        trie.save(byteStore, s);
    }
    @Override
    public void load(ByteStore byteStore, String s) throws StorageException
    {
        trie.load(byteStore, s);
    }
    @Override
    public void clear()
    {
        trie.clear();
    }
    @Override
    public void setNextSibling(int nodeid, int sibling)
    {
        trie.setNextSibling(nodeid, sibling);
    }
    @Override
    public int getNextSibling(int nodeid)
    {
        return trie.getNextSibling(nodeid);
    }
    @Override
    public void setFirstChild(int nodeid, int firstChild)
    {
        trie.setFirstChild(nodeid, firstChild);
    }
    @Override
    public int addNode(char letter, int value)
    {
        return trie.addNode(letter, value);
    }
    @Override
    public void setParent(int nodeid, int parent)
    {
        trie.setParent(nodeid, parent);
    }
    /**
     * Finds either the node whose letter is c, or the last sibling in siblings.
     *
     * @param parent - The parent whose children should be looked in
     * @param c - The character the node's letter should have
     * @return the first child whose letter is c, or the last child if no child has letter c, or -1 if there are no children
     */
    private int findSiblingOrLast(int parent, char c) {
        // Starts at the first child; -1 means the parent has no children.
        int sibling = trie.firstChild(parent);
        int prev = -1;
        while (sibling != -1) {
            if (letterAt(sibling) == c) {
                return sibling;
            } else {
                prev = sibling;
                sibling = trie.getNextSibling(sibling);
            }
        }
        // The loop only ends with sibling at -1, so this returns the last child, or -1 when there
        // are none.
        return sibling == -1 ? prev : sibling;
    }

    /**
     * Finds the node that corresponds with the character, or -1 if there's no such node.
     *
     * @param parent - The parent whose children should be searched
     * @param c      - The character the node's letter should have
     * @return the node that has letter c, or -1 if there's no such node
     */
    @Override
    public int step(int parent, char c) {
        // Same scan as findSiblingOrLast, but a miss gives -1 instead of the last child.
        int sibling = trie.firstChild(parent);
        while (sibling != -1) {
            if (letterAt(sibling) == c) {
                return sibling;
            } else {
                sibling = trie.getNextSibling(sibling);
            }
        }
        return sibling;
    }

    /**
     * @see WordTrie#addWord(String)
     */
    @Override
    public int addWord(String word) {
        char[] chars = word.toCharArray();
        int currentNode = 0;
        boolean createNew = false;
        int sibling = -1;

        for (int i = 0; i < word.length(); i++) {
            // Reset for every letter. After the first new node it stays -1, so each further node
            // becomes the first child of the node just created.
            int prevSibling = -1;
            // Once one letter is missing, all later letters are new, so the child search is
            // skipped.
            if (!createNew) {
                sibling = findSiblingOrLast(currentNode, chars[i]);
                // On a miss this is the last child, which the new node is then linked after.
                prevSibling = sibling;
                createNew = sibling == -1 || letterAt(sibling) != chars[i];
            }

            if (createNew) {
                // The parent id goes in as addNode's second argument; ArrayTrie stores it in the
                // count field, not the parent field.
                sibling = addNode(chars[i], currentNode);
                
                if (prevSibling == -1) {
                    setFirstChild(currentNode, sibling);
                } else {
                    setNextSibling(prevSibling, sibling);
                }
                currentNode = sibling;
            } else {
                currentNode = sibling;
            }
        }
        
        // addNode leaves the parent at -1, and isValid treats any other parent as a word end, so
        // setting 0 marks the word. Adding the same word again changes nothing. An empty word
        // marks the root.
        if (!isValid(currentNode)) {
            setParent(currentNode, 0);
        }

        return currentNode;
    }

    /**
     * Travels from the given node along the letters starting at offset, obtaining the corresponding node,
     * or -1 if there's no corresponding node.
     *
     * @return the matching node or -1 if it doesn't exist
     */
    @Override
    protected final int walkChars(char[] chars, int offset, int node) {
        // Returns node unchanged when offset equals chars.length.
        for (int i = offset; i != chars.length; i++) {
            char c = chars[i];
            int sibling = trie.firstChild(node);
            while (sibling != -1) {
                if (letterAt(sibling) == c) {
                    break;
                } else {
                    sibling = trie.getNextSibling(sibling);
                }
            }
            if (sibling == -1) {
                return -1;
            } else {
                node = sibling;
            }
        }
        return node;
    }
}
