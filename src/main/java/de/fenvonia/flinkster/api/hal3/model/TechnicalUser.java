/*
 * Holds a fixed username and password read from the app's string resources and writes them as a
 * named "technicalUser" object into JSON that a Jackson generator is building.
 */
package de.fenvonia.flinkster.api.hal3.model;

import android.content.Context;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;

import de.melbevan.carsharing.R;

import java.io.IOException;

/*
 * JSON Example:
 * 
 * "technicalUser": {
 *    "username": "User",
 *    "password": "Pass"
 * }
 */

public class TechnicalUser extends HAL3ModelObject {

    public String username;
    public String password;

    public TechnicalUser(Context context) {
        super();

        this.username = context.getString(R.string.technical_user);
        this.password = context.getString(R.string.technical_pwd);
    }

    /**
     * Writes a field name followed by an object, so the caller's generator must already be inside
     * an open JSON object for the field to land in.
     */
    @Override
    public void generate(JsonGenerator g) throws JsonGenerationException, IOException {
        g.writeFieldName("technicalUser");
        g.writeStartObject();
        g.writeStringField("username", username);
        g.writeStringField("password", password);
        g.writeEndObject();

    }
}
