package com.seltetec.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.seltetec.core.R;
import com.seltetec.core.logging.TraceLog;

import java.util.Collection;

/**
 * Display a fixed set of arbitrary objects together with a client supplied View in a vertical fashion. If the
 * total content is larger than the viewport, the layout will be truncated. A view builder instance is used
 * to populate the content of the list.
 * 
 */
public class NonScrollingListView extends LinearLayout {
	
	public interface ItemViewBuilder {
		View createView(Object data);
		/**
		 * Update the content of a view that exists within a View produced by createView. It is up to the
		 * implementation to find and update the existing views.
		 * @param view the view containing the content or displayed data to be changed
		 * @param data the source item for the view
		 */
		void updateView(View view, Object data);
	}

	public interface OnItemClickListener {
		void onItemClicked(View view, Object item);
	}
	
	private Object[] itemList;
	/**
	 * itemIndices[i] is the child position of item i's view. The click listener uses it to map a
	 * clicked view back to its item.
	 */
	private int[] itemIndices;
	private OnItemClickListener onItemClickListener;
	ItemViewBuilder viewBuilder;
	public boolean addSeparators = true;
	public int spacing = 0;

	public NonScrollingListView(Context context) {
		super(context);
	}

	public NonScrollingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setViewBuilder(ItemViewBuilder builder) {
		this.viewBuilder = builder;
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	/**
	 * The builder and listener are set before adding, because views and click handling are bound
	 * at creation. A listener set later does not reach existing views.
	 */
	public void addItems(Collection<?> items, ItemViewBuilder builder, OnItemClickListener listener) {
		setViewBuilder(builder);
		setOnItemClickListener(listener);
		addItems(items);
	}
	
	public void clearItems() {
		TraceLog.Log("ui", "clear items");
		removeAllViews();
		itemList = null;
		itemIndices = null;
	}
	
	public void updateItems() {
		if (itemList == null) {
			TraceLog.Log("ui", "no items");
		}
		else {
			TraceLog.Log("ui", "updating items");
			int viewIndex = 0;
			for (int i = 0; i < itemList.length; i++) {
				// Assumes the children are unchanged since addItems. Item i sits at child 2*i with
				// separators and at i without, so the third item with separators is child 4.
				viewBuilder.updateView(getChildAt(viewIndex), itemList[i]);
				// skip the separator that follows each item
				viewIndex += (addSeparators ? 2 : 1);
			}
		}
	}
	
	/**
	 * Existing children are not removed; clearItems() empties the layout first. viewBuilder must
	 * be set whenever items is non-empty.
	 */
	public void addItems(Collection<?> items) {
		TraceLog.Log("ui", "add items");
		itemList = new Object[items.size()];
		itemIndices = new int[items.size()];
		int index = 0;
		for (Object item : items) {
			itemList[index++] = item;
		}
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		OnClickListener clickListener = null;
		if (onItemClickListener != null) {
			clickListener = new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Looks up the clicked view's position instead of capturing i, so one listener
					// serves every item.
					int indexWithinLayout = indexOfChild(view);
					for (int i = 0; i < itemList.length; i++) {
						if (itemIndices[i] == indexWithinLayout) {
							onItemClickListener.onItemClicked(view, itemList[i]);
							break;
						}
					}
				}
			};
		}
		boolean isFirst = true;
		for (int i = 0; i < itemList.length; i++) {
			// A separator goes before every item except the first, and only when addSeparators is
			// set.
			if (isFirst || !addSeparators) {
				isFirst = false;
			}
			else {
				// add separator
				View separator = inflater.inflate(R.layout.separator, null);
				addView(separator);
			}

			View itemView = viewBuilder.createView(itemList[i]);
			if (clickListener != null) {
				itemView.setOnClickListener(clickListener);
			}
			
			if (spacing != 0) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// spacing is a top margin in pixels, applied to every item including the first.
				params.setMargins(0, spacing, 0, 0);
				addView(itemView, params);
			}
			else {
				addView(itemView);
			}
			// Read after addView, so the index counts any separator added before this item.
			itemIndices[i] = indexOfChild(itemView);
		}
	}
}
