/*
 * Event object with no fields, created by a no-argument constructor.
 */
package de.fenvonia.flinkster.map.event;

@Deprecated
public class HAL3SearchFinishEvent {

    /**
     * default constructor
     */
    public HAL3SearchFinishEvent() {
        super();
    }
}
