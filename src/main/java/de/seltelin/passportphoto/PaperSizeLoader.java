/*
 * Reads the OutputPaperSizes.csv asset through AppResources.appContext and turns each
 * semicolon-separated name;width;height row into a PhotoSize, returning them in file order.
 */
package de.seltelin.passportphoto;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

class PaperSizeLoader {
    static ArrayList<PhotoSize> loadPaperSizes() {
        ArrayList<PhotoSize> result = new ArrayList<>();
        List<String[]> index = new ArrayList<>();
        String line;

        // If the asset cannot be opened or reading fails, the exception is only logged. Lines read
        // before the failure are kept, and a missing file yields an empty list.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                AppResources.appContext.getAssets().open("OutputPaperSizes.csv")))) {
            while ((line = reader.readLine()) != null)
                index.add(line.split(";"));

        } catch (Exception e) {
            Log.d("e", "e:" + e);
        }

        if (index.size() > 0) {

            // Each row: name;width;height
            String name = "";
            float width = 0;
            float height = 0;

            for (String[] contents : index) {
                // Rows with fewer than three fields or non-numeric sizes, such as a header line,
                // throw here and are skipped. Extra columns are ignored.
                try {
                    name = contents[0];
                    width = Float.parseFloat(contents[1]);
                    height = Float.parseFloat(contents[2]);
                } catch (Exception e) {
                    Log.d("e", "e:" + e);
                    continue;
                }
                result.add(new PhotoSize(name, width, height, false));
            }
        }
        return result;
    }
}
