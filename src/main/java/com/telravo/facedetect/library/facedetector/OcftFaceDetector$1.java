/*
 * A Runnable bound to one OcftFaceDetector, held in this$0; its run body is native.
 */
package com.telravo.facedetect.library.facedetector;

class OcftFaceDetector$1 implements Runnable {
	final OcftFaceDetector this$0;

	OcftFaceDetector$1(OcftFaceDetector  ocftfacedetector) {
		super();
		this.this$0 = ocftfacedetector;
	}

	@Override
	public native void run();
}
