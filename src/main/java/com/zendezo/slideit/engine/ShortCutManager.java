/*
 * Wraps the engine's shortcut calls: it reads and sorts the shortcut list, and it checks keys and
 * expansions and turns them into ANSI bytes before passing them to IEngineLib.
 */
package com.zendezo.slideit.engine;

import android.text.TextUtils;

import com.zendezo.slideit.core.EngineHelper;
import com.zendezo.slideit.core.IEngineLib;
import com.zendezo.slideit.core.ShortCutList;

import java.util.Collections;
import java.util.List;

public class ShortCutManager {
    public ShortCutList getShortCuts() {
        ShortCutList shortCuts = IEngineLib.doGetShortCuts();
        List items = shortCuts.getShortCuts();
        // The list is sorted in place, so its elements must be mutually comparable.
        if (items != null && items.size() > 0)
            Collections.sort(items);
        return shortCuts;
    }

    public boolean removeShortCut(String key) {
        boolean rv = false;
        if (!TextUtils.isEmpty(key)) {
            // Unlike saveShortCut, the key is not trimmed before conversion.
            byte[] keyBytes = EngineHelper.getAnsiBytes(key);
            if (keyBytes != null && keyBytes.length > 0)
                rv = IEngineLib.doRemoveShortCut(keyBytes);
        }
        return rv;
    }

    public boolean updateShortCut(String key, String entry) {
        return saveShortCut(key, entry, true);
    }

    public boolean saveShortCut(String key, String entry, boolean update) {
        boolean rv = false;
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(entry)) {
            key = key.trim();
            entry = entry.trim();
            // The checks run again after trimming, so a key of only spaces fails, and a key with
            // an inner space such as "my sig" is rejected.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(entry) && !key.contains(" ")) {
                byte keyBytes[] = EngineHelper.getAnsiBytes(key);
                byte entryBytes[] = EngineHelper.getAnsiBytes(entry);
                // An empty or failed byte conversion returns false; the update flag picks updating
                // an entry over adding one.
                if (keyBytes != null && keyBytes.length > 0 && entryBytes != null && entryBytes.length > 0) {
                    if (update)
                        rv = IEngineLib.doUpdateShortCut(keyBytes, entryBytes);
                    else
                        rv = IEngineLib.doAddShortCut(keyBytes, entryBytes);
                }
            }
        }
        return rv;
    }
}
