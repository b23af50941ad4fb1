/*
 * Activity that inherits all of its behaviour from FlinksterCoreMain, adding nothing.
 */
package de.melbevan.carsharing;

import de.fenvonia.flinkster.ui.FlinksterCoreMain;

public class Ford2GoActivity extends FlinksterCoreMain { }
