/*
 * Reads an XML theme description from a stream into a Theme, and also offers two lighter readers:
 * one for a theme's version, name and description, and one for a map of extra integer attributes.
 * parseTheme builds a DOM and walks the root's child sections in a fixed order. It hands each
 * element to a private helper together with a fallback taken from Theme.createDefault(false), so
 * an absent attribute keeps that default. Some key styles fall back on ones parsed earlier, and
 * custom keys inherit by name from those. Helpers catch their own exceptions and return their
 * input, while a failure in parseTheme itself yields Theme.createDefault(true).
 */
package com.zendezo.slideit.theme;

import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.zendezo.slideit.core.KeyArea;
import com.zendezo.slideit.core.ShortcutAction;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Attribute access (getStringAttribute, getColorAttribute and the like) comes from
 * AttributeParser; every call here passes the value to use as its last argument, which the helpers
 * set to the current or default value.
 */
public class ThemeParser extends AttributeParser {

	/**
	 * Non-layer shorthand that yields a plain ThemeBackgroundData.
	 */
	private ThemeBackgroundData parseDrawableStyle(Element themeElement, ThemeBackgroundData result) {
		return parseDrawableStyleTyped(themeElement, result, false);
	}
	
	/**
	 * Reads the drawable names drawableL, drawableC and drawableR. The centre name is required:
	 * when it is missing or empty the method returns null, not result, so any fallback passed in
	 * is not returned in that case. A null element or an exception returns result unchanged. With
	 * layer set the object is a ThemeLayerBackground, which is what lets callers such as
	 * parseSolutionStyles cast the value.
	 */
	private ThemeBackgroundData parseDrawableStyleTyped(Element themeElement, ThemeBackgroundData result, boolean layer) {
		try {
			if (themeElement != null) {
				ThemeBackgroundData value;
				if (layer) {
					value = new ThemeLayerBackground();
				} else {
					value = new ThemeBackgroundData();
				}
				value.centerSrc = getStringAttribute("drawableC", themeElement, null);
				if (TextUtils.isEmpty(value.centerSrc)) {
					return null;
				}
				value.leftSrc = getStringAttribute("drawableL", themeElement, null);
				value.rightSrc = getStringAttribute("drawableR", themeElement, null);
				// Reached only once the centre name is present, so a partly filled value never
				// replaces result.
				result = value;
			}
		} catch (Exception e) {
			Log.e("ThemeParser", "Failed parseTextAppearance " + e.getMessage());
		}
		return result;
	}
	
	/**
	 * Layers one custom key element onto result, editing the given LabelStyle in place; a null
	 * result is first replaced with LabelStyle.defaults(). Each attribute falls back to the value
	 * already in result, so whatever parseKeyMap inherited from the parent stays unless the
	 * element overrides it. Unlike parseKeyData, a missing feedbackColor keeps the existing
	 * feedback color rather than following the newly read label color.
	 */
	private LabelStyle parseKeyDataCustom(Element element, LabelStyle result) {
		try {
			if (result == null) {
				result = LabelStyle.defaults();
			}
			if (element == null) {
				return result;
			}

			result.paddingTop = getFloatAttribute("paddingTop", element, result.getPaddingTop());
			result.paddingBottom = getFloatAttribute("paddingBottom", element, result.getPaddingBottom());
			result.spaceLetterSymbol = getFloatAttribute("spaceVerticalLabels", element, result.getSpaceLetterSymbol());
			result.feedbackColorBackground = getColorAttribute("feedbackColorBackground", element, result.getFeedbackColorBackground());

			Element labelElement = getElementByName("Label", element);
			Element longpressLabelElement = getElementByName("LongpressLabel", element);

			if (labelElement != null) {
				result.sizeLabel = getFloatAttribute("size", labelElement, result.getSizeLabel());
				result.colorLabel = getColorAttribute("color", labelElement, result.getColorLabel());

				result.feedbackSizeLabel = getFloatAttribute("feedbackSize", labelElement, result.getFeedbackSizeLabel());
				result.feedbackColorLabel = getColorAttribute("feedbackColor", labelElement, result.getFeedbackColorLabel());

				Element appearanceElement = getElementByName("TextAppearance", labelElement);
				if (appearanceElement != null) {
					// No fallback font is passed, so a TextAppearance without a typeface makes
					// parseTextAppearance return null, and null is stored as the label appearance.
					result.setLabelAppearance(parseTextAppearance(appearanceElement, null));
				}
			}

			if (longpressLabelElement != null) {
				result.longpressLabelSize = getFloatAttribute("size", longpressLabelElement, result.getLongpressLabelSize());
				result.longpressLabelColor = getColorAttribute("color", longpressLabelElement, result.getLongpressLabelColor());

				result.feedbackColor = getColorAttribute("feedbackColor", longpressLabelElement, result.feedbackColor);

				Element appearanceElement = getElementByName("TextAppearance", longpressLabelElement);
				if (appearanceElement != null) {
					result.setLongpressAppearance(parseTextAppearance(appearanceElement, null));
				}
			}

			Element feedbackBackground = getElementByName("FeedbackBackground", element);
			if (feedbackBackground != null) {
				// parseDrawableStyle gets no fallback here, so a FeedbackBackground element
				// without drawableC sets the long-press background to null instead of keeping the
				// inherited one.
				result.setLongpressBackground(parseDrawableStyle(feedbackBackground, null));
			}
			
			Element backgroundElement = getElementByName("Background", element);
			if (backgroundElement != null) {
				// Same rule for Background: the label background becomes null when drawableC is
				// absent.
				result.setLabelBackground(parseDrawableStyle(backgroundElement, null));
			}
		} catch (Exception e) {
			Log.e("ThemeParser", "Failed parseKeyDataCustom " + e.getMessage());
		}
		return result;
	}

