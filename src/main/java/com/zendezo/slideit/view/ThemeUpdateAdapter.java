/*
 * List adapter that shows the themes held by a ViewUpdateTheme. It reads that view's themes field
 * directly, so the count and the rows follow that list and drop to nothing once it is released.
 * Each row shows the theme's display name, its folder name and a preview image. A preview still
 * held in the item's previewRef is shown at once. Otherwise the image is hidden and a
 * ThemeIconLoader task is started for the item, its image view and the row position.
 */
package com.zendezo.slideit.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendezo.slideit.theme.ThemeIconLoader;
import com.zendezo.slideit.theme.ThemeInfo;
import com.zendezo.slideit.theme.ThemeListItem;
import com.zendezo.slideit.vt.lite.R;

final class ThemeUpdateAdapter extends BaseAdapter
{
   private Context context;
   private LayoutInflater inflater;
   
   public ThemeUpdateAdapter(ViewUpdateTheme theme, Context context)
   {
      this.theme = theme;
      this.context = context;
      initInflater();
   }
   
   final ViewUpdateTheme theme;
   
   @Override
   public boolean areAllItemsEnabled()
   {
      // Reports that some rows may be disabled, although isEnabled below returns true for every
      // position.
      return false; 
   }

   @Override
   public int getCount()
   {
      int count = 0;
      // A released or unset list counts as zero rows.
      if (theme.themes != null)
         count = theme.themes.size();
      return count;
   }

   @Override
   public Object getItem(int position)
   {
      // Out-of-range positions or a released list yield null, which getView turns into a null row.
      if (theme.themes != null && position >= 0 && position < theme.themes.size())
      {
         return theme.themes.get(position);
      }
      return null;
   }

   @Override
   public long getItemId(int position)
   {
      // Every row has id 0, so rows are told apart by position, not by id.
      return 0; 
   }

   private void initInflater()
   {
      try
      {
         inflater = (LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
      } 
      catch (Exception e){};
   }
   
   public View getView (int position, View convertView, ViewGroup parent) 
   {
      ThemeInfo selected;
      Object item;
      ThemeListItem selectedItem;
      Drawable drawable; 
      View rowView = null;
      
      // Retried here in case the constructor's lookup failed and left the inflater null.
      if (inflater == null)
         inflater = (LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
      
      boolean needsLoad;
      item = getItem(position);
      if (item != null && (item instanceof ThemeListItem))
      {
         selectedItem = (ThemeListItem)item;
         // A row whose item has no theme returns null instead of a view.
         if (selectedItem.theme == null)
            return rowView;
         
         selected = selectedItem.theme;
         
         // A recycled row is reused; its texts and image are overwritten below, so stale content
         // is replaced.
         if (convertView == null)
            rowView = inflater.inflate(R.layout.viewitem_themeupdate, null);
         else
            rowView = convertView;
         
         final TextView nameText = (TextView)rowView.findViewById(R.id.itemlist_name);
         final TextView descriptionText = (TextView)rowView.findViewById(R.id.itemlist_description);
         nameText.setText(selected.getDisplayName());
         descriptionText.setText(selected.getFolderName());
         
         //get the image view for the cached drawable
         final ImageView imgView = (ImageView) rowView.findViewById(R.id.img_theme);
         
         // tag the view with its position
         imgView.setTag(new Integer(position));
         
         // A load is assumed to be needed until a live cached preview is found.
         needsLoad=true;
         
         // use the cached preview drawable if it is still held
         if (selectedItem.previewRef != null)
         { 
            // get() returns null once the preview has been cleared, and that case falls through to
            // a reload.
            drawable=(Drawable)selectedItem.previewRef.get();
            if (drawable != null)
            {
               imgView.setVisibility(View.VISIBLE);
               imgView.setImageDrawable(drawable);
               needsLoad = false;
            } 
         } 
   
         // if the drawable is null, then start loading the image
         if (needsLoad)
         {
            // Hidden rather than gone, so the row keeps its layout space while the image loads.
            imgView.setVisibility(View.INVISIBLE);
            ThemeIconLoader task = new ThemeIconLoader(theme.getContext(), selectedItem, imgView, position);
            task.execute(new String[] { "UPDATE_THEME" });
         }
      }
      // Null when the item is missing or is not a ThemeListItem.
      return rowView;
   }

   @Override
   public boolean isEnabled(int arg0)
   {
     return true; 
   }
}
