/*
 * Base for parcelable model objects built from the API; validateField returns a value unchanged
 * and throws IllegalArgumentException when it is null.
 */
package de.fenvonia.flinkster.rentalModel;

import android.os.Parcelable;

public abstract class FlinksterFromAPIng implements Parcelable {
    protected Object validateField(Object field)
            throws IllegalArgumentException{
            if (field == null) {
                throw new IllegalArgumentException();
            }else{
                return field;
            }
        }
}
