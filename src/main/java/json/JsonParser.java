/*
 * Parses a single JSON value and turns org.json's tree into plain Java collections by walking it
 * recursively. Objects become insertion-ordered maps and arrays become lists. Each nested value
 * passes through convert again, so containers at any depth come out converted. Scalars come back
 * as the tokener produced them. The only scalar that changes is the NULL sentinel.
 */
package json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses JSON text into Map, List, String, Integer (Long, Double for other numbers), Boolean or
 * null.
 */
public class JsonParser {

    public static Object parse(String text) throws JSONException {
        return convert(new JSONTokener(text).nextValue());
    }

    private static Object convert(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new LinkedHashMap<>();
            // Key order is whatever JSONObject.keys yields, and LinkedHashMap keeps it.
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, convert(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i)));
            }
            return list;
        }
        // org.json marks JSON null with the JSONObject.NULL sentinel, which is mapped to Java null
        // here. So parse("[1,{\"a\":null}]") gives a list holding 1 and a map with a=null.
        return value == JSONObject.NULL ? null : value;
    }
}
