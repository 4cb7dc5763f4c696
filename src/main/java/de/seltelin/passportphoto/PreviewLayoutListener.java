/*
 * Layout listener that runs when the preview view changes size and adapts MainActivity's side
 * panel and four buttons to the root layout's width in dp. Wide screens get a broad panel without
 * the hint, and narrow screens get a slim panel with the hint shown.
 */
package de.seltelin.passportphoto;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

class PreviewLayoutListener implements View.OnLayoutChangeListener{
	
	final MainActivity activity;
	
	PreviewLayoutListener(MainActivity activity) {
		this.activity = activity;
	} 

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
		int oldRight, int oldBottom) {
		int oldWidth = oldRight - oldLeft;
		int oldHeight = oldBottom - oldTop;
		// The old bounds are zero on the first layout, so the first real layout also passes this
		// check; layouts that only move the view are skipped.
		if (v.getWidth() != (oldWidth) || v.getHeight() != (oldHeight)) {
			activity.updateLayout(true);
			ViewGroup.LayoutParams lp = activity.sidePanel.getLayoutParams();
			int widthDp = AppResources.pxToDp(activity.rootLayout.getWidth());
			
			// A root 700 dp wide gets a 340 dp panel with the hint hidden; at 650 dp or less, the
			// panel is 80 dp and the hint is shown.
			if (widthDp > 650) {
				lp.width = AppResources.dpToPx(340);
				activity.sidePanelHint.setVisibility(View.GONE);
			} else {
				lp.width = AppResources.dpToPx(80);
				activity.sidePanelHint.setVisibility(View.VISIBLE);
			}
			activity.sidePanel.setLayoutParams(lp);
			
			int buttonSize = AppResources.dpToPx(68);
			// Buttons are 68 dp wide unless the root is 350 dp or narrower, as on a 320 dp screen,
			// where they shrink to 48 dp.
			if (widthDp <= 350) buttonSize = AppResources.dpToPx(48);
			
            ViewGroup.LayoutParams params = activity.buttonOne.getLayoutParams();
            params.width = buttonSize;
			activity.buttonOne.setLayoutParams(params);

            params = activity.buttonTwo.getLayoutParams();
            params.width = buttonSize;
			activity.buttonTwo.setLayoutParams(params);

            params = activity.buttonThree.getLayoutParams();
            params.width = buttonSize;
			activity.buttonThree.setLayoutParams(params);

            params = activity.buttonFour.getLayoutParams();
            params.width = buttonSize;
			activity.buttonFour.setLayoutParams(params);
		}
	}
}
