/*
 * Builds a scrollable column of checkboxes above an OK button, then fills it from the phone rows
 * of the contacts provider once READ_CONTACTS is granted, asking for it first when needed. Each
 * loaded row adds a Contact and its CheckBox at the same index of two parallel lists. OK walks
 * those lists together and returns the checked contacts. Refusing the permission ends the activity
 * with RESULT_CANCELED.
 */
package com.solmelin.contact;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * Lists the device's contacts that have a phone number, one checkable row each; OK returns the
 * checked ones as the "SelectedContacts" extra with RESULT_OK.
 */
public class ILoveContactPickerActivity extends Activity {

	public static final String EXTRA_SELECTED_CONTACTS = "SelectedContacts";
	/**
	 * Matched in onRequestPermissionsResult to tell this permission request apart from any other.
	 */
	private static final int RC_READ_CONTACTS = 19584;

	private final ArrayList<Contact> mContacts = new ArrayList<Contact>();
	/**
	 * Parallel to mContacts: the checkbox at index i shows the contact at index i, so both lists
	 * must always grow together.
	 */
	private final ArrayList<CheckBox> mRows = new ArrayList<CheckBox>();
	private LinearLayout mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mList = new LinearLayout(this);
		mList.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(mList);
		// Height 0 with weight 1 gives the scroll area all the space left after the OK button, so
		// the button stays on screen however long the list grows.
		root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		Button ok = new Button(this);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<Contact> selected = new ArrayList<Contact>();
				// Relies on mRows and mContacts having equal length; with nothing loaded, OK
				// returns an empty list.
				for (int i = 0; i < mRows.size(); i++) {
					if (mRows.get(i).isChecked()) selected.add(mContacts.get(i));
				}
				Intent data = new Intent();
				data.putParcelableArrayListExtra(EXTRA_SELECTED_CONTACTS, selected);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		root.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
			loadContacts();
		} else {
			requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, RC_READ_CONTACTS);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != RC_READ_CONTACTS) return;
		// An empty grantResults array counts as a refusal.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadContacts();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void loadContacts() {
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
				null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
		// A null cursor leaves the list empty; OK still works and returns no contacts.
		if (cursor == null) return;
		try {
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				String number = cursor.getString(1);
				// Rows with a missing or blank number get no Contact and no checkbox; a contact
				// with several numbers gets one row per number.
				if (number == null || number.trim().length() == 0) continue;
				Contact contact = new Contact(name, number);
				CheckBox row = new CheckBox(this);
				row.setText(name + "  " + number);
				mContacts.add(contact);
				mRows.add(row);
				mList.addView(row);
			}
		} finally {
			cursor.close();
		}
	}
}
