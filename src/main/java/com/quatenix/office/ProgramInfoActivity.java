/*
 * Shows the program-information screen: a custom action bar with a back button and an optional
 * menu button, buttons for checking for updates, all apps, license and privacy policy, and labels
 * for the current and latest versions. onCreate routes all these buttons through one click
 * listener into processClick, which dispatches by view id. It then hides buttons depending on
 * which ConfigUtil build-flavor check passes. onResume calls updateVersionText every time the
 * screen comes back, so the update button reflects whatever NoticeManager reports at that moment.
 * docType is read from the launching intent and sent with the click reports to NHNService.
 */
package com.quatenix.office;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.notice.NoticeManager;
import com.quatenix.office.utils.ConfigUtil;
import com.quatenix.office.utils.Util;

public class ProgramInfoActivity extends AppCompatActivity {
    /**
     * Item ids for the two popup entries, matched in onMenuItemClick; they only need to differ
     * from each other.
     */
    private static final int MENU_LICENSE = 1000;
    private static final int MENU_PRIVACY_POLICY = 1001;

    /**
     * Document type from the launching intent, 0 when the caller supplied none.
     */
    private int docType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_info);

        // Replaces the standard title, home and up views with a custom layout, so the title and
        // buttons below are looked up inside that custom view.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.actionbar_popup_menu);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        Util.setActionbarPadding0(this);

        ViewGroup customActionBar = (ViewGroup)actionBar.getCustomView();
        TextView title = (TextView)customActionBar.findViewById(R.id.actionbar_popup_title);
        title.setText(R.string.program_info_title);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processClick(v.getId());
            }
        };

        // The left action-bar button acts as "previous": tapping it finishes the activity in
        // processClick.
        Util.setTextViewText(customActionBar, R.id.actionbar_popup_left, R.string.btn_prev);

        // All six views share one listener. The right button is registered even in flavors where
        // it stays hidden, which is why showPopupMenu checks the flavor again.
        int[] ids = {
                R.id.program_info_button_check_version,
                R.id.program_info_button_all_apps,
                R.id.program_info_button_license,
                R.id.program_info_button_privacy_policy,
                R.id.actionbar_popup_left,
                R.id.actionbar_popup_right,
        };

        for (int id : ids) {
            findViewById(id).setOnClickListener(listener);
        }

        setVerticalSpace();

        Intent intent = getIntent();
        // Stored in a field because processClick sends it with every NHNService report and
        // forwards it to LicenseActivity.
        docType = intent.getIntExtra("docType", 0);

        // INVISIBLE keeps the hidden buttons' space in the layout, so the visible buttons stay in
        // place.
        if (ConfigUtil.isNCS()) {
            findViewById(R.id.program_info_button_check_version).setVisibility(View.INVISIBLE);
            findViewById(R.id.program_info_button_all_apps).setVisibility(View.INVISIBLE);
            findViewById(R.id.program_info_button_privacy_policy).setVisibility(View.INVISIBLE);
        } else if (ConfigUtil.isWorks()) {
            findViewById(R.id.program_info_button_all_apps).setVisibility(View.INVISIBLE);
            findViewById(R.id.program_info_button_privacy_policy).setVisibility(View.INVISIBLE);
            View licenseView = findViewById(R.id.program_info_button_license);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)licenseView.getLayoutParams();
            float density = getResources().getDisplayMetrics().density;
            // Negative top margin in density-independent units; on a screen with density 2.0 this
            // is -(int)(66.0) = -66 px, moving the license button up.
            params.topMargin = -(int) (33 * density);
            licenseView.setLayoutParams(params);
        }

        if (ConfigUtil.isNaverOrWorksOrNCS()) {
            if (!"".isEmpty()) {
                NoticeManager.onCreate(this);
            }
        }

        // Runs after the flavor branches above and uses GONE, so for this flavor the buttons and
        // footer take no space whatever earlier branches set. License and privacy stay reachable
        // through the popup on the right button.
        if (ConfigUtil.isQuatenixAll()) {
            findViewById(R.id.program_info_button_check_version).setVisibility(View.GONE);
            findViewById(R.id.program_info_button_all_apps).setVisibility(View.GONE);
            findViewById(R.id.program_info_button_license).setVisibility(View.GONE);
            findViewById(R.id.program_info_button_privacy_policy).setVisibility(View.GONE);
            findViewById(R.id.program_info_footer).setVisibility(View.GONE);

            View rightButton = customActionBar.findViewById(R.id.actionbar_popup_right);
            // The icon is set only when the right view is an ImageView; otherwise it is left as
            // inflated.
            if (rightButton instanceof ImageView) {
                ((ImageView)rightButton).setImageResource(R.drawable.actionbar_othermenu_icon);
                rightButton.setVisibility(View.VISIBLE);
            }
        }
    }
    
    private void setVerticalSpace()
    {
        // Only on non-phone screens: the top and bottom spacers get weights 0.2 and 0.8, splitting
        // their share of free space 1:4 so the content sits higher. Both casts require the spacers
        // to be children of a LinearLayout.
        if (!Util.isPhoneSize(this)) {
            View view = findViewById(R.id.top_space);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)view.getLayoutParams();
            param.weight = 0.2f;
            view.setLayoutParams(param);

            view = findViewById(R.id.bottom_space);
            param = (LinearLayout.LayoutParams)view.getLayoutParams();
            param.weight = 0.8f;
            view.setLayoutParams(param);
        }
    }

    /**
     * Each listed button except the right one reports its click to NHNService before acting. Ids
     * not listed fall through the switch and do nothing.
     */
    private void processClick(int id) {
        switch (id) {
        case R.id.program_info_button_check_version:
                NHNService.sendNClicks(docType, 534, 575, 553);
                Uri googlePlay = Uri.parse("market://details?id=com.example.officeapp");
                Intent intent = new Intent(Intent.ACTION_VIEW, googlePlay);
                startActivity(intent);
                break;

            case R.id.program_info_button_all_apps:
                NHNService.sendNClicks(docType, 535, 576, 554);
                NoticeManager.startShowAllAppsActivity(this);
                break;

            case R.id.program_info_button_license:
                NHNService.sendNClicks(docType, 536, 577, 555);
                // Forwards docType so the license screen works under the same document type.
                Intent intent2 = new Intent(this, LicenseActivity.class);
                intent2.putExtra("docType", docType);
                startActivity(intent2);
                break;

            case R.id.program_info_button_privacy_policy:
                NHNService.sendNClicks(docType, 615, 617, 616);
                NoticeManager.startPrivacyPolicyActivity(this);
                break;

            case R.id.actionbar_popup_left:
                NHNService.sendNClicks(docType, 533, 574, 552);
                finish();
                break;

            case R.id.actionbar_popup_right:
                // Sends no click report; the popup itself does nothing unless the flavor is
                // isQuatenixAll.
                showPopupMenu();
                break;
        }
    }

    /**
     * Does nothing unless isQuatenixAll, the only case where the right button is made visible. The
     * popup replaces the license and privacy buttons hidden in onCreate. Here privacy policy opens
     * as a web page rather than through NoticeManager.
     */
    private void showPopupMenu() {
        if (ConfigUtil.isQuatenixAll()) {
            // Anchors the popup to the right action-bar button so it opens next to it.
            View anchor = getSupportActionBar().getCustomView().findViewById(R.id.actionbar_popup_right);
            PopupMenu popup = new PopupMenu(this, anchor);
            Menu menu = popup.getMenu();
            menu.add(0, MENU_LICENSE, 0, R.string.program_info_license);
            menu.add(0, MENU_PRIVACY_POLICY, 0, R.string.program_info_privacy_policy);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == MENU_LICENSE) {
                        // Unlike the license button in processClick, this path puts no docType
                        // extra on the intent.
                        Intent intent2 = new Intent(ProgramInfoActivity.this, LicenseActivity.class);
                        startActivity(intent2);
                    } else if (item.getItemId() == MENU_PRIVACY_POLICY) {
                        Uri url = Uri.parse("http://www.vendor.example/eng/sub/privacy.jsp");
                        Intent i = new Intent(Intent.ACTION_VIEW, url);
                        startActivity(i);
                    }
                    // Returns true for every item, so the popup treats any selection as handled.
                    return true;
                }});

            popup.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so the version texts match NoticeManager's current answer.
        updateVersionText();

        if (ConfigUtil.isNaverOrWorksOrNCS()) {
            if (!"".isEmpty()) {
                NoticeManager.NewNoticeListener listener = new NoticeManager.NewNoticeListener() {
                    @Override
                    public void newNoticeCountReceived(Activity activity, int count) {
                        updateVersionText();
                    }
                };

                NoticeManager.onResume(this, listener);
            }
        }
    }

    private void updateVersionText() {

        TextView tv = (TextView) findViewById(R.id.program_info_button_check_version);
        // A non-null name means a newer version is known. The button is then enabled and shows
        // that name. Otherwise it is disabled, and a disabled view delivers no clicks, so the
        // store link opens only when an update exists.
        String newVersionName = NoticeManager.getLatestVersionName(this);
        if (newVersionName != null) {
            // The format resource takes the version name as its single argument.
            String updateNow = String.format(getString(R.string.program_info_update_now), newVersionName);
            tv.setText(updateNow);
            tv.setEnabled(true);
        } else {
            tv.setText(R.string.program_info_no_update);
            tv.setEnabled(false);
        }

        TextView curVersion = (TextView) findViewById(R.id.program_info_current_version);
        String versionName = "1.0.0";
        // Same pattern: the version name is passed into the program_info_version format string.
        String version = String.format(getString(R.string.program_info_version), versionName);
        curVersion.setText(version);
    }
}
