/*
 * Reads the "BaseLink" string from a JSON reply given as text or as raw bytes. The byte form
 * decodes the bytes and passes them to the text form, trying charsets until one gives a result.
 */
package com.zendezo.slideit.rest;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseLinkParser {
    private final String baseLinkKey = "BaseLink";

    public BaseLinkParser() {}

    /**
     * Returns null for empty text or for JSON that fails to parse, and an empty string when the
     * object has no such key.
     */
    public String parseBaseLink(String jsonObject) {
        String baselink = null;
        JSONObject json;
        if (!TextUtils.isEmpty(jsonObject)) {
            try{
                json = new JSONObject(jsonObject);
                baselink = json.optString(baseLinkKey, "");
            } catch (JSONException e) {
            } catch (Exception e) {
            }
        }
        return baselink;
    }

    public String parseBaseLink(byte[] content)
    {
        String result = null;
        String[] encodings = new String[] { "UTF-8" , "US-ASCII" };
        for (int i=0; i<encodings.length; i++) {
            try {
                result = parseBaseLink(new String(content, encodings[i]));
                if (result != null) {
                    return result;
                }
            }catch (UnsupportedEncodingException ex){

            }catch (Exception ex) {

            }
        }

        // Reached only when both charsets give null; decodes with the platform default charset.
        result =  parseBaseLink(new String(content));
        return result;
    }
}
