/*
 * Serializes one damage report into the request parameters. The two ids go in as numbers, the
 * texts as optional strings, and each photo as an object in the attachments array. The answer is
 * read into a SimpleResponse.
 */
package de.fenvonia.flinkster.api.hal3.damage;

import com.fasterxml.jackson.core.JsonGenerator;

import de.fenvonia.flinkster.api.hal3.damage.model.Base64Image;
import de.fenvonia.flinkster.api.hal3.model.SimpleResponse;
import de.fenvonia.flinkster.api.hal3.requests.HAL3RequestObject;
import de.fenvonia.flinkster.api.hal3.responses.HAL3ResponseObject;

import java.io.IOException;
import java.util.List;

/**
 * Reports a damage of one rental object in one category, with optional photos.
 */
public class CreateDamageRequest extends HAL3RequestObject {

    private final int rentalObjectId;
    private final int damageCategoryId;
    private final String title;
    private final String description;
    /**
     * Held by reference, so changes made to the list before generateRequest runs end up in the
     * request.
     */
    private final List<Base64Image> attachments;

    public CreateDamageRequest(int rentalObjectId, int damageCategoryId, String title, String description, List<Base64Image> attachments) {
        this.rentalObjectId = rentalObjectId;
        this.damageCategoryId = damageCategoryId;
        this.title = title;
        this.description = description;
        this.attachments = attachments;
    }

    /**
     * An image that could not be read (null in the list) is left out.
     */
    @Override
    protected void generateRequest(JsonGenerator gen) throws IOException {
        gen.writeNumberField("rentalObjectID", rentalObjectId);
        gen.writeNumberField("categoryID", damageCategoryId);
        writeOptionalStringField(gen, "title", title);
        writeOptionalStringField(gen, "description", description);
        // The array is written even when the list is null or holds only nulls, so the request
        // always carries attachments, possibly as [].
        gen.writeArrayFieldStart("attachments");
        if (attachments != null) {
            for (Base64Image image : attachments) {
                if (image != null) {
                    // Each photo becomes {title, mimeType, base64}. The base64 text is written as
                    // is, so a large image makes a large request.
                    gen.writeStartObject();
                    writeOptionalStringField(gen, "title", image.getTitle());
                    writeOptionalStringField(gen, "mimeType", image.getMimeType());
                    writeOptionalStringField(gen, "base64", image.getBase64());
                    gen.writeEndObject();
                }
            }
        }
        gen.writeEndArray();
    }

    @Override
    public HAL3ResponseObject getResponseObject() {
        return new SimpleResponse();
    }

    @Override
    public String getFunctionName() {
        return "Api.createDamage";
    }
}
