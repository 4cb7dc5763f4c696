/*
 * Seek bar listener for the print correction setting: the value is shown live while dragging and
 * stored in preferences when the user lets go.
 */
package de.seltelin.passportphoto;

import android.util.Log;
import android.widget.SeekBar;

class PrintCorrectionSeekListener implements SeekBar.OnSeekBarChangeListener {
		
		final SettingsActivity activity;
		
		PrintCorrectionSeekListener(SettingsActivity activity){
			this.activity = activity;
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
			// Called on every step, from the user or from code, so the display always follows the
			// bar.
			activity.showPrintCorrection(progress);
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Saving only on release avoids a preference write for each step of a drag.
			AppResources.putPrefInt("PrintCorrection", seekBar.getProgress());
			Log.d("",String.valueOf(seekBar.getProgress()));
		}
	};
