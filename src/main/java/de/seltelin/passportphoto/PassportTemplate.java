/*
 * Describes one passport photo format in millimetres and draws a transparent guide overlay for it.
 * renderBitmap converts millimetre offsets to pixels using the bitmap height divided by heightMm.
 * It places a chin strip bottomOffset mm above the bottom edge and a head band measured upward
 * from that strip. It then adds a centre area and, if asked, right-aligned labels. The label
 * methods show the same size in inches or millimetres.
 */
package de.seltelin.passportphoto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

class PassportTemplate {
	
	/**
	 * Photo size in millimetres; their ratio sets the rendered bitmap's aspect.
	 */
	float widthMm, heightMm;
	/**
	 * Distances in millimetres: bottomOffset is measured up from the bottom edge, and topOffset
	 * and headOffset are measured up from the chin strip.
	 */
	private float topOffset, headOffset, bottomOffset;
	/**
	 * Width in millimetres of the centred area drawn between the top guide and the chin strip.
	 */
	private float centerWidth;
	String fileKey;
	Bitmap sampleBitmap;
	boolean showGuides;
	/**
	 * Set only in the constructor and not read in this class.
	 */
	float scaleFactor;
	
	PassportTemplate(float width_mm, float height_mm, 
		float topoffset, float headoffset, float bottomoffset, float centerWidth, 
		String fileName, Bitmap bitmap, boolean showGuides) {
		
		this.widthMm = width_mm;
		this.heightMm = height_mm;
		this.topOffset = topoffset;
		this.headOffset = headoffset;
		this.bottomOffset = bottomoffset;
		this.centerWidth = centerWidth;
		this.sampleBitmap = bitmap;
		this.showGuides = showGuides;
		// Spaces in the name become underscores before the lookup; a null name throws here.
		this.fileKey = AppResources.getLocalizedString(fileName.replace(" ", "_"));
		// 1.25 is the default. The exact float comparisons below match only templates built with
		// exactly 35 x 50 or 26 x 32.
		this.scaleFactor = 1.25f;
		if(widthMm == 35.0f && heightMm == 50.0f) scaleFactor = 4.0f;
		if(widthMm == 26.0f && heightMm == 32.0f) scaleFactor = 8.0f;
	}
	
	/**
	 * 25.4 mm per inch; for example, 50 mm divides to about 1.9685 inches before rounding.
	 */
	float getHeightInches() {
		return AppResources.roundToThousandths(heightMm / 25.4f);
	}
	
