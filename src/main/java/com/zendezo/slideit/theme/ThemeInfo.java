/*
 * Describes one installable theme and orders themes for display. compareWith sorts themes with
 * mode 2 first. Next come levels of 3 or more, with level 3 after higher levels. Below level 3,
 * flagged themes come first. Within each group, themes sort by display name, with empty names
 * last.
 */
package com.zendezo.slideit.theme;

import android.text.TextUtils;

public final class ThemeInfo implements Comparable {
    private int level;

    private String displayName = "";
    private String folderName = "";
    private String propFilePath = "";
    private String description = "";
    private int themeMode = 0;
    private boolean flagged = false;

    public ThemeInfo(int level, String displayName, String folderName) {
        super();
        this.level = level;
        this.displayName = displayName;
        this.folderName = folderName;
        this.flagged = false;
    }

    /**
     * Copies every field except level, which is taken from the argument.
     */
    public ThemeInfo(ThemeInfo themeInfo, int level) {
        super();
        this.level = level;
        this.displayName = themeInfo.displayName;
        this.folderName = themeInfo.folderName;
        this.propFilePath = themeInfo.propFilePath;
        this.description = themeInfo.description;
        this.themeMode = themeInfo.themeMode;
        this.flagged = themeInfo.flagged;
    }

    /**
     * Returns a negative value when this theme sorts first, and -1 for a null argument. For
     * example, two mode-0 themes at levels 3 and 5 are both high level, and level 3 is the low
     * level one, so comparing the level-3 theme returns 1 and the level-5 theme is placed first.
     */
    public int compareWith(ThemeInfo other) {
        if (other != null) {
            if (this.themeMode != other.themeMode
                    && (this.themeMode == 2
                            || other.themeMode == 2)) {
                return (this.themeMode == 2) ? -1 : 1;
            } else {
                if (this.isHighLevel() != other.isHighLevel()) {
                    return this.isHighLevel() ? -1 : 1;
                } else if (this.isHighLevel() && other.isHighLevel()) {
                    if (this.isLowLevel() != other.isLowLevel()) {
                        return this.isLowLevel() ? 1 : -1;
                    }
                } else if (!this.isHighLevel() && !other.isHighLevel()) {
                    if (this.flagged != other.flagged) {
                        return (this.flagged) ? -1 : 1;
                    }
                }

                // Falls back to String.compareTo, which is case-sensitive, and puts a theme with
                // an empty or null name after any named one.
                if (!TextUtils.isEmpty(displayName)
                        && !TextUtils.isEmpty(other.displayName)) {
                    return displayName.compareTo(other.displayName);
                } else if (TextUtils.isEmpty(displayName)
                        && TextUtils.isEmpty(other.displayName)) {
                    return 0;
                } else if (TextUtils.isEmpty(displayName)) {
                    return 1;
                } else {
                    return -1;
                }
            }
        }
        return -1;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setThemeMode(int themeMode) {
        this.themeMode = themeMode;
    }

    public void setPropFilePath(String propFilePath) {
        this.propFilePath = propFilePath;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPropFilePath() {
        return propFilePath;
    }

    /**
     * Casts without checking, so a non-ThemeInfo argument throws ClassCastException.
     */
    public int compareTo(Object obj) {
        return compareWith((ThemeInfo) obj);
    }

    public String getDescription() {
        return this.description;
    }

    public int getThemeMode() {
        return themeMode;
    }

    public boolean isHighLevel() {
        return (level >= 3);
    }

    /**
     * Together with isHighLevel, level 3 is the only value that is both high and low, and levels
     * of 4 or more are high and not low.
     */
    public boolean isLowLevel() {
        return (level < 4);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[ ");
        sb.append("mDisplayName= ");
        sb.append(displayName);
        sb.append(" mThemePropFilePath=");
        sb.append(propFilePath);
        sb.append(" mThemeMode=");
        sb.append(themeMode);
        sb.append(" ]");

        return sb.toString();
    }
}
