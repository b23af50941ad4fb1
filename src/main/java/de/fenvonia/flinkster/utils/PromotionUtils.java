/*
 * Shows the WhatsApp promotion dialog when its configuration allows. Two fixed timestamps are
 * parsed in Berlin time to form the display window; if either fails to parse, only a stack trace
 * is printed and nothing is shown. The page's language is German for a German device locale and
 * English otherwise. The PromotionFragment built from the config makes the final decision to show,
 * using the preferences.
 */
package de.fenvonia.flinkster.utils;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;

import de.fenvonia.flinkster.api.constants.PrefKeys;
import de.fenvonia.flinkster.config.PromotionConfig;
import de.fenvonia.flinkster.fragments.PromotionFragment;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

public final class PromotionUtils {

    public static void showWhatsappDialog(final SharedPreferences prefs, FragmentManager fm, Activity activity) {

        Date startDate = null;
        Date endDate = null;
        try {
            startDate = DateUtils.parseDate("yyyy-MM-dd HH:mm:ss", "2018-07-20 00:00:01");
            endDate = DateUtils.parseDate("yyyy-MM-dd HH:mm:ss", "2018-08-14 00:00:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (startDate != null && endDate != null) {

            String lang = Locale.getDefault().getLanguage().equals(new Locale("de").getLanguage()) ? "de" : "en";
            String assetUrl = "https://files.promotions.example/whatsapp/" + lang + ".html";

            Pair<Long, Long> timespan = new Pair<>(startDate.getTime(), endDate.getTime());

            // show again at most every two days
            PromotionConfig config = new PromotionConfig(assetUrl, timespan, 172800000, PrefKeys.WHATSAPP_LAST_DISPLAY, true);
            // Adds a count restriction stored under its own preference key, with 2 as the value
            // passed.
            config.setCountRestriction(PrefKeys.WHATSAPP_DISPLAY_COUNT, 2);

            PromotionFragment.newInstance(config).showIfAllowed(prefs, fm, activity);
        }
    }
}
