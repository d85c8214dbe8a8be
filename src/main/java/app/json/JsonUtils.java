/*
 * Decides whether a JSON value holds any data by walking arrays and objects recursively. Only a
 * byte array counts as data, so strings, numbers and booleans never make the result true.
 * containsData is the public entry point and hands its argument straight to hasData.
 */
package app.json;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    private final static Logger LOG = Logger.getLogger(JsonUtils.class.getName());

    private JsonUtils() {
    }

    private static boolean hasData(Object obj) {
        if (obj == null) {
            return false;
        }
        // A byte array is the only leaf that counts, even when it is empty.
        if (obj instanceof byte[]) {
            return true;
        }

        if (obj instanceof JSONArray) {
            final JSONArray arr = (JSONArray) obj;
            final int len = arr.length();
            for (int i = 0; i < len; ++i) {
                final Object inner;
                try {
                    // Entries that are null or JSONObject.NULL become null here, and so count as
                    // no data.
                    inner = arr.isNull(i) ? null : arr.get(i);
                } catch (JSONException e) {
                    LOG.log(Level.WARNING, "An error occured while retrieving data from JSONArray", e);
                    // A read error ends the whole walk with false, even when later elements would
                    // hold data.
                    return false;
                }
                if (hasData(inner)) {
                    return true;
                }
            }
        } else if (obj instanceof final JSONObject obj_) {
            final Iterator<String> it = obj_.keys();
            while (it.hasNext()) {
                final String k = it.next();
                Object inner = null;
                try {
                    inner = obj_.get(k);
                } catch (JSONException e) {
                    LOG.log(Level.WARNING, "An error occured while retrieving data from JSONObject", e);
                    return false;
                }
                if (hasData(inner)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean containsData(Object obj) {
        return hasData(obj);
    }
}
