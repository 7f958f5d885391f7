/*
 * Adds node creation and link setters to sibling navigation and to DataStore persistence.
 */
package com.telmevan.tiny.array;

import com.app.storage.DataStore;

public interface EditableTrie extends DataStore, SiblingNavigator
{
    int addNode(char letter, int parent);
    void setParent(int nodeid, int parent);
    void setFirstChild(int nodeid, int firstChild);
    void setNextSibling(int nodeid, int sibling);
}
