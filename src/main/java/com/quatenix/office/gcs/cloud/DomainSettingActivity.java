/*
 * Asks the user for a server address and switches the app to that server. Confirm splits the text
 * into protocol and domain, stores both, rebuilds the server URL, and then checks the domain info
 * through ResponseUtil. When the check succeeds, the domain details are saved, login info and
 * cookies are cleared, and the activity finishes with RESULT_OK. When it fails, the saved domain
 * info is removed and the screen stays open. The back key is ignored, so in the shown code a
 * successful check is the only way out. Builds that are not release builds add a long-press menu
 * on the field for picking a preset server name.
 */
package com.quatenix.office.gcs.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.TextView;

import com.quatenix.office.R;
import com.quatenix.office.gcs.QuatenixOfficeGcsApplication;
import com.quatenix.office.gcs.server.DomainInfoResponse;
import com.quatenix.office.gcs.server.GcsServer;
import com.quatenix.office.gcs.server.ResponseUtil;
import com.quatenix.office.gcs.server.UserInfoResponse;
import com.quatenix.office.utils.ConfigUtil;
import com.quatenix.office.utils.CookieUtil;
import com.quatenix.office.utils.MessagePopupWindow;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DomainSettingActivity extends AppCompatActivity {

    /**
     * A request code callers may pass to startForResult, which takes the code as a parameter.
     */
    public final static int REQUEST_DOMAIN_INFO = 1013;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent result = new Intent();
        // Stays canceled until a domain check succeeds.
        setResult(Activity.RESULT_CANCELED, result);

        updateUI();
    }

    private int actionbarLayoutRes;
    private int previousButtonId;

    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            EditText editText = (EditText) findViewById(R.id.txt_domain);

            if (editText != null) {
                Editable editable = editText.getText();
                if (editable != null) {
                    String[] url = editable.toString().split("://");

                    String protocol;
                    String domain;

                    if (url.length < 2) {
                        protocol = "https";
                        domain = url[0];
                    } else {
                        protocol = url[0];
                        domain = url[1];
                    }
                    // An empty field splits to [""], so the domain is "" and the prompt message is
                    // shown.
                    if (domain == null || domain.equals("")) {
                        showMessagePopupWindow(R.string.msg_input_domain);
                    } else {
                        // Protocol and name are stored before setServerUrl, which takes only the
                        // context, and the domain check runs after all three calls.
                        getGcsServer().setProtocol(DomainSettingActivity.this, protocol);
                        getGcsServer().saveServerName(DomainSettingActivity.this, domain);
                        getGcsServer().setServerUrl(DomainSettingActivity.this);
                        getDomainInfo(false);

                    }
                }
            }
        }
    };

    /**
     * If the custom view's parent has setContentInsetsAbsolute, reflection calls it with zero
     * insets; if it does not, the NoSuchMethodException is ignored. Either way the left and right
     * padding are then zeroed and the top and bottom padding are kept.
     */
    private void setActionbarPadding0() {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            View customView = actionBar.getCustomView();
            if(customView != null) {
                View actionbarRoot = (View)customView.getParent();
                try {
                    Method m = actionbarRoot.getClass().getMethod(
                            "setContentInsetsAbsolute", int.class, int.class);
                    m.invoke(actionbarRoot, 0, 0);
                } catch (NoSuchMethodException e) {
                    // Ignore
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {

                }
                int topPadding = actionbarRoot.getPaddingTop();
                int bottomPadding = actionbarRoot.getPaddingBottom();
                actionbarRoot.setPadding(0, topPadding, 0, bottomPadding);
            }

        }
    }

    /**
     * Inflating the layout again also resets the domain field and the listeners on it.
     */
    private void updateUI() {
        setContentView(R.layout.activity_domain_setting);

        TextView btnConfirm = (TextView) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(confirmClickListener);

        setUpHiddenMenu();
    }

    /**
     * isFirst is false when called from confirm; only the fail callback reads it.
     */
    private void getDomainInfo(boolean isFirst) {
        Activity activity = this;
        ValueCallback<DomainInfoResponse.DomainInfo> success = new ValueCallback<DomainInfoResponse.DomainInfo> () {
            @Override
            public void onReceiveValue(DomainInfoResponse.DomainInfo domainInfo) {
                Intent result = new Intent();
                setResult(Activity.RESULT_OK, result);
                getGcsServer().saveDomainInfo(activity, domainInfo.getServerDomain(),
                        domainInfo.getDocviewSocketServer(),
                        domainInfo.getDocviewSocketServerNamespace(),
                        domainInfo.getDocviewSocketServerPort());
                // Login info and cookies are cleared after the new domain info is saved, so the
                // next login starts fresh against the new server.
                getGcsServer().clearLoginInfo();
                CookieUtil.clearAll();
                finish();
            }
        };

        ValueCallback<Void> fail = new ValueCallback<Void>() {
            @Override
            public void onReceiveValue(Void aVoid) {
                // With isFirst the screen is rebuilt; otherwise the saved domain info is removed
                // and the user can type again.
                if(isFirst)
                    updateUI();
                else
                    getGcsServer().removeDomainInfo(DomainSettingActivity.this);
            }
        };
        ResponseUtil.checkDomainInfo(this, false, success, fail);

    }

    /**
     * Keeping the base call out means back never closes this screen.
     */
    @Override
    public void onBackPressed() {
        // do nothing when key back
    }

    public void showMessagePopupWindow(int id) {
        MessagePopupWindow win = new MessagePopupWindow(this);
        win.setTitle(R.string.information);
        win.setMessage(id);
        win.show();
    }

    private GcsServer getGcsServer() {
        QuatenixOfficeGcsApplication app = (QuatenixOfficeGcsApplication) getApplication();
        return app.getGcsServer();
    }

    private void setUpHiddenMenu() {
        if (!ConfigUtil.isRelease()) {
            View.OnLongClickListener listener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showServerSelector();

                    return true;
                }
            };

            EditText editText = findViewById(R.id.txt_domain);
            editText.setOnLongClickListener(listener);
        }
    }

    private int selectedIndex = -1;

    private void showServerSelector() {
        // Reset on each opening; it stays -1 when the saved name is not in the list, so no item is
        // preselected.
        selectedIndex = -1;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final String[] items = GcsServer.getServerNames();
        String selected = GcsServer.getServerName(this);

        for (int i = 0; i < items.length; ++i) {
            if (items[i].equals(selected)) {
                selectedIndex = i;
                break;
            }
        }

        String title = "Hidden Menu";
        QuatenixOfficeGcsApplication app = (QuatenixOfficeGcsApplication) getApplicationContext();
        UserInfoResponse.UserInfo user = app.getGcsServer().getCachedUserInfo();
        if (user != null) {
            // The title shows the cached user's name only when one exists.
            title += " (" + user.getUserName() + ")";
        }


        builder.setTitle(title)
                .setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which < 0 || which >= items.length) {
                            // ignore
                        } else {
                            selectedIndex = which;
                        }
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // OK with no choice (-1) changes nothing. Otherwise the chosen name is
                        // saved at once, but no domain check runs until confirm. The "Clear" item
                        // empties the field instead of showing its own text.
                        if (selectedIndex < 0 || selectedIndex >= items.length) {

                        } else {
                            GcsServer.saveServerName(DomainSettingActivity.this, items[selectedIndex]);
                            EditText editText = (EditText) findViewById(R.id.txt_domain);
                            if(items[selectedIndex].equals("Clear"))
                                editText.setText("");
                            else
                                editText.setText(items[selectedIndex]);
                        }

                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
        ;

        Dialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Starts this screen so that its result comes back to the caller's onActivityResult under the
     * given code.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, DomainSettingActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}
