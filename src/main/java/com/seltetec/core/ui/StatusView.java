package com.seltetec.core.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

/**
 * A simple view that displays multiple status messages by updating the text on a regular timer.
 * This is implemented as a trivial extension of the standard TextView.
 * 
 * Note that status is updated based on status id, which enables a status message to be replaced.
 *
 */
public class StatusView extends TextView {

	/// status messages by id
	private HashMap<Integer, String> statusMessages = new HashMap<Integer, String>(4);
	/**
	 * A snapshot of statusMessages rebuilt on every change. HashMap order applies, so rotation
	 * does not follow insertion order.
	 */
	private String[] messageList = new String[0];
	private int messageIndex;
	public int updateInterval = 2500;
	private int finalInterval = 4000;
	private String finalMessage;
	private Handler scheduleHandler;
	
	public StatusView(Context context) {
		super(context);
	}

	public StatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public StatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * At most one update is pending, and a null handler means none is scheduled. With no messages
	 * left, the longer finalInterval keeps the final message up.
	 */
	private void scheduleUpdate() {
		if (scheduleHandler == null) {
			scheduleHandler = new Handler();
			scheduleHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					scheduleHandler = null;
					showNextMessage();
				}
			}, messageList.length == 0 ? finalInterval : updateInterval);
		}
	}
	
	private void updateMessageList() {
		// convert hash map to array
		messageList = statusMessages.values().toArray(new String[statusMessages.size()]);
		// Keeps the index inside a shrunken list. On an empty list it becomes -1, which the next
		// increment turns into 0.
		messageIndex = Math.min(messageIndex, messageList.length - 1);
	}
	
	private String nextMessage() {
		// Advances before reading, so with 3 messages and index 2 the next shown is index 0.
		messageIndex = (messageIndex + 1) % messageList.length;
		return messageList[messageIndex];
	}
	
	/**
	 * Rotates while messages remain. When the list is empty, the final message is shown once and
	 * then cleared, so the following tick hides the view and stops rescheduling.
	 */
	private void showNextMessage() {
		if (messageList.length > 0) {
			setText(nextMessage());
		}
		else {
			if (finalMessage == null) {
				setVisibility(View.INVISIBLE);
				return;
			}
			else {
				setText(finalMessage);
				finalMessage = null;
			}
		}
		scheduleUpdate();
		setVisibility(View.VISIBLE);
	}
	
	public void showFinal(String finalMessage) {
		this.finalMessage = finalMessage;
		showNextMessage();
	}
	
	public void clearStatus() {
		finalMessage = null;
		statusMessages.clear();
		updateMessageList();
		showNextMessage();
	}
	
	public void hideStatus(int statusId) {
		statusMessages.remove(statusId);
		updateMessageList();
		showNextMessage();
	}
	
	public void updateStatus(int statusId, String statusMessage) {
		statusMessages.put(statusId, statusMessage);
		updateMessageList();
		setVisibility(VISIBLE);
		// Shows the new message at once, while the rotation continues from messageIndex.
		setText(statusMessage);
		scheduleUpdate();
	}

}
