/*
 * Collects text shortcut pairs, each made from two byte arrays decoded through
 * EngineHelper.ansiToUTF into a KeyValuePair. When prefs.joiningLetters is set,
 * checkJoiningLetters can later rewrite every value in place through ArabicTextPreprocessor. Index
 * lookups are bounds-checked and return null instead of throwing.
 */
package com.zendezo.slideit.core;

import com.zendezo.slideit.dataobject.KeyValuePair;
import com.zendezo.slideit.language.ArabicTextPreprocessor;

import java.util.ArrayList;
import java.util.List;

public class ShortCutList {

    private ArrayList mShortCuts;

    public ShortCutList(){
        mShortCuts = new ArrayList();
    }

    /**
     * A pair whose decoding throws is dropped silently, so indexes shift for every pair added
     * after it.
     */
    public void addShortCut(byte[] key, byte[] value){
        try{
            String strKey = EngineHelper.ansiToUTF(key);
            String strValue = EngineHelper.ansiToUTF(value);
            mShortCuts.add(new KeyValuePair(strKey, strValue));
        }catch(Exception e){

        }
    }

    public void checkJoiningLetters(Preferences2 prefs)
    {
        // Keys are left alone. A value is replaced only when process() returns true, using a fresh
        // buffer for each entry. Running this again processes values that were already processed.
        if(  prefs.joiningLetters && mShortCuts != null && mShortCuts.size() > 0)
        {
            ArabicTextPreprocessor preprocessor = ArabicTextPreprocessor.getInstance();
            KeyValuePair sc;
            String word;
            StringBuffer buff;
            for(int i = 0,size= mShortCuts.size(); i < size; i++)
            {
                sc = (KeyValuePair)mShortCuts.get(i);
                word = sc.value;
                buff = new StringBuffer();
                if(preprocessor.process(word,buff ))
                {
                    sc.value = buff.toString();
                }
            }
        }
    }



    public KeyValuePair getShortCut(int index){
        if (mShortCuts != null) {
            return (index < 0 || index >= mShortCuts.size())
                ? null : (KeyValuePair) mShortCuts.get(index);
        }
        return null;
    }

    /**
     * Returns the live list, so caller changes affect size() and getShortCut.
     */
    public List getShortCuts(){
        return mShortCuts ;
    }

    public int size(){
        return (mShortCuts != null) ? mShortCuts.size() : 0;
    }

    @Override
    public String toString()
    {
        StringBuilder builder= new StringBuilder();
        for(int i=0;i<mShortCuts.size();i++){
            builder.append(i+") [").append(((KeyValuePair)mShortCuts.get(i)).key).append("]  ");
            builder.append(((KeyValuePair)mShortCuts.get(i)).value).append("\n");
        }
        return builder.toString();
    }

}
