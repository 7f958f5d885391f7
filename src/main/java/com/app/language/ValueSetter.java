/*
 * reset clears an owner field before parsing; accept applies one element's text.
 */
package com.app.language;

interface ValueSetter {
    void reset();
    void accept(String value);
}
