/*
 * Part of the replacement server (DictServer): push registrations and the queue of messages.
 * A test adds messages with POST /_push (a JSON array of message objects); each addition makes a
 * new revision, and a pull answers with the messages newer than the revision the client sends.
 */
package dictserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class Push {
    private static final Map<String, String> REGISTERED = new LinkedHashMap<String, String>();
    private static final List<JSONObject> MESSAGES = new ArrayList<JSONObject>();
    private static final List<Long> REVISIONS = new ArrayList<Long>();
    private static long revision;

    static synchronized String register(Map<String, String> params) {
        REGISTERED.put(params.get("token"), params.get("pushType"));
        return "ok";
    }

    static synchronized void add(String json) throws Exception {
        JSONArray messages = new JSONArray(json);
        revision++;
        for (int i = 0; i < messages.length(); i++) {
            MESSAGES.add(messages.getJSONObject(i));
            REVISIONS.add(revision);
        }
    }

    static synchronized String pull(long since) throws Exception {
        JSONArray messages = new JSONArray();
        for (int i = 0; i < MESSAGES.size(); i++) {
            if (REVISIONS.get(i) > since) {
                messages.put(MESSAGES.get(i));
            }
        }
        return new JSONObject().put("2g", 3600000).put("3g", 1800000).put("wifi", 900000)
                .put("begin", 8).put("end", 22).put("version", revision).put("message", messages)
                .toString();
    }

    /** The registered devices, one "token pushTypes" a line. */
    static synchronized String registrations() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : REGISTERED.entrySet()) {
            sb.append(e.getKey()).append(' ').append(e.getValue()).append('\n');
        }
        return sb.toString();
    }
}
