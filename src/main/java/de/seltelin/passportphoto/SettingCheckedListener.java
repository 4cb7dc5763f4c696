/*
 * Switch listener that passes each change of the checked state straight to
 * AppResources.setDrawBorder, with no confirmation step.
 */
package de.seltelin.passportphoto;

import android.widget.CompoundButton;

class SettingCheckedListener implements CompoundButton.OnCheckedChangeListener{
	
	final SettingsActivity activity;
	
	SettingCheckedListener(SettingsActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
		AppResources.setDrawBorder(isChecked);
	};
}
