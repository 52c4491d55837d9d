/*
 * Lists the device contacts that have a postal address, lets the user narrow them by typing part
 * of a name, and returns the chosen row to the caller. ReadContacts loads the first cursor into a
 * two-line adapter showing name and formatted address, and it installs a filter provider. Each
 * edit in the search box passes the text to the adapter's filter, which runs a new query. A tap
 * returns a contacts data URI for the row with RESULT_OK, Cancel returns RESULT_CANCELED with
 * empty extras, and leaving the screen finishes it.
 */
package com.belbera.bestroute;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.belbera.bestroutefree.R;

public class ContactSelector extends ListActivity implements View.OnClickListener,
		TextWatcher, android.widget.AdapterView.OnItemClickListener {

	private SimpleCursorAdapter displayList;
	private ListView listView;
	/**
	 * Extras handed back to the caller; cleared before each result so that only the current
	 * choice, or nothing, is returned.
	 */
	private final Bundle contactData = new Bundle();

	private EditText mSearchText;
	private Button mCancel;

	private Cursor mCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("xxx", "onCreate called.");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_picker);

		mCancel = (Button) findViewById(R.id.cq_btn_cancel);
		mCancel.setOnClickListener(this);

		mSearchText = (EditText) findViewById(R.id.cq_searchbox);

		mSearchText.setHint("Enter search text");
		mSearchText.addTextChangedListener(this);

		ReadContacts("");

	}

	/**
	 * Finishing here ends the picker whenever another screen covers it, instead of keeping it to
	 * return to.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("xxx", "onDestroy called.");
	}

	public void onClick(View v) {

		if (v == mCancel) {
			contactData.clear();
			this.returnToParent(RESULT_CANCELED);
		}
	}

	@Override
	public void onListItemClick(ListView parent, View v, int selection, long id) {

		// The adapter's item id is the _id of the data row, so appending it to the data content
		// URI identifies the chosen postal address record.
		String returnData = "content://com.android.contacts/data/"
				+ Long.toString(displayList.getItemId(selection));

		contactData.clear();
		contactData.putString("data", returnData);
		this.returnToParent(RESULT_OK);

	}

	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
	}

	public void afterTextChanged(Editable s) {
		// Remains in filtered list
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Remains in filtered list
	}

	/**
	 * Runs on each edit; the adapter's filter works asynchronously and swaps in the cursor from
	 * runQuery, so the list follows the typed text.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (displayList != null) {
			displayList.getFilter().filter(s);
			displayList.notifyDataSetChanged();
		}
	}

	/**
	 * Method queries the device's phone contact DB and fetches all contacts
	 * with postal addresses, binding them to the list with a name filter.
	 */
	void ReadContacts(String sort) {
		// Queries every postal-address data row with all columns, sorted by display name in locale
		// order.
		Uri uri = StructuredPostal.CONTENT_URI;

		String sortby = "display_name COLLATE LOCALIZED ASC";
		String[] projection = null;
		String selection = null;
		String[] selectionArgs = null;

		// Set up the simple cursor adapter & bind it to the list.
		mCursor = managedQuery(uri, projection, selection, selectionArgs,
				sortby); // Cursor
		String FROM_COLUMNS[] = { StructuredPostal.DISPLAY_NAME,
				StructuredPostal.FORMATTED_ADDRESS };

		displayList = new SimpleCursorAdapter(this,
				android.R.layout.two_line_list_item, mCursor, FROM_COLUMNS,
				new int[] { android.R.id.text1, android.R.id.text2 });

		displayList
				.setFilterQueryProvider(new FilterQueryProvider() {
					public Cursor runQuery(CharSequence constraint) {
						Log.d("xxx", "runQuery constraint:" + constraint);
						// The constraint is bound as an argument wrapped in wildcards, so typing
						// "an" becomes "%an%" and matches any display name containing those
						// letters.
						String selection = StructuredPostal.DISPLAY_NAME + " LIKE ?";
						Uri uri = StructuredPostal.CONTENT_URI;
						String[] projection = null;
						String[] selectionArgs = { "%" + constraint + "%" };
						String sortby = "display_name COLLATE LOCALIZED ASC";

						Cursor cur = managedQuery(uri, projection, selection,
								selectionArgs, sortby);

						return cur;
					}
				});

		mCursor.getCount();

		// Set into the folks called list.
		setListAdapter(displayList);

		listView = getListView();
		listView.setFastScrollEnabled(true); // fast scrolling
	}

	/**
	 * Shared exit path for both outcomes: attaches contactData as extras, sets the status and
	 * finishes.
	 */
	private void returnToParent(int returnStatus) {
		Intent intent = new Intent();
		intent.putExtras(contactData);
		setResult(returnStatus, intent);
		this.finish();
	}
}
