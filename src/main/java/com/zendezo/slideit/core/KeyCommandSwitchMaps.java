/*
 * Builds three lookup tables that turn enum constants into small case numbers, so code elsewhere
 * can switch on a plain int instead of on the constant. Each table is indexed by ordinal and sized
 * from its enum's values(), and any ordinal not assigned below stays 0, which matches no case. The
 * tables are filled once, in the static initializer when the class loads, and each entry is set in
 * its own try block so one missing constant cannot stop the rest.
 */
package com.zendezo.slideit.core;

class KeyCommandSwitchMaps {
    /**
     * Maps KeyArea ordinals to case numbers 1 to 3 for the back space, space and return areas;
     * every other area reads 0.
     */
    static final int[] $SwitchMap$com$zendezo$slideit$core$KeyArea = new int[KeyArea.values().length];
    /**
     * Indexed by SpecialKey ordinals, not by a KeyAction type; holds case numbers 1 to 18, from
     * RETURN_KEY through DO_TAB.
     */
    static final int[] $SwitchMap$com$zendezo$slideit$core$KeyAction;
    /**
     * Indexed by UiAction ordinals; holds case numbers 1 to 16, from OPEN_OPTIONS_PANNEL through
     * TOGGLE_ARROWS.
     */
    static final int[] $SwitchMap$com$zendezo$slideit$core$CommandAction;

    static {
        try {
            // NoSuchFieldError is thrown if the KeyArea loaded at run time lacks this constant;
            // catching it skips only this entry, so the other entries and the class itself still
            // initialize instead of failing with an ExceptionInInitializerError.
            $SwitchMap$com$zendezo$slideit$core$KeyArea[KeyArea.BACK_SPACE_AREA.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$KeyArea[KeyArea.SPACE_AREA.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$KeyArea[KeyArea.RETURN_AREA.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Sized from SpecialKey.values(), so an ordinal past the end can only come from a SpecialKey
        // compiled against a different enum.
        $SwitchMap$com$zendezo$slideit$core$KeyAction = new int[SpecialKey.values().length];
        try {
            // Case numbers follow the order of these assignments, not the enum's ordinals, so any
            // switch reading this table depends on these numbers: changing one changes which
            // branch a key reaches, while reordering the SpecialKey constants does not.
            $SwitchMap$com$zendezo$slideit$core$KeyAction[SpecialKey.RETURN_KEY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$KeyAction[SpecialKey.SPACE_KEY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$KeyAction[SpecialKey.BACK_SPACE_KEY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$KeyAction[SpecialKey.ARROW_UP_KEY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$KeyAction[SpecialKey.ARROW_DOWN_KEY.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$KeyAction[SpecialKey.ARROW_LEFT_KEY.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$KeyAction[SpecialKey.ARROW_RIGHT_KEY.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$KeyAction[SpecialKey.MOVE_CURSOR_BACK.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$KeyAction[SpecialKey.DO_CUT.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$KeyAction[SpecialKey.DO_COPY.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$KeyAction[SpecialKey.DO_PASTE.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$KeyAction[SpecialKey.DO_SELECT_ALL.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$KeyAction[SpecialKey.DO_REDO.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$KeyAction[SpecialKey.DO_UNDO.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$KeyAction[SpecialKey.DO_INSERT_DATE.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$KeyAction[SpecialKey.DO_INSERT_TIME.ordinal()] = 16;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$KeyAction[SpecialKey.DO_INSERT_EMAIL.ordinal()] = 17;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$KeyAction[SpecialKey.DO_TAB.ordinal()] = 18;
        } catch (NoSuchFieldError e) {
        }
        // Independent of the two tables above; UiAction.values() sets its length, so a newly added
        // UiAction constant gets a slot that reads 0 until it is assigned here.
        $SwitchMap$com$zendezo$slideit$core$CommandAction = new int[UiAction.values().length];
        try {
            $SwitchMap$com$zendezo$slideit$core$CommandAction[UiAction.OPEN_OPTIONS_PANNEL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$CommandAction[UiAction.CHANGE_LANGUAGE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$CommandAction[UiAction.LANGUAGE_POPUP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$CommandAction[UiAction.RESIZE_POPUP.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$CommandAction[UiAction.START_STT_SERVICE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$CommandAction[UiAction.RETURN_KEY_LONGPRESS.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$CommandAction[UiAction.SWITCH_IME.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$CommandAction[UiAction.OPEN_BROWSER.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$CommandAction[UiAction.OPEN_SMS.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$CommandAction[UiAction.OPEN_MAIL.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$CommandAction[UiAction.OPEN_PHONE_DIAL.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$CommandAction[UiAction.OPEN_CAMERA.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$CommandAction[UiAction.DISPLAY_SHORTCUT_KEYS.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$CommandAction[UiAction.OPEN_STT_PREFERENCE.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$CommandAction[UiAction.OPEN_SYMBOLS_LAYOUTS.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zendezo$slideit$core$CommandAction[UiAction.TOGGLE_ARROWS.ordinal()] = 16;
        } catch (NoSuchFieldError e) {
        }
    }
}
