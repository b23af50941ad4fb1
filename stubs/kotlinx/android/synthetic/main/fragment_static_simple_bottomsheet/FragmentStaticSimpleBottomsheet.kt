// Stand-in for the kotlin-android-extensions synthetic view accessors of layout
// fragment_static_simple_bottomsheet (a Gradle-only compiler plugin, not available here). Each
// property looks its view up by the id of the same name; like the plugin's, the types are platform types.
package kotlinx.android.synthetic.main.fragment_static_simple_bottomsheet

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.MapView
import de.melbevan.carsharing.R
import kotlinx.android.synthetic.main.ViewLookup

/**
 * Only Activity receivers are given here; the plugin also generated these properties for Fragment
 * and View.
 */
val Activity.toolbar get() = ViewLookup.find<View>(this, R.id.toolbar)
val Activity.header get() = ViewLookup.find<View>(this, R.id.header)
val Activity.station_name get() = ViewLookup.find<TextView>(this, R.id.station_name)
val Activity.station_address get() = ViewLookup.find<TextView>(this, R.id.station_address)
val Activity.station_text_details get() = ViewLookup.find<TextView>(this, R.id.station_text_details)
val Activity.station_details get() = ViewLookup.find<View>(this, R.id.station_details)
val Activity.progress_view get() = ViewLookup.find<View>(this, R.id.progress_view)
val Activity.recycler_view get() = ViewLookup.find<RecyclerView>(this, R.id.recycler_view)
val Activity.layout_map_view get() = ViewLookup.find<MapView>(this, R.id.layout_map_view)
