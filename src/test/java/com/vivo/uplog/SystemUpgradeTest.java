/*
 * Checks that /systemupgrade asks the stub update server for a newer system version. start
 * launches the stub servers before building the Phone; a test can point the server at its own
 * update table in a temporary folder, and stop switches back to the default table with null. One
 * test then runs OTA item 104 and polls /check_result until the item reports that the version is
 * the latest.
 */
package com.vivo.uplog;

import static org.junit.Assert.assertEquals;

import android.os.SystemProperties;

import com.evmerel.updater.VersionUtils;
import com.vivo.sda.R;
import com.vivo.sda.host.Phone;
import com.vivo.stub.server.StubServers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** /systemupgrade asks the update server (the stand-in of stubs/servers) for a newer system version. */
@RunWith(RobolectricTestRunner.class)
public class SystemUpgradeTest {

    /**
     * JUnit deletes this folder and the tables written into it after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Phone phone;

    @Before
    public void start() {
        StubServers.start();
        phone = new Phone();
    }

    @After
    public void stop() {
        phone.stop();
        // Passing null restores the default table, so a table set in one test is not served in the
        // next.
        StubServers.useUpdateTable(null);
    }

    @Test
    public void answersTheNewerVersionOfTheServersTable() throws Exception {
        // stubs/servers/update-table.txt lists 1.7.0 for PD2183; the phone runs PD2183_A_1.6.3.
        assertEquals("1.7.0", new JSONObject(phone.get("/systemupgrade")).getString("sysupgrade"));
    }

    @Test
    public void oldModelsAskByTheirPublicModelName() throws Exception {
        // PD1209 and PD1124T send the first eight fields of the query, named by ro.product.model.
        SystemProperties.set(VersionUtils.PROP_MODEL, "PD1209");
        File table = temp.newFile("update-table.txt");
        // The line's fields are model, version, type, a number and package file; the model field
        // is named as the public model name.
        Files.write(table.toPath(), "V2183A 1.7.0 full 0 package.zip\n".getBytes(StandardCharsets.UTF_8));
        // The table line names package.zip, so an empty file with that name is put beside it.
        temp.newFile("package.zip");
        StubServers.useUpdateTable(table.toPath());
        assertEquals("1.7.0", new JSONObject(phone.get("/systemupgrade")).getString("sysupgrade"));
    }

    @Test
    public void answersNothingWhenThePhoneHasTheLatestVersion() throws Exception {
        File table = temp.newFile("update-table.txt");
        // PD2183's entry is the version the phone already runs, 1.6.3, and the newer 2.0.0 belongs
        // to another model, so nothing newer is found.
        Files.write(table.toPath(), "PD2183 1.6.3 full 0 none.zip\nPD2199 2.0.0 full 0 none.zip\n"
                .getBytes(StandardCharsets.UTF_8));
        StubServers.useUpdateTable(table.toPath());
        assertEquals("", new JSONObject(phone.get("/systemupgrade")).getString("sysupgrade"));
        // The route answers a server error alike; the OTA item (104) tells them apart.
        phone.get("/check?id=104");
        String upToDate = phone.app().getString(R.string.last_version);
        String content = null;
        long end = System.currentTimeMillis() + 10_000;
        // Polls every 100 steps for up to 10 s of wall-clock time; on timeout the assertion below
        // reports the last content read.
        while (!upToDate.equals(content) && System.currentTimeMillis() < end) {
            phone.step(100);
            content = new JSONObject(phone.get("/check_result?id=104")).optString("content");
        }
        assertEquals(upToDate, content);
    }
}
