/*
 * An activity whose onCreate only runs the base Activity setup and shows nothing.
 */
package com.vivo.tel.common.test;

import android.app.Activity;
import android.os.Bundle;

public class TelTestActivity extends Activity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
