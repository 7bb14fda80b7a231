package com.vivo.uplog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.vivo.sda.detect.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application start loads <model>/features.xml from the assets and sets the feature flags. */
@RunWith(RobolectricTestRunner.class)
public class AppFeatureTest {

    @Test
    public void startLoadsTheModelsFeatureFile() {
        assertSame(MyApplication.class, RuntimeEnvironment.getApplication().getClass());
        assertEquals("PD2183", AppFeature.getProductModel());
        // fingerprint_support is true in PD2183/features.xml; its default is false.
        assertTrue(AppFeature.BBK_FINGERPRINT_SUPPORT);
    }
}
