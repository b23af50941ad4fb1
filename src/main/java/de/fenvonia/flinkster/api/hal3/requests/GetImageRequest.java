/*
 * Abstract store request for images; subclasses supply executeRequest, and its image store is set
 * through GetImageRequest_MembersInjector.
 */
package de.fenvonia.flinkster.api.hal3.requests;

public abstract class GetImageRequest extends StoreRequest {
}
