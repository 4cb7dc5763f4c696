/*
 * Radio group listener that sets the app's measuring unit from the checked button.
 */
package de.seltelin.passportphoto;

import android.widget.RadioButton;
import android.widget.RadioGroup;

class UnitRadioListener implements RadioGroup.OnCheckedChangeListener{
	
	final SettingsActivity activity;
	
	UnitRadioListener(SettingsActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		RadioButton radioButton = (RadioButton) activity.findViewById(checkedId);
		// Only the radioButtonCm button selects centimetres; every other checked button selects
		// inches.
		boolean isChecked = radioButton.equals(activity.findViewById(R.id.radioButtonCm));
		AppResources.setMeasuringUnit(isChecked ? AppResources.MeasuringUnit.CM : AppResources.MeasuringUnit.INCH);
		}
}
