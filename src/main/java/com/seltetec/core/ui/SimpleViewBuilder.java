/*
 * Builds rows for NonScrollingListView by inflating a text item layout and showing each item as
 * its text.
 */
package com.seltetec.core.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.seltetec.core.R;

public class SimpleViewBuilder implements NonScrollingListView.ItemViewBuilder {
	
	private LayoutInflater inflater;
	
	public SimpleViewBuilder(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	@Override
	public View createView(Object data) {
		View itemView = inflater.inflate(R.layout.list_item_text, null);
		TextView textView = (TextView)itemView.findViewById(R.id.text_content);
		// Items must be Strings; any other type fails this cast with a ClassCastException.
		textView.setText((String)data);

		return itemView;
	}

	@Override
	public void updateView(View view, Object data) {
		
	}
}