	/**
	 * Builds a new LabelStyle for one built-in key section, using data for every missing value; a
	 * null element returns data itself. Label and long-press values are gathered into locals and
	 * passed to the constructor in one call. The drawable backgrounds are read only when
	 * customParse is set, and every call in parseTheme passes true. On any exception data is
	 * returned, so a half-read element never produces a partial style.
	 */
	private LabelStyle parseKeyData(Element element, LabelStyle data, boolean customParse) {
		try {
			if (element == null) {
				return data;
			}

			float paddingTop = getFloatAttribute("paddingTop", element, data.getPaddingTop());
			float paddingBottom = getFloatAttribute("paddingBottom", element, data.getPaddingBottom());
			float spaceLetterSymbol = getFloatAttribute("spaceVerticalLabels", element, data.getSpaceLetterSymbol());
			int feedbackColorBackground = getColorAttribute("feedbackColorBackground", element, data.getFeedbackColorBackground());

			Element labelElement = getElementByName("Label", element);
			Element longpressLabelElement = getElementByName("LongpressLabel", element);

			// Locals start from data so that a section without a Label child keeps all of data's
			// label settings.
			float sizeLabel = data.sizeLabel;
			int colorLabel = data.colorLabel;
			float feedbackSizeLabel = data.feedbackSizeLabel;
			int feedbackColorLabel = data.feedbackColorLabel;
			FontStyle appearanceLabel = data.getLabelAppearance();

			if (labelElement != null) {
				sizeLabel = getFloatAttribute("size", labelElement, data.getSizeLabel());
				colorLabel = getColorAttribute("color", labelElement, data.getColorLabel());

				feedbackSizeLabel = getFloatAttribute("feedbackSize", labelElement, data.getFeedbackSizeLabel());
				// feedback color falls back to the label color
				feedbackColorLabel = getColorAttribute("feedbackColor", labelElement, colorLabel);

				Element appearanceElement = getElementByName("TextAppearance", labelElement);
				if (appearanceElement != null) {
					// Passing the current appearance makes it the fallback, so a partial
					// TextAppearance edits the inherited font rather than replacing it.
					appearanceLabel = parseTextAppearance(appearanceElement, appearanceLabel);
				}
			}

			float sizeLongpress = data.longpressLabelSize;
			int colorLongpress = data.longpressLabelColor;
			int feedbackColorLongpress = data.feedbackColor;
			FontStyle appearanceLongpress = data.getLongpressAppearance();

			if (longpressLabelElement != null) {
				sizeLongpress = getFloatAttribute("size", longpressLabelElement, data.getLongpressLabelSize());
				colorLongpress = getColorAttribute("color", longpressLabelElement, data.getLongpressLabelColor());

				// As with the label, a missing long-press feedbackColor follows the long-press
				// color just read rather than data.feedbackColor; for example, color set to some
				// value X with no feedbackColor gives feedback color X as well.
				feedbackColorLongpress = getColorAttribute("feedbackColor", longpressLabelElement, colorLongpress);

				Element appearanceElement = getElementByName("TextAppearance", longpressLabelElement);
				if (appearanceElement != null) {
					appearanceLongpress = parseTextAppearance(appearanceElement, appearanceLongpress);
				}
			}

			LabelStyle result = new LabelStyle(sizeLabel, colorLabel, feedbackSizeLabel, feedbackColorLabel, sizeLongpress, colorLongpress, feedbackColorLongpress,
					appearanceLabel, appearanceLongpress, feedbackColorBackground, paddingTop, paddingBottom, spaceLetterSymbol);

			if (customParse) {
				Element feedbackBackground = getElementByName("FeedbackBackground", element);
				if (feedbackBackground != null) {
					// The fallback is data's long-press background, but parseDrawableStyle returns
					// null when drawableC is missing, so the setter can still receive null.
					result.setLongpressBackground(parseDrawableStyle(feedbackBackground, data.getLongpressBackground()));
				}
				
				Element backgroundElement = getElementByName("Background", element);
				if (backgroundElement != null) {
					result.setLabelBackground(parseDrawableStyle(backgroundElement, data.getLabelBackground()));
				}
			}

			return result;
		} catch (Exception e) {
			Log.e("ThemeParser", "Failed parseKeyData " + e.getMessage());
			return data;
		}
	}
	
