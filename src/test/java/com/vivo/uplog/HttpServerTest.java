package com.vivo.uplog;

import static org.junit.Assert.assertEquals;

import com.vivo.sda.diagnose.PcCheckActivity;
import com.vivo.sda.host.Phone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The HTTP service that MainService starts, answered by its own handlers. */
@RunWith(RobolectricTestRunner.class)
public class HttpServerTest {

    private Phone phone;

    @Before
    public void start() {
        phone = new Phone();
    }

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void versionRouteAnswersTheVersionCode() throws Exception {
        JSONObject json = new JSONObject(phone.get("/"));
        assertEquals(0, json.getInt("status"));
        assertEquals(1, json.getInt("version"));
    }

    @Test
    public void checkBeginOpensTheCheckScreen() throws Exception {
        assertEquals(0, new JSONObject(phone.get("/checkbegin")).getInt("checkbegin"));
        assertEquals(PcCheckActivity.class, phone.opened().get(0).getClass());
    }
}
