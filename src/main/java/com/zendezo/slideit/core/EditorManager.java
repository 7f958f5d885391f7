/*
 * Edits the focused text field through the current InputConnection and the hosting input method
 * service: committing text, sending cursor and delete key events, clipboard actions and editor
 * actions. Most editing methods raise editCount, which callers check with hasNoPendingEdits and
 * lower with decrementEditCount or resetEditCount. The three readers fetch text around the cursor
 * in windows of 50, 100 and then 150 characters and return it through EngineHelper.getAnsiBytes,
 * falling back to a single newline byte. The context must be a SlideITIME, since several methods
 * cast it.
 */
package com.zendezo.slideit.core;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.zendezo.slideit.SlideITIME;
import com.zendezo.slideit.core.aitype.AiTypePrediction;

import java.util.regex.Pattern;

public class EditorManager {
	private Context context = null;
	private InputConnection inputConnection = null;
	/**
	 * Number of edits sent and not yet taken back by decrementEditCount or resetEditCount;
	 * decrementEditCount never drops it below zero.
	 */
	private int editCount = 0;
	private ClipboardManager clipboardManager;
	private ExtractedTextRequest extractedTextRequest;
	/**
	 * Size of the first read and the step added on each retry; with three attempts the largest
	 * request is 150 characters.
	 */
	private final int initialWindow = 50;
	private final int maxWindow = initialWindow * 2;
	private final int wordLimit = 5;

	/**
	 * Used only by getLastWordContext, where these marks end a word just as whitespace does.
	 */
	private boolean isPunctuation(char c) {
		return c == '.' || c == ',' || c == '!' || c == '?' || c == ':'
				|| c == ';';
	}

	/**
	 * Fallback the context readers return when no text can be read or reading throws.
	 */
	private final byte[] newlineBytes = { '\n' };

	public EditorManager(Context context) {
		this.context = context;
		initFields();
	}

	private void initFields() {
		this.extractedTextRequest = new ExtractedTextRequest();
		this.extractedTextRequest.hintMaxChars = 999;
		this.clipboardManager = (ClipboardManager) this.context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		this.whitespacePattern = Pattern.compile("\\s+");
	}

	private Pattern whitespacePattern = null;

	/**
	 * Fills in whatever is still missing, taking the connection from the service when
	 * setInputConnection was never called with one.
	 */
	private final void ensureConnection() {
		if (this.inputConnection == null) {
			this.inputConnection = ((SlideITIME) this.context)
					.getCurrentInputConnection();
		}
		if (this.extractedTextRequest == null) {
			this.extractedTextRequest = new ExtractedTextRequest();
			this.extractedTextRequest.hintMaxChars = 999;
		}
		if (this.whitespacePattern == null) {
			this.whitespacePattern = Pattern.compile("\\s+");
		}
	}

