/*
 * Lets the user choose which symbol layouts are enabled and in what order, and persists the choice
 * as two comma-separated code strings: enabled codes in display order under
 * pref_symbolslayouts_key, disabled codes under pref_symbolslayouts_order. Each onResume rebuilds
 * the list: loadSymbols merges both strings with SymbolsLayout.allCodes and the defaults, and
 * restoreChecks mirrors each item's selected flag onto the ListView. Clicks and drag-and-drop
 * moves change the items and write both strings back through saveSymbols. The static helpers
 * build, validate or extend the enabled string from other code without opening this screen.
 */
package com.zendezo.slideit.preference;

import android.app.ListActivity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zendezo.slideit.core.Preferences2;
import com.zendezo.slideit.core.SymbolsLayout;
import com.zendezo.slideit.language.SlideItUtil;
import com.zendezo.slideit.language.LanguageManager;
import com.zendezo.slideit.view.ListViewDnD;
import com.zendezo.slideit.view.PositionListener;
import com.zendezo.slideit.view.SizeChangeListener;
import com.zendezo.slideit.vt.lite.R;

import java.util.ArrayList;

public class PrefSymbolsLayouts extends ListActivity implements AdapterView.OnItemClickListener, SizeChangeListener, PositionListener {
	private final String tag = "PrefSymbolsLayouts";
	/**
	 * SymbolsLayoutItem objects, enabled ones first and then disabled ones; index i is row i of
	 * the list, which restoreChecks and onPositionChanged rely on.
	 */
	ArrayList symbols = null;
	private SymbolsAdapter adapter = null;
	private ListViewDnD listView = null;
	/**
	 * Drag bounds covering every row, set in initList; an empty list gives 0 to -1, so no move
	 * passes the range test.
	 */
	private int rangeStart = 0;
	private int rangeEnd = 0;
	
	/**
	 * Builds the default enabled string: the default codes joined by commas, then the Arabic
	 * symbols code if any installed database language is right-to-left but not Hebrew, then the
	 * Hebrew code if any language is Hebrew. With defaults {a, b} and one Hebrew database the
	 * result is "a,b,H". Any exception returns an empty string.
	 */
	public static String buildLayoutsPref(Context context) {
		String s = "";
		boolean hasArabic = false;
		boolean hasHebrew = false;
		
		try {
			boolean hasLayout = false;
			for (int layout : PrefDefaults.DEFAULT_SYMBOLS_LAYOUTS) {
				if (hasLayout) {
					s += ",";
				}
				
				s += Integer.toString(layout);
				hasLayout = true;
			}
			
			ArrayList databases = LanguageManager.listDatabaseLanguages(context, true);
			if (databases != null && databases.size() > 0) {
				int length = databases.size();
				String language;
				for (int i = 0; i < length; i++) {
					language = (String)databases.get(i);
					// Tested before the right-to-left check, so a Hebrew language only ever sets
					// hasHebrew.
					if (LanguageManager.isHebrew(language)) {
						hasHebrew = true;
					} else if (LanguageManager.isRightToLeftScript(language)) {
						hasArabic = true;
					}
				}
				
				if (hasArabic) {
					s += "," + Integer.toString(SymbolsLayout.ARABIC_SYMBOLS.code);
				}
				if (hasHebrew) {
					s += "," + Integer.toString(SymbolsLayout.HEBREW_SYMBOLS.code);
				}
			}
		} catch (Exception e) {
			s = "";
		}
		
		return s;
	}
	
	
	/**
	 * Splits on commas and keeps each number once, in order of first appearance, dropping parts
	 * that are not numbers; "3,x,3,1" gives [3, 1]. A null or empty string gives an empty list.
	 */
	private ArrayList parseLayoutIds(String s) {
		ArrayList results = new ArrayList(5);
		
		try {
			if (! TextUtils.isEmpty(s)) {
				String[] values = s.split(",");
				if (values != null && values.length > 0) {
					int length = values.length;
					Integer intObj;
					for (int i = 0; i < length; i++) {
						try {
							intObj = new Integer(Integer.parseInt(values[i]));
							if (! results.contains(intObj)) {
								results.add(intObj);
							}
						} catch (NumberFormatException e) {
							// ignore
						}
					}
				}
			}
		} catch (Exception ex) {
		}
		
		return results;
	}
	
