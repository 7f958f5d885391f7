/*
 * Computes the pixel geometry of an on-screen keyboard: row heights and tops from screen metrics
 * and theme flags, the position of every letter and symbol key, and the rectangles of the edge,
 * command and bottom-row keys for the letter and symbol modes. The constructor runs initFromTheme,
 * which calls applyLayout for the vertical metrics and then updateScale, which writes global
 * ScreenMetrics scales, lays out the letter and symbol keys and hands their centres to
 * IEngineLib.doSetLayoutData. buildKeys must follow to create the mode-specific key areas, written
 * against a 240-unit width, and register each in per-mode lists and a code-indexed SparseArray.
 * applyTheme must also run after layout to produce the template rectangles that
 * findNearestKeyIndex moves over the key origins, while getKeyAreaAt resolves functional keys.
 * Several static fields and ScreenMetrics values are shared across instances and rewritten during
 * layout.
 */
package com.zendezo.slideit.core;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.zendezo.slideit.dataobject.ActionKey;
import com.zendezo.slideit.dataobject.AreaRect;
import com.zendezo.slideit.dataobject.EnterKeyObject;
import com.zendezo.slideit.dataobject.IconAreaRect;
import com.zendezo.slideit.dataobject.IconObject;
import com.zendezo.slideit.dataobject.ShiftKey;
import com.zendezo.slideit.dataobject.SlideObject;
import com.zendezo.slideit.dataobject.SmileyKey;
import com.zendezo.slideit.dataobject.TextKey;
import com.zendezo.slideit.dataobject.TextObject;
import com.zendezo.slideit.dataobject.ThemedDrawItem;
import com.zendezo.slideit.language.LanguageManager;
import com.zendezo.slideit.language.MessageKey;
import com.zendezo.slideit.language.TextFormatter;
import com.zendezo.slideit.preference.ArrowPadMode;
import com.zendezo.slideit.preference.SttButtonPosition;
import com.zendezo.slideit.preference.ScreenMetrics;
import com.zendezo.slideit.theme.KeyTheme;
import com.zendezo.slideit.theme.PreviewStyle;
import com.zendezo.slideit.theme.StrokeStyle;
import com.zendezo.slideit.theme.Theme;
import com.zendezo.slideit.theme.ThemeStyle;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class KeyboardLayout extends KeyLayoutBase {

	/**
	 * Static scale values shared by every instance: keyHeightScale is reset in initFromTheme (1 on
	 * tablets, 1.25 otherwise), labelSize in updateScale, and widthScale and iconScale in
	 * applyTheme, where scaleWidth reads them.
	 */
	public static float keyHeightScale = 1.25f;
	public static float widthScale = 1f;
	public static float iconScale = 1f;
	public static float labelSize = 26f;
	/**
	 * Floor for the extra arrow-pad row height; updateBannerTop writes it and updateExtraRow reads
	 * it.
	 */
	private static int minExtraRowHeight = 0;

	private final String TAG = "LayoutKeyboard";
	/**
	 * Multiplier separating modes in keysByCode, so a mode's key codes must stay below 1000 to
	 * avoid colliding with the next mode's entries.
	 */
	private final int keyCodeStride = 1000;
	private final int baseKeyWidth = 22;
	private final int baseKeyHeight = 22;
	private final int smallKeyGap = 2;
	private final int largeKeyGap = 2;
	private final float baseLabelSizeDp = 26f;
	private final float minScaleRatio = 0.85f;

	/**
	 * Height of the strip above the first letter row, since row1Top starts just below it;
	 * applyLayout recomputes it and every row metric, so these initial values only hold until the
	 * constructor runs.
	 */
	public int keyHeight = 26;
	private int keyGap = 2;
	private int row1Height = 32;
	private int row2Height = 32;
	private int row3Height = 32;
	private int bottomRowHeight = 28;
	private int extraRowHeight = 0;
	/**
	 * Each top is the previous top plus that row's height and a gap.
	 */
	private int row1Top = keyHeight + keyGap;
	private int row2Top = row1Top + row1Height + keyGap;
	private int row3Top = row2Top + row2Height + keyGap;
	private int bottomRowTop = row3Top + row3Height + keyGap;

	/**
	 * Theme-driven switches set in initFromTheme: scaleKeys puts gaps between letter keys,
	 * fixedSpacing keeps edge keys at their grid positions instead of snapping them to the letter
	 * keys, and the three has* flags decide where gaps go in applyLayout.
	 */
	private boolean scaleKeys = true;
	private boolean fixedSpacing = true;
	private boolean hasSideMargin = true;
	private boolean hasRowGap = true;
	private boolean hasEdgeGap = true;
	private boolean hintEnabled = true;

	/**
	 * Top-left corner of each letter key, row by row; each rowBounds point holds a row's left edge
	 * in x and its right edge in y.
	 */
	private Point[] letterPoints;
	private Point[] rowBounds = new Point[3];
	private Point[] symbolPoints;
	/**
	 * Key centres, kept only between their computation and the hand-off to IEngineLib in
	 * layoutLetterKeys.
	 */
	private int[] letterCenterX = null;
	private int[] letterCenterY = null;
	private int[] symbolCenterX = null;
	private int[] symbolCenterY = null;
	/**
	 * Template key rectangles built in applyTheme; findNearestKeyIndex moves them to each key
	 * origin.
	 */
	private Rect letterBounds = null;
	private Rect symbolBounds = null;
	/**
	 * keysByMode keeps keys in insertion order per mode for hit testing, and keysByCode indexes
	 * the same keys by code for getKeyByArea.
	 */
	private SparseArray keysByCode;
	private ArrayList[] keysByMode;

	private float labelTextSize;
	private float iconSize;

	private String language = "eng";
	private boolean hasAddSupKey = false;

	/**
	 * Copy of the add-sup key's bounds used only by getKeyAreaAt to redirect banner hits; it is
	 * not registered in the key lists.
	 */
	protected AreaRect addSupArea;
	protected TextKey letterBoard;
	protected SmileyKey symbolBoard;
	protected int paddingLeft;
	protected int paddingRight;
	protected SlideObject bannerArea;
	protected float bannerWidth;
	protected ThemedDrawItem mainArea;
	protected AreaRect fullArea;
	protected AreaRect keyboardArea;

	/**
	 * Clamp limits for touch coordinates in getKeyAreaAt, set in updateScale ten pixels inside the
	 * keyboard edges.
	 */
	public int maxY;
	public int minX;
	public int maxX;

	/**
	 * All geometry is computed here; buildKeys and applyTheme still have to be called before key
	 * areas and nearest-key templates exist.
	 */
	public KeyboardLayout(String language, boolean hasAddSupKey, Theme theme, int width, float ratio, int screenHeight, int padding, float yRatio, int extraWidth, int arrowPadMode) {
		this.language = language;
		this.hasAddSupKey = hasAddSupKey;
		initFromTheme(theme, width, ratio, screenHeight, padding, yRatio, extraWidth, arrowPadMode);
	}

	/**
	 * Squared distance avoids a square root because callers only compare values.
	 */
	private float squaredDistance(int x1, int y1, int x2, int y2) {
		float dx = x1 - x2;
		float dy = y1 - y2;
		return dx * dx + dy * dy;
	}

	// Squared distance from a touch point to a key rectangle; horizontal misses are weighted less.
	private float distanceToRect(int x, int y, Rect rect) {
		// Above or below the key the distance is to the nearest point of the top or bottom edge;
		// beside it only the horizontal miss counts, scaled by 0.7. Example: rect.left 10, x 4 and
		// y within the key give 0.7 * 36 = 25.2. A point inside returns 0, which
		// findNearestKeyIndex treats as a direct hit.
		if (y < rect.top) {
			return distanceToSegment(rect.left, rect.top, rect.right, rect.top, x, y);
		} else if (y > rect.bottom) {
			return distanceToSegment(rect.left, rect.bottom, rect.right, rect.bottom, x, y);
		} else if (x < rect.left) {
			return (float) (0.7d * Math.pow(rect.left - x, 2));
		} else if (x > rect.right) {
			return (float) (0.7d * Math.pow(x - rect.right, 2));
		} else {
			return 0f;
		}
	}

	/**
	 * Rounds half away from zero: 2.5 becomes 3 and -2.5 becomes -3.
	 */
	private int round(double v) {
		if (v < 0d) {
			return (int) Math.ceil(v - 0.5d);
		} else {
			return (int) Math.floor(v + 0.5d);
		}
	}

	/**
	 * Returns the gap between keys: for each row, the space left after k keys of nominal width 22
	 * * baseScale is shared over k - 1 gaps, and the smallest row wins. The result is at least 2
	 * and, when above 2, at most 2 * baseScale * largeScale. Example: baseScale 1 and a 230-pixel
	 * row of 10 keys give (230 - 220) / 9 = 1, raised to 2. A row count of 1 divides by zero and
	 * throws ArithmeticException.
	 */
	private int computeKeyWidth(int w1, int w2, int w3, int k1, int k2, int k3) {
		int sep = (int) (22f * ScreenMetrics.baseScale);
		int m1 = (w1 - (sep * k1)) / (k1 - 1);
		int m2 = (w2 - (sep * k2)) / (k2 - 1);
		int m3 = (w3 - (sep * k3)) / (k3 - 1);
		int w = Math.min(m1, Math.min(m2, m3));
		if (w >= 2) {
			if (w > 2) {
				return Math.min(w, (int) (2f * ScreenMetrics.baseScale * ScreenMetrics.largeScale));
			} else {
				return w;
			}
		} else {
			return 2;
		}
	}

	/**
	 * Returns one key size that fits all three rows, then narrows the bounds so each row's keys
	 * are centred. With scaleKeys the given gap sits between keys; a 200-pixel row of 10 keys with
	 * gap 2 allows (200 - 18) / 10 = 18. Without it keys touch and the gap argument is ignored.
	 */
	private int layoutRows(Point[] rowBounds, int width, int w1, int w2, int w3, int k1, int k2, int k3) {
		int keySize;
		int m1;
		int m2;
		int m3;
		if (scaleKeys) {
			m1 = (w1 - (k1 - 1) * width) / k1;
			m2 = (w2 - (k2 - 1) * width) / k2;
			m3 = (w3 - (k3 - 1) * width) / k3;
			keySize = Math.min(m1, Math.min(m2, m3));
			centerPoints(rowBounds, w1, w2, w3,
					keySize * k1 + (k1 - 1) * width,
					keySize * k2 + (k2 - 1) * width,
					keySize * k3 + (k3 - 1) * width);
		} else {
			m1 = w1 / k1;
			m2 = w2 / k2;
			m3 = w3 / k3;
			keySize = Math.min(m1, Math.min(m2, m3));
			centerPoints(rowBounds, w1, w2, w3, keySize * k1, keySize * k2, keySize * k3);
		}
		return keySize;
	}

	// Splits the top symbol row between the command keys in proportion to their label lengths.
	private void layoutCommandKeys(Resources res) {
		// Any exception, such as a missing key, is swallowed and leaves the keys as far as they
		// were updated.
		try {
			AreaRect optKey = getKeyByArea(LayoutMode.SYMBOLS_MODE, KeyArea.SYMB_OPTIONS_PANNEL);
			AreaRect cutKey = getKeyByArea(LayoutMode.SYMBOLS_MODE, KeyArea.SYMB_CUT);
			AreaRect copyKey = getKeyByArea(LayoutMode.SYMBOLS_MODE, KeyArea.SYMB_COPY);
			AreaRect pasteKey = getKeyByArea(LayoutMode.SYMBOLS_MODE, KeyArea.SYMB_PASTE);

			// pad is the margin at each end and padding the gap between neighbours, so
			// remainingWidth removes two pads and three gaps for four keys.
			int padding = (int) (2 * ScreenMetrics.baseScale);
			int pad = (int) (1 * ScreenMetrics.baseScale * ScreenMetrics.largeScale);

			String optText = TextFormatter.getTranslation(MessageKey.CMD_SETTING);
			String cutText = TextFormatter.getTranslation(MessageKey.CMD_CUT);
			String copyText = TextFormatter.getTranslation(MessageKey.CMD_COPY);
			String pasteText = TextFormatter.getTranslation(MessageKey.CMD_PASTE);

			// Each label counts as at least five characters, and in landscape all four count as
			// ten so the keys are equal. Example: keyWidth 240 with both scales at 1 gives pad 1,
			// padding 2 and remainingWidth 232; lengths 8, 5, 5 and 5 give the first key (8 / 23)
			// * 232 = 80 pixels.
			int optLen = Math.max(optText.length(), 5);
			int cutLen = Math.max(cutText.length(), 5);
			int copyLen = Math.max(copyText.length(), 5);
			int pasteLen = Math.max(pasteText.length(), 5);

			if (ScreenMetrics.isLandscape()) {
				optLen = cutLen = copyLen = pasteLen = 10;
			}

			float sum = optLen + cutLen + copyLen + pasteLen;
			int remainingWidth = keyWidth - 2 * pad - 3 * padding;

			optKey.setHorizontal(pad, pad + (int) ((optLen / sum) * remainingWidth));
			cutKey.setHorizontal(optKey.right + padding, optKey.right + padding + (int) ((cutLen / sum) * remainingWidth));
			copyKey.setHorizontal(cutKey.right + padding, cutKey.right + padding + (int) ((copyLen / sum) * remainingWidth));
			pasteKey.setHorizontal(copyKey.right + padding, copyKey.right + padding + (int) ((pasteLen / sum) * remainingWidth));
		} catch (Exception e) {
		}
	}

	/**
	 * Turns fractional row limits into pixels, x being the left edge and y the right edge, so
	 * (0.05, 0.95) on a 240-pixel keyboard gives (12, 228).
	 */
	private void setRowLimits(PointF p1, PointF p2, PointF p3) {
		int w = keyWidth;
		rowBounds[0].set((int) (p1.x * w), (int) (p1.y * w));
		rowBounds[1].set((int) (p2.x * w), (int) (p2.y * w));
		rowBounds[2].set((int) (p3.x * w), (int) (w * p3.y));
	}

	/**
	 * Order matters: the gap, then the key size and centring of rowBounds, then the letter centres
	 * that read the centred rowBounds, then the symbol layout, before both centre sets go to
	 * IEngineLib. The centre arrays are dropped afterwards because only the engine needs them.
	 */
	private void layoutLetterKeys(LangData lang) {
		int lineWay1 = rowBounds[0].y - rowBounds[0].x;
		int lineWay2 = rowBounds[1].y - rowBounds[1].x;
		int lineWay3 = rowBounds[2].y - rowBounds[2].x;
		int k1 = lang.numberOfLetterKeysPerLines[0];
		int k2 = lang.numberOfLetterKeysPerLines[1];
		int k3 = lang.numberOfLetterKeysPerLines[2];
		int width = 0;
		if (scaleKeys) {
			width = computeKeyWidth(lineWay1, lineWay2, lineWay3, k1, k2, k3);
		}
		int keySize = layoutRows(rowBounds, width, lineWay1, lineWay2, lineWay3, k1, k2, k3);
		// letterBoard carries the computed key size and row height; alignBoundaryKeys reads its
		// width and applyTheme later turns it into the search rectangle.
		letterBoard = new TextKey(0, 0, row2Height, keySize, KeyArea.NON_AREA, -1, null, 3, 4, 2, 6, 7, 5);
		computeKeyCenters(keySize, width);
		layoutSymbolKeys();
		int symbolSize = keySize;
		// The symbol size falls back to the letter key size when no symbol board was built.
		if (symbolBoard != null) {
			symbolSize = symbolBoard.getWidth();
		}
		IEngineLib.doSetLayoutData(letterCenterX, letterCenterY, symbolCenterX, symbolCenterY, keySize, row2Height, symbolSize, row2Height);
		letterCenterX = null;
		letterCenterY = null;
		symbolCenterX = null;
		symbolCenterY = null;
	}

	// Keys are kept per mode and looked up by mode * 1000 + area code.
	private void addKeyArea(LayoutMode mode, AreaRect key) {
		int keyCode = key.parent.code;
		int modeIndex = mode.secondaryCode;
		// Keys with a negative mode index or a code of zero or less are not registered anywhere. A
		// repeated code in one mode replaces the earlier keysByCode entry while both stay in the
		// list. Example: code 7 in mode index 1 is stored under 1007.
		if (modeIndex >= 0 && keyCode > 0) {
			ArrayList keyList = keysByMode[modeIndex];
			keyList.add(key);
			keysByCode.put(keyCode + modeIndex * keyCodeStride, key);
		}
	}

	// Closes the gap between each key and the next present one by meeting halfway.
	private void alignKeyAreas(LayoutMode mode, KeyArea[] areas) {
		try {
			int length = areas.length - 1;
			int total = areas.length;
			// Each key is paired with the next present one; an overlap (negative gap) is left as
			// is. Example: current.right 50 and next.left 56 give gap 3, so both edges meet at 53.
			// The loop resumes from that next key; if the key at i is absent, the inner loop runs
			// out and the pass ends.
			for (int i = 0; i < length; ) {
				AreaRect current = getKeyByArea(mode, areas[i]);
				int j = i + 1;
				for (; j < total; j++) {
					AreaRect next = getKeyByArea(mode, areas[j]);
					if (next == null || current == null) continue;
					int gap = (int) ((next.left - current.right) / 2);
					if (gap >= 0) {
						current.right = current.right + gap;
						next.left = current.right;
					}
					break;
				}
				i = j;
			}
		} catch (Exception e) {
		}
	}

	private void initFromTheme(Theme theme, int width, float ratio, int screenHeight, int padding, float yRatio, int extraWidth, int arrowPadMode) {
		// Allocates the two per-mode key lists and the three row bound points that updateScale
		// fills later.
		keysByMode = new ArrayList[2];
		keysByCode = new SparseArray(100);
		for (int i = 0; i < 2; i++) {
			keysByMode[i] = new ArrayList(15);
		}

		for (int i = 0; i < 3; i++) {
			rowBounds[i] = new Point();
		}

		if (ScreenMetrics.isTablet()) {
			keyHeightScale = 1f;
		} else {
			keyHeightScale = 1.25f;
		}

		hintEnabled = true;

		// The theme's key settings are mapped onto the layout switches, and hints are turned off
		// only when the theme hides them and the arrow pad is at the top or bottom.
		if (theme != null) {
			KeyTheme keyTheme = theme.getBackground();
			if (keyTheme != null) {
				scaleKeys = keyTheme.showShadow;
				hasSideMargin = keyTheme.showBorder;
				fixedSpacing = keyTheme.showLabels;
				hasRowGap = keyTheme.showTouchFeedback;
				hasEdgeGap = keyTheme.showKeyPress;
				if (!keyTheme.showHints) {
					if (arrowPadMode == ArrowPadMode.TOP.code || arrowPadMode == ArrowPadMode.BOTTOM.code) {
						hintEnabled = false;
					}
				}
			}
		}

		// applyLayout must run first, because updateScale reads the row tops, row2Height and
		// baseWidth it sets.
		applyLayout(width, ratio, screenHeight, padding, yRatio, extraWidth, arrowPadMode);
		updateScale(width, padding);
	}

	@Override
	protected void applyLayout(int width, float ratio, int screenHeight, int padding, float yRatio, int extraWidth, int arrowPadMode) {
		super.applyLayout(width, ratio, screenHeight, padding, yRatio, extraWidth, arrowPadMode);
		// Derives vertical metrics from scaleFactor * smallScale. Gaps switched off by the theme
		// are not lost: the edge gap and twice the row gap go into extraTop, a third of which is
		// added to each letter row, and a disabled bottom gap is added to the bottom row's height.
		// Example at scale 1 with both edge and side gaps off: extraTop is 2 + 4 = 6, so each
		// letter row grows from 32 to 34.
		float scale = ScreenMetrics.scaleFactor * ScreenMetrics.smallScale;
		int baseRowHeight = (int) (32.0f * scale);
		float baseKeyScale = 26.0f * ScreenMetrics.scaleFactor * this.scaleFactor;
		int smallGap = Math.round(2.0f * scale);
		int largeGap = Math.round(2.0f * scale);
		int extraTop = 0;
		if (!hasEdgeGap) {
			extraTop = largeGap;
			largeGap = 0;
		}

		int rowGap;
		if (!hasSideMargin) {
			extraTop += smallGap * 2;
			rowGap = 0;
		} else {
			rowGap = smallGap;
		}

		if (extraTop > 0) {
			baseRowHeight += extraTop / 3;
		}

		row1Height = baseRowHeight;
		row2Height = baseRowHeight;
		row3Height = baseRowHeight;
		bottomRowHeight = (int) (28.0f * scale);
		keyHeight = (int) baseKeyScale;

		if (!hasRowGap) {
			bottomRowHeight = bottomRowHeight + smallGap;
			smallGap = 0;
		}

		extraRowHeight = 0;
		keyGap = (int) (2.0f * scale);
		// Tops chain downward from the top strip, and baseWidth becomes the bottom row's lower
		// edge plus density padding; updateExtraRow reads baseWidth, so it is set first.
		row1Top = largeGap + keyHeight;
		row2Top = row1Top + row1Height + rowGap;
		row3Top = row2Top + row2Height + rowGap;
		bottomRowTop = row3Top + row3Height + smallGap;
		baseWidth = bottomRowTop + bottomRowHeight + getDensityPadding();
		updateExtraRow(arrowPadMode);
		updateBounds();
	}

	/**
	 * Shrinks each row's [x, y] range equally from both sides by half the unused width, but only
	 * when that half is at least one pixel. Example: a 200-pixel range holding 190 pixels of keys
	 * moves x right and y left by 5.
	 */
	private void centerPoints(Point[] points, int width1, int width2, int width3, int size1, int size2, int size3) {
		int margin;
		if (size1 < width1) {
			margin = (width1 - size1) / 2;
			if (margin >= 1) {
				points[0].x = points[0].x + margin;
				points[0].y = points[0].y - margin;
			}
		}
		if (size2 < width2) {
			margin = (width2 - size2) / 2;
			if (margin >= 1) {
				points[1].x = points[1].x + margin;
				points[1].y = points[1].y - margin;
			}
		}
		if (size3 < width3) {
			margin = (width3 - size3) / 2;
			if (margin >= 1) {
				points[2].x = points[2].x + margin;
				points[2].y = points[2].y - margin;
			}
		}
	}

	/**
	 * Projects the point onto the segment and clamps the projection parameter to [0, 1] so the
	 * nearest point stays on the segment, then returns the squared distance to it; a zero-length
	 * segment uses the distance to its start point. Example: segment (0,0)-(10,0) and point (15,3)
	 * clamp to (10,0), giving 25 + 9 = 34.
	 */
	private float distanceToSegment(int x1, int y1, int x2, int y2, int x, int y) {
		float distance = 1f;
		int dx = x2 - x1;
		int dy = y2 - y1;
		float lengthSq = dx * dx + dy * dy;
		if (0f == lengthSq) {
			distance = squaredDistance(x1, y1, x, y);
		} else {

			distance = ((x - x1) * dx + (y - y1) * dy) / lengthSq;

			if (distance > 1f) {
				distance = 1f;
			} else if (distance < 0f) {
				distance = 0f;
			}

			float distX = (x1 + distance * dx - x);
			float distY = (distance * dy + y1 - y);
			distance = (float) (distY * distY + distX * distX);
		}
		return distance;
	}

	/**
	 * Sets the global scales from the width against a 240-pixel reference, so a width of 720 gives
	 * baseScale 3; in landscape largeScale is the second argument divided by the width. The letter
	 * and symbol layout below read these values.
	 */
	private void updateScale(int width, int screenHeight) {
		ScreenMetrics.baseScale = width / 240f;
		ScreenMetrics.largeScale = 1f;

		if (ScreenMetrics.isLandscape()) {
			ScreenMetrics.largeScale = (float) screenHeight / width;
		}

		// LangData must supply at least three row limit entries, one per letter row, or get
		// throws.
		LangData instance = LangData.getInstance();
		ArrayList limits = instance.getRowLimit();
		PointF p1 = (PointF) limits.get(0);
		PointF p2 = (PointF) limits.get(1);
		PointF p3 = (PointF) limits.get(2);
		setRowLimits(p1, p2, p3);
		layoutLetterKeys(instance);
		// Touch clamps sit ten pixels inside the edges; the full, main, banner and keyboard areas
		// are built 240 wide and then stretched to keyWidth.
		minX = 10;
		maxY = baseWidth - 10;
		maxX = keyWidth - 10;
		fullArea = new AreaRect(new Point(0, 0), 240, baseWidth, KeyArea.NON_AREA, 1, null);
		fullArea.setBounds(0, 0, keyWidth, baseWidth);
		mainArea = new ThemedDrawItem(new Point(0, 0), 240, keyHeight, KeyArea.NON_AREA, -1, null, true, false, true, 9, 8, 10, hasAddSupKey);
		bannerArea = new SlideObject(new Point(0, 0), 240, keyHeight, KeyArea.BANNER_AREA, -1, null, false, InputViewType.MAIN_INPUT_VIEW);
		keyboardArea = new AreaRect(new Point(0, 0), 240, keyHeight, KeyArea.NON_AREA, 35, null);
		mainArea.setHorizontal(0, keyWidth);
		keyboardArea.setHorizontal(0, keyWidth);
		// Label and icon sizes are 40% and 30% of the letter key height, shrunk when smallScale
		// exceeds keyHeightScale. Example: keyHeightScale 1.25 and smallScale 1.5 give 1.25 / 1.5
		// * 1.1 = 0.917, so a 40-pixel key gets labels of (int) 14.67 = 14.
		float scale = 1f;
		if (ScreenMetrics.smallScale > keyHeightScale) {
			scale = keyHeightScale / ScreenMetrics.smallScale * 1.1f;
		}
		labelTextSize = (int) (letterBoard.getHeight() * 0.4f * scale);
		iconSize = (int) (scale * (letterBoard.getHeight() * 0.3f));
		labelSize = 26 * ScreenMetrics.scaleFactor;
	}

	/**
	 * Rebuilds the key areas of both modes, with positions and widths given on the 240-wide grid.
	 * The mode lists are cleared first so repeated calls do not stack keys, and keysByCode entries
	 * are replaced as the same codes are added again.
	 */
	public void buildKeys(Resources resources, Theme theme, int width, SttButtonPosition arrowPadSide, boolean showKbdMode) {
		boolean isLandscape = ScreenMetrics.isLandscape();
		boolean hasLangKey = hasAddSupKey;
		boolean isBric = language.equals("bds");
		// isKorean is set only for the codes "end" and "nod"; LanguageManager.isKorean is
		// consulted separately below.
		boolean isKorean = false;
		if (language.equals("end") || language.equals("nod")) {
			isKorean = true;
		}
		boolean isHebrew = language.equals("heb");
		boolean isSpanish = language.equals("svo");
		// Indices 0 to 2 hold the letter rows and 3 to 5 the symbol rows; alignBoundaryKeys trims
		// their edges to the neighbouring keys.
		AreaRect[] letterRows = new AreaRect[6];

		if (keysByMode != null) {
			for (int i = 0; i < 2; i++) {
				if (keysByMode[i] != null) {
					keysByMode[i].clear();
				}
			}
		}

		TextFormatter.reloadTranslations(resources);
		AreaRect row1 = new AreaRect(0, keyHeight, row2Top, keyWidth, KeyArea.LETTERS_AREA, -1, null, false, false, false);
		AreaRect row2 = new AreaRect(0, row2Top, row3Top, keyWidth, KeyArea.LETTERS_AREA, -1, null, false, false, false);
		AreaRect row3 = new AreaRect(0, row3Top, bottomRowTop, keyWidth, KeyArea.LETTERS_AREA, -1, null, false, false, false);
		addKeyArea(LayoutMode.LETTERS_MODE, row1);
		addKeyArea(LayoutMode.LETTERS_MODE, row2);
		addKeyArea(LayoutMode.LETTERS_MODE, row3);
		letterRows[0] = row1;
		letterRows[1] = row2;
		letterRows[2] = row3;
		addKeyArea(LayoutMode.LETTERS_MODE, bannerArea);
		float labelScale = this.scaleFactor / 1.2f;
		int iconDimension = (int) (keyWidth * 0.45f);
		// With the add-sup key present, the keyboard-mode key sits at the left of the top strip
		// and the add-sup key is pinned to the right edge; otherwise the two swap sides.
		if (hasLangKey) {
			AreaRect mainKey = new AreaRect(new Point(0, 0), (int) (64f * labelScale), keyHeight, KeyArea.KBD_MODE_AREA, 17, null, false, false, false, InputViewType.MAIN_INPUT_VIEW);
			mainKey.resizeToContent(resources, theme, iconDimension);
			addKeyArea(LayoutMode.LETTERS_MODE, mainKey);
			int addSupKeyWidth = (int) (31f * labelScale);
			AreaRect addSupKey = new AreaRect(new Point(240 - addSupKeyWidth, 0), addSupKeyWidth, keyHeight, KeyArea.ADD_SUP_AREA, 18, null, false, false, false, InputViewType.MAIN_INPUT_VIEW);
			addSupKey.resizeToContent(resources, theme, iconDimension);
			addSupKey.setRight(keyWidth);
			addKeyArea(LayoutMode.LETTERS_MODE, addSupKey);
			addSupArea = new AreaRect(new Point(240 - addSupKeyWidth, 0), addSupKeyWidth, keyHeight, KeyArea.ADD_SUP_AREA, 20, null, false, false, false, InputViewType.MAIN_INPUT_VIEW);
			addSupArea.resizeToContent(resources, theme, iconDimension);
			addSupArea.setRight(keyWidth);
		} else {
			AreaRect kbdModeKey = new AreaRect(new Point((int) (240f - 64f * labelScale), 0), (int) (64f * labelScale), keyHeight, KeyArea.KBD_MODE_AREA, 12, null, false, false, false, InputViewType.MAIN_INPUT_VIEW);
			kbdModeKey.resizeToContent(resources, theme, iconDimension);
			kbdModeKey.setRight(keyWidth);
			addKeyArea(LayoutMode.LETTERS_MODE, kbdModeKey);
			int addSupKeyWidth = (int) (31f * labelScale);
			AreaRect addSupKey = new AreaRect(new Point(0, 0), addSupKeyWidth, keyHeight, KeyArea.ADD_SUP_AREA, 13, null, false, false, false, InputViewType.MAIN_INPUT_VIEW);
			addSupKey.resizeToContent(resources, theme, iconDimension);
			addKeyArea(LayoutMode.LETTERS_MODE, addSupKey);
			addSupArea = new AreaRect(new Point(0, 0), addSupKeyWidth, keyHeight, KeyArea.ADD_SUP_AREA, 15, null, false, false, false, InputViewType.MAIN_INPUT_VIEW);
			addSupArea.resizeToContent(resources, theme, iconDimension);
		}
		// The left slot of the third row gets a shift key, 23 wide for "bds" and 31 otherwise, or
		// a smiley text key when LanguageManager reports the language as Korean. With isKorean
		// set, shift moves to the first row, and with the add-sup key present and isKorean false
		// no shift is added.
		if (!hasLangKey && !isKorean) {
			if (LanguageManager.isKorean(language)) {
				addKeyArea(LayoutMode.LETTERS_MODE, new TextObject(new Point(1, row3Top), 31, row3Height, KeyArea.SMILEYS_AREA, -1, null, true, true, 22, 23, 21, TextFormatter.getTranslation(MessageKey.SYM_SMILE), labelTextSize, "", 0f));
			} else {
				int scale = isBric ? 23 : 31;
				addKeyArea(LayoutMode.LETTERS_MODE, new ShiftKey(new Point(1, row3Top), scale, row3Height, KeyArea.SHIFT_AREA, 31, null, true, true, true, 22, 23, 21, ShiftState.OFF));
			}
		} else {
			if (isKorean) {
				addKeyArea(LayoutMode.LETTERS_MODE, new ShiftKey(new Point(1, row1Top), 31, row1Height, KeyArea.SHIFT_AREA, 31, null, true, true, true, 22, 23, 21, ShiftState.OFF));
			}
		}
		// In each case the bottom row ends at 239. Example with no speech or language key: layout
		// 1-36, comma 38-60, space 62-170 (84 + 24), point 172-194, enter 196-239. showKbdMode
		// shrinks space to 67 and enter to 36 and shifts the rest by 24 for the language key.
		int smileyOffset = 0;
		int spaceWidth = 84;
		int enterWidth = 43;
		if (showKbdMode) {
			spaceWidth = 67;
			enterWidth = 36;
			smileyOffset = 24;
		}
		int arrowPadLeft = 0;
		int arrowPadRight = 0;

		// Either pad variable reserves 24 units for the speech key: RIGHT places it after the
		// point key, any other enabled side before the comma. With the speech key disabled its 24
		// units go to the space bar.
		if (arrowPadSide != SttButtonPosition.DISABLE) {
			if (arrowPadSide == SttButtonPosition.RIGHT) {
				arrowPadLeft = 24;
				arrowPadRight = 0;
			} else {
				arrowPadLeft = 0;
				arrowPadRight = 24;
			}
		} else {
			spaceWidth = spaceWidth + 24;
		}

		addKeyArea(LayoutMode.LETTERS_MODE, new ActionKey(new Point(1, bottomRowTop), 35, bottomRowHeight, KeyArea.LAYOUT_AREA, 39, null, true, true, 22, 23, 21, TextFormatter.getTranslation(MessageKey.LAYOUT_SYMBOL), iconSize));

		if (showKbdMode) {
			addKeyArea(LayoutMode.LETTERS_MODE, new IconObject(new Point(38, bottomRowTop), 22, bottomRowHeight, KeyArea.LANG_AREA, 29, null, true, true, 22, 23, 21, language, labelTextSize));
		}

		if (arrowPadRight > 0) {
			addKeyArea(LayoutMode.LETTERS_MODE, new IconAreaRect(new Point(smileyOffset + 38, bottomRowTop), 22, bottomRowHeight, KeyArea.SPEECH_TO_TEXT_AREA, 28, null, true, true, 22, 23, 21));
		}
		addKeyArea(LayoutMode.LETTERS_MODE, new TextObject(new Point(smileyOffset + 38 + arrowPadRight, bottomRowTop), 22, bottomRowHeight, KeyArea.COMMA_AREA, -1, null, true, true, 22, 23, 21, ",", labelTextSize, "\u2194", labelTextSize * 0.6f));
		addKeyArea(LayoutMode.LETTERS_MODE, new IconAreaRect(new Point(smileyOffset + 62 + arrowPadRight, bottomRowTop), spaceWidth, bottomRowHeight, KeyArea.SPACE_AREA, 24, null, true, true, 22, 23, 21));
		addKeyArea(LayoutMode.LETTERS_MODE, new TextObject(new Point(smileyOffset + 64 + spaceWidth + arrowPadRight, bottomRowTop), 22, bottomRowHeight, KeyArea.POINT_AREA, -1, null, true, true, 22, 23, 21, ".", labelTextSize, ":", labelTextSize * 0.8f));

		if (arrowPadLeft > 0) {
			addKeyArea(LayoutMode.LETTERS_MODE, new IconAreaRect(new Point(smileyOffset + 88 + spaceWidth, bottomRowTop), 22, bottomRowHeight, KeyArea.SPEECH_TO_TEXT_AREA, 28, null, true, true, 22, 23, 21));
		}
		addKeyArea(LayoutMode.LETTERS_MODE, new EnterKeyObject(new Point(smileyOffset + 88 + spaceWidth + arrowPadRight + arrowPadLeft, bottomRowTop), enterWidth, bottomRowHeight, KeyArea.RETURN_AREA, 25, null, true, true, 22, 23, 21, "", labelTextSize));
		// Backspace goes at the right of the first row for isHebrew, isKorean or isSpanish,
		// otherwise at the right of the third row, 23 wide for "bds".
		if (isHebrew || isKorean || isSpanish) {
			addKeyArea(LayoutMode.LETTERS_MODE, new IconAreaRect(new Point(208, row1Top), 31, row1Height, KeyArea.BACK_SPACE_AREA, 30, null, true, true, 22, 23, 21));
		} else {
			int scale = isBric ? 23 : 31;
			addKeyArea(LayoutMode.LETTERS_MODE, new IconAreaRect(new Point(239 - scale, row3Top), scale, row3Height, KeyArea.BACK_SPACE_AREA, 30, null, true, true, 22, 23, 21));
		}

		AreaRect symbolRow1 = new AreaRect(0, keyHeight, row2Top, keyWidth, KeyArea.LETTERS_AREA, -1, null, false, false, false);
		AreaRect symbolRow2 = new AreaRect(0, row2Top, row3Top, keyWidth, KeyArea.LETTERS_AREA, -1, null, false, false, false);
		AreaRect symbolRow3 = new AreaRect(0, row3Top, bottomRowTop, keyWidth, KeyArea.LETTERS_AREA, -1, null, false, false, false);
		addKeyArea(LayoutMode.SYMBOLS_MODE, symbolRow1);
		addKeyArea(LayoutMode.SYMBOLS_MODE, symbolRow2);
		addKeyArea(LayoutMode.SYMBOLS_MODE, symbolRow3);
		letterRows[3] = symbolRow1;
		letterRows[4] = symbolRow2;
		letterRows[5] = symbolRow3;
		// The command row text is 30% of the main strip height; secondaryZh is 1, so the positions
		// below are used as written until layoutCommandKeys redistributes their widths.
		float primaryZh = mainArea.getHeight() * 0.3f;
		float secondaryZh = 1f;
		int symbolRowHeight = 0;
		int baseGap = (int) (2f * ScreenMetrics.scaleFactor * this.scaleFactor);
		symbolRowHeight = (int) (22f * ScreenMetrics.scaleFactor * this.scaleFactor);
		addKeyArea(LayoutMode.SYMBOLS_MODE, new TextObject(new Point((int) (1 * secondaryZh), baseGap), (int) (47f * secondaryZh), symbolRowHeight, KeyArea.SYMB_OPTIONS_PANNEL, -1, null, true, true, false, 37, 38, 36, TextFormatter.getTranslation(MessageKey.CMD_SETTING), primaryZh, 0x9a, InputViewType.MAIN_INPUT_VIEW));
		addKeyArea(LayoutMode.SYMBOLS_MODE, new TextObject(new Point((int) (49 * secondaryZh), baseGap), (int) (31f * secondaryZh), symbolRowHeight, KeyArea.SYMB_CUT, -1, null, true, true, false, 37, 38, 36, TextFormatter.getTranslation(MessageKey.CMD_CUT), primaryZh, 0x9a, InputViewType.MAIN_INPUT_VIEW));
		addKeyArea(LayoutMode.SYMBOLS_MODE, new TextObject(new Point((int) (81 * secondaryZh), baseGap), (int) (33f * secondaryZh), symbolRowHeight, KeyArea.SYMB_COPY, -1, null, true, true, false, 37, 38, 36, TextFormatter.getTranslation(MessageKey.CMD_COPY), primaryZh, 0x9a, InputViewType.MAIN_INPUT_VIEW));
		addKeyArea(LayoutMode.SYMBOLS_MODE, new TextObject(new Point((int) (115 * secondaryZh), baseGap), (int) (33f * secondaryZh), symbolRowHeight, KeyArea.SYMB_PASTE, -1, null, true, true, false, 37, 38, 36, TextFormatter.getTranslation(MessageKey.CMD_PASTE), primaryZh, 0x9a, InputViewType.MAIN_INPUT_VIEW));
		layoutCommandKeys(resources);
		addKeyArea(LayoutMode.SYMBOLS_MODE, new TextObject(new Point(1, row3Top), 31, row3Height, KeyArea.SYMB_SCROLLER, -1, null, true, true, 22, 23, 21, "", iconSize));
		addKeyArea(LayoutMode.SYMBOLS_MODE, new ActionKey(new Point(216, row2Top), 23, row2Height, KeyArea.SMILEYS_AREA, -1, null, true, true, 22, 23, 21, TextFormatter.getTranslation(MessageKey.SYM_SMILE), iconSize));

		// The symbol bottom row has no language key; its space is 105 without the speech key and
		// 81 with it, again ending at 239: layout 1-39, comma 41-63, space 65-170, point 172-194,
		// enter 196-239.
		int spaceWidthLandscape;
		if (arrowPadSide == SttButtonPosition.DISABLE) {
			spaceWidthLandscape = 105;
		} else {
			spaceWidthLandscape = 81;
		}
		addKeyArea(LayoutMode.SYMBOLS_MODE, new ActionKey(new Point(1, bottomRowTop), 38, bottomRowHeight, KeyArea.LAYOUT_AREA, 39, null, true, true, 22, 23, 21, TextFormatter.getTranslation(MessageKey.LAYOUT_ABC), iconSize));
		if (arrowPadRight > 0) {
			addKeyArea(LayoutMode.SYMBOLS_MODE, new IconAreaRect(new Point(41, bottomRowTop), 22, bottomRowHeight, KeyArea.SPEECH_TO_TEXT_AREA, 28, null, true, true, 22, 23, 21));
		}
		addKeyArea(LayoutMode.SYMBOLS_MODE, new TextObject(new Point(arrowPadRight + 41, bottomRowTop), 22, bottomRowHeight, KeyArea.COMMA_AREA, -1, null, true, true, 22, 23, 21, ",", labelTextSize, "\u2194", labelTextSize * 0.6f));
		addKeyArea(LayoutMode.SYMBOLS_MODE, new IconAreaRect(new Point(arrowPadRight + 65, bottomRowTop), spaceWidthLandscape, bottomRowHeight, KeyArea.SPACE_AREA, 24, null, true, true, 22, 23, 21));
		addKeyArea(LayoutMode.SYMBOLS_MODE, new TextObject(new Point(spaceWidthLandscape + 67 + arrowPadRight, bottomRowTop), 22, bottomRowHeight, KeyArea.POINT_AREA, -1, null, true, true, 22, 23, 21, ".", labelTextSize, ":", labelTextSize * 0.8f));
		if (arrowPadLeft > 0) {
			addKeyArea(LayoutMode.SYMBOLS_MODE, new IconAreaRect(new Point(spaceWidthLandscape + 91, bottomRowTop), 22, bottomRowHeight, KeyArea.SPEECH_TO_TEXT_AREA, 28, null, true, true, 22, 23, 21));
		}
		addKeyArea(LayoutMode.SYMBOLS_MODE, new EnterKeyObject(new Point(spaceWidthLandscape + 91 + arrowPadRight + arrowPadLeft, bottomRowTop), 43, bottomRowHeight, KeyArea.RETURN_AREA, 25, null, true, true, 22, 23, 21, "", labelTextSize));
		addKeyArea(LayoutMode.SYMBOLS_MODE, new IconAreaRect(new Point(208, row3Top), 31, row3Height, KeyArea.BACK_SPACE_AREA, 30, null, true, true, 22, 23, 21));

		// In landscape every visible key is re-placed by resetPosition, after which the right-hand
		// top-strip key is pinned to keyWidth again.
		if (isLandscape) {
			for (int i = 0; i < 2; i++) {
				ArrayList keyList = keysByMode[i];
				int count = keyList.size();
				for (int j = 0; j < count; j++) {
					AreaRect key = (AreaRect) keyList.get(j);
					if (key != null && key.visible) {
						key.resetPosition(true);
					}
				}
			}
			layoutAddSupKey();
		}

		// Runs last because it moves edges of the keys built above, using the letter and symbol
		// points from updateScale.
		alignBoundaryKeys(hasLangKey, letterRows, isKorean, isSpanish, isHebrew);
	}

	// Lines up the edge keys with the letter and symbol rows and shares the rows' free space with them.
	private void alignBoundaryKeys(boolean hasLangKey, AreaRect[] letterRows, boolean isKorean, boolean isSpanish, boolean isHebrew) {
		LangData instance = LangData.getInstance();
		int[] letterCounts = instance.numberOfLetterKeysPerLines;
		boolean fixed = fixedSpacing;

		AreaRect shiftKey = null;
		KeyArea shiftArea = KeyArea.SHIFT_AREA;
		if (LanguageManager.isKorean(language)) {
			shiftArea = KeyArea.SMILEYS_AREA;
		}
		shiftKey = getKeyByArea(LayoutMode.LETTERS_MODE, shiftArea);

		Point pt = null;

		// Shift bounds the third letter row except in Korean, where it sits on the first.
		// isHebrew and isSpanish move only the backspace bound to the first row.
		int targetIndex = 2;
		if (isKorean) {
			targetIndex = 0;
		}

		// Without fixed spacing, shift ends where the first key of its row starts, index 19 for
		// rows of 10, 9 and 7 letters, and the row area then begins at shift's right edge. Shift
		// is not adjusted when the add-sup key is present.
		if (shiftKey != null && !hasLangKey) {
			if (!fixed) {
				if (!isKorean) {
					int rowIndex = letterCounts[0] + letterCounts[1];
					pt = getLetterPoint(rowIndex);
				} else {
					pt = getLetterPoint(0);
				}
				shiftKey.right = pt.x;
			}
			letterRows[targetIndex].left = shiftKey.right;
		}

		if (isSpanish || isHebrew) targetIndex = 0;

		AreaRect backspaceKey = getKeyByArea(LayoutMode.LETTERS_MODE, KeyArea.BACK_SPACE_AREA);
		// Without fixed spacing, backspace starts right after the last letter of its row, index 25
		// for rows of 10, 9 and 7 or index 9 when it sits on the first row, and the row area ends
		// there.
		if (backspaceKey != null) {
			int totalWidth = 0;
			if (!fixed) {
				int keyIndex;
				if (isKorean || isHebrew || isSpanish) {
					keyIndex = letterCounts[0] - 1;
				} else {
					keyIndex = letterCounts[0] + letterCounts[1] + letterCounts[2] - 1;
				}
				pt = getLetterPoint(keyIndex);
				totalWidth = letterBoard.getWidth();
				backspaceKey.left = pt.x + totalWidth;
			}
			letterRows[targetIndex].right = backspaceKey.left;
		}

		// The bottom-row keys are then spread so neighbours meet halfway between them.
		if (!fixed) {
			KeyArea[] bottomKeys = new KeyArea[]{
					KeyArea.LAYOUT_AREA,
					KeyArea.LANG_AREA,
					KeyArea.COMMA_AREA,
					KeyArea.SPACE_AREA,
					KeyArea.POINT_AREA,
					KeyArea.SPEECH_TO_TEXT_AREA,
					KeyArea.RETURN_AREA
			};
			alignKeyAreas(LayoutMode.LETTERS_MODE, bottomKeys);
		}

		// Symbol mode uses the symbol key width: smiley follows the last key of symbol row two,
		// the scroller ends at the first key of row three and backspace follows the last symbol.
		// The symbol row areas are trimmed to these edges even with fixed spacing.
		AreaRect smileyKey = getKeyByArea(LayoutMode.SYMBOLS_MODE, KeyArea.SMILEYS_AREA);
		int keyWidth = symbolBoard.getWidth();
		int[] symbolCounts = instance.numberOfSymbolsPerLines;
		if (!fixed) {
			int sum = symbolCounts[0] + symbolCounts[1] - 1;
			pt = getSymbolPoint(sum);
			smileyKey.left = pt.x + keyWidth;
		}
		letterRows[4].right = smileyKey.left;

		AreaRect scrollerKey = getKeyByArea(LayoutMode.SYMBOLS_MODE, KeyArea.SYMB_SCROLLER);
		if (!fixed) {
			int sum = symbolCounts[0] + symbolCounts[1];
			pt = getSymbolPoint(sum);
			scrollerKey.right = pt.x;
		}
		letterRows[5].left = scrollerKey.right;

		AreaRect symbolBackspace = getKeyByArea(LayoutMode.SYMBOLS_MODE, KeyArea.BACK_SPACE_AREA);
		if (!fixed) {
			int sum = symbolCounts[0] + symbolCounts[1] + symbolCounts[2] - 1;
			pt = getSymbolPoint(sum);
			symbolBackspace.left = pt.x + keyWidth;
		}
		letterRows[5].right = symbolBackspace.left;

		if (!fixed) {
			KeyArea[] bottomSymbols = new KeyArea[]{
					KeyArea.LAYOUT_AREA,
					KeyArea.COMMA_AREA,
					KeyArea.SPACE_AREA,
					KeyArea.POINT_AREA,
					KeyArea.SPEECH_TO_TEXT_AREA,
					KeyArea.RETURN_AREA
			};
			alignKeyAreas(LayoutMode.SYMBOLS_MODE, bottomSymbols);
		}
	}

	/**
	 * Walks the rows left to right from each row's centred left edge, advancing by key size plus
	 * gap; points are top-left corners, and centres add half the key size and half of row2Height
	 * in every row. Example: left edge 5, size 20 and gap 2 give centres 15, 37, 59. The row
	 * counts must add up to numberOfLetterKeys or the index overruns.
	 */
	private void computeKeyCenters(int w, int width) {
		LangData instance = LangData.getInstance();
		letterPoints = new Point[instance.numberOfLetterKeys];
		letterCenterX = new int[instance.numberOfLetterKeys];
		letterCenterY = new int[instance.numberOfLetterKeys];
		int[] positions = new int[]{row1Top, row2Top, row3Top};
		int index = 0;
		int half = (int) (w / 2);
		int centerY = (int) (row2Height / 2);
		for (int workRow = 0; workRow < 3; workRow++) {
			int rowCount = instance.numberOfLetterKeysPerLines[workRow];
			int xPos = rowBounds[workRow].x;
			int yPos = positions[workRow];
			for (int col = 0; col < rowCount; col++) {
				Point pt = new Point(xPos, yPos);
				letterPoints[index] = pt;
				letterCenterX[index] = xPos + half;
				letterCenterY[index] = yPos + centerY;
				xPos = xPos + w + width;
				index++;
			}
		}
	}

	/**
	 * Returns null before layout or for an index out of range.
	 */
	public Point getLetterPoint(int index) {
		if (letterPoints != null && index >= 0 && index < letterPoints.length) {
			return letterPoints[index];
		} else {
			return null;
		}
	}

	/**
	 * A third of the letter key's diagonal, rounded: a 22 by 32 key gives sqrt(1508) / 3 = 12.94,
	 * so 13. Before layout the radius is 5.
	 */
	public int getTouchRadius() {
		if (letterBoard != null) {
			return round(Math.sqrt(Math.pow(letterBoard.getWidth(), 2) + Math.pow(letterBoard.getHeight(), 2)) / 3);
		} else {
			return 5;
		}
	}

	public Point getSymbolPoint(int index) {
		if (symbolPoints != null && index >= 0 && index < symbolPoints.length) {
			return symbolPoints[index];
		} else {
			return null;
		}
	}

	public int getExtraHeight() {
		return extraRowHeight;
	}

	public boolean isHintEnabled() {
		return hintEnabled;
	}

	/**
	 * Symbol rows take fixed fractions of keyWidth as [left, right] pairs instead of LangData
	 * limits; on 240 pixels the first row spans 1 to 237. Spacing and centring then follow the
	 * letter-row steps, with the local symbolBounds and keyWidth hiding the fields. Without
	 * per-row symbol counts nothing is laid out and the arrays stay unfilled.
	 */
	private void layoutSymbolKeys() {
		LangData instance = LangData.getInstance();
		symbolCenterX = new int[instance.numberOfSymbolsPerPage];
		symbolCenterY = new int[instance.numberOfSymbolsPerPage];
		symbolPoints = new Point[instance.numberOfSymbolsPerPage];
		int[] positions = new int[]{row1Top, row2Top, row3Top};
		float[] limits = {0.0083f, 0.991f, 0.0083f, 0.89273f, 0.1458f, 0.8541f};
		Point[] symbolBounds = new Point[3];
		symbolBounds[0] = new Point((int) (keyWidth * limits[0]) + 0, (int) (keyWidth * limits[1]));
		symbolBounds[1] = new Point((int) (keyWidth * limits[2]) + 0, (int) (keyWidth * limits[3]));
		symbolBounds[2] = new Point(0 + (int) (keyWidth * limits[4]), (int) (limits[5] * keyWidth));
		int[] symbolCounts = instance.numberOfSymbolsPerLines;
		int lineWay1 = symbolBounds[0].y - symbolBounds[0].x;
		int lineWay2 = symbolBounds[1].y - symbolBounds[1].x;
		int lineWay3 = symbolBounds[2].y - symbolBounds[2].x;
		if (symbolCounts != null) {
			int k1 = symbolCounts[0];
			int k2 = symbolCounts[1];
			int k3 = symbolCounts[2];
			int width = 0;
			if (scaleKeys) {
				width = computeKeyWidth(lineWay1, lineWay2, lineWay3, k1, k2, k3);
			}
			int keyWidth = layoutRows(symbolBounds, width, lineWay1, lineWay2, lineWay3, k1, k2, k3);
			// The symbol board starts 22 wide and is then set to the computed key size, which
			// layoutLetterKeys and alignBoundaryKeys read.
			symbolBoard = new SmileyKey(new Point(0, 0), 22, row2Height, KeyArea.NON_AREA, -1, null, 3, 4, 2, 6, 7, 5);
			symbolBoard.setHorizontal(0, keyWidth);
			int index = 0;
			int half = (int) (keyWidth / 2);
			int centerY = (int) (row2Height / 2);
			for (int workRow = 0; workRow < 3; workRow++) {
				int rowCount = instance.numberOfSymbolsPerLines[workRow];
				int xPos = symbolBounds[workRow].x;
				int yPos = positions[workRow];
				for (int col = 0; col < rowCount; col++) {
					Point pt = new Point(xPos, yPos);
					symbolPoints[index] = pt;
					symbolCenterX[index] = xPos + half;
					symbolCenterY[index] = yPos + centerY;
					xPos = xPos + keyWidth + width;
					index++;
				}
			}
		}
	}

	/**
	 * Pins the right-hand top-strip key to keyWidth: the keyboard-mode key without the add-sup
	 * key, the add-sup key with it.
	 */
	private void layoutAddSupKey() {
		AreaRect kbdModeKey = getKeyByArea(LayoutMode.LETTERS_MODE, KeyArea.KBD_MODE_AREA);
		if (!hasAddSupKey) {
			kbdModeKey.setRight(keyWidth);
		}
		if (hasAddSupKey) {
			AreaRect addSupKey = getKeyByArea(LayoutMode.LETTERS_MODE, KeyArea.ADD_SUP_AREA);
			addSupKey.setRight(keyWidth);
		}
	}

	/**
	 * Tests the template rectangle at each key origin: a point inside a key returns it at once,
	 * otherwise the smallest weighted distance wins and earlier keys keep ties. Before applyTheme
	 * or layout the resulting exception yields 0, and an empty point array yields
	 * Integer.MAX_VALUE.
	 */
	public int findNearestKeyIndex(int x, int y, boolean isLetters) {
		int nearest;
		try {
			nearest = Integer.MAX_VALUE;
			float minimum = Float.MAX_VALUE;
			Rect rect;
			if (isLetters) {
				rect = letterBounds;
			} else {
				rect = symbolBounds;
			}
			Point[] points;
			if (isLetters) {
				points = letterPoints;
			} else {
				points = symbolPoints;
			}

			int count = points.length;
			for (int i = 0; i < count; i++) {
				Point loc = points[i];
				rect.offsetTo(loc.x, loc.y);
				float distance = distanceToRect(x, y, rect);
				if (distance == 0f) {
					return i;
				}
				if (distance < minimum) {
					minimum = distance;
					nearest = i;
				}
			}
		} catch (Exception e) {
			nearest = 0;
		}

		return nearest;
	}

	public final int getKeyCount(LayoutMode mode) {
		// mode.secondaryCode indexes keysByMode, as in addKeyArea.
		int keyCount = keysByMode[mode.secondaryCode].size();
		return keyCount;
	}

	/**
	 * Clamps the point: x below minX becomes 10, above maxX becomes maxX, and y above maxY becomes
	 * maxY. Keys are checked in insertion order and the first containing one that is not NON_AREA
	 * wins, so earlier keys shadow later overlapping ones.
	 */
	public KeyArea getKeyAreaAt(int x, int y, LayoutMode mode, InputViewType viewType, boolean ignoreBanner, boolean canChangeLayout) {
		KeyArea foundArea = KeyArea.NON_AREA;
		if (x < minX) {
			x = 10;
		} else if (x > maxX) {
			x = maxX;
		}
		if (y > maxY) {
			y = maxY;
		}

		int count = getKeyCount(mode);
		int index = mode.secondaryCode;

		for (int i = 0; i < count; i++) {
			AreaRect key = getKeyAt(index, i);
			foundArea = key.parent;

			if (key.contains(x, y) && foundArea != KeyArea.NON_AREA) {
				// The banner spans the top strip and is registered before the keyboard-mode and
				// add-sup keys, so hits on it are redirected: addSupArea first, then the mode key,
				// the latter only when canChangeLayout is true.
				if (!ignoreBanner && foundArea == KeyArea.BANNER_AREA) {
					if (addSupArea != null && addSupArea.contains(x, y)) {
						foundArea = KeyArea.ADD_SUP_AREA;
						break;
					}

					AreaRect keyBoardModeKey = getKeyByArea(mode, KeyArea.KBD_MODE_AREA);
					if (keyBoardModeKey == null || !keyBoardModeKey.contains(x, y) || !canChangeLayout) {
						break;
					}
					foundArea = KeyArea.KBD_MODE_AREA;
					break;
				}
				break;
			} else {
				foundArea = KeyArea.NON_AREA;
			}
		}

		return foundArea;
	}

	/**
	 * Both index accessors throw IndexOutOfBoundsException for an offset past the mode's key
	 * count.
	 */
	public final AreaRect getKeyAt(int index, int offset) {
		AreaRect key = (AreaRect) keysByMode[index].get(offset);
		return key;
	}

	public final AreaRect getKeyByIndex(LayoutMode mode, int offset) {
		ArrayList keyList = keysByMode[mode.secondaryCode];
		AreaRect key = (AreaRect) keyList.get(offset);
		return key;
	}

	/**
	 * Looks up by area code plus 1000 times mode.code, returning null when no key with that code
	 * was registered.
	 */
	public final AreaRect getKeyByArea(LayoutMode mode, KeyArea area) {
		int value = area.code + keyCodeStride * mode.code;
		AreaRect key = (AreaRect) keysByCode.get(value);
		return key;
	}

	/**
	 * With the arrow pad at the top or bottom an extra row of 85% of the bottom row height, at
	 * least minExtraRowHeight, is added; a 28-pixel bottom row gives 23. TOP sets extraPadding to
	 * that height and initialPosition to the enlarged total, while BOTTOM keeps extraPadding at 0
	 * and uses baseWidth.
	 */
	public void updateExtraRow(int arrowPadMode) {
		if (arrowPadMode == ArrowPadMode.TOP.code || arrowPadMode == ArrowPadMode.BOTTOM.code) {
			extraRowHeight = Math.max(minExtraRowHeight, (int) (bottomRowHeight * 0.85f));
			anchorX = baseWidth + extraRowHeight;
			if (arrowPadMode == ArrowPadMode.TOP.code) {
				extraPadding = extraRowHeight;
				initialPosition = anchorX;
				extraWidth = 0;
			} else {
				extraPadding = 0;
				initialPosition = baseWidth;
				extraWidth = baseWidth;
			}
		} else {
			anchorX = baseWidth;
			extraPadding = 0;
			initialPosition = baseWidth;
			extraWidth = 0;
		}
	}

	/**
	 * Maps a pixel value to a factor truncated to two decimals, using one of three formulas chosen
	 * against two thresholds. Example with scaleFactor and both scales at 1 and no density
	 * padding: 290 exceeds 158 and gives (290 - 26) / 132 = 2.0, while 100 falls below 158 and
	 * gives 100 / 164 = 0.609, truncated to 0.60.
	 */
	public static float toRelativeScale(int value) {
		float history = 0f;
		float baseLabel = 26.0f;
		int densityPadding = getDensityPadding();
		int candidateThreshold = (int) (158.0f * ScreenMetrics.scaleFactor * ScreenMetrics.getCandidateScale()) + densityPadding;
		int spaceThreshold = (int) (158.0f * ScreenMetrics.scaleFactor * ScreenMetrics.getSpaceScale()) + densityPadding;
		if (value > candidateThreshold) {
			history = ((int) ((value - baseLabel * ScreenMetrics.scaleFactor * ScreenMetrics.getCandidateScale() - densityPadding) / (132f * ScreenMetrics.scaleFactor) * 100f)) / 100f;
		} else if (value < spaceThreshold) {
			history = ((int) ((value - densityPadding) / ((baseLabel + 6f + 132.0f) * ScreenMetrics.scaleFactor) * 100f)) / 100f;
		} else {
			history = (int) ((value - densityPadding) / ((baseLabel + 132.0f) * ScreenMetrics.scaleFactor) * 100f) / 100f;
		}
		return history;
	}

	public static float getRowHeight() {
		return 32.0f * ScreenMetrics.scaleFactor * ScreenMetrics.getFontScale();
	}

	/**
	 * Stores the floor for the extra row height as 28 * scaleFactor times the relative factor, so
	 * scaleFactor 1 and factor 0.6 give 16; it takes effect on the next updateExtraRow.
	 */
	public static void updateBannerTop(int screenHeight) {
		float base = 28.0f * ScreenMetrics.scaleFactor;
		float relative = toRelativeScale(screenHeight);
		int extra = (int) (base * relative);
		minExtraRowHeight = extra;
	}

	public static float getSymbolRowHeight() {
		return 32.0f * ScreenMetrics.scaleFactor * ScreenMetrics.smallScale;
	}

	/**
	 * Scales a width by the static widthScale and iconScale that applyTheme sets.
	 */
	public static int scaleWidth(int width) {
		return (int) (width * widthScale * iconScale);
	}

	public static float getCommandKeyWidth() {
		float converted = 32.0f * ScreenMetrics.scaleFactor * ScreenMetrics.getFontScale();
		return converted / 76.8f;
	}

	/**
	 * Must run after layout: both boards are laid out and turned into the template rectangles
	 * findNearestKeyIndex uses. It then sets banner geometry and the static widthScale and
	 * iconScale and sizes the slide and text paints.
	 */
	public void applyTheme(Theme theme, Resources resources) {
		letterBoard.layout(theme, resources);
		symbolBoard.layout(theme, resources);
		letterBounds = letterBoard.toRect();
		symbolBounds = symbolBoard.toRect();
		PreviewStyle previewStyle = theme.getKeyTheme();

		if (previewStyle != null) {
			previewStyle.setupDrawable(letterBoard);
		}

		int v = keyWidth;
		float scale = ScreenMetrics.uiScale;
		// Theme values are scaled by keyHeight / 62, so a key height of 62 uses them unchanged.
		float tileScale = keyHeight / 62.0f;
		ThemeStyle style = theme.getResourceCache();
		paddingLeft = Math.round(style.cornerRadius * scale);
		paddingRight = Math.round(scale * style.dividerHeight);
		int polyX = Math.round(style.paddingRight * tileScale);
		int polyY = keyHeight - Math.round(style.paddingTop * tileScale);
		// The two branches swap which horizontal banner offsets are measured back from the right
		// edge v and which from the left, depending on whether the add-sup key is present.
		if (hasAddSupKey) {
			bannerArea.configure(v - Math.round(style.textColor * tileScale), Math.round(style.paddingLeft * tileScale), polyX, polyY, v - Math.round(style.paddingBottom * tileScale), v - Math.round(style.iconSize * tileScale), Math.round(style.itemHeight * tileScale), v - Math.round(tileScale * style.iconPadding), true);
		} else {
			bannerArea.configure(v - Math.round(style.paddingLeft * tileScale), Math.round(style.textColor * tileScale), polyX, polyY, Math.round(style.paddingBottom * tileScale), Math.round(style.iconSize * tileScale), Math.round(style.iconPadding * tileScale), v - Math.round(tileScale * style.itemHeight), false);
		}
		bannerWidth = Math.round(bannerArea.getHeight() * style.alpha);
		iconScale = 1f;
		widthScale = 1f;
		letterBoard.getHeight();
		// Every branch reduces to smallScale divided by a reference: 0.7 on tablets, 1.0 for
		// landscape phones and 1.2 for portrait phones. Example: a portrait phone with smallScale
		// 1.5 gets 1.5 / 1.2 = 1.25.
		boolean isLandscape = ScreenMetrics.isLandscape();
		float threshold = ScreenMetrics.smallScale;
		if (isLandscape) {
			if (ScreenMetrics.isTablet()) {
				if (threshold >= 0.7f) {
					widthScale = 1f + ((threshold - 0.7f) / 0.7f);
				} else {
					widthScale = 1f - ((0.7f - threshold) / 0.7f);
				}
			} else {
				if (threshold >= 1f) {
					widthScale = 1f + ((threshold - 1f) / 1f);
				} else {
					widthScale = 1f - ((1f - threshold) / 1f);
				}
			}
		} else {
			if (ScreenMetrics.isTablet()) {
				if (threshold >= 0.7f) {
					widthScale = 1f + ((threshold - 0.7f) / 0.7f);
				} else {
					widthScale = 1f - ((0.7f - threshold) / 0.7f);
				}
			} else {
				if (threshold >= 1.2f) {
					widthScale = 1f + ((threshold - 1.2f) / 1.2f);
				} else {
					widthScale = 1f - ((1.2f - threshold) / 1.2f);
				}
			}
		}

		// The drawable fetched with id 28 bounds the width scale: above baseScale 2.1 it is first
		// enlarged to at least 47% of the nominal key width, then widthScale is reset so the
		// scaled width lies between 25% and 60% of it. Example: baseScale 3 gives nominal width 66
		// and range 16 to 39, and a 24-pixel icon gets iconScale 31.02 / 24 = 1.29. Any exception
		// keeps the values already set.
		try {
			int minWidth = (int) (baseKeyWidth * ScreenMetrics.baseScale);
			int minKey = (int) (minWidth * 0.25f);
			int maxKey = (int) (minWidth * 0.6f);
			Drawable icon = theme.getDrawable(resources, 28);
			if (icon != null) {
				int width = icon.getIntrinsicWidth();
				if (ScreenMetrics.baseScale > 2.1f) {
					float limit = minWidth * 0.47f;
					if (width < limit) {
						iconScale = limit / width;
					}
				} else {
					iconScale = 1f;
				}
				int scaleWidth = scaleWidth(width);
				if (scaleWidth > maxKey) {
					widthScale = maxKey / ((float) (icon.getIntrinsicWidth() * iconScale));
				} else if (scaleWidth < minKey) {
					widthScale = minKey / ((float) (icon.getIntrinsicWidth() * iconScale));
				}
			}
		} catch (Exception e) {
		}
		float scale2x = widthScale;
		int base32 = 0;
		int base32v2 = 0;
		// The base size is overwritten in every branch: 0.7 times 32 * scaleFactor on tablets, 1.0
		// for the landscape phone slide paint and 1.2 elsewhere.
		base32 = (int) (32f * ScreenMetrics.scaleFactor * 1.2f);
		if (ScreenMetrics.isLandscape()) {
			if (ScreenMetrics.isTablet()) {
				base32 = (int) (32f * ScreenMetrics.scaleFactor * 0.7f);
				base32v2 = (int) (32f * ScreenMetrics.scaleFactor * 0.7f);
			} else {
				base32 = (int) (32f * ScreenMetrics.scaleFactor * 1.0f);
				base32v2 = (int) (32f * ScreenMetrics.scaleFactor * 1.2f);
			}
		} else {
			if (ScreenMetrics.isTablet()) {
				base32 = (int) (32f * ScreenMetrics.scaleFactor * 0.7f);
				base32v2 = (int) (32f * ScreenMetrics.scaleFactor * 0.7f);
			} else {
				base32 = (int) (32f * ScreenMetrics.scaleFactor * 1.2f);
				base32v2 = (int) (32f * ScreenMetrics.scaleFactor * 1.2f);
			}
		}

		try {
			StrokeStyle slidePaint = theme.getSlideLetterPaint();
			StrokeStyle textPaint = style.background;
			// scale4x halves widthScale's distance from 1, so 1.4 becomes 1.2 and 0.6 becomes 0.8;
			// only the slide paint uses it. Landscape multiplies by each paint's innerStrokeWidth
			// and portrait by strokeWidth, and a failure leaves the sizes as they were.
			float scale4x = 1f;
			if (scale2x > 1f) {
				scale4x = scale2x - ((scale2x - 1f) * 0.5f);
			} else if (scale2x < 1f) {
				scale4x = 1f - ((1f - scale2x) * 0.5f);
			}

			if (isLandscape) {
				slidePaint.size = (scale4x * (base32 * slidePaint.innerStrokeWidth));
				if (textPaint != null) {
					textPaint.size = (base32v2 * textPaint.innerStrokeWidth);
				}
			} else {
				slidePaint.size = (scale4x * (base32 * slidePaint.strokeWidth));
				if (textPaint != null) {
					textPaint.size = (base32v2 * textPaint.strokeWidth);
				}
			}
		} catch (Exception e) {
		}
	}

	public void onRecycle() {
	}

}
