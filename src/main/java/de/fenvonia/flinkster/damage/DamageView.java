/*
 * View contract for the damage screen, adding to the base MVP view a Context for the presenter and
 * an empty-list state.
 */
package de.fenvonia.flinkster.damage;

import android.content.Context;

import de.fenvonia.flinkster.FlinksterMVPView;

import galrofen.de.broker.model.damage.DamageList;

public interface DamageView extends FlinksterMVPView<DamageList> {

    public Context getContext();

    void showNoDamage();
}
