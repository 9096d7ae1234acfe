/*
 * Answers only queries, chosen by path: a contact lookup returns the id taken from the URI, a
 * phone lookup builds a number from the id in the selection, and every other path returns the
 * single row in newestCall. Inserts, updates and deletes change nothing.
 */
package cn.brirovia.superredial;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * The phone's contacts (com.android.contacts) and call log (call_log), which the host provides: a contact's
 * phone number is "555" followed by its id, and the call log holds the one newest call that a test puts in.
 */
public class PhoneProvider extends ContentProvider {
	static Object[] newestCall;

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// A path such as /contacts/7 yields one row whose _id column is 7.
		if (uri.getPath().startsWith("/contacts/")) {
			MatrixCursor contact = new MatrixCursor(new String[] {"_id"});
			contact.addRow(new Object[] {uri.getLastPathSegment()});
			return contact;
		}
		if (uri.getPath().equals("/data/phones")) {
			MatrixCursor phones = new MatrixCursor(new String[] {"data1"});
			// The selection must start with contact_id=; its first 11 characters are dropped, so
			// contact_id=7 gives 5557.
			phones.addRow(new Object[] {"555" + selection.substring("contact_id=".length())});
			return phones;
		}
		// The columns match CallLog.Calls.NUMBER, TYPE and DURATION, so the service can read the
		// row as a real call log entry.
		MatrixCursor calls = new MatrixCursor(new String[] {"number", "type", "duration"});
		calls.addRow(newestCall);
		return calls;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