	/**
	 * Same de-duplication for an int array; null or empty input gives an empty list.
	 */
	private ArrayList toIntegerList(int[] values) {
		ArrayList results = new ArrayList(5);
		
		if (values != null && values.length > 0) {
			int length = values.length;
			Integer intObj;
			for (int i = 0; i < length; i++) {
				intObj = new Integer(values[i]);
				if (! results.contains(intObj)) {
					results.add(intObj);
				}
			}
		}
		return results;
	}
	
	
	/**
	 * Runs on every resume, so preference changes made elsewhere show up. An exception partway
	 * through is swallowed and leaves the screen partly set up.
	 */
	private void initList() {
		try {
			loadSymbols();
			
			rangeStart = 0;
			rangeEnd = symbols.size() - 1;
			
			listView = (ListViewDnD) getListView();
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			listView.setDragPositionRange(rangeStart, rangeEnd);
			listView.setOnItemClickListener(this);
			
			listView.setDragListener(this);
			listView.setDropListener(this);
			listView.setGrabberID(R.id.cont_grabber);
			listView.setHeaderID(-1000);
			
			adapter = new SymbolsAdapter(this);
			setListAdapter(adapter);
			
			// Runs after the adapter is attached so that the ListView's check marks match each
			// item's selected flag.
			restoreChecks();
		} catch (Exception ex) {
			
		}
	}
	
	/**
	 * Turns the enabled string into an int array. Each id must lie in 1..10, and the basic symbols
	 * code must be present. Otherwise the defaults are rebuilt, stored back under the key, and
	 * parsed instead. An empty string splits to one empty part, fails parseInt, and so takes the
	 * rebuild path. An exception such as a null string returns DEFAULT_SYMBOLS_LAYOUTS itself.
	 */
	public static int[] parseLayoutsPref(Context context, String s) {
		int[] layout = null;
		
		try {
			String[] values = s.split(",");
			int size = values.length;
			
			layout = new int[size];
			
			boolean error = false;
			boolean hasBasic = false;
			for (int i = 0; i < size; i++) {
				try {
					int symbolId = Integer.parseInt(values[i]);
					if (symbolId < 1 || symbolId > 10) {
						error = true;
						// Stopping early leaves the rest of the array at zero, but the error path
						// replaces the whole array.
						break;
					}
					
					if (symbolId == SymbolsLayout.BASIC_SYMBOLS.code) {
						hasBasic = true;
					}
					layout[i] = symbolId;
				} catch (NumberFormatException ex) {
					error = true;
					break;
				}
			}
			
			if (error || (! hasBasic)) {
				s = buildLayoutsPref(context);
				String key = context.getResources().getString(R.string.pref_symbolslayouts_key);
				Preferences2.putString(context, key,  s);
				
				layout = SlideItUtil.parseIntArray(s);
			}
		} catch (Exception e) {
			layout = PrefDefaults.DEFAULT_SYMBOLS_LAYOUTS;
		}
		
		return layout;
	}
	
	
	
