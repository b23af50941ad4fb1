/*
 * Immutable holder of one encoded photo. It is Serializable so it can travel in Intents or
 * Bundles, and CreateDamageRequest writes its three strings unchanged.
 */
package de.fenvonia.flinkster.api.hal3.damage.model;

import java.io.Serializable;

/**
 * A photo attached to a damage report, as base64 text with its title and MIME type.
 */
public class Base64Image implements Serializable {

    /**
     * Already encoded; nothing here encodes or checks it.
     */
    private final String base64;
    private final String title;
    private final String mimeType;

    public Base64Image(String base64, String title, String mimeType) {
        this.base64 = base64;
        this.title = title;
        this.mimeType = mimeType;
    }

    public String getBase64() {
        return base64;
    }

    public String getTitle() {
        return title;
    }

    public String getMimeType() {
        return mimeType;
    }
}
