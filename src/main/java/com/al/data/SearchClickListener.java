/*
 * Handles a tap on the search icon: blank input gets a toast, otherwise the search starts and then
 * the soft keyboard is hidden.
 */
package com.al.data;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

class SearchClickListener implements OnClickListener {
	final SearchBar bar;
	SearchClickListener(SearchBar searchBar) {
		bar = searchBar;
	}

	@Override
	public void onClick(View v) {
		// Trimming first means input made only of spaces counts as empty.
		String keyword = bar.input.getText().toString().trim();
		if("".equals(keyword)){
			
			Toast.makeText(bar.context, "输入不能为空！", Toast.LENGTH_LONG).show();
			
		}else{
			
			bar.search(keyword);
			InputMethodManager imm = (InputMethodManager)bar.context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(bar.input.getWindowToken(), 0);
		}
	}
}