	/**
	 * Builds the item list from both preferences. A known code found in neither string is treated
	 * as new: it goes to the enabled list if it is a default and to the end of the disabled list
	 * otherwise. Codes that allCodes does not know are skipped. A code stored in both strings
	 * appears once, as enabled.
	 */
	private void loadSymbols() {
		try {
			symbols = new ArrayList(10);
			
			Resources resources = getResources();
			
			String checkedPref = Preferences2.getString2(this, resources.getString(R.string.pref_symbolslayouts_key));
			String uncheckedPref = Preferences2.getString2(this, resources.getString(R.string.pref_symbolslayouts_order));
			
			ArrayList codes = SymbolsLayout.allCodes();
			ArrayList defaults = toIntegerList(PrefDefaults.DEFAULT_SYMBOLS_LAYOUTS);
			ArrayList checked = parseLayoutIds(checkedPref);
			// The basic layout is forced on here, matching onItemClick, which never unchecks it,
			// and parseLayoutsPref, which requires it.
			if (! checked.contains(Integer.valueOf(SymbolsLayout.BASIC_SYMBOLS.code))) {
				checked.add(Integer.valueOf(SymbolsLayout.BASIC_SYMBOLS.code));
			}
			
			ArrayList unchecked = parseLayoutIds(uncheckedPref);
			
			int size = codes.size();
			Integer intObj;
			for (int i = 0; i < size; i++) {
				intObj = (Integer)codes.get(i);
				if (! checked.contains(intObj)) {
					if (! unchecked.contains(intObj)) {
						if (defaults.contains(intObj)) {
							checked.add(intObj);
						} else {
							unchecked.add(intObj);
						}
					} 
				}
			}
			
			String title;
			SymbolsLayout symbolsLayout = null;
			SymbolsLayoutItem item = null;
			
			size = checked.size();
			for (int i = 0; i < size; i++) {
				intObj = (Integer)checked.get(i);
				if (codes.contains(intObj)) {
					symbolsLayout = SymbolsLayout.fromCode(intObj.intValue());
					
					item = new SymbolsLayoutItem(this, symbolsLayout.code, resources.getString(symbolsLayout.stringRes), null, true);
					symbols.add(item);
				}
			}
			
			size = unchecked.size();
			for (int i = 0; i < size; i++) {
				intObj = (Integer)unchecked.get(i);
				// The checked test keeps a code listed in both preferences from appearing twice.
				if (codes.contains(intObj) && ! checked.contains(intObj)) {
					symbolsLayout = SymbolsLayout.fromCode(intObj.intValue());
					
					item = new SymbolsLayoutItem(this, symbolsLayout.code, resources.getString(symbolsLayout.stringRes), null, false);
					symbols.add(item);
				}
			}
			
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Enables the symbols layout for a Hebrew or other right-to-left language by appending its
	 * code to the enabled string if it is absent, then removing that code from the disabled
	 * string. Nothing happens for other languages, or if the enabled string is empty.
	 */
	public static void addLanguageSymbol(Context context, String language) {
		try {
			Resources resources = context.getResources();
			String checkedPref = Preferences2.getString2(context, resources.getString(R.string.pref_symbolslayouts_key));
			
			String langSymbol = null;
			if (LanguageManager.isHebrew(language)) {
				langSymbol = Integer.toString(SymbolsLayout.HEBREW_SYMBOLS.code);
			} else if (LanguageManager.isRightToLeftScript(language)) {
				langSymbol = Integer.toString(SymbolsLayout.ARABIC_SYMBOLS.code);
			}
			
			if (! TextUtils.isEmpty(langSymbol) && ! TextUtils.isEmpty(checkedPref)) {
				String[] symbols = checkedPref.split(",");
				// Starts as "needs appending" and is cleared if the code is already present.
				boolean modified = true;
				for (String symbolId : symbols) {
					if (symbolId.equals(langSymbol)) {
						modified = false;
					}
				}
				
				if (modified) {
					checkedPref = checkedPref + "," + langSymbol;
					Preferences2.putString(context, resources.getString(R.string.pref_symbolslayouts_key), checkedPref);
				}
				
				// This removal also runs when the code was already enabled, which cleans up a code
				// listed in both strings.
				String uncheckedPref = Preferences2.getString2(context, resources.getString(R.string.pref_symbolslayouts_order));
				if (! TextUtils.isEmpty(uncheckedPref)) {
					String[] unchecked = uncheckedPref.split(",");
					
					modified = false;
					String s = "";
					boolean hasItem = false;
					
					// Rebuilds the disabled string without the language code; if that code was the
					// only entry, an empty string is written.
					for (String symbolId : unchecked) {
						if (symbolId.equals(langSymbol)) {
							modified = true;
						} else {
							if (hasItem) {
								s += ",";
							}
							
							s += symbolId;
							hasItem = true;
						}
					}
					
					if (modified) {
						Preferences2.putString(context, resources.getString(R.string.pref_symbolslayouts_order), s);
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Clears all checks first, because ListView check state is kept by row position and would
	 * otherwise stay on rows whose items have moved.
	 */
	private void restoreChecks() {
		try {
			listView.clearChoices();
			
			SymbolsLayoutItem item;
			int size = symbols.size();
			for (int i = 0; i < size; i++) {
				item = (SymbolsLayoutItem)symbols.get(i);
				if (item != null) {
					if (item.selected) {
						listView.setItemChecked(i, true);
					}
				}
			}
		} catch (Exception ex) {
			
		}
	}
	
	/**
	 * Writes selected items, in list order, to the enabled key and the rest to the disabled key,
	 * so the drag order is saved as well. An empty list writes two empty strings. It is
	 * synchronized together with onPositionChanged.
	 */
	private synchronized void saveSymbols() {
		if (symbols != null) {
			String checked = "";
			String unchecked = "";
			SymbolsLayoutItem item = null;
			int size = symbols.size();
			boolean hasChecked = false;
			boolean hasUnchecked = false;
			
			int symbol = 0;;
			
			for (int i = 0; i < size; i++) {
				item = (SymbolsLayoutItem)symbols.get(i);
				if (item != null) {
					symbol = item.layoutIndex;
					if (item.selected) {
						if (hasChecked) {
							checked += ",";
						}
						
						checked += Integer.toString(symbol);
						hasChecked = true;
					} else {
						if (hasUnchecked) {
							unchecked += ",";
						}
						
						unchecked += Integer.toString(symbol);
						hasUnchecked = true;
					}
				}
			}
			
			Resources resources = getResources();
			Preferences2.putString(this, resources.getString(R.string.pref_symbolslayouts_key), checked);
			Preferences2.putString(this, resources.getString(R.string.pref_symbolslayouts_order), unchecked);
		}
	}
	

	@Override
	public synchronized void onLayoutChanged(int before, int after) {
	}

	/**
	 * Called when a drag ends. Equal positions only redraw the list. Otherwise, when both ends lie
	 * in range, the item is moved, saved, redrawn and re-checked. Moving 0 to 2 in [a, b, c] gives
	 * [b, c, a].
	 */
	@Override
	public synchronized void onPositionChanged(int start, int end) {
		if (start == end) {
			adapter.notifyDataSetChanged();
		} else {
			if (start >= rangeStart && start <= rangeEnd && end >= rangeStart && end <= rangeEnd) {
				if (symbols != null && adapter != null) {
					SymbolsLayoutItem item = (SymbolsLayoutItem)symbols.remove(start);
					symbols.add(end, item);
					
					saveSymbols();
					adapter.notifyDataSetChanged();
					listView.resetScroll(end);
					// Needed because check marks do not move with the item; without it, rows 0 to
					// 2 in the example would keep their old marks.
					restoreChecks();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_listdnd);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Builds the list here rather than in onCreate so it is re-read whenever the screen
		// returns.
		initList();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// the basic symbols layout always stays checked
		if (symbols != null && position >= 0 && position < symbols.size()) {
			SymbolsLayoutItem item = (SymbolsLayoutItem)symbols.get(position);
			if (item != null) {
				// In multiple-choice mode the ListView has already toggled this row before calling
				// the listener, so it is set back to checked.
				if (item.layoutIndex == SymbolsLayout.BASIC_SYMBOLS.code) {
					item.selected = true;
					listView.setItemChecked(position, true);
				} else {
					// Follows the ListView's own toggle and is saved at once.
					item.selected = item.selected ? false : true;
					saveSymbols();
				}
			}
		}
	}

}
