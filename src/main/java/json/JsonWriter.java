/*
 * Serializes a map to compact JSON text through org.json's JSONObject.
 */
package json;

import org.json.JSONObject;

import java.util.Map;

public class JsonWriter {

    public String toJson(Map map) {
        return new JSONObject(map).toString();
    }
}
