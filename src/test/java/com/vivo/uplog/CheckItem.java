package com.vivo.uplog;

import static org.junit.Assert.assertEquals;

import com.vivo.sda.host.Phone;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Runs one diagnosis item as the PC tool does: /check?id=N, /check_state until done (5), /check_result?id=N. */
final class CheckItem {

    private CheckItem() {
    }

    /**
     * Starts this test's phone. The JVM keeps HTTP connections alive across tests, and an earlier test's stopped
     * service still answers on them (HttpServer.stop closes only the listening socket), with that test's context;
     * idle connections are closed first, so that the requests reach this test's service.
     */
    static Phone newPhone() {
        closeIdleConnections();
        return new Phone();
    }

    /** Stops the phone, leaving no idle connection to its service for the next test. */
    static void stop(Phone phone) {
        closeIdleConnections();
        phone.stop();
    }

    private static void closeIdleConnections() {
        for (int i = 0; i < 5; i++) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(Phone.SERVICE + "/").openConnection();
                connection.setRequestProperty("Connection", "close");
                connection.setConnectTimeout(2000);
                connection.setReadTimeout(2000);
                connection.getInputStream().readAllBytes();
                connection.disconnect();
            } catch (IOException noService) {
                return;
            }
        }
    }

    static JSONObject run(Phone phone, int id) throws JSONException {
        start(phone, id);
        return result(phone, id);
    }

    static void start(Phone phone, int id) throws JSONException {
        assertEquals(0, new JSONObject(phone.get("/check?id=" + id)).getInt("check"));
    }

    static JSONObject result(Phone phone, int id) throws JSONException {
        // counted in real sleeps: the phone's clock jumps ahead when its code sleeps
        for (int wait = 0; new JSONObject(phone.get("/check_state")).getInt("status") != 5; wait++) {
            if (wait == 3000) {
                throw new AssertionError("item " + id + " did not finish");
            }
            Phone.sleep(20);
        }
        JSONObject result = new JSONObject(phone.get("/check_result?id=" + id));
        assertEquals(String.valueOf(id), result.getString("id"));
        return result;
    }
}
