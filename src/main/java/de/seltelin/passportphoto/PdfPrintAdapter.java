/*
 * Android print adapter that lays out one page at the printer's media size and draws a bitmap
 * centred on it at its physical size. The framework must call onLayout before each onWrite:
 * onLayout creates the PDF document and page size, and onWrite draws, writes and then closes that
 * document. Physical size comes from pixels divided by dpi, enlarged by the print correction
 * percentage. The chosen media size is also saved to preferences.
 */
package de.seltelin.passportphoto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

class PdfPrintAdapter extends PrintDocumentAdapter {

    /**
     * Created in onLayout and set to null after each write or cancellation.
     */
    private PdfDocument pdfDocument;
    private Bitmap bitmap;
    /**
     * Page size in PDF points (72 per inch); stays at its previous value, 0 at first, if the media
     * size is missing.
     */
    private int pageWidth;
    private int pageHeight;

    private String fileName;
    private int dpi;
    private float widthInches;
    
    PdfPrintAdapter(Bitmap bitmap, int dpi, String fileName, float widthInches) {
        this.bitmap = bitmap;
        this.dpi = dpi;
        this.fileName = fileName;
        // The cut margin is in millimetres, so it is divided by 25.4 before being added to the
        // width in inches.
        this.widthInches = widthInches + (float)(PhotoDefaults.cutMarginMm / 25.4);
    }

    private int getPageHeight() {
        return pageHeight;
    }
    
    private void drawBitmapOnPage(PdfDocument.Page page) {
        // calculate the printed size from bitmap size, dpi and print correction
        float pdfWidth = 0, pdfHeight = 0;

        Canvas canvas = page.getCanvas();
        double bitmapWidth = bitmap.getWidth();
        double bitmapHeight = bitmap.getHeight();
		// The size formula simplifies to pixels * scale * 72 / dpi. For example, 1400 px at 400
		// dpi with correction 0 gives 252 pt (3.5 in), and correction 2 gives round(257.04) = 257
		// pt.
		double correction = AppResources.getPrintCorrection();
        // correction is a percentage added to the original size
        double scaleImage = (correction + 100.0) / 100.0;
        
        // calc pdf width (inches -> dots -> points (Pdf is 72 Dpi))
        pdfWidth = Math.round(((bitmapWidth / dpi) * scaleImage * dpi * 72) / dpi);
        // and height
        pdfHeight = Math.round(((bitmapHeight / dpi) * scaleImage * dpi * 72) / dpi);

        Paint paint = new Paint();
        // Half of the leftover page space goes on each side, so the image is centred; if it is
        // larger than the page these offsets go negative and the image is clipped evenly.
        float startLeft  = (float) ((getPageWidth() - pdfWidth) / 2.0);
        float startTop  = (float) ((getPageHeight() - pdfHeight) / 2.0);

        // The whole bitmap is used as the source and scaled into the computed rectangle.
        canvas.drawBitmap(bitmap, new Rect(0, 0, 
        	bitmap.getWidth(), bitmap.getHeight()), 
        	new RectF(startLeft, startTop, startLeft+pdfWidth, startTop+pdfHeight), paint);
    }

    private int getPageWidth() {
        return this.pageWidth;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, 
		CancellationSignal cancellationSignal, LayoutResultCallback callback, 
		Bundle metadata) {
        // A new document is made on every layout pass, replacing any earlier one, so onWrite
        // always uses the latest attributes.
        pdfDocument = new PrintedPdfDocument(AppResources.appContext, newAttributes);

        // Respond to cancellation request
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            pdfDocument.close();
            pdfDocument = null;
            return;
        }
        
        PrintAttributes.MediaSize mediaSize = newAttributes.getMediaSize();
        if(mediaSize != null) {
            // Mils are thousandths of an inch; for example, 8500 mils becomes 8.5 * 72 = 612
            // points.
            pageWidth = (int)( mediaSize.getWidthMils()/1000f * 72f);
            pageHeight = (int)( mediaSize.getHeightMils()/1000f * 72f);
        }

        // Return print information to print framework
        PrintDocumentInfo info = new PrintDocumentInfo
                .Builder(fileName + ".pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO)
                .setPageCount(1)
                .build();
        // Passing true tells the framework the layout changed, so it requests a new write.
        callback.onLayoutFinished(info, true);
        
        // save actual settings for later use
		if(mediaSize != null) {
			// Saving the media size is done after layout is reported and only logs any failure, so
			// a preference problem cannot block printing.
			try {
				AppResources.putPrefString("MediaSize_ID", mediaSize.getId());
				AppResources.putPrefString("MediaSize_Label", mediaSize.getLabel(AppResources.appContext.getPackageManager()));
				AppResources.putPrefInt("MediaSize_WidthMils", mediaSize.getWidthMils());
				AppResources.putPrefInt("MediaSize_HeightMils", mediaSize.getHeightMils());
				AppResources.putPrefInt("MediaSize_ColorMode", newAttributes.getColorMode());
			} catch (Exception e) {
        Log.d("e","e:"+e);
			}
		}
    }

    @Override
    public void onWrite(final PageRange[] pageRanges, final ParcelFileDescriptor destination, 
    	final CancellationSignal cancellationSignal, final WriteResultCallback callback) {
        try{
            PdfDocument.PageInfo newPage = 
				new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create();
			PdfDocument.Page page = pdfDocument.startPage(newPage);
			if(page != null){
				// Check for cancellation
				if (cancellationSignal.isCanceled()) {
					callback.onWriteCancelled();
					pdfDocument.close();
					pdfDocument = null;
					bitmap = null;
					return;
				}
		
				drawBitmapOnPage(page);
						
				pdfDocument.finishPage(page);
			}

			// The finally block closes the document after a successful or failed write, so each
			// document is written once and another write needs another onLayout.
			try {
				// Write the document content to the file
				pdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
			} catch(IOException e) {
				callback.onWriteFailed(e.toString());
				return;
			} finally {
				pdfDocument.close();
				pdfDocument = null;
			}

			// Signal the print framework the document is complete
			callback.onWriteFinished(pageRanges);
		}catch (Exception e){
			// Catches anything else, such as a null document when onWrite runs without a preceding
			// onLayout, and reports it as a failed write.
			callback.onWriteFailed(e.toString());
		}
    }
}
