/*
 * Settings screen for the measuring unit, the print correction factor and whether photos get a
 * border. onCreate sets the shared context, then each setup method fills a control from the stored
 * value and attaches a listener that receives this activity. The correction slider's progress maps
 * to a percentage that showPrintCorrection displays.
 */
package de.seltelin.passportphoto;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Assigned in setupPrintCorrection, which therefore runs before any call to
     * showPrintCorrection.
     */
    private TextView correctionLabel;

    private void setupMeasuringUnit() {
        RadioButton cmRadioButton = (RadioButton) findViewById(R.id.radioButtonCm);
        RadioButton inchRadioButton = (RadioButton) findViewById(R.id.radioButtonInch);
        // Defaults to CM when nothing is stored; any other unit checks the inch button.
        AppResources.MeasuringUnit unit = AppResources.MeasuringUnit.fromValue(
                AppResources.getPrefInt("MeasuringUnit", AppResources.MeasuringUnit.CM.getValue()));

        if (unit == AppResources.MeasuringUnit.CM) {
            cmRadioButton.setChecked(true);
        } else {
            inchRadioButton.setChecked(true);
        }

        RadioGroup measuringUnitRadioGroup = (RadioGroup) findViewById(R.id.radioGroupMeasuringUnit);
        measuringUnitRadioGroup.setOnCheckedChangeListener(new UnitRadioListener(SettingsActivity.this));
    }


    private void setupPrintCorrection() {
        final SeekBar correctionSlider = (SeekBar) findViewById(R.id.seekBarPrintCorrection);
        correctionLabel = (TextView) findViewById(R.id.textViewPrintCorrection);

        // Progress is (correction + 10) * 5, truncated: a stored 0 gives 50 and 0.3 gives 51.
        correctionSlider.setProgress(
                (int) ((AppResources.getPrintCorrection() + 10.0f) * 5.0f));
        showPrintCorrection(correctionSlider.getProgress());
        correctionSlider.setOnSeekBarChangeListener(new PrintCorrectionSeekListener(SettingsActivity.this));
    }

    /**
     * Inverts the slider mapping and adds 100: progress 50 shows 100 %, 60 shows 102 % and 51
     * shows 100.2 %.
     */
    final void showPrintCorrection(int progress) {
        correctionLabel.setText(
                AppResources.getStringRes(R.string.Print_correction_factor) + " " + AppResources.roundToHundredths(
                        (progress / 5.0f - 10.0f) + 100.0d) + " %");
    }

    private void setupDrawBorder() {
        final Switch drawBorderSwitch = (Switch) findViewById(R.id.switchDrawBorder);
        drawBorderSwitch.setChecked(AppResources.getDrawBorder());
        drawBorderSwitch.setOnCheckedChangeListener(new SettingCheckedListener(SettingsActivity.this));
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        AppResources.setContext(getApplicationContext());
        setupPrintCorrection();
        setupMeasuringUnit();
        setupDrawBorder();
    }

    @Override
    public void onDestroy() {
        AppResources.postDeferred();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
