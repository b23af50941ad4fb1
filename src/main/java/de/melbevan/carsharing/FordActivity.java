/*
 * An activity that takes all of its behavior unchanged from BaseMainActivity.
 */
package de.melbevan.carsharing;

import de.fenvonia.flinkster.main.BaseMainActivity;

public class FordActivity extends BaseMainActivity {

}
