/*
 * Carries one engine result to the keyboard UI as public fields: keys, delete counts, text to
 * insert, banner text, modes and suggestions. setEnumValues turns raw integer codes into the enum
 * fields. adaptToForeignLanguage then rewrites the delete counts and the insert text for Korean or
 * windows-1256, replacing byte lengths of the legacy encoding with lengths of the decoded text.
 * toString dumps every field for logging.
 */
package com.zendezo.slideit.core;

import com.zendezo.slideit.language.ByteArrays;
import com.zendezo.slideit.language.LanguageManager;

public class DataOutputUI {
    public SpecialKey keyCode = SpecialKey.NO_KEY;
    public SpecialKey repeatKey = SpecialKey.NO_KEY;
    public KeyArea buttonsFeedbackKey = KeyArea.NON_AREA;
    public UiAction guiActionCode = UiAction.NO_UI_ACTION;
    /**
     * These two counts are compared with byte lengths in adaptToForeignLanguage, and for Korean or
     * windows-1256 that method may turn them into counts of decoded characters.
     */
    public int delLastLetters = 0;
    public int delAfterLetters = 0;
    public int feedbackKey = -1;
    public int symbolsLayoutNumber = 0;
    public String textToInsert = "";
    public String bannerText = "";
    public String bannerMessageText = "";
    public BannerMessage bannerMessageNumber = BannerMessage.NULL_MESSAGE;
    public SlideDirection suggestionsScrlDirection = SlideDirection.NULL_DIRECTION;
    public ResizeOperation addSupIconState = ResizeOperation.RESIZE;
    public InputMode kbdMode = InputMode.SLIDE_MODE;
    public LayoutMode layoutMode = LayoutMode.LETTERS_MODE;
    public boolean doNothing = false;
    public ShiftState caseState = ShiftState.OFF;
    public boolean displaySmileys = false;
    public SuggestionsList suggestionsList = null;

    /**
     * Acts only when contextAfter has at least one byte and the language is Korean or uses
     * windows-1256; otherwise nothing changes. Any exception is swallowed, so fields assigned
     * before it keep their new values.
     */
    public void adaptToForeignLanguage(byte[] contextBefore, byte[] contextAfter) {
        try{
            if (contextAfter == null || contextAfter.length<1){
                return;
            }

            if (LanguageManager.isKorean(EngineHelper.getLanguage())
                    || EngineHelper.getCharsetLanguage().equals("windows-1256")){
                // Decoded character count of all of contextAfter; the first and third cases use it
                // as the new delete count, so all of contextAfter is replaced.
                int oldDellLastLetters = EngineHelper.ansiToUTF(contextAfter).length();

                // A single-byte contextBefore with no pending delete: the byte is decoded together
                // with the bytes of contextAfter in front of it rather than on its own.
                if (contextBefore != null && contextBefore.length==1 && delLastLetters==0){
                    delLastLetters = oldDellLastLetters;
                    textToInsert = EngineHelper.ansiToUTF(ByteArrays.concat(contextAfter, contextBefore));
                }else if (delLastLetters>0 && delAfterLetters>0 && (delLastLetters + delAfterLetters) == contextAfter.length){
                    // Both counts are set and together cover contextAfter exactly: split the bytes
                    // at delLastLetters and give each part its decoded length. For example, with 4
                    // + 2 bytes where the first four bytes decode to two characters,
                    // delLastLetters becomes 2; textToInsert stays as it is.
                    byte[] textBehind = ByteArrays.copyRange(contextAfter, 0, delLastLetters);
                    delLastLetters = EngineHelper.ansiToUTF(textBehind).length();

                    byte[] textAfter = ByteArrays.copyFrom(contextAfter, textBehind.length);
                    delAfterLetters = EngineHelper.ansiToUTF(textAfter).length();

                }else if (delLastLetters>0 && delLastLetters<=contextAfter.length){
                    // Keep the bytes not covered by delLastLetters and append contextBefore. For
                    // example, a 5-byte contextAfter with delLastLetters 2 keeps its first 3
                    // bytes.
                    byte[] textBehind = ByteArrays.copyRange(contextAfter, 0, contextAfter.length-delLastLetters);
                    textBehind = ByteArrays.concat(textBehind, contextBefore);
                    delLastLetters = oldDellLastLetters;
                    textToInsert = EngineHelper.ansiToUTF(textBehind);
                }
            }
        }catch (Exception ex){
            // NOOP
        }
    }

