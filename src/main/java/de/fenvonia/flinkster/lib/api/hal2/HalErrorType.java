/*
 * Holds one error or warning entry from the service, read either from a SoapObject or from a kxml2
 * Element, and turns entries into text for the user. errorTextId maps known error codes to
 * localized string resources, and extractErrorText walks a list of entries to pick one message.
 * isLoginFail and isAuthKeyFail classify an entry by its code and, for the key case, by its
 * errorAddText.
 */
package de.fenvonia.flinkster.lib.api.hal2;

import android.content.Context;

import de.fenvonia.flinkster.lib.R;
import de.fenvonia.flinkster.lib.api.HAL2Object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.ksoap2.serialization.SoapObject;
import org.kxml2.kdom.Element;

public class HalErrorType extends HAL2Object implements Serializable {

	private static final long serialVersionUID = 9010384983829506238L;

	public int errorCode;
	public String errorText;
	public String errorAddText;
	public String errorUserText;

	public HalErrorType(SoapObject response){
		super(response);
	}

	public HalErrorType(Element response){
		readFromResponse(response);
	}

	/**
	 * Returns the string resource id for a known code, or -1 for any other code, which
	 * extractErrorText treats as having no local message.
	 */
	private static int errorTextId(int errorCode)
	{
		switch (errorCode)
		{
		case 5:
			return R.string.error_5;
		case 1:
			return R.string.error_1;
		case 2:
			return R.string.error_2;
		case 3:
			return R.string.error_3;
		case 4:
			return R.string.error_4;
		case 6:
			return R.string.error_6;
		case 7:
			return R.string.error_7;
        case 10000:
            return R.string.error_10000;
        case 9:
            return R.string.error_9;
        case 10:
            return R.string.error_10;
        case 3000:
        	return R.string.error_3000;
        case 8:
        	return R.string.error_8;
        case 2000:
        	return R.string.error_2000;
        case 2002:
        	return R.string.error_2002;
        case 2003:
        	return R.string.error_2003;
        case 2004:
        	return R.string.error_2004;
        case 1337:
        case -7:
        	// -7 shares the message of 1337
        	return R.string.error_1337;
		default:
			return -1;
		}
	}

	/**
	 * The first entry, counting from the end, whose nonzero code has a resource wins and ends the
	 * loop. Otherwise each entry's errorText replaces the running text and its errorAddText is
	 * appended after a newline, so earlier list entries overwrite later ones. Example: [A text
	 * "x", B text "y" add "z"], both code 0, gives "y\nz" from B, then "x" from A. An empty list
	 * returns null.
	 */
	public static String extractErrorText(Context context, ArrayList<HalErrorType> errorList)
	{
		String errorString = null;

		// reversing errorList, the last error is checked first
		Collections.reverse(errorList);
		for (HalErrorType halError: errorList)
		{
			// check for "generated errorText"
			if (halError.errorCode != 0)
			{
				int id = errorTextId(halError.errorCode);
				if (id != -1)
				{
					errorString = context.getString(id);
					break;
				}
			}
			if (halError.errorText != null)
				errorString = halError.errorText;
			if (halError.errorAddText != null)
			{
				if (errorString != null)
					errorString += "\n";
				else
					errorString = "";
				errorString += halError.errorAddText;
			}
		}
		return errorString;
	}

    private boolean validErrorEntry(){
    	return this.errorText != null || this.errorAddText != null || this.errorUserText != null;
    }

    /**
     * True only for an entry carrying some text and code 5 or 5032.
     */
    public boolean isLoginFail(){
    	return this.validErrorEntry() &&
    			(this.errorCode == 5 || this.errorCode == 5032);
    }

    public boolean isAuthKeyFail(){
    	return this.isLoginFail() && this.isAuthKeyError();
    }

    /**
     * Case-sensitive substring check on errorAddText; null text counts as no match.
     */
    private boolean isAuthKeyError(){
    	if(this.errorAddText == null)
    		return false;

    	return this.errorAddText.contains("AuthKey");

    }

	/**
	 * Each child's first text node is taken as its value, and unknown child names are ignored.
	 * errorCode goes through Integer.parseInt, so non-numeric text throws NumberFormatException.
	 */
	protected void readFromResponse(Element e){
		for(int i=0; i < e.getChildCount(); i++){
			Element e2 = (Element) e.getChild(i);
			String name = e2.getName();
			String text = e2.getText(0);
			if(name.equals("errorCode")){
				this.errorCode = Integer.parseInt(text);
			} else if(name.equals("errorText")){
				this.errorText = text;
			} else if(name.equals("errorAddText")){
				this.errorAddText = text;
			} else if(name.equals("errorUserText")){
				this.errorUserText = text;
			}
		}
	}

	@Override
	protected void readFromResponse(SoapObject response) {
		this.errorCode = response.getIntProperty("errorCode");
		this.errorText = response.getStringProperty("errorText");
		this.errorAddText = response.getStringPropertyOrNull("errorAddText");
		this.errorUserText = response.getStringPropertyOrNull("errorUserText");
	}

	@Override
	protected String getDefaultName() {
		return "HalErrorType";
	}
}