	/**
	 * The showGuides parameter, not the field, decides whether labels are drawn.
	 */
	Bitmap renderBitmap(int width, boolean showGuides) {
		// limit size to 4000 px.
		int ww = width > 4000 ? 4000 : width;
		// Height keeps the template's aspect; for example, a 35 x 50 template at ww 1000 gives
		// round(1000 * 50 / 35) = 1429.
		int wh = Math.round(ww * heightMm / widthMm);
		
		// init Bitmap and Canvas
		Bitmap b = Bitmap.createBitmap(ww, wh, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		// Colour 0 is fully transparent, so only the guide shapes are visible when the overlay is
		// laid over a photo.
		c.drawColor(0);
		
		// The band is 0.5 mm tall: the 0.3 mm strip plus 0.1 mm on each side, since both are
		// centred on the same line. At wh 1429 and 50 mm this is round(14.29) = 14 px.
		int grayAreaHeight = (int) Math.round(wh * (0.3f + 0.2) / heightMm);
		
		// Both the band and the strip are centred on the line bottomOffset mm above the bottom.
		// With bottomOffset 5, wh 1429 and 50 mm, that line is at 1429 - 142.9 = 1286.1 and the
		// strip top is round(1286.1 - 4.5) = 1282.
		int grayAreaTop = Math.round(wh - bottomOffset * wh / heightMm - grayAreaHeight / 2.0f);
		int guideStripHeight = Math.round(0.3f * wh / heightMm);
		int guideStripTop = Math.round(wh - bottomOffset * wh / heightMm - guideStripHeight / 2.0f);
	
		
		Paint p = new Paint();
		
		// With no positive bottomOffset the strip is not drawn. guideStripTop is still used as the
		// base line for the head guides below.
		if(bottomOffset > 0) {
			// draw gray area
			p.setColor(Color.argb(75, 255, 255, 255));
			c.drawRect(0.0f, grayAreaTop, ww, grayAreaTop + grayAreaHeight, p);
			
			// draw black guide strip
			p.setColor(Color.argb(204, 0, 0, 0));
			c.drawRect(0.0f, guideStripTop, ww, guideStripTop + guideStripHeight, p);
		}
		
		// draw green guide area for the head
		int topAreaTop = Math.round(guideStripTop - topOffset * wh / heightMm);
		int headAreaTop = Math.round(guideStripTop - headOffset * wh / heightMm);
		int headAreaHeight = topAreaTop - headAreaTop;
		// The absolute value keeps the rectangle height from going negative whichever offset is
		// larger.
		if(headAreaHeight < 0) headAreaHeight *= (-1);
		
		// Equal top and head offsets give zero height, and no green band is drawn.
		if(headAreaHeight != 0) {
			p.setColor(Color.argb(75, 0, 255, 0));
			c.drawRect(0.0f, headAreaTop, ww, 
				headAreaTop + headAreaHeight, p);
		}
		
		// calculate width and height of center area
		int contentWidth = Math.round(centerWidth * ww / widthMm);
		// This is the pixel distance from the top guide down to the chin strip, so it is zero when
		// topOffset is 0.
		int contentHeight = guideStripTop - topAreaTop;
		
		if(contentWidth != 0 && contentHeight != 0) {
			// draw center area
			int contentLeft = ww / 2 - contentWidth / 2;
			p.setColor(Color.argb(75, 255, 255, 255));
			c.drawRect(contentLeft, topAreaTop,
				contentLeft + contentWidth,
				topAreaTop + contentHeight, p);
		}
		
		if(showGuides) {
			String headeredge = AppResources.getStringRes(R.string.Height_of_the_head_upper_limit);
			String chinedge = AppResources.getStringRes(R.string.Height_of_the_head_lower_limit);
			String chin = AppResources.getStringRes(R.string.Chin_on_this_line);

			DisplayMetrics metrics = AppResources.getDisplayMetrics();
			// Text is 2.3% of the bitmap width, so 23 px at ww 1000. A scaledDensity strictly
			// between 2 and 4 adds twice its value, so 3 gives 29 px.
			float textSize = ww / 100f * 2.3f;
			
			if(metrics != null) {
				float scaledDensity = metrics.scaledDensity;
				if (scaledDensity > 2 && scaledDensity < 4) {
					textSize += scaledDensity * 2;
				}
			}

			Paint textStyle = new Paint();
			textStyle.setARGB(0xFF, 0x00, 0x00, 0x00);
			textStyle.setTextAlign(Paint.Align.RIGHT);
			textStyle.setTextSize(textSize);
			textStyle.setAntiAlias(true);
			textStyle.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			textStyle.setShadowLayer(5f, 0f, 0f, Color.argb(200,255,255,224));
			// ascent is negative, so for common fonts this spacing is negative. Subtracting it
			// puts the first label below headAreaTop, and adding fractions of it lifts the other
			// labels above their lines.
			int spacing = (int)((textStyle.descent() + textStyle.ascent()) * 1.4);
		  
			// Labels are right-aligned to a point 0.8% of the width in from the right edge,
			// truncated; for example, 1000 - 8 = 992.
			float rightMargin = ww - (int) (ww * 0.008f);
			
			// Head upper edge label
			c.drawText(headeredge, 
				rightMargin, 
				headAreaTop - spacing, textStyle);
			
			// Head lower edge label 
			c.drawText(chinedge, 
				rightMargin, 
				topAreaTop + spacing / 2.6f, textStyle);
			
			// Chin label
			c.drawText(chin, 
				rightMargin, 
				guideStripTop + spacing / 2.8f, textStyle);
		}
		
		return b;
	}
	
	
	/**
	 * Any unit other than INCH, including centimetres, falls through to the millimetre label.
	 */
	String getDisplayLabel() {
		
		String label = "";
			
		if(AppResources.getMeasuringUnit() == AppResources.MeasuringUnit.INCH) {
			label = getWidthInches() 
			+ " x " 
			+ getHeightInches()
			+ " " 
			+ AppResources.getStringRes(R.string.inch);
		} else {
			label = AppResources.formatNumber(widthMm) 
			+ " x " 
			+ AppResources.formatNumber(heightMm)
			+ " " 
			+ AppResources.getStringRes(R.string.mm);
		}
		return label;
	}
	
	String getInchLabel() {
		return getWidthInches() 
		+ " x " 
		+ getHeightInches()
		+ " " 
		+ AppResources.getStringRes(R.string.inch);	
	}
	
	String getMmLabel() {
		return AppResources.formatNumber(widthMm) 
			+ " x " 
			+ AppResources.formatNumber(heightMm)
			+ " " 
			+ AppResources.getStringRes(R.string.mm);
	}
	
	String getKey() {
		return fileKey;
	}
	
	float getWidthInches() {
		return AppResources.roundToThousandths(widthMm / 25.4f);
	}
}
