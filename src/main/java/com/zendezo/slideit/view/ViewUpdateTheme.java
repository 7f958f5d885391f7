/*
 * Theme page that lists available themes and sends the user to a store or download page for the
 * theme tapped. setThemes sorts the given ThemeInfo list, wraps each entry in a ThemeListItem and
 * installs a ThemeUpdateAdapter that reads this view's themes field directly. Tapping a row opens
 * the market details page for the theme's description, and falls back to a web download link when
 * no market app handles it. The next button switches the SlideITApp to page 4 and then releases
 * all previews and items, after which the adapter counts no themes.
 */
package com.zendezo.slideit.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zendezo.slideit.SlideITApp;
import com.zendezo.slideit.theme.ThemeInfo;
import com.zendezo.slideit.theme.ThemeListItem;
import com.zendezo.slideit.theme.ThemeManager;
import com.zendezo.slideit.vt.lite.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewUpdateTheme extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private Button nextButton;
    /**
     * Package-private and shared with ThemeUpdateAdapter; it is null before setThemes and again
     * after releaseThumbnails.
     */
    List themes;

    
    public ViewUpdateTheme(Context context)
    {
       super(context);
    }
   
    public ViewUpdateTheme(Context context, AttributeSet attrs, int defStyle) 
    {
       super(context, attrs, defStyle);
    }
    
    public ViewUpdateTheme(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }
    
    private void bindNextButton()
    {
        nextButton.setOnClickListener(this);
    }
    
    // launch marketplace or website for download
    private void openMarket(ThemeInfo selected)
    {
        try
        {
            // try the Android Market application's URL plus package name for auto download in Android market
            Uri uri = Uri.parse("market://details?id=" + selected.getDescription());
            Intent intent = new Intent(Intent.ACTION_VIEW,  uri);
            // FLAG_ACTIVITY_NEW_TASK lets the intent start even when the context is not an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
         }
         catch (ActivityNotFoundException anfe)  // if we can't open market app launch web url
         {
             try
             {
                 // Reached only on ActivityNotFoundException, using the description after
                 // ThemeManager strips its skin prefix; other failures above are swallowed without
                 // a fallback.
                 Uri uri = Uri
                         .parse("http://data.themes-download.example/Android/skins/down.php?d=" + ThemeManager.stripSkinPrefix(selected.getDescription()));
                 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                 getContext().startActivity(intent);
             }
             catch (Exception e)
             {
             }
         }
         catch (Exception e){}
    }
    
    // Move on to the next page and free the previews
    private void applyChosenTheme()
    {
        Context context = getContext();
        // Only a SlideITApp context can change pages; with any other context the click does
        // nothing and the previews stay cached.
        if (context != null && context instanceof SlideITApp)
        {
            ((SlideITApp) context).showPageAnimated(4);
            // Frees the previews only once the user has moved on to the next page.
            releaseThumbnails();
        }
    }
    
    /**
     * Walks every item, detaches and clears its cached preview, drops its theme, then empties and
     * nulls the list.
     */
    private void releaseThumbnails()
    {
        try
        {
           if (themes != null)
           {
              final int cnt=themes.size();
              for (int i=0; i<cnt; i++)
              {
                 ThemeListItem item = (ThemeListItem)themes.get(i);
                 if (item != null && item.previewRef != null)
                 {
                    try
                    {
                       // Clearing the drawable's callback detaches it from the view that last drew
                       // it, so that view is no longer held through the drawable.
                       final Drawable drawable = (Drawable)item.previewRef.get();
                       if (drawable != null)
                          drawable.setCallback(null);
                       item.previewRef.clear();
                       item.previewRef = null;
                    }
                    catch (Exception e){}
                 }
                 // Runs for each item, whether or not it had a preview.
                 item.theme = null;
              }
              // Emptied and then nulled; the adapter reads this field, so it then reports zero
              // rows.
              themes.clear();
              themes = null;   
           }
        }catch (Exception e){};
    }

    public void setThemes(List themes)
    {
        try
        {
            // Sorts the caller's list in place using the natural order of its ThemeInfo entries.
            if (themes != null && themes.size() > 1)
               Collections.sort(themes);
        
            // A null list throws here and is swallowed, which leaves the previous themes and
            // adapter unchanged.
            final int cnt = themes.size();
            // A fresh list replaces the old one, so items from an earlier call are not reused.
            this.themes = new ArrayList(cnt);
            for (int i=0; i<cnt; i++)
            {
               ThemeListItem toAdd = new ThemeListItem(4, (ThemeInfo)themes.get(i));
               this.themes.add(toAdd);
            }
         
            ListView list = (ListView)findViewById(R.id.listview_updatetheme);
         
            // Rows take clicks themselves instead of passing focus to their children, and only one
            // row can be marked as chosen at a time.
            list.setItemsCanFocus(false);
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
         
            // An empty list leaves any previous adapter and click listener in place.
            if (this.themes != null && this.themes.size() > 0)
            {
               list.setAdapter(new ThemeUpdateAdapter(this, getContext()));
               list.setOnItemClickListener(this);
            }
        }
        catch (Exception e){}
    }

    @Override
    public void onClick(View v)
    {
       switch (v.getId())
       {
          case R.id.btn_updatetheme_next:
             applyChosenTheme();
             break;
       }
    }

    @Override
    protected void onFinishInflate()
    {
       super.onFinishInflate();
       nextButton = (Button)findViewById(R.id.btn_updatetheme_next);
       bindNextButton();
    }

    @Override
    public void onItemClick(AdapterView arg0, View arg1, int index, long arg3)
    {
        // Open the market page (or the website) for the selected theme
        if (themes != null && index >= 0 && index < themes.size())
        {
           // The index matches the adapter's rows because both read this same list.
           ThemeListItem item = (ThemeListItem)themes.get(index);
           if (item != null && item.theme != null)
              openMarket(item.theme);
        }
    }
}
