package de.seltelin.passportphoto;

/**
 * Runs after a screen is destroyed and frees the memory of the bitmaps it has recycled
 */
class DeferredTask implements Runnable {

	@Override
	public void run() {
		System.gc();
	}
}
