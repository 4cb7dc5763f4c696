/*
 * A named photo size stored in millimetres. It is shown only in inches: the values are converted
 * at 25.4 mm per inch and rounded in the getters, then rounded again for the label.
 */
package de.seltelin.passportphoto;

class PhotoSize {
	
	private float widthMm, heightMm;
	String name;
	boolean isCustom;
	
	PhotoSize(String name, float widthMm, float heightMm, boolean isCustom) {
		this.name = name;
		this.widthMm = widthMm;
		this.heightMm = heightMm;
		this.isCustom = isCustom;
	}
	
	float getHeightInches() {
		return AppResources.roundToThousandths(heightMm / 25.4f);
	}
	
	/**
	 * The label is always in inches, whatever measuring unit is set.
	 */
	String getLabel() {
		return AppResources.roundToHundredths(this.getWidthInches()) + " x " 
			+ AppResources.roundToHundredths(this.getHeightInches()) + " " 
			+ AppResources.getStringRes(R.string.inch);
	}
	
	float getWidthInches() {
		return AppResources.roundToThousandths(widthMm / 25.4f);
	}
}
