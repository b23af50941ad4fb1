/*
 * Customer account profile read from JSON. parse walks the object's fields, converts status to the
 * Status enum, reads the flags and main-customer data, and builds the block reason list from an
 * array. Query methods such as isNotFullyUnlocked combine these values so callers can decide what
 * the account may do.
 */
package de.fenvonia.flinkster.api.hal3.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public class Profile extends HAL3ModelObject {

	/**
	 * Constant names must match the JSON status strings exactly, because parse resolves them with
	 * valueOf.
	 */
	enum Status {
		active,
		canceled,
		cancellationPending,
		preRegistered
	}
	
	private Status status;
	private boolean canDrive;
	private boolean canBook;
	private boolean isMainCustomer;
	private String mainCustomerName;
	private String mainCustomerNo;
	private boolean isLocked;
	private ArrayList<BlockReasonType> blockReasons;
	
	@Override
	public void parse(JsonParser parser) throws IOException {
		checkStartObject(parser);
		JsonToken current = parser.nextToken();
		while (current != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			if (isField("status", name)) {
				// A null status leaves status null, so both status checks return false; a string
				// that names no constant makes valueOf throw IllegalArgumentException.
				String statusString = readStringOrNull(parser);
				if (statusString != null) {
					this.status = Status.valueOf(statusString);
				}
			} else if (isField("canDrive", name)) {
				this.canDrive = readBoolean(parser);
			} else if (isField("canBook", name)) {
				this.canBook = readBoolean(parser);
			} else if (isField("isMainCustomer", name)) {
				this.isMainCustomer = readBoolean(parser);
			} else if (isField("mainCustomerName", name)) {
				this.mainCustomerName = readStringOrNull(parser);
			} else if (isField("mainCustomerNo", name)) {
				this.mainCustomerNo = readStringOrNull(parser);
			} else if (isField("isLocked", name)) {
				this.isLocked = readBoolean(parser);
			} else if (isField("blockReasons", name)) {
				parseBlockReasons(parser);
			} else {
				parser.skipChildren();
			}
			current = parser.nextToken();
		}
	}

	private void parseBlockReasons(JsonParser parser) throws IOException {
		this.blockReasons = new ArrayList<>();
		checkStartArray(parser);
		JsonToken current = parser.nextToken();
		// Also stopping on null ends the loop at end of input.
		while (current != null && current != JsonToken.END_ARRAY) {
			BlockReasonType blockReason = new BlockReasonType();
			blockReason.parse(parser);
			this.blockReasons.add(blockReason);
			current = parser.nextToken();
		}
	}

	public boolean isStatusCanceled() {
		return status == Status.canceled;
	}
	
	public boolean isStatusPreRegistered() {
		return status == Status.preRegistered;
	}

	public boolean isCanDrive() {
		return canDrive;
	}

	public boolean isCanBook() {
		return canBook;
	}
	
	public boolean isNotFullyUnlocked() {
		// With canDrive and canBook true and status active this is false; a preRegistered status
		// alone makes it true.
		return !isCanDrive() || !isCanBook() || isStatusPreRegistered();
	}
	
	public boolean isLocked() {
		return isLocked;
	}

	public ArrayList<BlockReasonType> getBlockReasons() {
		// A missing list yields a new empty list on each call, so callers never get null, but
		// changes made to that list are not kept.
		return blockReasons == null ? new ArrayList<BlockReasonType>() : blockReasons;
	}
}
