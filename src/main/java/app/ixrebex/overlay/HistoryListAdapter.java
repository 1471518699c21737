/*
 * Feeds a list view from an ArrayList of JsonObject history entries. It builds each row on first
 * use and refills recycled rows on later calls. A row is a horizontal LinearLayout holding a text
 * column (label, coordinates, local time) and a themed button. getView finds these children by
 * android id or tag and refills them for each position. The button's click listener receives the
 * entry together with both callbacks, the listener, both contexts and the density. Colours come
 * from the OverlayPalette, and every size is a dp value multiplied by density.
 */
package app.ixrebex.overlay;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import json.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Locale;

public final class HistoryListAdapter extends BaseAdapter {
   /**
    * Backing list; every element must be a JsonObject, because getItem and getView cast it.
    */
   public final ArrayList items;
   public final ContextThemeWrapper context;
   /**
    * Used to turn dp sizes into pixels; for example, 12 dp at density 2.0 gives 24 px.
    */
   public final float density;
   public final OverlayPalette style;
   /**
    * This callback and the next are handed unchanged to each button's ShowDialogClickListener;
    * they are not invoked here.
    */
   public final n1.n_2 onItemClick;
   public final n1.n_2 onItemLongClick;
   public final PinnedHistoryRevisitor listener;
   public final Context appContext;

   public HistoryListAdapter(ArrayList items, ContextThemeWrapper context, float density, OverlayPalette style, n1.n_2 onItemClick, n1.n_2 onItemLongClick, PinnedHistoryRevisitor listener, Context appContext) {
      super();
      this.items = items;
      this.context = context;
      this.density = density;
      this.style = style;
      this.onItemClick = onItemClick;
      this.onItemLongClick = onItemLongClick;
      this.listener = listener;
      this.appContext = appContext;
   }

   @Override
   public final Object getItem(int position) {
      return (JsonObject)this.items.get(position);
   }

   @Override
   public final int getCount() {
      return this.items.size();
   }

   @Override
   public final long getItemId(int position) {
      // Positions double as ids, so an entry's id changes if the list shifts.
      return (long)position;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      LinearLayout row;
      // Only a LinearLayout convertView is reused; null or any other view type leads to a freshly
      // built row.
      if (convertView instanceof LinearLayout) {
         row = (LinearLayout)convertView;
      } else {
         row = null;
      }

      if (row == null) {
         row = new LinearLayout(this.context);
         // Orientation 0 is horizontal, and gravity 16 centres the children vertically.
         row.setOrientation(0);
         row.setGravity(16);
         int horizontalPadding = (int)(12.0F * this.density);
         int verticalPadding = (int)(10.0F * this.density);
         row.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
         LinearLayout textColumn = new LinearLayout(this.context);
         textColumn.setOrientation(1);
         TextView title = RouteDialogs.createDialogText(this.context, 16.0F, this.style.textPrimary);
         // A fixed id here, and tags on the other two texts, let the refill step below find these
         // views on recycled rows.
         title.setId(android.R.id.text1);
         // Style 1 makes the title bold.
         title.setTypeface(title.getTypeface(), 1);
         title.setMaxLines(2);
         title.setEllipsize(TextUtils.TruncateAt.END);
         textColumn.addView(title);
         int secondaryColor = this.style.textSecondary;
         View coordinates = RouteDialogs.createDialogText(this.context, 12.0F, secondaryColor);
         coordinates.setTag("history_coordinates");
         textColumn.addView(coordinates);
         View time = RouteDialogs.createDialogText(this.context, 12.0F, secondaryColor);
         time.setTag("history_time");
         textColumn.addView(time);
         // Width 0 with weight 1 lets the text column take all the space the button leaves; -2
         // means wrap_content.
         row.addView(textColumn, new LinearLayout.LayoutParams(0, -2, 1.0F));
         Button button = new Button(this.context);
         button.setId(android.R.id.button1);
         button.setText(this.context.getString(2131820850));
         button.setTextSize(12.0F);
         button.setAllCaps(false);
         button.setMinWidth((int)(68.0F * this.density));
         button.setMaxWidth((int)(112.0F * this.density));
         int minHeight = (int)(48.0F * this.density);
         button.setMinHeight(minHeight);
         button.setMinimumHeight(minHeight);
         button.setMaxLines(1);
         int buttonPadding = (int)(8.0F * this.density);
         button.setPadding(buttonPadding, verticalPadding, buttonPadding, verticalPadding);
         button.setBackgroundTintList(ColorStateList.valueOf(this.style.primary));
         int onPrimary = this.style.onPrimary;
         button.setTextColor(onPrimary);
         Drawable icon = this.context.getDrawable(2131230977);
         // A missing drawable makes row creation throw rather than showing a button without an
         // icon.
         if (icon == null) {
            throw new IllegalArgumentException("Required value was null.");
         }

         // mutate keeps the tint and bounds from affecting other users of the same drawable.
         Drawable tinted = icon.mutate();
         tinted.setTint(onPrimary);
         int iconSize = (int)(16.0F * this.density);
         tinted.setBounds(0, 0, iconSize, iconSize);
         // The relative slots are start, top, end and bottom, so the icon sits above the button
         // text.
         button.setCompoundDrawablesRelative((Drawable)null, tinted, (Drawable)null, (Drawable)null);
         button.setCompoundDrawablePadding((int)(4.0F * this.density));
         ViewGroup.MarginLayoutParams buttonParams = new LinearLayout.LayoutParams(-2, -2);
         // The start margin reuses the 10 dp vertical padding value.
         buttonParams.setMarginStart(verticalPadding);
         row.addView(button, buttonParams);
      }

      // Runs for both new and recycled rows, so each bind overwrites all three texts and the click
      // listener.
      JsonObject item = (JsonObject)this.items.get(position);
      ((TextView)row.findViewById(android.R.id.text1)).setText(RouteDialogs.getPointLabel(item));
      ((TextView)row.findViewWithTag("history_coordinates")).setText(RouteDialogs.formatLatLng(item));
      TextView timeView = (TextView)row.findViewWithTag("history_time");

      String timeText;
      try {
         // Expects an ISO-8601 instant under "timestamp" and shows it in the device time zone as
         // month-day hour:minute.
         timeText = Instant.parse(item.optString("timestamp", "")).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("MM-dd HH:mm", Locale.getDefault()));
      } catch (DateTimeParseException e) {
         timeText = this.context.getString(2131820851);
      }

      timeView.setText(timeText);
      View actionButton = (Button)row.findViewById(android.R.id.button1);
      actionButton.setContentDescription(this.context.getString(2131821071, RouteDialogs.getPointLabel(item)));
      // A new listener is set on each bind, so the button acts on the entry this row currently
      // shows.
      actionButton.setOnClickListener(new ShowDialogClickListener(item, this.onItemClick, this.onItemLongClick, this.context, this.listener, this.appContext, this.density));
      return row;
   }
}
