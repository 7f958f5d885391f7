/*
 * Reads typed values from XML DOM elements for the theme parsers that extend this class. Each
 * getter takes an attribute or tag name, the element to search and, for attributes, a default. A
 * null element, an absent or empty attribute, or a value that fails to parse all give the default,
 * and parse failures are logged rather than thrown. The element helpers return null instead of a
 * default. No state is kept between calls, so the getters can be called in any order.
 */
package com.zendezo.slideit.theme;

import android.graphics.Color;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.Log;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class AttributeParser {
    /**
     * Log tag shared by every failure message below.
     */
    private final String tag = "ParserXML";

    protected final float getFloatAttribute(String attributeName, Element root, float defaultValue) {
        try {
            String value = "";
            if (root != null) {
                // DOM getAttribute returns an empty string, not null, for an absent attribute, so
                // the isEmpty check below sends that case to the default.
                value = root.getAttribute(attributeName);
                if (!TextUtils.isEmpty(value)) {
                    // Text such as "1.5" or "2" parses; "abc" throws NumberFormatException, which
                    // is logged, and the default is returned.
                    return Float.parseFloat(value);
                }
            }
        } catch (Exception e) {
            Log.e(tag, "Failed getFloatAttribute attributeName= " + attributeName + " " + e.getMessage());
        }
        return defaultValue;
    }

    protected final int getIntAttribute(String attributeName, Element root, int defaultValue) {
        try {
            String value = "";
            if (root != null) {
                value = root.getAttribute(attributeName);
                if (!TextUtils.isEmpty(value)) {
                    // Parses base ten only, so "0x10" or "1.5" fail and fall back to the default.
                    return Integer.parseInt(value);
                }
            }
        } catch (Exception e) {
            Log.e(tag, "Failed getIntAttribute attributeName= " + attributeName + " " + e.getMessage());
        }
        return defaultValue;
    }

    protected final Shader.TileMode getTileModeAttribute(String attributeName, Element root, Shader.TileMode defaultValue) {
        String value = "";
        try {
            if (root != null) {
                value = root.getAttribute(attributeName);
                if (!TextUtils.isEmpty(value)) {
                    // valueOf needs the exact enum name, such as "REPEAT" or "MIRROR"; "repeat"
                    // throws, and the default is returned.
                    return Shader.TileMode.valueOf(value);
                }
            }
        } catch (Exception e) {
            Log.e(tag, "Failed getTileMode  value= " + value + " " + e.getMessage());
        }
        return defaultValue;
    }

    protected final String getStringAttribute(String attributeName, Element root, String defaultValue) {
        String value = "";
        try {
            if (root != null) {

                value = root.getAttribute(attributeName);
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
        } catch (Exception e) {
            Log.e(tag, "Failed getStringAttribute attributeName= " + attributeName + " " + e.getMessage());
        }
        return defaultValue;
    }

    protected final NodeList getNodeListByName(String nodeListName, Element root) {
        NodeList nodes = null;
        try {
            if (root != null) {
                // getElementsByTagName matches descendants at any depth, not only direct children;
                // the result stays null when root is null.
                nodes = root.getElementsByTagName(nodeListName);
            }
        } catch (Exception e) {
            Log.e(tag, "Failed getNodeListByName nodeListName= " + nodeListName + " " + e.getMessage());
        }
        return nodes;
    }

    protected final boolean getBooleanAttribute(String attributeName, Element root, boolean defaultValue) {
        String value = "";
        try {
            if (root != null) {
                value = root.getAttribute(attributeName);
                if (!TextUtils.isEmpty(value)) {
                    // Only "true" or "false", in any letter case, are recognised; other text such
                    // as "yes" or "1" falls back to the default without logging.
                    if (value.equalsIgnoreCase("true")) {
                        return true;
                    } else if (value.equalsIgnoreCase("false")) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(tag, "Failed getBooleanAttribute attributeName= " + attributeName + " " + e.getMessage());
        }
        return defaultValue;
    }

    protected final int getColorAttribute(String attributeName, Element root, int defaultValue) {
        String value = "";
        try {
            if (root != null) {
                value = root.getAttribute(attributeName);
                if (!TextUtils.isEmpty(value)) {
                    // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and a set of colour names;
                    // anything else throws IllegalArgumentException, which is logged with the raw
                    // value.
                    return Color.parseColor(value);
                }
            }
        } catch (Exception e) {
            Log.e(tag, "Failed getColorAttribute attributeName= " + attributeName + "  value= " + value + " " + e.getMessage());
        }
        return defaultValue;
    }

    protected final Element getElementByName(String elementName, Element root) {
        try {
            if (root != null) {
                NodeList matches = root.getElementsByTagName(elementName);
                if (matches != null && matches.getLength() > 0) {
                    // Returns the first match in document order among all descendants, so a nested
                    // element with the same tag can be picked over a later direct child.
                    return (Element) matches.item(0);
                }
            }
        } catch (Exception e) {
            Log.e(tag, "Failed getElementByName elementName= " + elementName + " " + e.getMessage());
        }
        return null;
    }

}
