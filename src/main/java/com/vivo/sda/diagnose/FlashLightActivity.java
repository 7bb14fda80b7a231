package com.vivo.sda.diagnose;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;

import com.vivo.sda.R;
import com.vivo.sda.utils.LogUtils;

/**
 * Keeps the torch of the first camera with a flash unit on while this screen is shown and turns
 * it off when the screen goes away. Whether the light worked is answered in PcCheckActivity.
 */
public class FlashLightActivity extends Activity {

	private static final String TAG = LogUtils.getTag(FlashLightActivity.class);
	private CameraManager mCameraManager;
	private String mCameraId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flash_light);
		mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
		mCameraId = getFlashCameraId();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTorch(true);
	}

	@Override
	protected void onPause() {
		setTorch(false);
		super.onPause();
	}

	/**
	 * Id of the first camera whose FLASH_INFO_AVAILABLE is true, or null when there is none.
	 */
	private String getFlashCameraId() {
		try {
			for (String id : mCameraManager.getCameraIdList()) {
				Boolean hasFlash = mCameraManager.getCameraCharacteristics(id)
						.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
				if (Boolean.TRUE.equals(hasFlash)) {
					return id;
				}
			}
		} catch (CameraAccessException e) {
			LogUtils.e(TAG, "getFlashCameraId e: " + e.toString());
		}
		LogUtils.d(TAG, "no camera with a flash unit");
		return null;
	}

	private void setTorch(boolean on) {
		if (mCameraId == null) {
			return;
		}
		try {
			mCameraManager.setTorchMode(mCameraId, on);
			LogUtils.d(TAG, "torch " + (on ? "on" : "off"));
		} catch (CameraAccessException e) {
			LogUtils.e(TAG, "setTorchMode e: " + e.toString());
		}
	}
}
