/*
 * Inflates a card layout into this LinearLayout with a header text, a detail text and a toggle
 * button; checking the toggle shows the detail text and unchecking removes it from the layout.
 * Each constructor runs setupViews, so the child views exist before setHeader or setDetail look
 * them up.
 */
package com.seltetec.core.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.seltetec.core.R;

public class InfoCardView extends LinearLayout {

	public InfoCardView(Context context) {
		super(context);
		setupViews(context);
	}

	public InfoCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews(context);
	}
	
	@SuppressLint("NewApi")
	public InfoCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupViews(context);
	}
	
	public void setupViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Attaching to this view makes the inflated children its own, which is what lets the later
		// findViewById calls on this card find them.
		inflater.inflate(R.layout.info_card_view, this, true);
		ToggleButton toggleButton = (ToggleButton)findViewById(R.id.toggle_detail);
		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					slideDownDetail();
				}
				else {
					slideUpDetail();
				}
			}
		});
	}
	
	public void setHeader(String header) {
		TextView headerView = (TextView)findViewById(R.id.text_header);
		headerView.setText(header);
	}
	
	public void setDetail(String detail) {
		TextView detailView = (TextView)findViewById(R.id.text_detail);
		detailView.setText(detail);
	}
	
	private void slideDownDetail() {
		findViewById(R.id.text_detail).setVisibility(View.VISIBLE);
	}
	
	private void slideUpDetail() {
		// GONE rather than INVISIBLE frees the detail's space, so the card shrinks to the header
		// and toggle.
		findViewById(R.id.text_detail).setVisibility(View.GONE);
	}
}
