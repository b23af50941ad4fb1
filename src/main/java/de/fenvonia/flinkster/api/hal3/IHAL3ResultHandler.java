/*
 * Callback pair for one HAL3 request. Both methods receive a HAL3ResponseObject, so errors arrive
 * in the same type as results.
 */
package de.fenvonia.flinkster.api.hal3;

import de.fenvonia.flinkster.api.hal3.responses.HAL3ResponseObject;

/**
 * Gets the outcome of one HAL3 request: the parsed response, or a response holding the error.
 */
public interface IHAL3ResultHandler {

    void handleResponse(HAL3ResponseObject responseObject);

    void handleError(HAL3ResponseObject responseObject);
}
