/*
 * A Gson deserializer that turns a JSON object of equipment entries, each holding a "description",
 * into an Equipment. That Equipment carries a map from entry key to capitalized description, plus
 * all descriptions joined with commas in the order they are read.
 */
package galrofen.de.broker.gson;

import android.net.ParseException;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

import galrofen.de.broker.model.proposal.Equipment;

public class EquipmentDeserializer implements JsonDeserializer<Equipment> {

    @Override
    public Equipment deserialize(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {
        HashMap<String, String> equipmentMap = new HashMap<String, String>();
        String equipmentString = "";
        try {
            Set<Map.Entry<String, JsonElement>> entrySet = json.getAsJsonObject().entrySet();
            // The list keeps descriptions in the order the members are read, which sets the order
            // of the joined string.
            List<String> descriptions = new LinkedList<String>();
            for (Map.Entry<String, JsonElement> innerEntry : entrySet) {
                // An entry without "description" makes get return null, so getAsString throws
                // NullPointerException.
                String description = ((JsonObject) innerEntry.getValue())
                        .get("description").getAsString();
                // The first letter of each whitespace-separated word is upper-cased and the rest
                // is left as is, so "air conditioning" becomes "Air Conditioning".
                description = WordUtils.capitalize(description);
                equipmentMap.put(innerEntry.getKey(), description);
                descriptions.add(description);
            }
            // For example, "Air Conditioning" and "Navigation" join to "Air Conditioning,
            // Navigation", and an empty object gives "".
            equipmentString = StringUtils.join(descriptions, ", ");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Equipment(equipmentMap, equipmentString);
    }
}
