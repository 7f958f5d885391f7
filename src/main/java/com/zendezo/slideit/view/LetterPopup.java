/*
 * Shows one letter as an enlarged bubble above a touched key, using a TextView styled from the
 * theme's PopupStyle as the popup's only content. layoutFor must run first: it sizes the bubble
 * from the key area, picks the background, and shrinks a single text size until every label fits.
 * setLetter then selects a label by index and computes offsets that centre the bubble over the
 * key. It measures the anchor view's screen position once, until resetPosition clears the flag.
 * show and refresh place the window with bottom-left gravity at those offsets plus the anchor
 * position.
 */
package com.zendezo.slideit.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendezo.slideit.dataobject.AreaRect;
import com.zendezo.slideit.preference.ScreenMetrics;
import com.zendezo.slideit.theme.PopupStyle;
import com.zendezo.slideit.theme.Theme;
import com.zendezo.slideit.vt.lite.R;

import java.util.ArrayList;

public class LetterPopup extends PopupWindow {

	private Context context;
	private Theme theme;
	private PopupStyle style;
	private TextView label = null;
	private int width;
	private int height;
	private int halfWidth;
	private int verticalOffset;
	private Rect keyRect;
	private int anchorX = 0;
	private int anchorY = 0;
	private int offsetX;
	private int offsetY;

	private View anchorView;
	private ArrayList letters = null;

	private final int backgroundRes = R.drawable.popup_letter;
	private final int animRes = R.style.popupLetterAnim;

	private float textSize;
	private int maxTextWidth;
	private boolean positioned;

	public LetterPopup(View _anchorView, Theme _theme) {
		super(_anchorView.getContext());
		anchorView = _anchorView;

		this.context = anchorView.getContext();
		this.theme = _theme;
		this.style = theme.getExtraData();
		this.positioned = false;

		// Not touchable, so touches pass to the keyboard under the bubble.
		this.setTouchable(false);
		this.setBackgroundDrawable(new ColorDrawable(0));
		this.setAnimationStyle(animRes);

		label = new TextView(context);
		label.setMaxLines(1);
		label.setGravity(android.view.Gravity.CENTER);

		label.setTextColor(style.colorLabel);
		label.setTypeface(android.graphics.Typeface.DEFAULT, Typeface.BOLD);
		applyAlpha(label, style.alpha);

		this.setContentView(label);

	}

	private void applyAlpha(TextView view, float alpha) {
		// Only alphas in 0..1 apply. For example, 0.5 gives 127 for the text, hint and link
		// colours and for the background.
		if (alpha >= 0.0f && alpha <= 1.0f) {
			int a = (int) (255.0f * alpha);
			try {
				view.setTextColor(view.getTextColors().withAlpha(a));
				view.setHintTextColor(view.getHintTextColors().withAlpha(a));
				view.setLinkTextColor(view.getLinkTextColors().withAlpha(a));
				if (view.getBackground() != null) {
					view.getBackground().setAlpha(a);
				}
			} catch (Exception e) {
			}
		}
	}

	private Drawable resolveBackground() {
		Drawable result = null;

		// Without a themed background, the bundled drawable is used, tinted with a multiply filter
		// when colorOverlay is non-zero. mutate keeps that tint off other users of the same
		// resource drawable.
		if (style.bgPopup == null) {
			if (style.colorOverlay == 0) {
				result = context.getResources().getDrawable(backgroundRes).mutate();
				label.setBackgroundDrawable(result);
			} else {
				result = context.getResources().getDrawable(backgroundRes).mutate();
				result.setColorFilter(style.colorOverlay,
						PorterDuff.Mode.MULTIPLY);
				label.setBackgroundDrawable(result);
			}
		} else {
			// A themed background is built at the current width and height, falling back to the
			// bundled drawable if none is produced.
			result = style.bgPopup
					.createDrawable(context.getResources(), theme, width, height, true);
			if (result == null) {
				result = context.getResources().getDrawable(backgroundRes).mutate();
			}
			label.setBackgroundDrawable(result);
		}

		// Alpha is applied again because the background was just replaced.
		applyAlpha(label, style.alpha);

		return result;
	}

	private void measureAnchor() {
		this.positioned = true;

		int pos[] = new int[2];
		anchorView.getLocationOnScreen(pos);

		if (pos != null) {
			anchorX = pos[0];
			// Gravity BOTTOM counts y upward from the screen bottom, so this stores the gap
			// between the screen bottom and the anchor view's bottom edge, clamped at 0.
			anchorY = Math.max(0, ScreenMetrics.screenHeight - pos[1]
					- anchorView.getHeight());
		}
	}

