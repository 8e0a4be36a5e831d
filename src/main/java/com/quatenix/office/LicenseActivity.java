/*
 * Shows the app's license text from bundled assets in a horizontally scrolling text view, under a
 * popup-style custom action bar whose left button closes the screen. onCreate sets up the action
 * bar, wires the close button, builds the license string and finally registers a title click
 * handler for debug or Quatenix builds. That last step looks up the title inside the custom action
 * bar view, so it depends on the setup done earlier in onCreate.
 */
package com.quatenix.office;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.utils.ConfigUtil;
import com.quatenix.office.utils.ProgramInfoDetailsDialogFragment;
import com.quatenix.office.utils.Util;

public class LicenseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);

        // custom title
        final ActionBar actionBar = getSupportActionBar();
        // The custom view must be installed here, because getCustomView below and in
        // registerHiddenProgramInfoClickListener both look up children inside it.
        actionBar.setCustomView(R.layout.actionbar_popup);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        Util.setActionbarPadding0(this);

        ViewGroup customActionBar = (ViewGroup) actionBar.getCustomView();

        Util.setTextViewText(customActionBar, R.id.actionbar_popup_title, R.string.license_info_title);

        View close = customActionBar.findViewById(R.id.actionbar_popup_left);
        Util.setTextViewText(close, R.string.btn_prev);
        // Falls back to 0 when the launching intent has no "docType" extra, and is final so the
        // click listener can capture it.
        final int docType = getIntent().getIntExtra("docType", 0);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the fixed codes together with the captured docType before the activity
                // finishes.
                NHNService.sendNClicks(docType, 537, 578, 556);
                LicenseActivity.this.finish();
            }
        });


        final TextView licenseView = (TextView) findViewById(R.id.license_text);
        // Long license lines stay unwrapped and are read by scrolling sideways.
        licenseView.setHorizontallyScrolling(true);
        licenseView.setHorizontalScrollBarEnabled(true);

        String license = Util.readContents(getAssets(), "licenses_android.txt");
        // The Quatenix license text is appended only for Quatenix-all builds and only if it was read,
        // with no separator between the two texts.
        if (ConfigUtil.isQuatenixAll()) {
            String licenseQuatenix = Util.readContents(getAssets(), "licenses_android_quatenix.txt");
            if (licenseQuatenix != null) {
                license += licenseQuatenix;
            }

        }
        licenseView.setText(license);


        // Runs last so the action bar's custom title view already exists.
        registerHiddenProgramInfoClickListener();
    }

    /**
     * 디버그/관리자 모드에서 라이센스 정보 액티비티 타이틀 클릭 시 프로그램 정보를 표시하는 다이얼로그를 설정한다.
     */
    private void registerHiddenProgramInfoClickListener() {
        // In other builds the title gets no click handler.
        if (ConfigUtil.isDebug() || ConfigUtil.isQuatenix()) {
            ActionBar actionBar = getSupportActionBar();
            View titleView = actionBar.getCustomView().findViewById(R.id.actionbar_popup_title);
            ProgramInfoDetailsDialogFragment.setUpViewClick(titleView);
        }
    }
}
