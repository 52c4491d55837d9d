package com.belbera.bestroute;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belbera.bestroutefree.R;

public class LocationMenu extends ListActivity {
    private String[] mStrings = { "Current Location", "Search For Location" };

    /**
     * Called when the activity is first created.
     * @param savedInstanceState If the activity is being re-initialized after 
     * previously being shut down then this Bundle contains the data it most 
     * recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ListActivity needs this layout to contain a ListView with the id android:id/list.
        setContentView(R.layout.location_menu);
  
        // The list rows follow the order of mStrings, so "Current Location" is position 0 and
        // "Search For Location" is position 1.
        setListAdapter(new ArrayAdapter<String>(this, 
            android.R.layout.simple_list_item_1, mStrings));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        setResult(RESULT_OK, new Intent().putExtra("position", position));
        finish();
    }

}// LocationMenu extends ListActivity
