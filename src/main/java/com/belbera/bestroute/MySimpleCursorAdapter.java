/*
 * Binds cursor columns to list row views through SimpleCursorAdapter, then gives every row it
 * hands out the same fixed background colour and logs it at debug level. The constructor passes
 * its arguments to the superclass and also keeps the cursor and context.
 */
package com.belbera.bestroute;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

import com.belbera.utility.Log;

/*
 * Cursor adapter that inflates list_item rows with a fixed background colour.
 */
public class MySimpleCursorAdapter extends SimpleCursorAdapter { 
	private Cursor localCursor;
	private Context localContext;
	
	private static final int _ID = 11;
	private static final int TIMESTOPOVER = 0;
	private static final int ADMINAREA = 1;
	private static final int ADDRESSLINEKEY = 2;
	private static final int TIMEARRIVE = 3;
	private static final int NEXTLINKLOC = 4;
	private static final int CONTACT = 5;
	private static final int ADDRESSLINE2 = 6;
	private static final int ADDRESSLINE1 = 7;
	private static final int LOCNUM = 8;
	private static final int ADDRESSLINE0 = 9;
	private static final int TIMEDEPARTURE = 10;
	private static final int PREVLINKLOC = 13;
	private static final int LONGITUDE = 14;
	private static final int LATITUDE = 15;
	private static final int VISITSEQUENCE = 16;

    public MySimpleCursorAdapter(Context context, int layout, Cursor c, String[] from,
            int[] to) {
      super(context, layout, c, from, to);
      localCursor = c;
      localContext = context;
    }

	/**
	 * The superclass either reuses convertView or inflates a new row and binds the "from" columns
	 * to the "to" views. The colour is set afterwards, so recycled rows get it again on each call.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	      View row;
		row = super.getView(position, convertView, parent);
		row.setBackgroundColor(5555);
	      Log.d("xxx", "row "+row);
	      return row;
	}
}
