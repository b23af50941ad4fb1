/*
 * A Gson deserializer for an object whose "_links" member becomes a LinksSelf and whose
 * "damageTypeMap" member maps keys to arrays of damage-type entries. deserialize scans the
 * top-level members and hands the map to extractDamageTypeMap, which calls extractDamageType for
 * each key to build a list of DamageType. Any other member is ignored, and the order of members in
 * the JSON does not matter.
 */
package galrofen.de.broker.gson;

import android.net.ParseException;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galrofen.de.broker.model.base.LinksSelf;
import galrofen.de.broker.model.damage.DamageType;
import galrofen.de.broker.model.damage.DamageTypes;

public class DamageTypeMapDeserializer implements JsonDeserializer<DamageTypes> {

    private Gson gson = new Gson();

    @Override
    public DamageTypes deserialize(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {
        // These defaults are what the result carries when "_links" or "damageTypeMap" is absent:
        // an empty LinksSelf and an empty map.
        LinksSelf links = new LinksSelf();
        HashMap<String, List<DamageType>> damageTypeMap =
                new HashMap<String, List<DamageType>>();
        try {
            for (Map.Entry<String, JsonElement> inner : json.getAsJsonObject().entrySet()) {
                if (inner.getKey().equals("_links")) {
                    links = gson.fromJson(inner.getValue(), LinksSelf.class);
                } else if (inner.getKey().equals("damageTypeMap")) {
                    JsonObject mapObj = inner.getValue().getAsJsonObject();
                    damageTypeMap = extractDamageTypeMap(mapObj);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new DamageTypes(links, damageTypeMap);
    }

    private HashMap<String, List<DamageType>> extractDamageTypeMap(final JsonObject mapObj) {
        HashMap<String, List<DamageType>> result = new HashMap<String, List<DamageType>>();
        for (Map.Entry<String, JsonElement> entry : mapObj.entrySet()) {
            // Every key keeps its own list, in the order of that key's array.
            result.put(entry.getKey(), extractDamageType(entry.getValue()));
        }
        return result;
    }

    private List<DamageType> extractDamageType(final JsonElement jsonElement) {
        List<DamageType> damageTypes = new ArrayList<DamageType>();
        for (JsonElement value : jsonElement.getAsJsonArray()) {
            // Both parts start empty, so an entry lacking "value" or "description" yields a
            // DamageType with "" for that part.
            String localizeValue = "";
            String description = "";
            for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
                if (entry.getKey().equals("value")) {
                    JsonObject subMap = (JsonObject) entry.getValue();
                    // The anonymous TypeToken subclass keeps the generic Map<String, String> type
                    // available at runtime for Gson.
                    Type type = new TypeToken<Map<String, String>>() {
                    }.getType();
                    LinkedTreeMap<String, String> map = gson.fromJson(subMap, type);
                    // Only the first member of the "value" object is kept; for
                    // {"de":"Kratzer","en":"Scratch"} that is "Kratzer". An empty "value" object
                    // makes next() throw NoSuchElementException.
                    localizeValue = map.entrySet().iterator().next().getValue();
                } else if (entry.getKey().equals("description")) {
                    description = entry.getValue().getAsString();
                }
            }

            // One DamageType is added per array element, keeping the array's order.
            damageTypes.add(new DamageType(localizeValue, description));
        }
        return damageTypes;
    }
}
