package de.seltelin.passportphoto;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithTemplatesListed() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Spinner spinner = (Spinner) activity.findViewById(R.id.templateSpinner);
        assertEquals(4, spinner.getCount());
    }
}
