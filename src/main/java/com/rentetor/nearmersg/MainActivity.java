/*
 * Shows each string of R.array.types as a one-line row; a tap starts Webviewmap with that row's
 * text as the intent's only extra.
 */
package com.rentetor.nearmersg;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The start: lists the place types and opens Webviewmap for the one tapped.
 */
public class MainActivity extends ListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.types)));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter holds Strings, so the cast holds for every row; Webviewmap reads the
		// "message" key to pick its search.
		startActivity(new Intent(this, Webviewmap.class)
				.putExtra("message", (String) l.getItemAtPosition(position)));
	}
}
