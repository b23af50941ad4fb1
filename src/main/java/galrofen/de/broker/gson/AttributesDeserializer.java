/*
 * A Gson deserializer that turns a JSON object of named attribute objects into an Attributes
 * wrapper around a map from each member name to its parsed Attribute. Each member value is
 * converted by a plain Gson instance held by the deserializer.
 */
package galrofen.de.broker.gson;

import android.net.ParseException;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import galrofen.de.broker.model.proposal.Attribute;
import galrofen.de.broker.model.proposal.Attributes;

public class AttributesDeserializer implements JsonDeserializer<Attributes> {

    /**
     * A plain Gson built with no registered adapters, so Attribute values are mapped field by
     * field rather than through the caller's context.
     */
    private Gson gson = new Gson();

    @Override
    public Attributes deserialize(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {
        HashMap<String, Attribute> attrMap = new HashMap<String, Attribute>();
        try {
            for (Map.Entry<String, JsonElement> inner :
                json.getAsJsonObject().entrySet()) {
                // Each member value must be a JSON object; any other value makes this cast throw
                // ClassCastException.
                JsonObject attrObj = (JsonObject) inner.getValue();
                Attribute attr = gson.fromJson(attrObj, Attribute.class);
                attrMap.put(inner.getKey(), attr);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // An empty JSON object yields an Attributes with an empty map.
        return new Attributes(attrMap);
    }
}
