/*
 * Turns a bundled JSON asset into damage report sections for one category, emitted once and then
 * completed. Each subscription rereads the asset, picks the language block (or English), takes its
 * categoryId array and maps each element's title and options into a DamageCategoryReportSection. A
 * missing asset or category emits an empty list instead of an error.
 */
package de.fenvonia.flinkster.api.hal3.damage.model

import android.content.Context
import com.google.gson.JsonParser
import java.io.IOException
import java.nio.charset.Charset
import rx.Observable

object DamageCategoryReportParser {
    fun parse(context: Context, language: String, categoryId: String): Observable<List<DamageCategoryReportSection>> {
        return Observable.unsafeCreate { subscriber ->
            val jsonString = getJsonFromAssets(context)
            if (jsonString == null) {
                subscriber.onNext(emptyList())
                subscriber.onCompleted()
            } else {
                val rootObject = JsonParser().parse(jsonString).asJsonObject
                // Falls back to English when the requested language is missing
                val reportSections = (rootObject[language] ?: rootObject["en"])?.asJsonObject?.get(categoryId)?.asJsonArray
                // English is used only when the language key is absent. If that block exists but
                // lacks categoryId, this is null and the subscriber gets an empty list.
                if (reportSections == null) {
                    subscriber.onNext(emptyList())
                    subscriber.onCompleted()
                } else {
                    val resultSections = reportSections.map {
                        it.asJsonObject
                    }.map { section ->
                        val sectionTitle = section["title"].asString
                        val sectionOptions =  section["options"].asJsonArray.map { it.asString }
                        DamageCategoryReportSection(sectionTitle, sectionOptions)
                    }
                    subscriber.onNext(resultSections)
                    subscriber.onCompleted()
                }
            }
        }
    }

    /**
     * Returns the asset's bytes decoded as UTF-8, or null on any IOException, which parse turns
     * into an empty list.
     */
    private fun getJsonFromAssets(context: Context): String? {
        return try {
            val `is` = context.assets.open("damageCategoryReport.json")
            val size = `is`.available()
            val buffer = ByteArray(size)
            `is`.read(buffer)
            `is`.close()

            String(buffer, charset = Charset.forName("UTF-8"))
        } catch (ex: IOException) {
            ex.printStackTrace()
            null
        }
    }
}
