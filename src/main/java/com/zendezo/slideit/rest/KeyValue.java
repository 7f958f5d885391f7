/*
 * Holds one mutable string key and its string value.
 */
package com.zendezo.slideit.rest;

public class KeyValue {
    public String key;
    public String value;

    public KeyValue(String key, String value){
        this.key = key;
        this.value = value;
    }

}
