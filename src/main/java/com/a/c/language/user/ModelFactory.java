/*
 * Creates an empty EditableModel with the given number of levels; DefaultModelFactory implements
 * it.
 */
package com.a.c.language.user;

import com.welrorel.model.EditableModel;

public interface ModelFactory
{
    EditableModel createModel(int levels);
}