	public void moveCursorDown() {
		if (context != null) {
			this.editCount++;
			((InputMethodService) this.context)
					.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_DOWN);
		}
	}

	public void performEditorAction(int editorInfoImeOptions) {
		// Keeping IME_FLAG_NO_ENTER_ACTION in the mask means a flagged action misses every case
		// below; for example, DONE plus the flag goes to default, where the flag is stripped, DONE
		// is not SEND, and a newline key is sent.
		int actionId = editorInfoImeOptions
				& (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
		switch (actionId) {
		case EditorInfo.IME_ACTION_DONE:
		case EditorInfo.IME_ACTION_GO:
		case EditorInfo.IME_ACTION_NEXT:
		case EditorInfo.IME_ACTION_SEARCH: {
			if (context != null) {
				((InputMethodService) this.context)
						.sendDefaultEditorAction(true /* fromEnterkey */);
			}
			return;
		}
		default:
			if (context != null) {
				int code = actionId & EditorInfo.IME_MASK_ACTION;
				// SEND commits the newline straight through the connection rather than as a key
				// character.
				if (code == EditorInfo.IME_ACTION_SEND) {
					if (inputConnection != null) {
						this.editCount++;
						inputConnection.beginBatchEdit();
						inputConnection.commitText("\n", 1);
						inputConnection.endBatchEdit();
					}
				} else {
					this.editCount++;
					((InputMethodService) this.context)
							.sendKeyChar('\n');
				}
			}
			break;
		}
	}

	public void deleteSurroundingText(int before, int after) {
		// Negative counts are clamped to zero before deleting.
		if (before < 0) {
			before = 0;
		}
		if (after < 0) {
			after = 0;
		}
		if (inputConnection != null) {
			this.editCount++;
			inputConnection.deleteSurroundingText(before, after);
		}
	}

	public void setInputConnection(InputConnection ic) {
		this.inputConnection = ic;
	}

	public void commitText(String text) {
		if (inputConnection != null) {
			this.editCount++;
			inputConnection.beginBatchEdit();
			inputConnection.commitText(text, 1);
			inputConnection.endBatchEdit();
		}
	}

	public void moveCursorLeft() {
		if (context != null) {
			this.editCount++;
			((InputMethodService) this.context)
					.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
		}
	}

	public void moveCursorRight() {
		if (context != null) {
			this.editCount++;
			((InputMethodService) this.context)
					.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
	}

	public void moveCursorUp() {
		if (context != null) {
			this.editCount++;
			((InputMethodService) this.context)
					.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_UP);
		}
	}

	public void deleteBackward() {
		if (context != null) {
			this.editCount++;
			((InputMethodService) this.context)
					.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
		}
	}

	/**
	 * A null connection or any failure is silently ignored; this is not counted as an edit.
	 */
	public void copySelection() {
		try {
			inputConnection.performContextMenuAction(android.R.id.copy);
		} catch (Exception e) {
		}
	}

	/**
	 * Cuts and counts an edit only when the selection is non-empty.
	 */
	public void cutSelection() {
		this.ensureConnection();
		ExtractedText extText = this.inputConnection.getExtractedText(
				this.extractedTextRequest, 0);
		if (extText != null) {
			int start = extText.selectionStart;
			int end = extText.selectionEnd;
			if (start != end) {
				this.editCount++;
				this.inputConnection.performContextMenuAction(android.R.id.cut);
			}
		}
	}

	/**
	 * An absent or empty clipboard does nothing; otherwise the paste goes through commitText and
	 * counts as one edit.
	 */
	public void pasteClipboard() {
		if (clipboardManager != null) {
			CharSequence charSequence = clipboardManager.getText();
			if (charSequence != null && charSequence.length() > 0)
				commitText(charSequence.toString());
		}
	}

	public void selectAll() {
		try {
			// Collapses the selection to the start before asking the editor to select everything.
			inputConnection.setSelection(0, 0);
			inputConnection.performContextMenuAction(android.R.id.selectAll);
		} catch (Exception e) {
		}
	}

	public void commitSpace() {
		if (inputConnection != null) {
			this.editCount++;
			inputConnection.beginBatchEdit();
			inputConnection.commitText(" ", 1);
			inputConnection.endBatchEdit();
		}
	}

	public void commitTab() {
		if (inputConnection != null) {
			this.editCount++;
			inputConnection.beginBatchEdit();
			inputConnection.commitText("\t", 1);
			inputConnection.endBatchEdit();
		}
	}

	/**
	 * True when the character before the cursor is whitespace, and also when there is no such
	 * character or reading fails.
	 */
	public boolean isAtWordBoundary() {
		boolean result = true;
		try {
			this.ensureConnection();
			CharSequence contents = this.inputConnection.getTextBeforeCursor(1,
					0);
			if (contents != null && contents.length() == 1) {
				result = Character.isWhitespace(contents.charAt(0));
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns the newline fallback when AiType prediction is off. Otherwise it walks back from the
	 * cursor, counting a word each time a separator follows letters, and stops at the fifth word.
	 */
	public byte[] getLastWordContext() {
		byte[] result;
		try {
			if (!AiTypePrediction.isUseAiType())
				return newlineBytes;
			this.ensureConnection();

			CharSequence contents = null;
			int size = 0;
			int wordCount = 0;
			boolean lookingForWord = false;
			int i=0, previousSize = 0, window = initialWindow;
			for (int attempt = 0; attempt < 3; attempt++) {
				contents = this.inputConnection.getTextBeforeCursor(window, 0);
				if (contents == null
						|| (contents != null && contents.length() <= 0)) {
					result = newlineBytes;
					return result;
				}

				size = contents.length();
				// A longer read ends at the same cursor, so only its first size minus previousSize
				// characters are new; with reads of 50 and then 100, this pass scans indices 49
				// down to 0.
				for (i = size - previousSize - 1; i >= 0; i--) {
					char t = contents.charAt(i);
					if (Character.isWhitespace(t) || isPunctuation(t)) {
						if (lookingForWord) {
							wordCount++;
							if (wordCount >= wordLimit) {
								// Text from the separator before the last
								// counted word up to the cursor
								return EngineHelper.getAnsiBytes(contents
										.subSequence(i, size).toString());
							}
							lookingForWord = false;
						}
					} else if (!lookingForWord && Character.isLetter(t)) {
						lookingForWord = true;
					}
				}
				// A read shorter than the window means the start of the field was reached.
				if (wordCount >= wordLimit || size < window) {
					break;
				}
				previousSize = size;
				window += initialWindow;
			}
			// After a full scan i is -1, so the clamp returns all text read, which then holds
			// fewer than five words.
			return EngineHelper.getAnsiBytes(contents.subSequence(i >= 0 ? i
					: 0, size).toString());
		} catch (Exception e) {
			Log.e("EditorManager",
					"Failed getLastEditorContext " + e.getMessage());
		}
		result = newlineBytes;
		return result;
	}

	/**
	 * Keeps the last word before the cursor with the whitespace around it; for "foo bar " the scan
	 * stops on the second o and returns " bar ", while for "foo\nbar" it stops at the line break
	 * and returns "\nbar".
	 */
	public byte[] getTextBeforeCursorBytes() {
		try {
			this.ensureConnection();
			CharSequence contents = null;
			int i = 0;
			int start = 0;
			int contentSize = 0;
			// true until a non-whitespace character has been seen
			boolean leadingSpace = true;
			// cleared once whitespace follows a seen word
			boolean leadingSpaceLock = true;
			int size = initialWindow;
			for (int attempt = 0; attempt < 3; attempt++) {
				contents = this.inputConnection.getTextBeforeCursor(size, 0);
				if (contents == null
						|| (contents != null && contents.length() <= 0)) {
					return newlineBytes;
				}

				boolean spaceBreak = false;
				contentSize = contents.length();
				for (i = contentSize - start - 1; i >= 0; i--) {
					char t = contents.charAt(i);
					if (Character.isWhitespace(t)) {
						// Whitespace that is neither a space character nor a tab, such as a line
						// break, ends the scan at once.
						if (!Character.isSpaceChar(t) && t != '\t') {
							spaceBreak = true;
							break;
						} else if (!leadingSpace)
							leadingSpaceLock = false;
					} else {
						leadingSpace = false;
						if (!leadingSpaceLock) {
							spaceBreak = true;
							break;
						}
					}
				}
				if (spaceBreak || contentSize < size)
					break;
				size += initialWindow;
				// The next, longer read resumes scanning just before the characters already
				// checked.
				start = contentSize;
			}
			// Steps past the character that stopped the scan; when nothing stopped it, i goes from
			// -1 to 0 and all text read is kept.
			i++;
			CharSequence sequence = contents.subSequence(i, contentSize);
			if (sequence != null) {
				String data = sequence.toString();
				// A newline is prepended when only whitespace was found, or when the kept text
				// does not begin with whitespace.
				if (leadingSpace || !Character.isWhitespace(data.charAt(0))) {
					data = "\n" + data;
				}
				return EngineHelper.getAnsiBytes(data);
			}
		} catch (Exception e) {
			Log.e("EditorManager", "Failed getTextBefore " + e.getMessage());
		}
		return newlineBytes;
	}

	/**
	 * Returns text from the cursor up to and including the first whitespace; for "bar baz" that is
	 * "bar ". The index i carries over between attempts, so a retry keeps scanning where the last
	 * one ended.
	 */
	public byte[] getTextAfterCursorBytes() {
		try {
			this.ensureConnection();
			CharSequence contents = null;
			int contentSize = 0;
			int size = initialWindow;
			int i = 0;
			for (int attempt = 0; attempt < 3; attempt++) {
				contents = this.inputConnection.getTextAfterCursor(size, 0);
				if (contents == null
						|| (contents != null && contents.length() <= 0)) {
					return newlineBytes;
				}
				boolean foundWhiteSpace = false;
				contentSize = contents.length();
				for (; i < contentSize; i++) {
					if (Character.isWhitespace(contents.charAt(i))) {
						foundWhiteSpace = true;
						break;
					}
				}
				// With no whitespace found, i is set to the last index so the i++ below keeps the
				// whole read.
				if (i >= contentSize) {
					i = contentSize - 1;
				}
				if (foundWhiteSpace || contentSize < size)
					break;
				size += initialWindow;
			}
			i++;
			CharSequence sequence = contents.subSequence(0, i);
			if (sequence != null) {
				return EngineHelper.getAnsiBytes(sequence.toString());
			}
		} catch (Exception e) {
			Log.e("EditorManager", "Failed getTextAfter " + e.getMessage());
		}
		return newlineBytes;
	}

	/**
	 * Unlike the other readers, this returns null when there is no selection or reading fails, and
	 * a selection with its ends swapped is read from the lower index.
	 */
	public synchronized byte[] getSelectedTextBytes() {
		try {
			this.ensureConnection();
			if (this.inputConnection != null) {
				ExtractedText extText = this.inputConnection.getExtractedText(
						this.extractedTextRequest, 0);
				if (extText != null) {
					int start = extText.selectionStart;
					int end = extText.selectionEnd;
					if (start != end) {
						CharSequence selectedText;
						if (end > start)
							selectedText = extText.text.subSequence(start, end);
						else
							selectedText = extText.text.subSequence(end, start);
						if (selectedText != null) {
							return EngineHelper.getAnsiBytes(selectedText
									.toString());
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	public void resetEditCount() {
		this.editCount = 0;
	}

	public boolean hasNoPendingEdits() {
		// True when the count is zero or below.
		return (this.editCount <= 0);
	}

	public void decrementEditCount() {
		if (this.editCount > 0)
			this.editCount--;
	}

	/**
	 * Calls requestHideSelf with no flags.
	 */
	public void hideKeyboard() {
		if (context != null) {
			((SlideITIME) this.context).requestHideSelf(0);
		}
	}
}
