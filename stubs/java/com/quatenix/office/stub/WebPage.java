package com.quatenix.office.stub;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the WebView's page engine, which Robolectric lacks (its WebView only records what
 * it is told to load): fills in and posts the form of the page that a WebView last loaded, keeps
 * the answer's cookies in the CookieManager as a WebView does, and makes the calls that the
 * answered page's script makes on the WebView's JavaScript interfaces (window.NAME.METHOD(...)
 * with string arguments).
 */
public class WebPage {
    private static final Pattern FORM = Pattern.compile("<form[^>]*action=\"([^\"]*)\"");
    private static final Pattern CALL = Pattern.compile("window\\.(\\w+)\\.(\\w+)\\(([^)]*)\\)");
    private static final Pattern ARGUMENT = Pattern.compile("\"([^\"]*)\"");

    /** Posts the form of the page shown in the WebView with these field values. */
    public static void submit(WebView view, Map<String, String> fields) throws Exception {
        URL page = new URL(shadowOf(view).getLastLoadedUrl());
        Matcher form = FORM.matcher(read(page.openConnection()));
        if (!form.find()) {
            throw new IllegalStateException("no form on " + page);
        }
        URL action = new URL(page, form.group(1));
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) action.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        String answer = read(connection);
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String cookie : header.getValue()) {
                    CookieManager.getInstance().setCookie(action.toString(), cookie);
                }
            }
        }
        view.loadUrl(action.toString());
        run(view, answer);
    }

    /** Makes the page script's calls on the WebView's JavaScript interfaces. */
    private static void run(WebView view, String page) throws Exception {
        Matcher call = CALL.matcher(page);
        while (call.find()) {
            Object target = shadowOf(view).getJavascriptInterface(call.group(1));
            List<String> arguments = new ArrayList<>();
            Matcher argument = ARGUMENT.matcher(call.group(3));
            while (argument.find()) {
                arguments.add(argument.group(1));
            }
            for (Method method : target.getClass().getMethods()) {
                if (method.getName().equals(call.group(2)) && method.getParameterCount() == arguments.size()) {
                    method.setAccessible(true);
                    method.invoke(target, arguments.toArray());
                    break;
                }
            }
        }
    }

    private static String read(java.net.URLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }
}
