package de.fenvonia.flinkster.api.hal3.model;

import de.fenvonia.flinkster.api.hal3.HAL3JSONObject;

/**
 * Base of the HAL3 model classes; the parse and generate helpers come from HAL3JSONObject.
 */
public abstract class HAL3ModelObject extends HAL3JSONObject {
}
