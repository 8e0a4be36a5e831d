/*
 * Splash screen that adjusts its logo margins to the screen, waits two seconds and then asks a
 * GcsApi instance to check the domain. If checkDomain returns true, it opens the start screen and
 * closes. If it returns false the screen stays, and onActivityResult opens the start screen when a
 * domain-info request returns OK. When isDebug ends up false, an alert is shown instead, and
 * closing it ends the activity.
 */
package com.quatenix.office;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.quatenix.office.gcs.GcsApi;
import com.quatenix.office.gcs.cloud.DomainSettingActivity;
import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.utils.ConfigUtil;
import com.quatenix.office.utils.Util;

public class IntroActivity extends AppCompatActivity {

    private ViewTreeObserver.OnGlobalLayoutListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        Point size = Util.getRealScreenSize(this);

        if (ConfigUtil.isWorks()) {
            final View view = findViewById(R.id.intro_container);
            // Removes itself on the first layout pass, so fixWorksLayout runs once, after the
            // container has been measured. Before JELLY_BEAN the older method name is used.
            listener = new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
                    } else {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
                    }

                    fixWorksLayout();
                }
            };

            view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        } else {
            // Checking size.x > 0 prevents a division by zero. A 1200 by 1000 screen gives a ratio
            // of 1.2, which is under 1.35, so the margins are made smaller.
            if ((size.x > 0) && ConfigUtil.isNCS()) {

                float ratio = size.y * 1.0f / size.x;

                if (ratio < 1.35f) {

                    View symbol;
                    RelativeLayout.LayoutParams params;

                    // Density converts dp to pixels. At density 2, 30 dp becomes a 60 px margin.
                    float scale = getResources().getDisplayMetrics().density;

                    symbol = findViewById(R.id.intro_corp);
                    if (symbol != null) {
                        params = (RelativeLayout.LayoutParams)symbol.getLayoutParams();
                        params.bottomMargin = Math.round(30 * scale);
                        symbol.setLayoutParams(params);
                    }

                    symbol = findViewById(R.id.intro_title);
                    if (symbol != null) {
                        params = (RelativeLayout.LayoutParams)symbol.getLayoutParams();
                        params.bottomMargin = Math.round(34 * scale);
                        symbol.setLayoutParams(params);
                    }
                }
            }
        }

        // Stays true when ConfigUtil.isDebug() is true. Otherwise it is true only if the app's
        // FLAG_DEBUGGABLE bit is clear.
        boolean isDebug = true;

        if (!ConfigUtil.isDebug()) {
            ApplicationInfo appInfo = getApplicationInfo();
            isDebug = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
        }

        if (isDebug) {
            findViewById(R.id.intro_container).postDelayed(new Runnable() {

                @Override
                public void run() {

                    try {
                        // Creates the class named in BuildConfig. Any exception is caught and
                        // ignored, which leaves the splash screen showing.
                        GcsApi gcsApi = (GcsApi)BuildConfig.GCS_API_IMPL.newInstance();
                        if (gcsApi.checkDomain(IntroActivity.this)) {
                            Intent intent = new Intent(IntroActivity.this, VariantUtil.getStartScreenActivityClass());
                            startActivity(intent);
                            finish();
                        }
                    } catch (Exception e) {
                    }
                }
            }, 2000);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("android:debuggable=\"true\" !!!");
            builder.setPositiveButton("close", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();

                    finish();
                }
            });

            builder.show();
        }

        NHNService.sendNClicks(1);
    }

    private void fixWorksLayout() {

        View rootView = findViewById(R.id.intro_container);
        int maxHeight = rootView.getMeasuredHeight();

        if (maxHeight > 0) {

            RelativeLayout.LayoutParams layoutParams;

            // Margins are fractions of the measured container height. A height of 1000 px gives a
            // 100 px symbol margin and an 80 px corp margin.
            int animationMargin = (int)(maxHeight * 0.1);

            View view = findViewById(R.id.intro_symbol);
            layoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
            layoutParams.bottomMargin = animationMargin;
            view.setLayoutParams(layoutParams);

            view = findViewById(R.id.intro_corp);
            layoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
            layoutParams.bottomMargin = (int)(maxHeight * 0.08);
            view.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    /**
     * The back key is ignored, so it cannot close the splash screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other request code, or a result other than OK, leaves the splash screen open.
        if (requestCode == DomainSettingActivity.REQUEST_DOMAIN_INFO && resultCode == Activity.RESULT_OK) {

            Intent intent = new Intent(IntroActivity.this, VariantUtil.getStartScreenActivityClass());
            startActivity(intent);
            finish();
        }
    }
}