	/**
	 * Collects up to three backgrounds, each given either as drawable names or as a plain color:
	 * one for the keyboard body, one for the top bar and one for the top bar's RightLang variant.
	 * Returns null when the element is missing, when none of the three parses, or on any
	 * exception. Otherwise the missing ones reach StateDrawableSet as null.
	 */
	private StateDrawableSet parseKeyboardBackgrounds(Element element) {
		try {
			if (element == null) {
				return null;
			}
			Element child = getElementByName("BackgroundKeyboard", element);
			
			ThemeBackgroundData backgroundKeyboard = null;
			if (child != null) {
				backgroundKeyboard = parseBackgroundOrColor(child, null);
			}
			ThemeBackgroundData backgroundExtension = null;
			child = getElementByName("BackgroundTopbar", element);
			if (child != null) {
				backgroundExtension = parseBackgroundOrColor(child, null);
			}
			ThemeBackgroundData backgroundExtensionRightLang = null;
			child = getElementByName("BackgroundTopbarRightLang", element);
			if (child != null) {
				backgroundExtensionRightLang = parseBackgroundOrColor(child, null);
			}
			// A single parsed background is enough to build the set.
			if (backgroundKeyboard != null || backgroundExtension != null || backgroundExtensionRightLang != null) {
				return new StateDrawableSet(backgroundKeyboard, backgroundExtension, backgroundExtensionRightLang);
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Reads the resize popup's icon names into a fresh ButtonPaintStyle, each name defaulting to
	 * the one in result. result must be non-null whenever element is, because its fields are read
	 * directly. A null element returns result unchanged, and so does an exception, since result is
	 * replaced only at the end.
	 */
	private ButtonPaintStyle parsePopupResize(Element element, ButtonPaintStyle result) {
		try {
			if (element == null) {
				return result;
			}
	
			ButtonPaintStyle value = new ButtonPaintStyle();
			value.heightName = getStringAttribute("icResizeVertical", element, result.heightName);
			value.widthLeftName = getStringAttribute("icResizeHorizontalLeft", element, result.widthLeftName);
			value.widthRightName = getStringAttribute("icResizeHorizontalRight", element, result.widthRightName);
			value.ratioLeftName = getStringAttribute("icResizeRatioLeft", element, result.ratioLeftName);
			value.ratioRightName = getStringAttribute("icResizeRatioRight", element, result.ratioRightName);
			value.closeName = getStringAttribute("icResizeClose", element, result.closeName);
			value.maximizeName = getStringAttribute("icResizeMaximize", element, result.maximizeName);
			value.minimizeName = getStringAttribute("icResizeMinimize", element, result.minimizeName);
			
			// The background is not carried over from result: without a Background child the new
			// style's background stays null. With one, it falls back to result.background only
			// through parseDrawableStyle, which returns null when drawableC is missing.
			ThemeBackgroundData backgroundButton = null;
			Element backgroundElement = getElementByName("Background", element);
			if (backgroundElement != null) {
				backgroundButton = parseDrawableStyle(backgroundElement, result.background);
					
				// The button color is read from the same Background element and is set only when
				// that element exists.
				value.backgroundColor = getColorAttribute("color", backgroundElement, result.backgroundColor);
			}
			value.background = backgroundButton;
			result = value;
		} catch (Exception e) {
			Log.e("ThemeParser", "Failed parsePopupResize " + e.getMessage());
		}
		return result;
	}

	/**
	 * Returns a new FontStyle only when a non-empty typeface is found, either on the element or,
	 * when result is given, inherited from result's name. Otherwise result is returned as is,
	 * which may be null. textStyle is inherited separately from the typeface.
	 */
	private FontStyle parseTextAppearance(Element element, FontStyle result) {
		try {
			if (element != null) {
				String typeface = null;
				String style = null;
				if (result == null) {
					typeface = getStringAttribute("typeface", element, null);
					style = getStringAttribute("textStyle", element, null);
				} else {
					// Example: result named "serif" with style "italic", and an element carrying
					// only textStyle="bold". The typeface stays "serif", the style becomes "bold",
					// and FontStyle("serif", "bold") is returned.
					typeface = getStringAttribute("typeface", element, result.getName());
					style = getStringAttribute("textStyle", element, result.getStyle());
				}
				if (!TextUtils.isEmpty(typeface)) {
					result = new FontStyle(typeface, style);
				}
			}
		} catch (Exception e) {
			Log.e("ThemeParser", "Failed parseTextAppearance " + e.getMessage());
		}
		return result;
	}
	
	/**
	 * Reads the banner text size, color and font over result, which must be non-null whenever
	 * element is; a null element returns result as is. A new TextPaintStyle is built rather than
	 * editing result, so the default passed in by parseTheme is not modified. An exception returns
	 * result.
	 */
	private TextPaintStyle parseLabelStyle(Element element, TextPaintStyle result) {
		try {
			if (element != null) {
				float size = getFloatAttribute("size", element, result.getSize());
				int color = getColorAttribute("color", element, result.getColor());
				
				FontStyle typeface;
				Element fontElement = getElementByName("TextAppearance", element);
				if (fontElement != null) {
					typeface = parseTextAppearance(fontElement, result.getTextAppearance());
				} else {
					typeface = result.getTextAppearance();
				}
				
				result = new TextPaintStyle(-1, color, size, typeface);
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Builds per-area key styles from the Key children of CustomKeys, keyed by the integer idKey.
	 * result maps section names such as KeyLetter and KeyButton to the styles already parsed, and
	 * a key's parent attribute picks one of them by name. A missing or unknown parent falls back
	 * to LabelStyle.defaults(). Returns null when there are no Key children or on an outer
	 * failure.
	 */
	private HashMap parseKeyMap(Element element, HashMap result) {
		try {
			NodeList customKeys = getNodeListByName("Key", element);
			if (customKeys != null && customKeys.getLength() > 0) {
				int count = customKeys.getLength();
				HashMap keysById = new HashMap(count);
				for (int i = 0; i < count; i++) {
					try {
						Element child = (Element) customKeys.item(i);
						if (child != null) {
							String parent = getStringAttribute("parent", child, null);
							LabelStyle parentStyle = null;
							if (!TextUtils.isEmpty(parent)) {
								parentStyle = (LabelStyle) result.get(parent);
							}
							if (parentStyle == null) {
								parentStyle = LabelStyle.defaults();
							}
							
							int idKey = getIntAttribute("idKey", child, -1);
							// Only ids 2 through 98 are accepted; any other id, including the -1
							// given for a missing idKey, is skipped silently. A repeated id
							// replaces the earlier entry through the HashMap put.
							if (idKey >= 2 && idKey < 99) {
								// The parent is first adapted by LabelStyle.forArea for this id,
								// and then the element's own attributes are layered on top by
								// parseKeyDataCustom.
								LabelStyle labelData = parseKeyDataCustom(child, LabelStyle.forArea(idKey, parentStyle));
								if (labelData != null) {
									keysById.put(idKey, labelData);
								}
							}
						}
					} catch (Exception e) {
						// ignore this element
					}
				}
				return keysById;
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Makes sure every KeyArea code from LabelStyle.getAreaTypes() has an entry, adding
	 * LabelStyle.forArea(code, defaultStyle) for codes that custom keys did not set. Entries
	 * already present are never replaced. Codes for which forArea returns null stay absent. An
	 * exception stops the filling quietly and keeps what was added so far.
	 */
	private void fillMissingKeys(HashMap keyMap, LabelStyle defaultStyle, LabelStyle shortcutStyle) {
		try {
			KeyArea[] areaTypes = LabelStyle.getAreaTypes();
			if(areaTypes != null && areaTypes.length > 0) {
				for(KeyArea areaType : areaTypes) {
					if(areaType == null) {
						continue;
					}
					int metaState = areaType.code;
					if (!keyMap.containsKey(metaState)) {
						LabelStyle style = LabelStyle.forArea(metaState, defaultStyle);
						if(style != null) {
							keyMap.put(metaState, style);
						}
					}
				}
			}
		} catch(Exception e) {
			
		}
	}

	/**
	 * Copies the suggestion banner's numeric settings into result, each falling back to the same
	 * field of defaultStyle. It then reads the highlight and suggestion backgrounds, the divider
	 * height and visibility flag, and finally the fade mode. An exception stops at that point and
	 * logs, leaving the fields already set in place.
	 */
	private void parseBannerSuggestions(Element element, ThemeStyle result, ThemeStyle defaultStyle) {
		try {
			result.alpha = getFloatAttribute("size", element, defaultStyle.alpha);
			result.paddingLeft = getFloatAttribute("paddingRight", element, defaultStyle.paddingLeft);
			result.textColor = getFloatAttribute("paddingLeft", element, defaultStyle.textColor);
			result.paddingTop = getFloatAttribute("paddingBottom", element, defaultStyle.paddingTop);
			result.paddingRight = getFloatAttribute("paddingTop", element, defaultStyle.paddingRight);
			result.paddingBottom = getFloatAttribute("paddingStateDelete", element, defaultStyle.paddingBottom);
			result.iconSize = getFloatAttribute("paddingStateAdd", element, defaultStyle.iconSize);
			result.iconPadding = getFloatAttribute("paddingResize", element, defaultStyle.iconPadding);
			result.itemHeight = getFloatAttribute("paddingSlideMode", element, defaultStyle.itemHeight);
			result.cornerRadius = getFloatAttribute("suggestionGap", element, defaultStyle.cornerRadius);
			result.shadowOffset = getFloatAttribute("widthSeparator", element, defaultStyle.shadowOffset);

			Element child = getElementByName("HighlightSuggestion", element);
			if (child != null) {
				// Layer form guarantees a ThemeLayerBackground whenever the value is non-null, so
				// the cast holds. When the element has neither drawableC nor a non-zero color, the
				// field keeps its current value.
				ThemeBackgroundData backgroundObj = parseBackgroundOrColorTyped(child, null, true);
				if (backgroundObj != null) {
					result.rightBorder = (ThemeLayerBackground) backgroundObj;
				}
			}

			child = getElementByName("BackgroundSuggestion", element);
			if (child != null) {
				ThemeBackgroundData backgroundObj = parseBackgroundOrColorTyped(child, null, true);
				if (backgroundObj != null) {
					result.leftBorder = (ThemeLayerBackground) backgroundObj;
				}
			}
			
			result.dividerHeight = getFloatAttribute("minWidthSuggestion", element, defaultStyle.dividerHeight);
			result.visible = getBooleanAttribute("enableSeparatorChoice", element, defaultStyle.visible);
			
			// The fade mode is read last, and it always resets result.mode to the default before
			// looking for a FadeMode child.
			parseFadeMode(element, result, defaultStyle);
			
		} catch (Exception e) {
			Log.e("ThemeParser", "Failed parseBannerSuggestions " + e.getMessage());
		}
	}

	/**
	 * Reads arrow overlays for either the main view or the popup into shared state. The overlay
	 * color and transparency go to one pair of ThemeOutline fields or the other, depending on
	 * isPopupOverlay, and per-arrow entries go into backgrounds. Popup keys get 200 added to the
	 * arrow's value so both sets fit in one SparseArray: an arrow whose value is 3 is stored at 3
	 * for the view and at 203 for the popup.
	 */
	private void parseOverlayBackgrounds(Element element, ThemeOutline result, SparseArray backgrounds, boolean isPopupOverlay) {
		try {
			int resourceOffset = 0;
			if (isPopupOverlay) {
				resourceOffset = 200;
				result.offset = getColorAttribute("overlayColor", element, result.offset);
				result.scale = getFloatAttribute("transparency", element, result.scale);
			} else {
				result.color = getColorAttribute("overlayColor", element, result.color);
				result.radius = getFloatAttribute("transparency", element, result.radius);
			}

			// Background children store a parsed ThemeBackgroundData under the arrow's key. An id
			// that does not resolve, or a child that throws, skips only that child because of the
			// inner catch.
			NodeList arrowNodes = getNodeListByName("Background", element);
			if (arrowNodes != null && arrowNodes.getLength() > 0) {
				int count = arrowNodes.getLength();
				for (int i = 0; i < count; i++) {
					try {
						Element child = (Element) arrowNodes.item(i);
						if (child != null) {
							String typeStr = getStringAttribute("id", child, null);
							if (!TextUtils.isEmpty(typeStr)) {
								ArrowType type = ArrowType.valueOf(typeStr);
								if (type != null) {
									ThemeBackgroundData background = parseBackgroundOrColor(child, null);
									if (background != null) {
										backgrounds.put(type.value + resourceOffset, background);
									}
								}
							}
						}
					} catch (Exception e) {
						// ignore this element
					}
				}
			}

			// DrawableData children store a resource name String under the same key scheme, so
			// readers of the SparseArray meet two value types. Because this loop runs second, a
			// DrawableData entry replaces a Background entry that has the same id.
			arrowNodes = getNodeListByName("DrawableData", element);
			if (arrowNodes != null && arrowNodes.getLength() > 0) {
				int count = arrowNodes.getLength();
				for (int i = 0; i < count; i++) {
					try {
						Element child = (Element) arrowNodes.item(i);
						if (child != null) {
							String typeStr = getStringAttribute("id", child, null);
							if (!TextUtils.isEmpty(typeStr)) {
								ArrowType type = ArrowType.valueOf(typeStr);
								if (type != null) {
									String resourceName = getStringAttribute("drawable", child, null);
									if (!TextUtils.isEmpty(resourceName)) {
										backgrounds.put(type.value + resourceOffset, resourceName);
									}
								}
							}
						}
					} catch (Exception e) {
						// ignore this element
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Fills result from the Keyboard element, each field falling back to defaultData; a null
	 * element leaves result as KeyTheme.createDefault() built it. showIcons is set to true
	 * whenever the element exists. The background drawable and its color come from a Background
	 * child, and without that child both keep their previous values.
	 */
	private void parseLayout(Element element, KeyTheme result, KeyTheme defaultData) {
		try {
			if (element != null) {
				result.showIcons = true;
				result.scale = getFloatAttribute("transparency", element, defaultData.scale);
				result.showShadow = getBooleanAttribute("spaceLetterHorizontal", element, defaultData.showShadow);
				result.showBorder = getBooleanAttribute("spaceLetterVertical", element, defaultData.showBorder);
				result.showLabels = getBooleanAttribute("spaceButtonHorizontal", element, defaultData.showLabels);
				result.showTouchFeedback = getBooleanAttribute("spaceButtonVertical", element, defaultData.showTouchFeedback);
				result.showKeyPress = getBooleanAttribute("spaceTopbarVertical", element, defaultData.showKeyPress);
				result.showHints = getBooleanAttribute("alignBorderToKeyboard", element, defaultData.showHints);
				result.showPreview = getBooleanAttribute("surfaceArrows", element, defaultData.showPreview);
	
				// Each layout yields null when its section is absent or when none of its
				// backgrounds parse.
				result.letterStyle = parseKeyboardBackgrounds(getElementByName("MainLayout", element));
				result.symbolStyle = parseKeyboardBackgrounds(getElementByName("SymbolLayout", element));
				
				Element backgroundElement = getElementByName("Background", element);
				if (backgroundElement != null) {
					result.background = parseDrawableStyle(backgroundElement, null);
					result.index = getColorAttribute("color", backgroundElement, 0);
				}
	
				result.shiftStyle = parseEdgeBackground(getElementByName("BorderLayoutLeft", element));
				result.actionStyle = parseEdgeBackground(getElementByName("BorderLayoutRight", element));
	
				// if only one border is set, use it for both sides
				if ((result.shiftStyle == null && result.actionStyle != null) || (result.shiftStyle != null && result.actionStyle == null)) {
					if (result.shiftStyle == null) {
						result.shiftStyle = result.actionStyle;
					} else if (result.actionStyle == null) {
						result.actionStyle = result.shiftStyle;
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Edits result in place: the popup ratio point (changed through the reference held in
	 * result.ratio, so that field must be non-null), the overlay color, the transparency, and the
	 * label size and color, each defaulting to its current value. The popup background is replaced
	 * only when a Background child exists, and it becomes null if that child has neither drawableC
	 * nor a non-zero color.
	 */
	private void parsePopupLetter(Element element, PopupStyle result) {
		try {
			PointF ratio = result.ratio;
			ratio.x = getFloatAttribute("ratioX", element, ratio.x);
			ratio.y = getFloatAttribute("ratioY", element, ratio.y);
			
			result.colorOverlay = getColorAttribute("overlayColor", element, result.colorOverlay);
			result.alpha = getFloatAttribute("transparency", element, result.alpha);

			Element labelElement = getElementByName("Label", element);
			if (labelElement != null) {
				result.sizeLabel = getFloatAttribute("size", labelElement, result.sizeLabel);
				result.colorLabel = getColorAttribute("color", labelElement, result.colorLabel);
			}

			Element backgroundElement = getElementByName("Background", element);
			if (backgroundElement != null) {
				result.bgPopup = parseBackgroundOrColor(backgroundElement, null);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Fills the shortcut key preview. overlayColor defaults to 0 rather than to any earlier value.
	 * Label size, color and font fall back to styleData, which parseTheme passes as the letter key
	 * style, and they are copied straight from it when there is no Label child. Each
	 * ShortcutAction child writes one slot of result.states in place.
	 */
	private void parseShortcutKeys(Element element, PreviewStyle result, LabelStyle styleData) {
		try {
			result.overlayColor = getColorAttribute("overlayColor", element, 0);

			Element backgroundElement = getElementByName("Background", element);
			if (backgroundElement != null) {
				result.background = parseBackgroundOrColor(backgroundElement, null);
			}

			Element feedbackBackgroundElement = getElementByName("BackgroundDisable", element);
			if (feedbackBackgroundElement != null) {
				result.feedbackBackground = parseBackgroundOrColor(feedbackBackgroundElement, null);
			}

			Element labelElement = getElementByName("Label", element);
			if (labelElement != null) {
				FontStyle labelStyle = styleData.getLabelAppearance();
				result.sizeRatio = getFloatAttribute("size", labelElement, styleData.getSizeLabel());
				result.colorStyle = getColorAttribute("color", labelElement, styleData.getColorLabel());

				Element appearanceElement = getElementByName("TextAppearance", labelElement);
				if (appearanceElement != null) {
					// The fallback font is the letter style's appearance, so a partial
					// TextAppearance edits that font.
					labelStyle = parseTextAppearance(appearanceElement, labelStyle);
				}
				result.font = labelStyle;
			} else {
				result.sizeRatio = styleData.getSizeLabel();
				result.colorStyle = styleData.getColorLabel();
				result.font = styleData.getLabelAppearance();
			}

			DrawableEntry[] shortcutIcons = result.states;
			NodeList shortcutNodes = getNodeListByName("ShortcutAction", element);
			if (shortcutNodes != null && shortcutNodes.getLength() > 0) {
				int count = shortcutNodes.getLength();
				for (int i = 0; i < count; i++) {
					try {
						Element child = (Element) shortcutNodes.item(i);
						if (child != null) {
							parseShortcutAction(child, shortcutIcons);
						}
					} catch (Exception e) {
						// ignore this element
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Resolves the id to a ShortcutAction and stores a new DrawableEntry in result at that
	 * action's altCode, replacing any earlier entry for the same action. drawLetter is read only
	 * when no drawable name is given; otherwise landscape keeps whatever new DrawableEntry() set.
	 * An id that does not resolve, or an index outside the array, ends in the catch before the
	 * write happens.
	 */
	private void parseShortcutAction(Element element, DrawableEntry[] result) {
		try {
			String idString = getStringAttribute("id", element, null);
			if (!TextUtils.isEmpty(idString)) {
				ShortcutAction action = ShortcutAction.valueOf(idString);
				if (action != null) {
					DrawableEntry entry = new DrawableEntry();
					entry.name = getStringAttribute("drawable", element, null);
					if (TextUtils.isEmpty(entry.name)) {
						entry.landscape = getBooleanAttribute("drawLetter", element, false);
					}
					Element backgroundElement = getElementByName("Background", element);
					if (backgroundElement != null) {
						entry.drawable = parseBackgroundOrColor(backgroundElement, null);
					}
					result[action.altCode] = entry;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Puts each node's id and integer value into result. An empty or missing id skips the node, a
	 * missing value stores 0, and a repeated id overwrites the earlier value. A node that fails is
	 * skipped without stopping the loop.
	 */
	private void parseIntValues(NodeList nodes, HashMap result) {
		if (nodes == null) {
			return;
		}
		int count = nodes.getLength();
		for (int i = 0; i < count; i++) {
			try {
				Element child = (Element) nodes.item(i);
				if (child != null) {
					String key = getStringAttribute("id", child, "");
					int value = getIntAttribute("value", child, 0);
					if (!TextUtils.isEmpty(key)) {
						result.put(key, value);
					}
				}
			} catch (Exception e) {
				// ignore this element
			}
		}
	}
	
	/**
	 * Builds one SuggestionStyle per SolutionTextStyle node and stores it at the styleIndex of the
	 * core SuggestionStyle that the id resolves to; a later node with the same id replaces an
	 * earlier one. The unqualified SuggestionStyle is the theme data object, while the fully
	 * qualified one from the core package is the id lookup. A missing color is 0.
	 */
	private void parseSolutionStyles(SuggestionStyle[] components, NodeList solutionStyles, Element element) {
		try {
			if (solutionStyles != null && solutionStyles.getLength() > 0) {
				int count = solutionStyles.getLength();
				FontStyle defaultFont = FontStyle.getDefault();
				for (int i = 0; i < count; i++) {
					Element child = (Element) solutionStyles.item(i);
					if (child != null) {
						String idString = getStringAttribute("id", child, "");
						try {
							com.zendezo.slideit.core.SuggestionStyle style = null;
							if (!TextUtils.isEmpty(idString)) {
								style = com.zendezo.slideit.core.SuggestionStyle.fromName(idString);
							}
							if (style != null) {
								int color = getColorAttribute("color", child, 0);
								Element fontElement = getElementByName("TextAppearance", child);
								// parseTextAppearance returns defaultFont for a null element or
								// for a TextAppearance without a typeface, so such styles use the
								// default font.
								FontStyle font = parseTextAppearance(fontElement, defaultFont);
								
								ThemeLayerBackground background = null;
								Element backgroundElement = getElementByName("Background", child);
								if (backgroundElement != null) {
									// Layer form is requested so the cast to ThemeLayerBackground
									// holds; both backgrounds stay null when absent or unparsable.
									ThemeBackgroundData backgroundObj = parseBackgroundOrColorTyped(backgroundElement, null, true);
									if (backgroundObj != null) {
										background = (ThemeLayerBackground) backgroundObj;
									}
								}
								ThemeLayerBackground feedbackBackground = null;
								Element feedbackBackgroundElement = getElementByName("FeedbackBackground", child);
								if (feedbackBackgroundElement != null) {
									ThemeBackgroundData backgroundObj = parseBackgroundOrColorTyped(feedbackBackgroundElement, null, true);
									if (backgroundObj != null) {
										feedbackBackground = (ThemeLayerBackground) backgroundObj;
									}
								}
								
								SuggestionStyle data = new SuggestionStyle(color, font, background, feedbackBackground);
								components[style.styleIndex] = data;
							}
						} catch (Exception e) {
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Gives every SuggestionStyle slot that is still null the entry at the default style's slot.
	 * When that entry is also missing, it builds a new one from defaultColor and the default font
	 * with no backgrounds. One instance is shared by all the slots filled here. parseTheme passes
	 * the letter label color, so suggestions without a style take the letter key color.
	 */
	private void fillSolutionStyles(SuggestionStyle[] components, int defaultColor) {
		try {
			// iterate through the names and set default
			SuggestionStyle defaultData = components[com.zendezo.slideit.core.SuggestionStyle.DEFAULT_SOL_STYLE.ordinal()];
			if (defaultData == null) {
				defaultData = new SuggestionStyle(defaultColor, FontStyle.getDefault(), null, null);
			}
			com.zendezo.slideit.core.SuggestionStyle[] values = com.zendezo.slideit.core.SuggestionStyle.values();
			for (com.zendezo.slideit.core.SuggestionStyle style : values) {
				if (components[style.styleIndex] == null) {
					components[style.styleIndex] = defaultData;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads a border's normal and edge backgrounds, plus a color from each, into a new ShapeStyle.
	 * That ShapeStyle is returned in every case, including a null element or an exception; after
	 * an exception it holds only the fields set before the failure.
	 */
	private ShapeStyle parseEdgeBackground(Element element) {
		ShapeStyle result = new ShapeStyle();
		try {
			if (element != null) {
				Element normalElement = getElementByName("Background", element);
				result.normalDrawable = (normalElement != null) ? parseDrawableStyle(normalElement, null) : null;
				result.insetLeft = getColorAttribute("color", normalElement, 0);
				Element pressedElement = getElementByName("BackgroundEdge", element);
				result.pressedDrawable = (pressedElement != null) ? parseDrawableStyle(pressedElement, null) : null;
				result.insetTop = getColorAttribute("color", pressedElement, 0);
			}
		} catch (Exception e) {
			return result;
		}
		return result;
	}
	
	/**
	 * Starts from the default mode and replaces it only when a FadeMode child names a mode that
	 * ThemeMode.valueOf resolves. Otherwise, or on an exception, result keeps the default mode.
	 */
	private void parseFadeMode(Element element, ThemeStyle result, ThemeStyle defaultStyle) {
		try {
			result.mode = defaultStyle.mode;
			Element modeElement = getElementByName("FadeMode", element);
			if (modeElement != null) {
				String idString = getStringAttribute("id", modeElement, null);
				if (!TextUtils.isEmpty(idString)) {
					ThemeMode mode = ThemeMode.valueOf(idString);
					if (mode != null) {
						result.mode = mode;
					}
				}
			}
		} catch (Exception e) {
		}
	}

	private ThemeBackgroundData parseBackgroundOrColor(Element element, ThemeBackgroundData defaultValue) {
		return parseBackgroundOrColorTyped(element, defaultValue, false);
	}
	
	/**
	 * Accepts a background given either as drawable names or as a single color. The drawable form
	 * wins when drawableC is present. Otherwise a color attribute builds a color-only background,
	 * but a color that reads as 0 is ignored and defaultValue is returned. layer selects
	 * ThemeLayerBackground so callers can cast the result.
	 */
	private ThemeBackgroundData parseBackgroundOrColorTyped(Element element, ThemeBackgroundData defaultValue, boolean layer) {
		try {
			ThemeBackgroundData value = parseDrawableStyleTyped(element, defaultValue, layer);
			if (value != null) {
				defaultValue = value;
			} else if (value == null && element != null && element.hasAttribute("color")) {
				ThemeBackgroundData background = null;
				if (layer) {
					background = new ThemeLayerBackground();
				} else {
					background = new ThemeBackgroundData();
				}
				int tempColor = getColorAttribute("color", element, 0);
				if (tempColor != 0) {
					background.color = tempColor;
					defaultValue = background;
				}
			}
		} catch (Exception e) {
			return defaultValue;
		}
		return defaultValue;
	}

	// parse theme data
	public Theme parseTheme(InputStream stream) {
		Theme result = null;
		try {
			// These section objects are filled in place by the helpers below and handed to the
			// Theme constructor at the end.
			KeyTheme background = KeyTheme.createDefault();
			ThemeStyle resourceCache = new ThemeStyle();
			ThemeOutline outlineLayout = new ThemeOutline();
			PopupStyle popupLayout = new PopupStyle();
			SuggestionStyle[] components = new SuggestionStyle[com.zendezo.slideit.core.SuggestionStyle.values().length];
			PreviewStyle previewKeys = new PreviewStyle();
			HashMap keysById = null;
			SparseArray resourceOverrides = new SparseArray(10);

			// The default theme supplies every fallback value; paintSlideLetters and
			// paintPopupResize start as its objects and are replaced only when their sections
			// exist.
			Theme defaultData = Theme.createDefault(false);
			KeyTheme defaultBackground = defaultData.getBackground();
			ThemeStyle defaultResourceCache = defaultData.getResourceCache();
			StrokeStyle defaultCustomPaint = defaultResourceCache.background;
			TextPaintStyle defaultTextCache = defaultResourceCache.text;
			
			StrokeStyle paintSlideLetters = defaultData.getSlideLetterPaint();
			ButtonPaintStyle paintPopupResize = defaultData.getButtonPaint();

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// builder.parse throws on malformed XML; the outer catch handles that and returns the
			// default theme.
			Document doc = builder.parse(stream);
			doc.getDocumentElement().normalize();

			Element rootEle = doc.getDocumentElement();

			// set to default or use current values in case of exception
			int themeId = getIntAttribute("id", rootEle, defaultData.getThemeId());
			// versionCode defaults to 1 rather than to the default theme's value.
			int versionCode = getIntAttribute("versionCode", rootEle, 1);
			int density = getIntAttribute("density", rootEle, defaultData.getDensity());
			float scale = getFloatAttribute("xlargeDrawableRatio", rootEle, defaultData.getScale());
			String themeName = getStringAttribute("name", rootEle, defaultData.getName());

			Element keyboardKeys = getElementByName("Keyboard", rootEle);
			parseLayout(keyboardKeys, background, defaultBackground);

			Element keyData = getElementByName("KeyLetter", rootEle);
			// Order matters: extraData below falls back to symbolData, and optionData falls back
			// to buttonData, so KeySymbol and KeyButton must be parsed before KeyEmoticon and
			// KeyOption.
			LabelStyle letterData = parseKeyData(keyData, defaultData.getKeyLetter(), true);

			keyData = getElementByName("KeyButton", rootEle);
			LabelStyle buttonData = parseKeyData(keyData, defaultData.getKeyButton(), true);

			keyData = getElementByName("KeySymbol", rootEle);
			LabelStyle symbolData = parseKeyData(keyData, defaultData.getKeySymbol(), true);

			keyData = getElementByName("KeyEmoticon", rootEle);
			LabelStyle extraData = parseKeyData(keyData, symbolData, true);

			keyData = getElementByName("KeyOption", rootEle);
			LabelStyle optionData = parseKeyData(keyData, buttonData, true);

			Element customKeys = getElementByName("CustomKeys", rootEle);
			if (customKeys != null) {
				// These five names are the only values a custom Key's parent attribute can refer
				// to.
				HashMap keyMap = new HashMap(5);
				keyMap.put("KeyLetter", letterData);
				keyMap.put("KeySymbol", symbolData);
				keyMap.put("KeyButton", buttonData);
				keyMap.put("KeyOption", optionData);
				keyMap.put("KeyEmoticon", extraData);

				keysById = parseKeyMap(customKeys, keyMap);
			}
			// Without CustomKeys, or when it has no Key children, an empty map is filled entirely
			// by fillMissingKeys.
			if (keysById == null) {
				keysById = new HashMap(5);
			}
			// Areas that custom keys did not set take buttonData as their base.
			fillMissingKeys(keysById, buttonData, optionData);

			Element shortcutKeyData = getElementByName("ShortcutKeys", rootEle);
			parseShortcutKeys(shortcutKeyData, previewKeys, letterData);

			Element strokeData = getElementByName("PaintSlideLetters", rootEle);
			if (strokeData != null) {
				int color = paintSlideLetters.getColor();
				color = getColorAttribute("color", strokeData, color);
				float value = paintSlideLetters.getStrokeWidth();
				float strokeWidth = getFloatAttribute("strokeWidth", strokeData, value);
				// A missing strokeWidthLandscape falls back to the portrait width just read; for
				// example, strokeWidth="6" alone gives 6 for both orientations.
				float strokeWidthLandscape = getFloatAttribute("strokeWidthLandscape", strokeData, strokeWidth);
				paintSlideLetters = new StrokeStyle(strokeWidth, strokeWidthLandscape, color, -1);
			}
			
			// Both overlay sections write into the same outlineLayout and resourceOverrides; the
			// popup pass adds the 200 offset so its keys stay apart from the view's.
			Element arrowLayout = getElementByName("ViewArrows", rootEle);
			if (arrowLayout != null) {
				parseOverlayBackgrounds(arrowLayout, outlineLayout, resourceOverrides, false);
			}
			arrowLayout = getElementByName("PopupArrows", rootEle);
			if (arrowLayout != null) {
				parseOverlayBackgrounds(arrowLayout, outlineLayout, resourceOverrides, true);
			}
			Element popupLetter = getElementByName("PopupLetter", rootEle);
			if (popupLetter != null) {
				parsePopupLetter(popupLetter, popupLayout);
			}

			Element popupResize = getElementByName("PopupResize", rootEle);
			// parsePopupResize returns the default paint unchanged when the section is absent.
			paintPopupResize = parsePopupResize(popupResize, paintPopupResize);
			
			// banner area
			Element topbar = getElementByName("Topbar", rootEle);
			Element strokeChoices = getElementByName("PaintSeparatorChoices", topbar);
			Element labelBanner = getElementByName("BannerTextStyle", topbar);
			Element componentData = getElementByName("BannerSuggestions", topbar);
			
			// backgrounds
			if (topbar != null) {
				resourceCache.title = getStringAttribute("drawable", topbar, null);
				if (strokeChoices != null) {
					int color = defaultCustomPaint.getColor();
					color = getColorAttribute("color", strokeChoices, color);
					float value = defaultCustomPaint.getStrokeWidth();
					float strokeWidth = getFloatAttribute("strokeWidth", strokeChoices, value);
					float strokeWidthLandscape = getFloatAttribute("strokeWidthLandscape", strokeChoices, strokeWidth);
					String drawable = getStringAttribute("drawable", strokeChoices, "");
					StrokeStyle customPaint = new StrokeStyle(strokeWidth, strokeWidthLandscape, color, -1);
					// The separator's drawable name is stored in resourceCache.fontName next to
					// its stroke paint.
					resourceCache.fontName = drawable;
					resourceCache.background = customPaint;
				} else {
					resourceCache.background = defaultCustomPaint;
				}
				if (labelBanner != null) {
					resourceCache.text = parseLabelStyle(labelBanner, defaultTextCache);
				} else {
					resourceCache.text = defaultTextCache;
				}
				if (componentData != null) {
					// Banner settings fall back to the default theme's resource cache; the
					// per-word suggestion styles are then read from the SolutionTextStyle
					// children.
					parseBannerSuggestions(componentData, resourceCache, defaultResourceCache);
					// suggestion words
					parseSolutionStyles(components, getNodeListByName("SolutionTextStyle", componentData), componentData);
				}
			} else {
				resourceCache.background = defaultCustomPaint;
				resourceCache.text = defaultTextCache;
			}
			
			// fill missing suggestion styles
			fillSolutionStyles(components, letterData.colorLabel);
			resourceCache.setComponents(components);
			
			// initialize theme with data
			result = new Theme(themeId, versionCode, themeName, density, scale, 
					background, letterData, buttonData, symbolData, extraData, optionData,
					previewKeys, resourceCache,
					paintSlideLetters, paintPopupResize, popupLayout, outlineLayout);
			result.setKeysById(keysById);
			result.setExtraValues(resourceOverrides);
			
		} catch (Exception e) {
			Log.e("ThemeParser", "Failed parse " + e.getMessage());
			// Any failure replaces the whole result with the default theme and discards the
			// sections already parsed.
			result = Theme.createDefault(true);
		} finally {
			// The stream is closed here on every path, so callers must not reuse it.
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
					Log.e("ThemeParser", "Failed parse close stream " + e.getMessage());
				}
			}
		}
		return result;
	}

	// parse theme info
	public ThemeInfo parseInfo(InputStream stream) {
		// Reads only the root's versionCode, name and description; name and description default to
		// empty. Returns null when the document cannot be parsed, and closes the stream either
		// way.
		ThemeInfo result = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(stream);
			doc.getDocumentElement().normalize();

			Element rootEle = doc.getDocumentElement();

			// set to default or use current values in case of exception
			int versionCode = getIntAttribute("versionCode", rootEle, 1);
			String themeName = getStringAttribute("name", rootEle, "");
			String description = getStringAttribute("description", rootEle, "");

			result = new ThemeInfo(versionCode, themeName, description);
		} catch (Exception e) {
			Log.e("ThemeParser", "Failed parseInfo " + e.getMessage());
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
					Log.e("ThemeParser", "Failed parseInfo close stream " + e.getMessage());
				}
			}
		}
		return result;
	}

	public HashMap parseExtraAttributes(InputStream stream) {
		// Collects AttributeInt values under ExtraAttributes into a map from id to integer value,
		// using parseIntValues, and closes the stream on every path.
		HashMap result = new HashMap(10);
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(stream);
			doc.getDocumentElement().normalize();

			Element rootEle = doc.getDocumentElement();

			Element attributeData = getElementByName("ExtraAttributes", rootEle);
			NodeList nodes = getNodeListByName("AttributeInt", attributeData);
			parseIntValues(nodes, result);
		} catch (Exception e) {
			Log.e("ThemeParser", "Failed parseInfo " + e.getMessage());
			// On failure null is returned instead of the partly filled map.
			result = null;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
					Log.e("ThemeParser", "Failed parseInfo close stream " + e.getMessage());
				}
			}
		}
		return result;
	}

}
