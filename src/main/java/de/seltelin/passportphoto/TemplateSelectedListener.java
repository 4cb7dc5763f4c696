/*
 * Spinner listener: it stores the selected template position and then has MainActivity apply the
 * template and redraw the preview.
 */
package de.seltelin.passportphoto;

import android.view.View;
import android.widget.AdapterView;

class TemplateSelectedListener implements AdapterView.OnItemSelectedListener {
	
	final MainActivity activity;
	
	TemplateSelectedListener(MainActivity activity){
		this.activity = activity;
	}

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
         // The position is stored under SelectedTemplate before the template is applied and the
         // preview redrawn.
         AppResources.putPrefInt("SelectedTemplate", pos);
         activity.applySelectedTemplate();
         activity.updatePreview();
    }
    
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }
}