	private void fitTextSize() {
		try {
			int count = letters.size();
			for (int i = 0; i < count; i++) {
				// Adding 2 before the loop subtracts 2 means the current size is tested first. The
				// size only shrinks and carries across labels, so the final size fits the widest
				// label.
				textSize += 2.0f;
				do {
					textSize -= 2.0f;
					label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				} while (label.getPaint().measureText((String) letters.get(i)) >= maxTextWidth
						&& textSize > 5);

				// Once the loop stops at or below 5 px, the size is clamped to 5 and the remaining
				// labels are not measured.
				if (textSize < 5) {
					textSize = 5;
					break;
				}
			}
		} catch (Exception e) {
			android.util.Log.e("PopupLetter", e.getMessage());
		}
	}

	public void resetPosition() {
		this.positioned = false;
	}

	public void setLetter(int index, Point position) {
		try {
			if (!this.positioned) {
				measureAnchor();
			}

			label.setText((CharSequence) letters.get(index));

			keyRect.offsetTo(position.x, position.y);
			// Centres the bubble on the key: a key centred at x 150 with a 120-wide bubble gives
			// offsetX 90.
			offsetX = keyRect.centerX() - halfWidth;

			// This is the distance from the anchor's bottom to the key's top, lowered by 15% of
			// the bubble height so the bubble overlaps the top of the key.
			offsetY = anchorView.getHeight() - keyRect.top - verticalOffset;
		} catch (Exception e) {
		}
	}

	public void layoutFor(AreaRect area, java.util.ArrayList _labels) {
		Rect padding = new Rect();
		try {
			keyRect = area.toRect();

			width = area.getInnerWidth();
			height = area.getInnerHeight();

			Drawable bgDrawable = resolveBackground();

			if (bgDrawable != null) {
				bgDrawable.getPadding(padding);
			}

			// Calculate desired width;
			int desiredWidth = 0;
			int desiredHeight = 0;
			int horizontalPadding = Math.abs(padding.left)
					+ Math.abs(padding.right);
			int verticalPadding = Math.abs(padding.bottom)
					+ Math.abs(padding.top);

			// The size depends on key shape. With padding totals of 10 each way, a 100x90 key
			// gives 95x105. A key more than twice as tall as wide gets 1.4 times its width and its
			// own height; other tall keys get 1.2 times the width. Theme ratios then scale both
			// sides.
			if (height <= width) {
				desiredWidth = (int) (width * 0.85) + horizontalPadding;
				desiredHeight = desiredWidth + verticalPadding;
			} else {
				if (height > width * 2) {
					desiredWidth = (int) (width * 1.4) + horizontalPadding;
					desiredHeight = height + verticalPadding;
				} else {
					desiredWidth = (int) (width * 1.2) + horizontalPadding;
					desiredHeight = height + verticalPadding;
				}
			}

			width = (int) (desiredWidth * style.ratio.x);
			height = (int) (desiredHeight * style.ratio.y);

			this.setWidth(width);
			this.setHeight(height);
			label.setWidth(width);
			label.setHeight(height);

			halfWidth = width / 2;
			// verticalOffset is the 15% overlap that setLetter subtracts.
			verticalOffset = (int) (height * 0.15f);

			// Text starts at a fraction of the final height. fitTextSize then reduces it against
			// 95% of the width minus padding, with a floor of 5 px.
			textSize = height * style.sizeLabel;
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			maxTextWidth = (int) Math.max(5, (width * 0.95f)
					- horizontalPadding);

			// Labels are cast to String when measured, so the list is expected to hold Strings.
			letters = _labels;
			fitTextSize();
		} catch (Exception e) {
			android.util.Log.e("PopupLetter", e.getMessage());
		}
	}

	public void show(){
		try {
			showAtLocation(anchorView, android.view.Gravity.BOTTOM | android.view.Gravity.LEFT,
					offsetX + anchorX, offsetY + anchorY);
		} catch (Exception e) {
		}
	}
	
	public void hide(){
		try {
			this.dismiss();
		} catch (Exception e) {
		}
	}
	
	public void refresh(){
		try {
			// Reapplies the current offsets and size to a visible popup, for example after
			// setLetter has moved to another key.
			update(offsetX + anchorX, offsetY + anchorY, width, height);
		} catch (Exception e) {
		}
	}
}
