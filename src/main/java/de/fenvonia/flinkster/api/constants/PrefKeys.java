package de.fenvonia.flinkster.api.constants;

/**
 * Preference key names; each key string equals the name of its constant.
 */
public final class PrefKeys {

    public static String APP_MODE_CHOICE = "APP_MODE_CHOICE";

    /**
     * Key für den Speicher-Eintrag, wenn die WhatsApp-Meldung zuletzt dargestellt wurde.
     */
    public static String WHATSAPP_LAST_DISPLAY = "WHATSAPP_LAST_DISPLAY";

    /**
     * Key für den Speicher-Eintrag, wie oft die WhatsApp-Meldung dargestellt wurde.
     */
    public static String WHATSAPP_DISPLAY_COUNT = "WHATSAPP_DISPLAY_COUNT";
}
