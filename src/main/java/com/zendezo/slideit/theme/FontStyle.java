/*
 * Describes a font by a family name and a style string, and resolves it to an Android Typeface.
 * The constructor parses the style once into bit flags and a cache key. getTypeface looks that key
 * up in PaintCache and, on a miss, builds the typeface from the matching system family and stores
 * it under the key. Later styles with the same name and the same bold and italic settings
 * therefore share one instance. A lazily created shared default uses family "default" and no
 * style.
 */
package com.zendezo.slideit.theme;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.zendezo.slideit.language.PaintCache;

public class FontStyle {

    public static FontStyle defaultStyle = null;
    private String name = null;
    private String style = null;
    private String typefaceKey = null;
    private int flags = 0;

    public FontStyle(String name, String style) {
        this.name = name;
        this.style = style;
        parseStyle();
    }

    public static FontStyle getDefault() {
        if (defaultStyle == null) {
            defaultStyle = new FontStyle("default", "");
        }
        return defaultStyle;
    }

    /**
     * Matching is by substring, so "bold italic" and "bolditalic" both set BOLD (1) and ITALIC
     * (2), giving flags 3; name "serif" then gets key "serifbolditalic".
     */
    private void parseStyle() {
        flags = 0;
        if (TextUtils.isEmpty(name)) {
            name = "default";
        }
        typefaceKey = name;
        if (!TextUtils.isEmpty(style)) {
            if (style.contains("bold")) {
                flags |= Typeface.BOLD;
                typefaceKey += "bold";
            }
            if (style.contains("italic")) {
                flags |= Typeface.ITALIC;
                typefaceKey += "italic";
            }
            if (style.contains("underline")) {
                // Bit value 4 marks underline; it is kept out of the cache key and out of the
                // typeface style, since it is not one of the Typeface style values.
                flags = flags | (1 << 2);
            }
        }
    }

    public String getName() {
        return name;
    }


    public String getStyle() {
        return style;
    }


    public Typeface getTypeface() {
        Typeface nameTf = PaintCache.getTypeface(typefaceKey);
        if (nameTf == null) {
            int textStyle = 0;
            // With flags 4 (underline only), none of the checks match, so the plain style 0 is
            // used.
            if (flags > 0) {
                if (isBoldItalic()) {
                    textStyle = Typeface.BOLD_ITALIC;
                } else if (isBold()) {
                    textStyle = Typeface.BOLD;
                } else if (isItalic()) {
                    textStyle = Typeface.ITALIC;
                }
            }

            if (!TextUtils.isEmpty(name)) {
                // Family names are compared without regard to letter case; any name other than
                // these three system families falls back to Typeface.DEFAULT.
                if (name.equalsIgnoreCase("monospace")) {
                    nameTf = Typeface.create(Typeface.MONOSPACE, textStyle);
                } else if (name.equalsIgnoreCase("sans-serif")) {
                    nameTf = Typeface.create(Typeface.SANS_SERIF, textStyle);
                } else if (name.equalsIgnoreCase("serif")) {
                    nameTf = Typeface.create(Typeface.SERIF, textStyle);
                } else {
                    nameTf = Typeface.create(Typeface.DEFAULT, textStyle);
                }
            } else {
                nameTf = Typeface.create(Typeface.DEFAULT, textStyle);
            }
            PaintCache.putTypeface(typefaceKey, nameTf);
        }
        return nameTf;
    }

    public boolean isBold() {
        // The flags > 0 guard makes every query return false when no style was parsed.
        return (flags > 0) ? ((flags & Typeface.BOLD) == Typeface.BOLD) : false;
    }

    public boolean isItalic() {
        return (flags > 0) ? ((flags & Typeface.ITALIC) == Typeface.ITALIC) : false;
    }

    public boolean isUnderline() {
        return (flags > 0) ? (flags & (1 << 2)) == (1 << 2) : false;
    }

    public boolean isBoldItalic() {
        // Requires both bits, so flags 3 or 7 give true and flags 1 gives false.
        return (flags > 0) ? ((flags & Typeface.BOLD_ITALIC) == Typeface.BOLD_ITALIC) : false;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[ ").append("mFontName=").append(name)
                .append(" mTypefaceID=").append(typefaceKey)
                .append(" mTextStyle=").append(style)
                .append(" styleFlags=").append(flags)
                .append(" ]");
        return sb.toString();
    }
}
