/*
 * Supplies the current LanguageChannel, its EditableModel and a readiness flag;
 * UserLanguageArchiver reads getChannel.
 */
package com.a.c.language.user;

import com.welrorel.model.EditableModel;

public interface UserModelSource
{
    boolean isReady();
    
    EditableModel getModel();
    
    LanguageChannel getChannel();
}
