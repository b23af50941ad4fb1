/*
 * Implemented by anything that reports its extent as an Android RectF.
 */
package de.fenvonia.flinkster.lib.api;

import android.graphics.RectF;

public interface BoundedObject {
    RectF getBounds();
}
