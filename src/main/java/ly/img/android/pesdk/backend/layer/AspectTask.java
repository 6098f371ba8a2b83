/*
 * Wraps a CropLayer.refreshCrop call so that AspectRotationLayer.initLayer can hand it to
 * ThreadUtils.runOnMainThread.
 */
package ly.img.android.pesdk.backend.layer;

import ly.img.android.pesdk.utils.ThreadUtils;

class AspectTask extends ThreadUtils.MainThreadTask {
	final CropLayer cropLayer;

	AspectTask(CropLayer cropLayer) {
		this.cropLayer = cropLayer;
	}

	@Override
	public void run() {
		cropLayer.refreshCrop();
	}
}
