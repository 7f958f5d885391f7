/*
 * Extends StrokeStyle's stroke width, color and size with a FontStyle for key text, which is set
 * once in the constructor and then only read.
 */
package com.zendezo.slideit.theme;

/**
 * Paint settings inherited from StrokeStyle, plus the font style used for key text.
 */
public class TextPaintStyle extends StrokeStyle {	
	private FontStyle textAppearance = null;	
	
	public TextPaintStyle(float strokeWidth, int color, float size, FontStyle textKeyAppearance){
		super(strokeWidth, color, size);
		textAppearance = textKeyAppearance;
	}

	public FontStyle getTextAppearance() {
		return textAppearance;
	}
	
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[ ");
        sb.append("mColor=");
        sb.append(getColor());
        sb.append(" mStrokeWidth=");
        sb.append(getStrokeWidth());
        sb.append(" mSize=");
        sb.append(getSize());
        sb.append("\n");
        sb.append("mTextAppearance= ");
        // Requires a non-null FontStyle from the constructor, because toString is called on the
        // field directly and a null one throws NullPointerException.
        sb.append(textAppearance.toString());
        sb.append(" ]");
        
        return sb.toString();
    }
}
