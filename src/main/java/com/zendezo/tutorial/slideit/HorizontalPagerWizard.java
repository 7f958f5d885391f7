/*
 * Runs a swipeable tutorial: a contents page of grouped, expandable entries comes first, then one
 * page per tutorial item, all hosted in the horizontal pager with a numbered page indicator below
 * it. buildPages turns parallel resource arrays into page views, and bindViews then adds them to
 * the pager and wires the bars and buttons, so buildPages has to run first. Clicks open a tutorial
 * video, open a preference screen through a custom-scheme URI, or jump to a page. Leaving for such
 * an external screen arms a delayed close message; any other stop closes the wizard at once.
 */
package com.zendezo.tutorial.slideit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class HorizontalPagerWizard extends Activity implements View.OnClickListener, ExpandableListView.OnChildClickListener {

	private HorizontalPager pager;
	private ImageButton closeButton;
	private PageIndicator indicator;
       private ImageView goBackButton;
	private Button startButton;
	
	Dialog progressDialog;
	
	/**
	 * onStop sends the delayed close with this id and onResume removes it by the same id, so both
	 * must keep using this one value.
	 */
	private final int closeMessageId = 1000;
	private final int zeroIndex = 0;
	
	/**
	 * Contents entries hold item indices, and the page for item i is i + 1; the entry landing on
	 * 27 opens the about preference instead, and the one landing on 28 jumps to tutorialPageIndex.
	 */
	private final int aboutPageIndex = 27;
       private final int lastPageIndex = 28;
	
	private final String aboutPrefQuery = "screen=screenabout&pref=prefnews&show=true&close=true"; 
	private final int tutorialPageIndex = 5; 
	
	/**
	 * Set only for extra-large screens in onCreate; only then does onConfigurationChanged pass a
	 * landscape change on to the pager instead of forcing portrait.
	 */
	private boolean isLargeScreen = false;

	private ArrayList pageViews;
	private Handler uiHandler = new Handler();
	/**
	 * Lets onResume show the progress dialog and post the dismiss task just once per activity
	 * instance.
	 */
	private boolean dialogShown = false;
	/**
	 * True from launching a video or preference screen until the next onResume; while it is set,
	 * onStop delays the close instead of finishing.
	 */
	private boolean openingExternal  = false;
	private String[] groupTitles = null;
	/**
	 * Group index for each item index, read in createGroupsLayout for items 0 to itemCount - 1.
	 */
	private int[] groupIds = null;
	private int itemCount = 0;
	/**
	 * Maps each group index to the list of item indices in that group; it is filled by
	 * createGroupsLayout and read by onChildClick.
	 */
	private HashMap groupedItems;
	
	/**
	 * Preference query for each item index, passed to that item's page; an empty query hides the
	 * page's open-preference button, and items past the end of the array get an empty one.
	 */
	private final String[] itemPrefQueries = {
			"",
			"",
			"",
			"screen=screenlookfeel&pref=kbdtheme&show=true&close=true",
			"screen=screenaitype&show=false&close=false",
			"",
			"screen=screenlanguage&pref=shortcutsmanage&show=true&close=true",
	        "screen=screensetting&pref=solutionsmode&show=true&close=false",
	        "screen=screensetting&show=false&close=false",
			"",
			"",
			"screen=screensetting&show=false&close=false",
	        "",
			"screen=screenlanguage&pref=languagemanage&show=true&close=true",
	        "screen=screenstt&show=false&close=false",
			"",
			"",
			"screen=screenlanguage&pref=contactsync&show=true&close=true",
	        "screen=screenlanguage&show=false&close=false",
	        "",
	        "",
	        "",
	        "",
	        "screen=screensetting&show=false&close=false",
	        "screen=screensetting&show=false&close=false",
	        "",
	        "",
	        "",		
		};
	
	
	
	// Message handler for dismissing wizard
	private final Handler closeHandler = new WizardHandler(this);  
	
	/**
	 * Builds the contents page from the fields groupTitles, groupIds and itemCount, which
	 * buildPages sets before calling it. One list is made for each group index from 0 to
	 * groupTitles.length inclusive, then each item index i goes into the list for groupIds[i], so
	 * every group id must fall in that range or get returns null and add throws. Example: groupIds
	 * {0, 1, 1} gives group 0 → [0] and group 1 → [1, 2].
	 */
	private RelativeLayout createGroupsLayout(int num, String[] titles){
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout containerView = (RelativeLayout)inflater.inflate(LayoutIds.view_contents, null);
		
		ExpandableListView listView = (ExpandableListView)containerView.findViewById(ViewIds.contents_list);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);

		groupedItems = new HashMap();
		
		for (int i=0; i <= groupTitles.length; i++){
			groupedItems.put(i, new ArrayList());
		}
		
		for (int i=0; i < itemCount; i++){
			ArrayList groupItems = (ArrayList)groupedItems.get(groupIds[i]);
			groupItems.add(i);
		}

		listView.setAdapter(new WizardContentsAdapter(groupedItems, this, listView));
		listView.setOnChildClickListener(this);
		
		return containerView;
	}
		   
	/**
	 * Inflates one tutorial page and fills in its title and text. The open-preference button keeps
	 * prefQuery as its tag for onClick to read. The video image is shown and tagged only when a
	 * video name is given.
	 */
	private RelativeLayout createPageView(String  title, String  text, String  video, String prefQuery){
			
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout containerView = (RelativeLayout)inflater.inflate(LayoutIds.view_screen_item, null);
		TextView textArea = (TextView)containerView.findViewById(ViewIds.item_title);
		textArea.setText(title);
			
		textArea = (TextView)containerView.findViewById(ViewIds.item_text);
		textArea.setText(text);
			
		View contLayout = containerView.findViewById(ViewIds.contbtn_open_pref);
		View openPrefButton = containerView.findViewById(ViewIds.btn_open_pref);

           
		if (!TextUtils.isEmpty(prefQuery)){
			openPrefButton.setOnClickListener(this);
			openPrefButton.setTag(prefQuery);
		}
		else{
			// The container is made invisible rather than gone, so it still takes up its space in
			// the page layout.
			contLayout.setVisibility(View.INVISIBLE);
			openPrefButton.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(video)){
			ImageView imgButton = (ImageView)containerView.findViewById(ViewIds.link_img);
			imgButton.setVisibility(View.VISIBLE);
			imgButton.setOnClickListener(this);
			imgButton.setTag(video);
		}
		
		return containerView;
	}
	
	
	/**
	 * Marks the exit as external so onStop only arms the delayed close, then opens a web page in a
	 * viewing activity, with the video name passed as the v query parameter.
	 */
	private void openTutorialVideo(String video){
		
		this.openingExternal = true;
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse("http://links.tutorial-host.example/watchtutorial.php?v=" + video));
		this.startActivity(i);
	}
	
	
	/**
	 * Returns a cancelable dialog showing the progress layout, or null if building it throws;
	 * onResume checks for null before calling show.
	 */
	private Dialog createProgressDialog(){
		
		Dialog progressDialog = null;
		
		try{
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
        	builder.setTitle("");
        	
        	LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	View view = inflater.inflate(LayoutIds.dialog_progress, null);
	        builder.setView(view);
	        
	        progressDialog = builder.create();
		}
		catch (Exception e) {}
		
		return progressDialog;
		
	}
	
	/**
	 * Unless the screen is extra-large, a turn to landscape is undone by requesting portrait. In
	 * every other case the new orientation goes to the pager, which ignores a value of zero.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		
		if (isLargeScreen == false && newConfig.orientation ==  Configuration.ORIENTATION_LANDSCAPE){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		}
		else{
			if (pager != null){
				pager.setOrientation(newConfig.orientation);
			}	
		}
		
   
	}
     
	/**
	 * Locks portrait below Honeycomb and also on smaller screens from Honeycomb on, so only
	 * extra-large screens keep free rotation. No pages are built here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		int sdkVersion = Build.VERSION.SDK_INT;
		 
		
		if (sdkVersion < Build.VERSION_CODES.HONEYCOMB){			
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		}
		else{
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE){
				// Tablet
				isLargeScreen = true;
			}
			else{
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
			}
		}
			
		setContentView(LayoutIds.view_wizard);
		this.dialogShown = false;
	
	}

       /**
        * pager is still null if bindViews never ran, hence the check; any failure while recycling
        * still lets the activity finish being destroyed.
        */
       @Override
	protected void onDestroy() {
		
		try {
			if (pager != null){
				pager.recycleBitmaps();
			}
			
		} catch (Exception e) {}
		
		super.onDestroy();
	}

	/**
	 * Opens a preference screen with a custom-scheme URI whose query string is prefQuery. The
	 * intent is limited to this app's package, so only its own activities can receive it.
	 * openingExternal is set before starting so that the following onStop delays the close.
	 */
	private void openPreferencePage(String prefQuery) {
		try{
			this.openingExternal = true;
			Uri preferenceUri  = Uri.parse("slideitpref://tutorialPref?" + prefQuery);
			Intent intent = new Intent();
			intent.setPackage(this.getPackageName());
			intent.setData(preferenceUri);
			startActivity(intent);
		} catch (Exception e) {}
	}

	/**
	 * Dispatches clicks by view id. Close recycles the page bitmaps and finishes. The video image
	 * and the preference button pass on their string tags. Back goes to the contents page, index
	 * 0, and start goes to the first tutorial page, index 1. Exceptions such as a null pager are
	 * swallowed.
	 */
	public void onClick(View v) {
		
		int id = v.getId();
		try{
			if (id == ViewIds.btn_close){
				pager.recycleBitmaps();
     			finish();
			}

			else if (id == ViewIds.link_img){
				this.openTutorialVideo((String)v.getTag());
			}

			else if (id == ViewIds.btn_open_pref){
				
				Object tag = v.getTag();
				
				// Null check
				if ((tag != null) && (tag instanceof String)){
					this.openPreferencePage((String)tag);
				}
			}

			else if (id == ViewIds.img_go_back){
				pager.setCurrentPage(zeroIndex);
			}

			else if (id == ViewIds.btn_start){
				pager.setCurrentPage(zeroIndex + 1);
			}
			
		} catch (Exception e) {}

}
	 
	/**
	 * Back or home recycles the bitmaps and finishes, and the key is still handed to the default
	 * handling afterwards.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){
			
			try {
				if (pager != null){
					pager.recycleBitmaps();
				}
				
			} catch (Exception e) {}
			
			finish();
		}
                                        
		return super.onKeyDown(keyCode, event);              
	        
	}  
	

	     
	/**
	 * Each resume clears openingExternal and cancels any pending close, so coming back from a
	 * video or a preference screen within the delay keeps the wizard open.
	 */
	protected void onResume() {
		
		super.onResume();
		// Remove the delayed close message, if any
		this.openingExternal = false;
		
		try{
			closeHandler.removeMessages(closeMessageId);
		} catch (Exception e) {}
		
		if (this.dialogShown == false){
			
			this.dialogShown = true;
			progressDialog = createProgressDialog();
			
			if (progressDialog != null){
				progressDialog.show();
			}
			
			// The dismiss task runs 200 ms later on the UI thread's handler and is given this
			// activity.
			uiHandler.postDelayed(new WizardDismissTask(this), 200);
		}
	}
	    
	/**
	 * Adds pageViews to the pager in list order, with the contents page at index 0. The children
	 * must be added before attachToPager, because the pager sizes its bitmap array from
	 * getChildCount when the listener is set. The pager also receives the back and start buttons
	 * and switches their visibility whenever a page settles.
	 */
	final void bindViews(){
		
		pager = (HorizontalPager)this.findViewById(ViewIds.horizontal_wizard_pager);
		
		for (int i = 0; i < pageViews.size(); i++){
			pager.addView((View)pageViews.get(i));
		}

		Bitmap bg = BitmapFactory.decodeResource(getResources(), DrawableIds.bg_top);
		BitmapDrawable bgDrawable = new BitmapDrawable(bg);
		// Only the x axis is set to repeat, so the background tiles sideways across the bar.
		bgDrawable.setTileModeXY(Shader.TileMode.REPEAT, null);
		RelativeLayout topBar =(RelativeLayout)this.findViewById(ViewIds.top_bar_layout);
		topBar.setBackgroundDrawable(bgDrawable);

		closeButton = (ImageButton)this.findViewById(ViewIds.btn_close);
		closeButton.setOnClickListener(this);
		
		indicator = (PageIndicator)this.findViewById(ViewIds.indicator);
		indicator.attachToPager(pager, pageViews.size());
		
           goBackButton = (ImageView)this.findViewById(ViewIds.img_go_back);
		goBackButton.setOnClickListener(this);

           startButton = (Button)this.findViewById(ViewIds.btn_start);
		startButton.setOnClickListener(this);

		pager.backButton = this.goBackButton;
		pager.startButton = this.startButton;
		
		Bitmap bgBottom = BitmapFactory.decodeResource(getResources(), DrawableIds.bg_footer);
		BitmapDrawable bottomBgDrawable = new BitmapDrawable(bgBottom);
		bottomBgDrawable.setTileModeXY(Shader.TileMode.REPEAT, null);
		RelativeLayout bottomBar =(RelativeLayout)this.findViewById(ViewIds.PageIndicatorContainerLayout);
		bottomBar.setBackgroundDrawable(bottomBgDrawable);


	}
     
	/**
	 * itemCount is the shorter length of titles and texts, and the last two items get no page. The
	 * page for item i sits at pager index i + 1. Example: with 30 titles and 30 texts there are 28
	 * item pages plus the contents page, 29 in all. videoNames needs at least itemCount - 2
	 * entries.
	 */
	final void buildPages(){
		
		pageViews = new ArrayList();
		
		String[] titles = getResources().getStringArray(WizardArrayIds.wizard_titles);
               String[] texts = getResources().getStringArray(WizardArrayIds.wizard_texts);
                String[] videoNames = getResources().getStringArray(WizardArrayIds.wizard_links);
		groupTitles = getResources().getStringArray(WizardArrayIds.wizard_group);
		groupIds = getResources().getIntArray(WizardArrayIds.wizard_group_id);

		itemCount = Math.min(titles.length, texts.length);

		
		// pageViews was just created empty, so this test fails only when itemCount is exactly 2.
		if (pageViews.size() != itemCount -2){
			
			pageViews.add(createGroupsLayout(itemCount, titles));
			String prefQuery;
			
			for (int i = 0; i < itemCount-2; i++){
				
				prefQuery = "";
				
				if (i < itemPrefQueries.length){
					 prefQuery =itemPrefQueries[i];
				}
			
				pageViews.add(createPageView(titles[i], texts[i], videoNames[i], prefQuery));
			}
		}
	}
	
	final void closeWizard(){
		
		try {
			if (pager != null){
				pager.recycleBitmaps();
			}
			
		} catch (Exception e) {}
		
		finish();
	}
	
	protected void onStop() {
		
		super.onStop();
		
		if (this.openingExternal){
			// 1000 * 30 * 10 = 300000 ms, a five-minute window before the wizard closes itself.
			closeHandler.sendEmptyMessageDelayed(closeMessageId, 1000*30*10); 
		}
		else{
			this.closeWizard();
		}
		
	}  

	/**
	 * Finds the touched item index through groupedItems. In group 0, item 26 (page 27) opens the
	 * about preference and item 27 (page 28) jumps to page 5; other group-0 entries do nothing,
	 * and every group-0 click returns true. Any other group jumps to page itemIndex + 1 and
	 * returns false.
	 */
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, final long id) {
				
		if (groupedItems == null || groupedItems.size() < 0 || this.pager == null){
			return false;
		}
		
		ArrayList groupItems = (ArrayList) groupedItems.get(groupPosition);
		int pageId = (Integer)groupItems.get(childPosition);
		
		if (groupPosition == 0){
			if (pageId + 1 == this.aboutPageIndex ){
				this.openPreferencePage(aboutPrefQuery);
			}
                      else if (pageId + 1 == this.lastPageIndex){
				this.pager.setCurrentPage(this.tutorialPageIndex);
			}
			return true;
		}
			
		pager.setCurrentPage(pageId + 1);

		return false;
	}
}
