// Stand-in for the kotlin-android-extensions synthetic view accessors of layout
// activity_damage_categories (a Gradle-only compiler plugin, not available here). Each property
// looks its view up by the id of the same name; like the plugin's, the types are platform types.
package kotlinx.android.synthetic.main.activity_damage_categories

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import de.melbevan.carsharing.R
import kotlinx.android.synthetic.main.ViewLookup

/**
 * Each read does a fresh findViewById, unlike the plugin, which caches found views.
 */
val Activity.recycler_view get() = ViewLookup.find<RecyclerView>(this, R.id.recycler_view)
val Activity.loadingView get() = ViewLookup.find<View>(this, R.id.loadingView)
