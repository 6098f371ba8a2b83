/*
 * Wraps a CropLayer.invalidateCropLayer call so that AspectRotationLayer.initLayer can hand it to
 * ThreadUtils.runOnMainThread.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.utils.ThreadUtils;

class RotationTask extends ThreadUtils.MainThreadTask {
	final CropLayer cropLayer;

	RotationTask(CropLayer cropLayer) {
		this.cropLayer = cropLayer;
	}

	@Override
	public void run() {
		cropLayer.invalidateCropLayer();
	}
}
