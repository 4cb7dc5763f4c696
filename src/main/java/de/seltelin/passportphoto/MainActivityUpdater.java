/*
 * Runnable that refreshes MainActivity's preview when run, so the refresh can be posted to a
 * handler or view.
 */
package de.seltelin.passportphoto;

class MainActivityUpdater implements Runnable {

	final MainActivity activity;

	MainActivityUpdater(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.updatePreview();
	}

}