    /**
     * Each fromCode call maps one positional int to its enum, so all ten enum fields are
     * overwritten. The int, String and boolean fields and suggestionsList are not touched, and
     * swapping two arguments still compiles.
     */
    public void setEnumValues(int keyCode, int repeatKey, int buttonsFeedbackKey, int guiActionCode, int bannerMessageNumber, int suggestionsScrlDirection, int addSupIconState, int kbdMode, int layoutMode, int caseState) {
        this.keyCode = SpecialKey.fromCode(keyCode);
        this.repeatKey = SpecialKey.fromCode(repeatKey);
        this.buttonsFeedbackKey = KeyArea.fromCode(buttonsFeedbackKey);
        this.guiActionCode = UiAction.fromCode(guiActionCode);
        this.bannerMessageNumber = BannerMessage.fromCode(bannerMessageNumber);
        this.suggestionsScrlDirection = SlideDirection.fromCode(suggestionsScrlDirection);
        this.addSupIconState = ResizeOperation.fromCode(addSupIconState);
        this.kbdMode = InputMode.fromCode(kbdMode);
        this.layoutMode = LayoutMode.fromCode(layoutMode);
        this.caseState = ShiftState.fromCode(caseState);
    }

    @Override
    public String toString() {
        StringBuilder msgBuf = new StringBuilder();
        // Some labels differ from the field names: uiActionsCode is guiActionCode,
        // solutionsScrlDirection is suggestionsScrlDirection and kbdLayout is layoutMode.
        msgBuf.append("********** DataOutputUI: ************\n\n ");
        msgBuf.append("keyCode= ").append(keyCode).append("\n");
        msgBuf.append("repeatKey= ").append(repeatKey).append("\n");
        msgBuf.append("buttonsFeedbackKey= ").append(buttonsFeedbackKey).append("\n");
        msgBuf.append("uiActionsCode= ").append(guiActionCode).append("\n");

        msgBuf.append("delLastLetters=").append(delLastLetters).append("\n");
        msgBuf.append("delAfterLetters=").append(delAfterLetters).append("\n");
        msgBuf.append("feedbackKey=").append(feedbackKey).append("\n");
        msgBuf.append("symbolsLayoutNumber=").append(symbolsLayoutNumber).append("\n");

        msgBuf.append("textToInsert= ").append(textToInsert).append("\n");
        msgBuf.append("bannerText= ").append(bannerText).append("\n");
        msgBuf.append("bannerMessageText= ").append(bannerMessageText).append("\n");
        msgBuf.append("bannerMessageNumber= ").append(bannerMessageNumber).append("\n");
        msgBuf.append("solutionsScrlDirection= ").append(suggestionsScrlDirection).append("\n");
        msgBuf.append("addSupIconState= ").append(addSupIconState).append("\n");
        msgBuf.append("kbdLayout= ").append(layoutMode).append("\n");
        msgBuf.append("kbdMode= ").append(kbdMode).append("\n");
        msgBuf.append("doNothing= ").append(doNothing).append("\n");
        msgBuf.append("caseState= ").append(caseState).append("\n");
        msgBuf.append("displaySmileys= ").append(displaySmileys).append("\n");
        // suggestionsList may be unset, in which case it is printed as null.
        msgBuf.append("\n").append(suggestionsList).append("\n");

        return msgBuf.toString();
    }

}
