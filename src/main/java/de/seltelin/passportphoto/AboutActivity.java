package de.seltelin.passportphoto;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class AboutActivity extends AppCompatActivity {
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  @SuppressLint("SetTextI18n")
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
    // Set here, before the AppResources getters further down are called.
    AppResources.setContext(getApplicationContext());
    PackageInfo packageInfo;
    // If the lookup below fails, the version stays empty, so the line reads "Name v ©…" instead of
    // containing "null".
    String version = "";
    // Any exception, including a missing package name, is printed and swallowed, so the screen
    // still opens.
    try {
      packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
      version = packageInfo.versionName;
    } catch (Exception e) {
      e.printStackTrace();
    }

    TextView tvCopyright = (TextView) findViewById(R.id.textViewVersionCopyright);
    // Multi-line mode is turned on because these texts wrap and the texts below embed "\n".
    tvCopyright.setSingleLine(false);
	tvCopyright.setText(AppResources.getAppName() + " v" + version + " " + "\u00A9 2016 - 2019 www.appmaker.example");

    TextView tvFlags = (TextView) findViewById(R.id.textViewFlags);
    tvFlags.setSingleLine(false);
    tvFlags.setText(AppResources.getStringRes(R.string.CopyrightNotice2) + "\n" + "https://www.gosquared.com");

    TextView tvFlagsLicence = (TextView) findViewById(R.id.textViewFlagsLicense);
    tvFlagsLicence.setSingleLine(false);
    tvFlagsLicence.setText(AppResources.getStringRes(R.string.CopyrightNotice3) + "\n" + "https://opensource.org/licenses/MIT");

    TextView tvExif = (TextView) findViewById(R.id.textViewExif);
    tvExif.setSingleLine(false);
    tvExif.setText(AppResources.getStringRes(R.string.CopyrightNotice4) + "\n" + "https://github.com/sephiroth74/Android-Exif-Extended");

    TextView tvExifLic = (TextView) findViewById(R.id.textViewExifLicense);
    tvExifLic.setSingleLine(false);
    tvExifLic.setText(AppResources.getStringRes(R.string.CopyrightNotice5) + "\n" + "https://www.apache.org/licenses/LICENSE-2.0");

    TextView tvIcons = (TextView) findViewById(R.id.textViewIcons);
    tvIcons.setSingleLine(false);
    tvIcons.setText(AppResources.getStringRes(R.string.CopyrightNotice1) + "\n" + "https://material.io/icons/");

    TextView tvIconsLicence = (TextView) findViewById(R.id.textViewIconsLicense);
    tvIconsLicence.setSingleLine(false);
    tvIconsLicence.setText(AppResources.getStringRes(R.string.CopyrightNotice5) + "\n" + "https://www.apache.org/licenses/LICENSE-2.0");

    TextView tvAppRater = (TextView) findViewById(R.id.textViewAppRater);
    // Only this view and the next are null-checked, so the layout may leave them out; the views
    // above are dereferenced directly.
    if (tvAppRater != null) {
      tvAppRater.setSingleLine(false);
      tvAppRater.setText(AppResources.getStringRes(R.string.CopyrightNotice6) + "\n" + "https://github.com/delight-im/AppRater");
    }

    TextView tvAppRaterLicences = (TextView) findViewById(R.id.textViewAppRaterLicense);
    if (tvAppRaterLicences != null) {
      tvAppRaterLicences.setSingleLine(false);
      tvAppRaterLicences.setText(AppResources.getStringRes(R.string.CopyrightNotice5) + "\n" + "https://www.apache.org/licenses/LICENSE-2.0");
    }


  }

  @Override
  public void onDestroy() {
    // Called before super.onDestroy, while the activity is still in its destroy callback.
    AppResources.postDeferred();
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

}
