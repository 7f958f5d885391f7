/*
 * Converts text between Java strings and the byte encoding of the current keyboard language, using
 * static state that setCharset fills from LanguageTables by index. ansiToUTF decodes and
 * getAnsiBytes encodes. For Korean both go through KoreanTextCodec; for windows-1256, "ukr", "azr"
 * and "cat" each remaps a few code points, and the two directions undo each other. Until
 * setCharset runs, the charset is windows-1252 and the language "eng", with no remapping and no
 * encoder. The fields are static and unsynchronized, so every caller sees the last setCharset.
 */
package com.zendezo.slideit.core;

import android.text.TextUtils;

import com.zendezo.slideit.LanguageTables;
import com.zendezo.slideit.language.ArabicTextPreprocessor;
import com.zendezo.slideit.language.KoreanTextCodec;
import com.zendezo.slideit.language.LanguageManager;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public final class EngineHelper {

    private static String LANGUAGE_CHARSET  = "windows-1252";
    private static String LANGUAGE          = "eng";
    /**
     * Set true by setCharset only for windows-1256, a Korean language, "ukr", "azr" or "cat"; it
     * gates the Korean codec and every remapping.
     */
    private static boolean SPECIAL_CHARACTER= false;

    /**
     * Null until setCharset builds it; while null, getAnsiBytes skips the '|' substitution.
     */
    private static CharsetEncoder sCharsetEncoder = null;

    /**
     * On the non-Korean path, null or empty bytes decode to "", and any exception, such as an
     * unsupported charset name, also yields "".
     */
    public static String ansiToUTF(byte[] bytes){
        String result = "";
        try{
            boolean bMoreChanges = false;
            boolean supportNativeCharset = SPECIAL_CHARACTER && LanguageManager.isKorean(LANGUAGE);
            if (supportNativeCharset){
                KoreanTextCodec codec = KoreanTextCodec.getInstance();
                result = codec.decode(bytes);
            }else{
                if (bytes != null && bytes.length>0){
                    result = new String(bytes, LANGUAGE_CHARSET);
                }
                if (SPECIAL_CHARACTER && !TextUtils.isEmpty(result)){
                    char[] arr =  result.toCharArray();
                    int length = arr.length;

                    // The windows-1256 test comes first, so a language using that charset never
                    // reaches the per-language branches below.
                    if (LANGUAGE_CHARSET.equals("windows-1256")){
                        boolean adjustYehMedial = LanguageManager.isPersianFamily(LANGUAGE);
                        for (int i = 0; i < length; i++) {
                            // Characters 21 to 30 move up by 1611, e.g. 21 becomes 1632 and 30
                            // becomes 1641; getAnsiBytes subtracts the same amount.
                            if (arr[i] >= (char)21 && arr[i] <= (char)30){
                                arr[i]+=1611;
                                bMoreChanges = true;
                            }else if (adjustYehMedial && arr[i] == 0x064A){
                                arr[i] = 0x6CC;
                                bMoreChanges = true;
                            }
                        }
                    }else if (LANGUAGE.equals("ukr")){
                        for (int i = 0; i < length; i++) {
                            if (arr[i] == 21){
                                arr[i] = 0x20B4;
                                bMoreChanges = true;
                            }
                        }
                    }else if (LANGUAGE.equals("azr")){
                        for (int i = 0; i < length; i++) {
                            if (arr[i] == 196){
                                arr[i] = 0x04D8;
                                bMoreChanges = true;
                            }else if (arr[i] == 228){
                                arr[i] = 0x04D9;
                                bMoreChanges = true;
                            }
                        }
                    }else if (LANGUAGE.equals("cat")){
                        for (int i = 0; i < length; i++) {
                            if (arr[i] == 0x2014){
                                arr[i] = 0x013F;
                                bMoreChanges = true;
                            }                          else if (arr[i] == 0x00A0){
                                arr[i] = 0x0140;
                                bMoreChanges = true;
                            }
                        }
                    }
                    // The string is rebuilt only when at least one character changed.
                    if (bMoreChanges){
                        result = new String(arr);
                    }
                }
            }

        }catch(Exception ex){
            result = "";
        }
        return(result);
    }

    /**
     * Null input is treated as "". The result is null if any step throws, and the Korean path
     * returns the codec's bytes directly, skipping the '|' substitution below.
     */
    public static byte[] getAnsiBytes(String str){
        byte[] result = null;
        try{

            if (str==null){
                str = "";
            }
            boolean bMoreChanges = false;
            if (SPECIAL_CHARACTER){
                if (LanguageManager.isKorean(LANGUAGE)){
                    KoreanTextCodec codec = KoreanTextCodec.getInstance();
                    return (codec.toBytes(str,sCharsetEncoder));
                }else{
                    int length = str.length();
                    char[] arr =  str.toCharArray();

                    if (LANGUAGE_CHARSET.equals("windows-1256")){

                        // arr and length are rebuilt from the preprocessor's output, so the loop
                        // indexes the processed text rather than the input.
                        str = ArabicTextPreprocessor.getInstance().process(str);
                        length = str.length();
                        arr =  str.toCharArray();

                        boolean adjustYehMedial = LanguageManager.isPersianFamily(LANGUAGE);
                        for (int i = 0; i < length; i++) {
                            // Reverse of the ansiToUTF shift: 1632 to 1641 move down by 1611, e.g.
                            // 1636 becomes 25.
                            if (arr[i] >= (char)1632 && arr[i] <= (char)1641){
                                arr[i]-=1611;
                                bMoreChanges = true;
                            }
                            if (adjustYehMedial && arr[i] == 0x6CC){
                                arr[i] = 0x064A;
                                bMoreChanges = true;
                            }
                        }

                    }else if (LANGUAGE.equals("ukr")){
                        for (int i = 0; i < length; i++) {
                            if (arr[i] == 0x20B4){
                                arr[i] = 21;
                                bMoreChanges = true;
                            }
                        }
                    }else if (LANGUAGE.equals("azr")){
                        for (int i = 0; i < length; i++) {
                            if (arr[i] == 0x04D8){
                                arr[i] = 196;
                                bMoreChanges = true;
                            }else if (arr[i] == 0x04D9){
                                arr[i] = 228;
                                bMoreChanges = true;
                            }
                        }
                    }else if (LANGUAGE.equals("cat")){
                        for (int i = 0; i < length; i++) {
                            if (arr[i] == 0x013F){
                                arr[i] = 0x2014;
                                bMoreChanges = true;
                            }else if (arr[i] == 0x0140){
                                arr[i] = (char)0x00A0;
                                bMoreChanges = true;
                            }
                        }
                    }

                    if (bMoreChanges){
                        str = new String(arr);
                    }
                }
            }
            // Each character the encoder reports as unencodable becomes '|', keeping the string
            // length, so getBytes never falls back to the charset's own replacement bytes. A
            // failure here is ignored and the text is encoded as it stands.
            try{
                if (sCharsetEncoder != null){
                    if (!sCharsetEncoder.canEncode(str)){
                        char[] arr =  str.toCharArray();
                        int length = arr.length;
                        for (int i = 0; i < length; i++) {
                            if (!sCharsetEncoder.canEncode(arr[i])){
                                arr[i] = '|';
                            }
                        }
                        str = new String(arr);
                    }
                }
            }catch (Exception e){
                // NOOP
            }
            result = str.getBytes(LANGUAGE_CHARSET);
        }catch(Exception ex){

        }
        return(result);
    }

    public static String getCharsetLanguage(){
        return(LANGUAGE_CHARSET);
    }

    public static String getLanguage(){
        return (LANGUAGE);
    }

    /**
     * The index picks matching entries from the parallel arrays LanguageTables.charsets and
     * isoCodes3; an out-of-range index throws from this method. SPECIAL_CHARACTER is cleared
     * first, so switching back to a plain language turns remapping off.
     */
    public static void setCharset(int index){
        LANGUAGE_CHARSET = LanguageTables.charsets[index];
        LANGUAGE = LanguageTables.isoCodes3[index];
        SPECIAL_CHARACTER = false;

        if (LANGUAGE_CHARSET.equals("windows-1256") || LanguageManager.isKorean(LANGUAGE)
                || LANGUAGE.equals("ukr") || LANGUAGE.equals("azr")
                || LANGUAGE.equals("cat")){
            SPECIAL_CHARACTER = true;
        }

        // Charset.forName throws on an unsupported name; the exception is ignored and
        // sCharsetEncoder keeps the encoder it held before.
        try{
            Charset charset = Charset.forName(LANGUAGE_CHARSET);
            if (charset != null){
                sCharsetEncoder = charset.newEncoder();
            }
        }catch (Exception e){
            // NOOP
        }
    }
}
