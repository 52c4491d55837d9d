/*
 * Checks the stopover content provider directly through the application's content resolver. The
 * checks cover the defaults that insert fills in, row versus table URIs for query, update and
 * delete, and the row counts each call returns. Rows are added by a helper that sets only the
 * address key and visit sequence, so every other column shows its default.
 */
package com.belbera.data;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StopoverProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private Uri insert(String key, int visitSequence) {
		ContentValues values = new ContentValues();
		values.put(Stopover.ADDRESSLINEKEY, key);
		values.put(Stopover.VISITSEQUENCE, visitSequence);
		// insert returns the new row's URI, which the tests reuse to address that single row.
		return resolver.insert(Stopover.CONTENT_URI, values);
	}

	@Test
	public void insertFillsDefaultsAndQueryReadsTheRow() {
		Uri uri = insert("1 Main St", 1);
		Cursor c = resolver.query(uri, null, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// Columns the helper never set come back filled: route "My Route", previous link -1 and an
		// empty contact.
		assertEquals("My Route", c.getString(c.getColumnIndex(Stopover.ROUTE)));
		assertEquals("1 Main St", c.getString(c.getColumnIndex(Stopover.ADDRESSLINEKEY)));
		assertEquals(-1, c.getInt(c.getColumnIndex(Stopover.PREVLINKLOC)));
		assertEquals("", c.getString(c.getColumnIndex(Stopover.CONTACT)));
		assertEquals(Stopover.MIME_TYPE_SINGLE, resolver.getType(uri));
		c.close();
	}

	@Test
	public void updateAndDeleteOneRowOrTheWholeTable() {
		Uri first = insert("first", 1);
		insert("second", 2);
		insert("third", 3);

		ContentValues contact = new ContentValues();
		contact.put(Stopover.CONTACT, "Ann");
		// A row URI limits the update to that one row, while the table URI with no selection
		// updates all three.
		assertEquals(1, resolver.update(first, contact, null, null));
		ContentValues time = new ContentValues();
		time.put(Stopover.TIMESTOPOVER, 900000L);
		assertEquals(3, resolver.update(Stopover.CONTENT_URI, time, null, null));
		ContentValues late = new ContentValues();
		late.put(Stopover.TIMESTOPOVER, 1800000L);
		// The table URI with a selection updates only the matching rows, here just "third".
		assertEquals(1, resolver.update(Stopover.CONTENT_URI, late, Stopover.ADDRESSLINEKEY + " = ?", new String[] { "third" }));

		Cursor c = resolver.query(Stopover.CONTENT_URI, null, null, null, Stopover.VISITSEQUENCE);
		c.moveToFirst();
		assertEquals("Ann", c.getString(c.getColumnIndex(Stopover.CONTACT)));
		assertEquals(900000L, c.getLong(c.getColumnIndex(Stopover.TIMESTOPOVER)));
		c.moveToNext();
		assertEquals("", c.getString(c.getColumnIndex(Stopover.CONTACT)));
		assertEquals(900000L, c.getLong(c.getColumnIndex(Stopover.TIMESTOPOVER)));
		c.moveToNext();
		assertEquals(1800000L, c.getLong(c.getColumnIndex(Stopover.TIMESTOPOVER)));
		c.close();

		// The row URI is rebuilt from the id parsed out of the insert result. After that row is
		// deleted, a table-wide delete removes the remaining 2 and the table is empty.
		assertEquals(1, resolver.delete(ContentUris.withAppendedId(Stopover.CONTENT_URI, ContentUris.parseId(first)), null, null));
		assertEquals(2, resolver.delete(Stopover.CONTENT_URI, null, null));
		assertEquals(0, resolver.query(Stopover.CONTENT_URI, null, null, null, null).getCount());
	}
}
