/*
 * Keyboard built from an XML key layout resource by the platform constructor, with no added
 * behaviour.
 */
package de.fenvonia.flinkster.main.custom;

import android.content.Context;
import android.inputmethodservice.Keyboard;

import androidx.annotation.XmlRes;

/**
 * Keyboard read from an XML layout; key icons there may be vector drawables (API 21+).
 */
public class VectorKeyboard extends Keyboard {

    public VectorKeyboard(Context context, @XmlRes int xmlLayoutResId) {
        super(context, xmlLayoutResId);
    }
}
