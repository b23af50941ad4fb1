// Part of the stand-in for the kotlin-android-extensions synthetic view accessors (a Gradle-only
// compiler plugin, not available here). The lookup is in Java so that the Kotlin accessors get a
// platform type, as the plugin's had: a missing view reads as null instead of failing at once.
package kotlinx.android.synthetic.main;

import android.app.Activity;
import android.view.View;

public final class ViewLookup {

    private ViewLookup() {
    }

    public static <T extends View> T find(Activity activity, int id) {
        return activity.findViewById(id);
    }
}
