package com.vivo.uplog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vivo.sda.host.Phone;

import org.json.JSONException;
import org.json.JSONObject;

/** Runs one diagnosis item as the PC tool does: /check?id=N, /check_state until done (5), /check_result?id=N. */
public final class CheckItem {

    private CheckItem() {
    }

    public static JSONObject run(Phone phone, int id) throws JSONException {
        start(phone, id);
        return result(phone, id);
    }

    public static void start(Phone phone, int id) throws JSONException {
        assertEquals(0, new JSONObject(phone.get("/check?id=" + id)).getInt("check"));
    }

    public static JSONObject result(Phone phone, int id) throws JSONException {
        assertTrue("item " + id + " did not finish", phone.until(() -> state(phone) == 5, 60_000));
        JSONObject result = new JSONObject(phone.get("/check_result?id=" + id));
        assertEquals(String.valueOf(id), result.getString("id"));
        return result;
    }

    /** The item's progress, as /check_state tells it (5: done). */
    static int state(Phone phone) {
        try {
            return new JSONObject(phone.get("/check_state")).getInt("status");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
