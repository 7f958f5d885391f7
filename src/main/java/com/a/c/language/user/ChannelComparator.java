/*
 * Orders LanguageChannel objects through compareWith. UserLanguageModelDirectory.toString uses it
 * for sorting. The constructor argument is ignored.
 */
package com.a.c.language.user;

import java.util.Comparator;

final class ChannelComparator implements Comparator
{
    ChannelComparator(final UserLanguageModelDirectory userLanguageModelDirectory) {
        super();
    }
    
    @Override
    public final int compare(final Object o, final Object o2) {
        return ((LanguageChannel)o).compareWith((LanguageChannel)o2);
    }
}
