/*
 * Declares what the presenter can ask of the damage-report screen: the user's inputs and images,
 * plus success, failure and mandatory-description messages.
 */
package de.fenvonia.flinkster.damage.damagereport.app

import android.content.Context
import android.net.Uri

import de.fenvonia.flinkster.FlinksterMVPView
import de.fenvonia.flinkster.api.hal3.damage.model.DamageCategory

interface DamageReportView : FlinksterMVPView<DamageCategory> {
    fun showSuccessMessage()
    fun showFailureMessage()
    fun getUserDescriptionInput(): String
    fun getCategorySelection(): String
    fun getAttachedImages(): Collection<Uri>
    fun displayDescriptionMandatory()
    fun getContext(): Context
}
