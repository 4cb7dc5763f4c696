/*
 * Builds passport templates from the PassportPhotoTemplates.csv asset, one per semicolon row of
 * file name, width, height, and top, head and bottom offsets. Each template gets a flag bitmap
 * from the Flags asset folder and its name without the extension. Rows with a zero bottom offset
 * have guides turned off. The first such row sorts the templates loaded so far by name.
 */
package de.seltelin.passportphoto;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class TemplateLoader {

    /**
     * Removes everything from the last '.' onward, e.g. "a.b.png" becomes "a.b". Names with no
     * dot, or whose first dot is at index 0 such as ".png", come back unchanged.
     */
    private static String stripExtension (String str) {
        // Get position of first '.'.

        int pos = str.indexOf(".");

        // If there is no '.' after the first character, return the string as is.

        if (pos <= 0) return str;

        return str.substring(0, str.lastIndexOf("."));
    }

    static ArrayList<PassportTemplate> loadTemplates() {
        ArrayList<PassportTemplate> result = new ArrayList<>();
        List<String[]> index = new ArrayList<>();
        String line;

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                AppResources.appContext.getAssets().open("PassportPhotoTemplates.csv")))) {
            while ((line = reader.readLine()) != null)
                index.add(line.split(";"));
        } catch (Exception e) {
            Log.d("e", "e:" + e);
        }

        if (index.size() > 0) {

            // Templates with a zero value in column 5 are sorted after the preceding entries
            boolean isFirstEntry = true;

            String fileName = "";
            // Every row that parses overwrites these starting values, except centerWidth. It
            // starts at 5 and is only ever set to 0, so it stays 0 for all rows after the first
            // zero bottom offset.
            float width = 35;
            float height = 45;
            float topOffset = 30;
            float headOffset = 35;
            float bottomOffset = (float)6.45;
            float centerWidth = 5;

            for (String[] contents : index) {
                // Rows with fewer than six fields or a non-numeric value are logged and skipped.
                try {
                    fileName = contents[0];
                    width = Float.parseFloat(contents[1]);
                    height = Float.parseFloat(contents[2]);
                    topOffset = Float.parseFloat(contents[3]);
                    headOffset = Float.parseFloat(contents[4]);
                    bottomOffset = Float.parseFloat(contents[5]);
                    if (bottomOffset == 0) {
                        bottomOffset = 0;
                        centerWidth = 0;
                    }
                } catch (Exception e) {
                    Log.d("e", "e:" + e);
                    continue;
                }
                Bitmap flag = null;
                try {
                    // Spaces become hyphens in the asset path, e.g. "New Zealand.png" loads
                    // Flags/New-Zealand.png. If the load fails, flag stays null and the template
                    // is still added.
                    flag = AppResources.loadAssetBitmap("Flags/" + fileName.replace(" ","-"));
                } catch (Exception e) {
                    Log.d("e", "e:" + e);
                }
                boolean showGuides = true;
                if (bottomOffset == 0) {
                    showGuides = false;
                    // Sorting happens only once, at the first zero-offset row, so later rows keep
                    // their file order after the sorted block.
                    if (isFirstEntry) {
                        Collections.sort(result, new TemplateNameComparator());
                        isFirstEntry = false;
                    }
                }
                result.add(new PassportTemplate(width, height, topOffset, headOffset, bottomOffset, centerWidth, stripExtension(fileName), flag, showGuides));
            }
        }
        return result;
    }
}
