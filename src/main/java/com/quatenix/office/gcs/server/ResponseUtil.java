/*
 * Turns server replies into user-facing popups and recovery screens. handleServerResponseError and
 * handleServerResponseErrorSimple map the numeric error code from ServerResponse to a message
 * popup, with login and domain errors getting popups whose click opens LoginActivity or
 * DomainSettingActivity. checkDomainInfo shows a wait dialog, asks GcsServer for domain info and
 * hands the reply to handleServerDomainResponse, which either calls the success callback with the
 * domain data or shows a popup whose dismissal calls the fail callback through wrap. Every popup
 * goes through the resource-id overload of showMessagePopupWindow, which resolves strings from the
 * context's resources.
 */
package com.quatenix.office.gcs.server;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.webkit.ValueCallback;
import android.widget.PopupWindow;

import com.quatenix.office.R;
import com.quatenix.office.gcs.QuatenixOfficeGcsApplication;
import com.quatenix.office.gcs.cloud.DomainSettingActivity;
import com.quatenix.office.gcs.cloud.LoginActivity;
import com.quatenix.office.utils.MessagePopupWindow;
import com.quatenix.office.utils.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResponseUtil
{
    /**
     * Returns true when the reply is an error and false only for error code 0; every error path
     * shows a popup, except that the generic branches show nothing when errorMessage is 0.
     */
    public static <T extends ServerResponse>
    boolean handleServerResponseError(Response<T> response, @NonNull final Context context, final int errorMessage)
    {
        boolean error = true;
        // A missing response or body is treated as an error and gets the caller's generic message.
        if (response != null && response.body() != null)
        {
            ServerResponse result = response.body();
            // A null or non-numeric errorCode parses to ERROR_CODE_CLIENT and so falls to the
            // default branch.
            int errorCode = result.getErrorCodeInt();
            switch (errorCode)
            {
                case ServerResponse.ERROR_CODE_SUCCESS:
                    error = false;
                    break;
                case ServerResponse.ERROR_CODE_LOGIN:
                // Both codes lead to the login popup; showLoginActivity picks a different message
                // for each.
                case ServerResponse.ERROR_CODE_UNAUTHORIZED:
                    showLoginActivity(errorCode, context);
                    break;
                case ServerResponse.ERROR_CODE_DOMAIN:
                    showDomainActivity(context);
                    break;
                // Code 8 gets a fixed same-name message instead of the caller's errorMessage.
                case ServerResponse.ERROR_CODE_DUPLICATED_FOLDER_EXIST:
                    showMessagePopupWindow(
                            context,
                            R.string.information,
                            R.string.msg_folder_same_name, null, null);
                    break;
                default:
                    showMessagePopupWindow(context, R.string.information, errorMessage, null, null);
                    break;
            }
        }
        else
        {
            showMessagePopupWindow(context, R.string.information, errorMessage, null, null);
        }

        return error;
    }


    /**
     * handle only login,domain error message.
     * don't show other message
     */
    public static boolean handleServerResponseErrorSimple(int errorCode, @NonNull final Context context)
    {
        // Returns true only for codes 100, 2002 and 101; all other codes, success included, return
        // false with no popup.
        boolean handled = false;

        switch (errorCode)
        {
            case ServerResponse.ERROR_CODE_LOGIN:
            case ServerResponse.ERROR_CODE_UNAUTHORIZED:
                showLoginActivity(errorCode, context);
                handled = true;
                break;
            case ServerResponse.ERROR_CODE_DOMAIN:
                showDomainActivity(context);
                handled = true;
                break;
            default:
                break;
        }

        return handled;
    }

    private static void showDomainActivity(final Context context)
    {
        showMessagePopupWindow(context, R.string.information,
                R.string.msg_empty_domain_config, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Resolves the activity from context at tap time and starts the domain
                        // settings screen with REQUEST_DOMAIN_INFO.
                        DomainSettingActivity.startForResult(Util.getActivity(context), DomainSettingActivity.REQUEST_DOMAIN_INFO);
                    }
                }, null);
    }

    private static void showLoginActivity(int errorCode, final Context context)
    {
        // Always passed as true to LoginActivity, together with REQUEST_LOGIN.
        final boolean autoLogout = true;
        // Example: code 2002 shows msg_userinfo_lookup_fail, while 100 shows msg_connection_close.
        showMessagePopupWindow(context, R.string.information,
                (errorCode == ServerResponse.ERROR_CODE_UNAUTHORIZED) ?
                        R.string.msg_userinfo_lookup_fail :
                        R.string.msg_connection_close,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        LoginActivity.startForResult(Util.getActivity(context), LoginActivity.REQUEST_LOGIN, autoLogout);
                    }
                }, null);
    }

    private static void showMessagePopupWindow(
            Context context,
            String title,
            String message,
            DialogInterface.OnClickListener clickListener,
            PopupWindow.OnDismissListener dismissListener)
    {
        // The popup is built on the activity obtained from the given context.
        android.app.Activity activity = Util.getActivity(context);
        MessagePopupWindow dlg = new MessagePopupWindow(activity);
        dlg.setTitle(title);
        dlg.setMessage(message);

        // Both listeners are optional and left unset when null.
        if (clickListener != null)
            dlg.setOnClickListener(clickListener);

        if (dismissListener != null)
            dlg.setOnDismissListener(dismissListener);

        dlg.show();
    }

    private static void showMessagePopupWindow(
            Context context,
            @StringRes int titleID,
            @StringRes int msgID,
            DialogInterface.OnClickListener clickListener,
            PopupWindow.OnDismissListener dismissListener)
    {
        // A zero message id shows nothing and attaches no listeners, so a fail callback wrapped
        // into dismissListener would never run.
        if (msgID != 0)
        {
            Resources res = context.getResources();
            showMessagePopupWindow(context, res.getString(titleID), res.getString(msgID), clickListener, dismissListener);
        }
    }

    /**
     * With checkLocal false the local check is skipped and the server is always asked. fail gets
     * null at once when the local check fails, but only after the popup closes on server errors.
     * The application context must be QuatenixOfficeGcsApplication or the cast throws.
     */
    public static void checkDomainInfo(final Activity activity, boolean checkLocal,
                                       final ValueCallback<DomainInfoResponse.DomainInfo> success,
                                       final ValueCallback<Void> fail)
    {
        // The local check runs first and short-circuits; no wait dialog is shown on that path.
        if (checkLocal && !GcsServer.isDomainValid(activity))
        {
            if (fail != null)
                fail.onReceiveValue(null);
        }
        else
        {
            final ProgressDialog waitDialog = Util.createSimpleWaitDialog(activity);
            waitDialog.show();

            GcsServer gcsServer = ((QuatenixOfficeGcsApplication) activity.getApplicationContext()).getGcsServer();
            gcsServer.getDomainInfo(new Callback<DomainInfoResponse>()
            {
                @Override
                public void onResponse(Call<DomainInfoResponse> call, Response<DomainInfoResponse> response)
                {
                    // The wait dialog is dismissed before any popup or callback in both outcomes,
                    // so it never stays over the result.
                    waitDialog.dismiss();
                    handleServerDomainResponse(response, activity, success, fail);
                }

                @Override
                public void onFailure(Call<DomainInfoResponse> call, Throwable t)
                {
                    waitDialog.dismiss();
                    // A failed call shows the domain-configuration message and calls fail on
                    // dismissal.
                    showMessagePopupWindow(activity, R.string.information,
                            R.string.msg_empty_domain_config, null, wrap(fail));
                }
            });
        }
    }

    public static void handleServerDomainResponse(Response<DomainInfoResponse> response, final Context context,
                                                  final ValueCallback<DomainInfoResponse.DomainInfo> success,
                                                  final ValueCallback<Void> fail)
    {
        // Missing reply, body or data all count as a configuration problem; fail runs when the
        // popup is dismissed.
        if (response == null || response.body() == null || response.body().data == null)
        {
            showMessagePopupWindow(context, R.string.information,
                    R.string.msg_empty_domain_config, null, wrap(fail));
        }
        else
        {
            DomainInfoResponse res = response.body();
            final int code = res.getErrorCodeInt();
            String status = res.data.getStatus();
            final String message = res.message;

            // Status is checked first, so a non-ACTIVE domain reports as restricted even when the
            // message also names an invalid domain; a null status counts as not active.
            if (!DomainInfoResponse.STATUS_ACTIVE.equals(status))
            {
                showMessagePopupWindow(context, R.string.information,
                        R.string.msg_restricted_domain, null, wrap(fail));
            }
            else if (DomainInfoResponse.MESSAGE_INVALID_DOMAIN.equals(message))
            {
                showMessagePopupWindow(context, R.string.information,
                        R.string.msg_nonregistered_domain, null, wrap(fail));
            }
            else if (res.success && code == ServerResponse.ERROR_CODE_SUCCESS
                    && !DomainInfoResponse.MESSAGE_STATUS_FAIL.equals(message))
            {
                if (success != null)
                    success.onReceiveValue(res.data);
            }
            else
            {
                showMessagePopupWindow(context, R.string.information,
                        R.string.msg_empty_domain_config, null, wrap(fail));
            }
        }
    }

    /**
     * A null callback gives a null listener, so the popup closes with no follow-up; otherwise
     * dismissal calls the callback with null.
     */
    private static <T> PopupWindow.OnDismissListener wrap(final ValueCallback callback)
    {
        if (callback == null)
            return null;

        return new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                callback.onReceiveValue(null);
            }
        };
    }
}
