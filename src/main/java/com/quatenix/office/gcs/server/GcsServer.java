/*
 * Client for a document storage server. It reads the server address and login token from default
 * shared preferences and web cookies. For each request it builds a Retrofit StorageApi whose
 * OkHttp interceptor attaches that token, and hands the result to the caller's callback. Downloads
 * go from the Retrofit callback to an AsyncTask, which takes the local file name from
 * Content-Disposition and streams the body to disk. Memo and marker batches run one call after
 * another on a single-thread executor, with one result slot per call. serverUrl and loginUrl are
 * cached, so setServerUrl must run again after the static helpers change the stored domain or
 * protocol.
 */
package com.quatenix.office.gcs.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quatenix.office.BuildConfig;
import com.quatenix.office.Logger;
import com.quatenix.office.utils.ConfigUtil;
import com.quatenix.office.utils.CookieUtil;
import com.quatenix.office.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GcsServer {
    private Context context;
    /**
     * Base URL for every StorageApi built by createStorageApi; it is read from preferences only in
     * setServerUrl, so a changed domain takes effect only after that call.
     */
    private String serverUrl;
    /**
     * serverUrl plus "/loginPage.cmd"; getLoginToken and hasLoginCookie read the session cookie
     * stored under this URL.
     */
    private String loginUrl;
    /**
     * Single thread, so batches from getMemoMarkerMaster and saveMemoMarker queue behind each
     * other instead of overlapping.
     */
    private Executor executor;

    public GcsServer(Context context) {
        this.executor = Executors.newSingleThreadExecutor();
        // Only the application context is kept, so this object holds no reference to the Activity
        // or Service that created it.
        this.context = context.getApplicationContext();
        setServerUrl(context);
    }

    public final void setServerUrl(Context context) {
        this.serverUrl = getServerUrl(context);
        this.loginUrl = getServerUrl(context) + "/loginPage.cmd";
        Logger.d("server url : [%s] login url : [%s]", this.serverUrl, this.loginUrl);
    }

    /**
     * Logs out locally by clearing every web cookie, not just the login one, plus the stored token
     * and the cached user info; afterwards isLogined returns false unless something sets a token
     * again.
     */
    public synchronized void clearLoginInfo() {
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager cookieManager = CookieManager.getInstance();
            // With a null callback, removeAllCookies finishes asynchronously; the flush and the
            // 500 ms sleep follow, and an interrupt ends the sleep early without error.
            cookieManager.removeAllCookies(null);
            cookieManager.removeSessionCookies(null);
            cookieManager.flush();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        } else {
            // Before API 21 the synchronous remove methods are used and CookieSyncManager.sync
            // persists the change.
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncManager.sync();
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(PREF_KEY_TOKEN);
        // commit writes synchronously, so the token is gone from preferences before userInfo is
        // cleared and the method returns.
        editor.commit();
        userInfo = null;
    }


    /**
     * The token always becomes a cookie on the login URL, and it is also saved in preferences when
     * that URL contains the fixed substring checked here. The login URL is rebuilt from current
     * preferences rather than taken from the cached loginUrl field.
     */
    public synchronized void setLoginToken(String token) {
        String loginUrl = getServerUrl(context) + "/loginPage.cmd";
        if (loginUrl.contains("google")) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(PREF_KEY_TOKEN, token);
            editor.commit();
        }
        CookieUtil.addCookie(loginUrl, token);
    }
    /**
     * Preference key for the saved token; getLoginToken reads it and clearLoginInfo removes it.
     */
    private static final String PREF_KEY_TOKEN = "g_token";
    /**
     * The preference token is tried first, and only when the cached loginUrl contains the same
     * substring used in setLoginToken. If it is blank, the whole cookie string for loginUrl is
     * used. May return null, and the interceptor sends the value as the Cookie header unchanged.
     */
    private String getLoginToken() {
        String result = null;
        if (loginUrl.contains("google")) {
            result = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY_TOKEN, null);
        }
        if (Util.isEmptyOrSpace(result)) {
            result = CookieManager.getInstance().getCookie(loginUrl);
        }
        return result;
    }


    /**
     * Set by getUserInfo, read by getCachedUserInfo and nulled by clearLoginInfo; each access is
     * synchronized on this instance.
     */
    private UserInfoResponse.UserInfo userInfo;
    synchronized private void setUserInfo(UserInfoResponse.UserInfo info) {
        userInfo = info;
    }

    /**
     * Each request method builds a new StorageApi, so it uses the serverUrl at call time and reads
     * the token per request. Retrofit then delivers the result to the callback on Android's main
     * thread by default.
     */
    public void getFolderItems(String fileId, String type, String order, String sort, Callback<StorageItem> callback) {
        StorageApi api = createStorageApi();
        Call<StorageItem> call = api.getFolderItems(fileId, type, order, sort);
        call.enqueue(callback);
    }

    /**
     * Same enqueue pattern as getFolderItems, with no folder id.
     */
    public void getImportantMarkItems(String type, String order, String sort, Callback<StorageItem> callback) {
        StorageApi api = createStorageApi();
        Call<StorageItem> call = api.getImportantMarkItems(type, order, sort);
        call.enqueue(callback);
    }

    /**
     * Uses StorageApi.urlSharedItems; the response type is the same StorageItem listing as the
     * other list calls.
     */
    public void getShareUrlItems(String type, String order, String sort, Callback<StorageItem> callback) {
        StorageApi api = createStorageApi();
        Call<StorageItem> call = api.urlSharedItems(type, order, sort);
        call.enqueue(callback);
    }

    public void getUrlSharingItems(String type, String order, String sort, Callback<StorageItem> callback) {
        StorageApi api = createStorageApi();
        Call<StorageItem> call = api.getSharingItems(type, order, sort);
        call.enqueue(callback);
    }

    public void getUrlSharedItems(String type, String order, String sort, Callback<StorageItem> callback) {
        StorageApi api = createStorageApi();
        Call<StorageItem> call = api.getSharedItems(type, order, sort);
        call.enqueue(callback);
    }

    /**
     * Fetches metadata for one item; the callback receives the parsed fileInfoResponse or the
     * failure.
     */
    public void getFileInfo(String fileId, Callback<fileInfoResponse> callback) {
        StorageApi api = createStorageApi();
        Call<fileInfoResponse> call = api.getFileInfo(fileId);
        call.enqueue(callback);
    }

    /**
     * The file and folder variants of the important mark calls differ only in which StorageApi
     * method they use.
     */
    public void createImportantMarkFile(String fileId, Callback<ServerResponse> callback) {
        StorageApi api = createStorageApi();
        Call<ServerResponse> call = api.createImportantMarkFile(fileId);
        call.enqueue(callback);
    }

    public void createImportantMarkFolder(String fileId, Callback<ServerResponse> callback) {
        StorageApi api = createStorageApi();
        Call<ServerResponse> call = api.createImportantMarkFolder(fileId);
        call.enqueue(callback);
    }

    public void deleteImportantMarkFile(String fileId, Callback<ServerResponse> callback) {
        StorageApi api = createStorageApi();
        Call<ServerResponse> call = api.deleteImportantMarkFile(fileId);
        call.enqueue(callback);
    }

    public void deleteImportantMarkFolder(String fileId, Callback<ServerResponse> callback) {
        StorageApi api = createStorageApi();
        Call<ServerResponse> call = api.deleteImportantMarkFolder(fileId);
        call.enqueue(callback);
    }

    /**
     * deleteFile and deleteFolder both report through DeleteFileResponse.
     */
    public void deleteFile(String fileId, Callback<DeleteFileResponse> callback) {
        StorageApi api = createStorageApi();
        Call<DeleteFileResponse> call = api.deleteFile(fileId);
        call.enqueue(callback);
    }

    public void deleteFolder(String fileId, Callback<DeleteFileResponse> callback) {
        StorageApi api = createStorageApi();
        Call<DeleteFileResponse> call = api.deleteFolder(fileId);
        call.enqueue(callback);
    }

    /**
     * Creates folderName under parentId; the result comes back as a CreateFolderResponse.
     */
    public void createFolder(String parentId, String folderName, Callback<CreateFolderResponse> callback) {
        StorageApi api = createStorageApi();
        Call<CreateFolderResponse> call = api.createFolder(parentId, folderName);
        call.enqueue(callback);
    }

    /**
     * Asks the server for the file, then writes the reply body to disk off the callback thread.
     * downloadFinished gets either a result with errorCode 0 plus the local file and id, or a
     * failure result.
     */
    public void downloadFileAsync(final String fileId, final File downloadDir, final FileDownloadCallback callback) {
        StorageApi api = createStorageApi();
        Call<ResponseBody> call = api.downloadFileAsync(fileId);
        Callback<ResponseBody> serverCallback = new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                // Parsing headers and writing the file are done in an AsyncTask's doInBackground,
                // not on the Retrofit callback thread; execute uses AsyncTask's default serial
                // executor.
                AsyncTask<Object, Integer, FileDownloadCallback.FileDownloadResult> async = new AsyncTask<Object, Integer, FileDownloadCallback.FileDownloadResult>() {

                    @Override
                    protected FileDownloadCallback.FileDownloadResult doInBackground(Object[] params) {
                        return handleDownloadResopnse(fileId, downloadDir, response);
                    }

                    @Override
                    protected void onCancelled(FileDownloadCallback.FileDownloadResult fileDownloadResult) {
                        // On cancellation the caller is still notified, with the error code set to
                        // the same failure value used elsewhere.
                        fileDownloadResult.errorCode = 100000;
                        callback.downloadFinished(fileDownloadResult);
                    }

                    @Override
                    protected void onPostExecute(FileDownloadCallback.FileDownloadResult fileDownloadResult) {
                        callback.downloadFinished(fileDownloadResult);
                    }
                };
                async.execute();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // Network or conversion failures produce a new result with the failure code and no
                // local file.
                FileDownloadCallback.FileDownloadResult result = new FileDownloadCallback.FileDownloadResult();
                result.errorCode = 100000;
                callback.downloadFinished(result);
            }
        };
        call.enqueue(serverCallback);
    }

    /**
     * Same flow as downloadFileAsync, but the request uses the share URL, which also becomes the
     * result's fileId.
     */
    public void downloadSharedFileAsync(final String shareUrl, final File downloadDir, final FileDownloadCallback callback) {
        StorageApi api = createStorageApi();
        Call<ResponseBody> call = api.downloadSharedFileAsync(shareUrl);
        Callback<ResponseBody> serverCallback = new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                AsyncTask<Object, Integer, FileDownloadCallback.FileDownloadResult> async = new AsyncTask<Object, Integer, FileDownloadCallback.FileDownloadResult>() {

                    @Override
                    protected FileDownloadCallback.FileDownloadResult doInBackground(Object[] params) {
                        return handleDownloadResopnse(shareUrl, downloadDir, response);
                    }

                    @Override
                    protected void onCancelled(FileDownloadCallback.FileDownloadResult fileDownloadResult) {
                        fileDownloadResult.errorCode = 100000;
                        callback.downloadFinished(fileDownloadResult);
                    }

                    @Override
                    protected void onPostExecute(FileDownloadCallback.FileDownloadResult fileDownloadResult) {
                        callback.downloadFinished(fileDownloadResult);
                    }
                };
                async.execute();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                FileDownloadCallback.FileDownloadResult result = new FileDownloadCallback.FileDownloadResult();
                result.errorCode = 100000;
                callback.downloadFinished(result);
            }
        };
        call.enqueue(serverCallback);
    }

    /**
     * Three outcomes: an error code parsed from a JSON reply, a failure result when no usable file
     * name exists or the write fails, or errorCode 0 with localFile and fileId set. The result
     * starts at the failure code, so every other path leaves it there.
     */
    private FileDownloadCallback.FileDownloadResult handleDownloadResopnse(String fileId, File downloadDir, Response<ResponseBody> response) {
        FileDownloadCallback.FileDownloadResult result = new FileDownloadCallback.FileDownloadResult();
        result.errorCode = 100000;
        //download진행이 아닌 response가 왔던 경우(ex> parameter error)
        if (response != null && response.body() != null && response.isSuccessful()) {
            // Without Content-Disposition the body is treated as a JSON error reply; an
            // IOException or JSONException, including a missing errorCode key, leaves the failure
            // code.
            String header = response.headers().get("Content-Disposition");
            if (header == null) {
                try {
                    // string() reads the body fully, so it cannot be streamed afterwards; that is
                    // fine here because nothing is written to disk on this path.
                    String bodyText = response.body().string();
                    Logger.d("res body [%s]", bodyText);
                    JSONObject obj = new JSONObject(bodyText);
                    result.errorCode = obj.getInt("errorCode");
                } catch (IOException e) {
                    Logger.e(e);
                } catch (JSONException e) {
                    Logger.e(e);
                }
            } else {
                String fileName = null;
                // 한글 fileName 안깨지게 UTF-8 형식(filename*)을 먼저 확인
                Pattern p = Pattern.compile(".*?filename\\*=UTF-8''(\\S+)");

                Matcher result_m = p.matcher(header);
                if(result_m.matches()) {
                    fileName = result_m.group(1);
                }

                if(fileName == null) {
                    // Fallback to the quoted form; for example, "attachment;
                    // filename=\"report.pdf\"" yields "report.pdf".
                    p = Pattern.compile(".*?filename=\"(.*?)\".*?");
                    result_m = p.matcher(header);
                    if(result_m.matches()) {
                        fileName = result_m.group(1);
                    }
                }

                // With no name the body is never read or written, and the failure code is
                // returned.
                if(fileName == null) {
                    return result;
                }
                // URLDecoder turns '+' into a space, so literal pluses are escaped first:
                // "a+b.txt" becomes "a%2Bb.txt" and then decodes back to "a+b.txt".
                fileName = fileName.replace("+", "%2B");

                try {
                    // A malformed escape such as "%zz" throws IllegalArgumentException; the name
                    // is then kept undecoded.
                    fileName = URLDecoder.decode(fileName,"UTF-8");
                } catch (IllegalArgumentException | UnsupportedEncodingException e) {

                }
                // getName drops any directory part, so "../x/y.txt" becomes "y.txt" and the file
                // is created directly in downloadDir. Names that reduce to empty, "." or ".." are
                // rejected next.
                fileName = new File(fileName).getName();
                if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
                    return result;
                }

                File root = downloadDir;
                // The result of mkdirs is not checked; if the directory is still missing, opening
                // the output stream throws and the write reports false.
                if (!root.exists()) {
                    root.mkdirs();
                }
                // FileOutputStream truncates any existing file with the same name in downloadDir.
                File downloadFile = new File(root, fileName);
                boolean copySuccess = writeResponseBodyToCacheDisk(response.body(), downloadFile);
                if (copySuccess) {
                    result.errorCode = 0;
                    result.localFile = downloadFile;
                    result.fileId = fileId;
                }
            }
        }
        return result;
    }

    /**
     * Copies the body in 4 KB chunks and returns true only if the byte count looks complete. With
     * a known length, say 10000, exactly 10000 bytes must arrive; with an unknown length (-1) or
     * 0, any positive count is enough, so an empty body fails.
     */
    private boolean writeResponseBodyToCacheDisk(ResponseBody body, File file) {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        boolean result;

        long filesize = body.contentLength();
        long fileSizeDownloaded = 0;

        try {
            byte[] buffer = new byte[4096];
            inputStream = body.byteStream();
            outputStream = new FileOutputStream(file);

            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);

                fileSizeDownloaded += read;
            }
            outputStream.flush();
        } catch (IOException e) {
            // A read or write error returns false at once; the finally block still closes both
            // streams.
            return false;
        } finally {
            Util.closeQuietly(inputStream);
            Util.closeQuietly(outputStream);
        }

        if (filesize > 0) {
            result = fileSizeDownloaded == filesize;
        } else {
            result = fileSizeDownloaded > 0;
        }
        return result;
    }


    /**
     * Builds a new OkHttp client, Gson instance and Retrofit proxy on every call, so settings and
     * token are picked up fresh. Nothing is cached between requests.
     */
    private StorageApi createStorageApi() {
        // Registered as a network interceptor, so it runs for every network request, including
        // redirects. getLoginToken is evaluated each time rather than when the API is created.
        Interceptor cookieAdder = new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request.Builder builder = chain.request().newBuilder();
                String cookieToken = getLoginToken();
                if (!Util.isEmptyOrSpace(cookieToken)) {
                    // Blank or null tokens add no Cookie header, so the request goes out
                    // unauthenticated.
                    builder.addHeader("Cookie", cookieToken);
                }
                // header replaces any User-Agent already present with this fixed value.
                builder.header("User-Agent", "QuatenixOfficeWebView");
                Request newReq = builder.build();
                okhttp3.Response res = chain.proceed(newReq);

                // In debug builds non-binary bodies are read fully for logging. Because string()
                // consumes the body, it is rebuilt from the logged text. Bodies with subtype
                // octet-stream are left as streams so downloads are not buffered in memory.
                if (ConfigUtil.isDebug()) {
                    Logger.d("server api request : [%s]", newReq.url());
                    if (res.body() != null) {
                        MediaType type = res.body().contentType();
                        Logger.d("server api response type : <<%s/%s>> code : (%d)", type!= null ? type.type() : "NULL", type!= null ? type.subtype() : "NULL", res.code());

                        boolean binary = false;
                        if (type != null) {
                            if ("octet-stream".equals(type.subtype())) {
                                binary = true;
                            }
                        }
                        if (!binary) {
                            String body = res.body().string();
                            Logger.d("server api response body : [[%s]]", body);
                            ResponseBody resBody = ResponseBody.create(type, body);
                            res = res.newBuilder().body(resBody).build();
                        } else {
                            if ((type != null) && type.subtype().equals("octet-stream")) {
                                Logger.d("server api response body : binary file");
                            }
                        }
                    }
                }

                // A body with no content type is read into memory and rebuilt as application/json
                // with a matching Content-Type header. The whole body is buffered here whether or
                // not the debug branch already ran.
                if (res.body() != null) {
                    MediaType type = res.body().contentType();
                    if (type == null){ // no content type in response: treat body as JSON
                        MediaType newType = MediaType.parse("application/json");
                        String body = res.body().string();

                        ResponseBody resBody = ResponseBody.create(newType, body);
                        res = res.newBuilder().body(resBody)
                                .header("Content-Type", "application/json;charset=UTF-8")
                                .build();
                    }
                }

                return res;
            }
        };

        // Read and connect timeouts of 300 seconds apply to every call made through this client,
        // downloads and uploads included.
        OkHttpClient client = new OkHttpClient.Builder().addNetworkInterceptor(cookieAdder)
                .readTimeout(300, TimeUnit.SECONDS)
                .connectTimeout(300, TimeUnit.SECONDS)
                .build();

        // Any android.graphics.Point field in request or response models is converted through
        // PointJsonAdapter.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Point.class, new PointJsonAdapter())
                .create();
        Retrofit.Builder builder = new Retrofit.Builder();
        // Retrofit's baseUrl throws for a URL it cannot parse. The loopback fallback lets
        // construction succeed, and isDomainValid treats that host as not configured.
        try {
            builder.baseUrl(serverUrl);
        } catch (Exception e) {
            builder.baseUrl("https://127.0.0.1");
        }
        Retrofit retrofit = builder.client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        StorageApi api = retrofit.create(StorageApi.class);
        return api;
    }

    /**
     * The user info is cached before the caller sees the response, so getCachedUserInfo is already
     * current inside the caller's onResponse. Only a response with a non-null body updates the
     * cache.
     */
    public void getUserInfo(final Callback<UserInfoResponse> callback) {
        Callback<UserInfoResponse> userInfoCallback = new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                if (response != null && response.body() != null) {
                    setUserInfo(response.body().data);
                }
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<UserInfoResponse> call, Throwable throwable) {
                callback.onFailure(call, throwable);
            }
        };

        StorageApi api = createStorageApi();
        Call<UserInfoResponse> call = api.getUserInfo();
        call.enqueue(userInfoCallback);
    }

    /**
     * Sends the file at path as a multipart part named "FormData" with its own file name, plus
     * parentId and overwrite as text parts. The file body is read when the request is written, so
     * the file must still exist then.
     */
    public void upload(String path, String fileId, boolean isOverwrite, final Callback<UploadResponse> callback) {
        StorageApi api = createStorageApi();

        File file = new File(path);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("FormData", file.getName(), requestFile);
        // The flag goes over the wire as the text "true" or "false".
        RequestBody overwrite = RequestBody.create(MediaType.parse("overwrite"), isOverwrite ? "true" : "false");
        RequestBody parentId = RequestBody.create(MediaType.parse("parentId"), fileId);

        Call<UploadResponse> call = api.upload(parentId, overwrite, body);

        Callback<UploadResponse> uploadResponseCallback = new Callback<UploadResponse>() {
            @Override
            public void onResponse(Call<UploadResponse> call, Response<UploadResponse> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<UploadResponse> call, Throwable throwable) {
                callback.onFailure(call, throwable);
            }
        };
        call.enqueue(callback);
    }

    /**
     * allowDownload and accessOpen are sent as "true" or "false" strings; the caller's callback
     * receives the Retrofit response as is.
     */
    public void createShareUrl(String fileId, String accessType, boolean allowDownload, boolean accessOpen, final Callback<ShareUrlResponse> callback) {
        StorageApi api = createStorageApi();
        Call<ShareUrlResponse> call = api.createShareUrl(fileId, accessType, allowDownload ? "true" : "false", accessOpen ? "true" : "false");
        Callback<ShareUrlResponse> callback1 = new Callback<ShareUrlResponse>() {
            @Override
            public void onResponse(Call<ShareUrlResponse> call, Response<ShareUrlResponse> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<ShareUrlResponse> call, Throwable throwable) {
                callback.onFailure(call, throwable);
            }
        };
        call.enqueue(callback);
    }

    /**
     * Same string encoding of the two flags as createShareUrl, addressed by the existing shareUrl.
     */
    public void updateShareUrl(String shareUrl, String accessType, boolean allowDownload, boolean accessOpen, final Callback<ShareUrlResponse> callback) {
        StorageApi api = createStorageApi();
        Call<ShareUrlResponse> call = api.updateShareUrl(shareUrl, accessType, allowDownload ? "true" : "false", accessOpen ? "true" : "false");
        Callback<ShareUrlResponse> callback1 = new Callback<ShareUrlResponse>() {
            @Override
            public void onResponse(Call<ShareUrlResponse> call, Response<ShareUrlResponse> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<ShareUrlResponse> call, Throwable throwable) {
                callback.onFailure(call, throwable);
            }
        };
        call.enqueue(callback);
    }

    /**
     * Deletes the share link; the reply is read as a ShareUrlResponse.
     */
    public void removeShareUrl(String shareUrl, final Callback<ShareUrlResponse> callback) {
        StorageApi api = createStorageApi();
        Call<ShareUrlResponse> call = api.removeShareUrl(shareUrl);
        Callback<ShareUrlResponse> callback1 = new Callback<ShareUrlResponse>() {
            @Override
            public void onResponse(Call<ShareUrlResponse> call, Response<ShareUrlResponse> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<ShareUrlResponse> call, Throwable throwable) {
                callback.onFailure(call, throwable);
            }
        };
        call.enqueue(callback);
    }

    /**
     * Asks the server about master status for shareUrl; the result is a MasterResponse.
     */
    public void checkMaster(String shareUrl, final Callback<MasterResponse> callback) {
        StorageApi api = createStorageApi();
        Call<MasterResponse> call = api.checkMaster(shareUrl);
        Callback<MasterResponse> callback1 = new Callback<MasterResponse>() {
            @Override
            public void onResponse(Call<MasterResponse> call, Response<MasterResponse> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<MasterResponse> call, Throwable throwable) {
                callback.onFailure(call, throwable);
            }
        };
        call.enqueue(callback);
    }

    public void getShareUrlInfo(String shareUrl, Callback<ShareUrlInfoResponse> callback) {
        StorageApi api = createStorageApi();
        Call<ShareUrlInfoResponse> call = api.getShareUrlInfo(shareUrl);
        call.enqueue(callback);
    }

    /**
     * Null until a getUserInfo response with a body arrives, and null again after clearLoginInfo.
     */
    public synchronized UserInfoResponse.UserInfo getCachedUserInfo() {
        return userInfo;
    }

    /**
     * A purely local check: true if a preference token or a login-URL cookie is non-blank, with no
     * request to the server.
     */
    public boolean isLogined() {
        String text = getLoginToken();
        return !Util.isEmptyOrSpace(text);
    }

    /**
     * Unlike isLogined, only the cookie counts here; a token held only in preferences is ignored.
     */
    public boolean hasLoginCookie() {
        CookieManager cookie = CookieManager.getInstance();
        String currCookie = cookie.getCookie(loginUrl);
        return !TextUtils.isEmpty(currCookie);
    }

    /**
     * Builds four calls and runs them in order on the single-thread executor. The callback gets a
     * list whose slots 0 to 3 hold the memo, marker, master and share info responses, with null in
     * any slot that failed.
     */
    public void getMemoMarkerMaster(String url, @NonNull ServerCallback<MultipleServerResponse> callback) {
        StorageApi api = createStorageApi();

        Call<GetMemoResponse> getMemoCall = api.getMemo(url, 0);
        Call<GetMarkerResponse> getMarkerCall = api.getMarker(url, 0);
        Call<MasterResponse> isMasterCall = api.checkMaster(url);
        Call<ShareUrlInfoResponse> getShareInfoCall = api.getShareUrlInfo(url);

        RetrofitAsynkTask task = new RetrofitAsynkTask(callback);
        // executeOnExecutor uses this instance's executor instead of AsyncTask's shared one.
        task.executeOnExecutor(executor, getMemoCall, getMarkerCall, isMasterCall, getShareInfoCall);
    }

    /**
     * The callback's list has two slots, memo save then marker save, each null on failure. memos
     * must not be null because its size is read directly.
     */
    public void saveMemoMarker(String shareUrl, List<GetMemoResponse.MemoItem> memos, ServerMarkerSaveInfo markers, ServerCallback<MultipleServerResponse> callback) {
        StorageApi api = createStorageApi();

        GetMemoResponse.MemoData memoData = new GetMemoResponse.MemoData();
        memoData.setShareUrl(shareUrl);
        memoData.setCount(memos.size());
        // The memo list is copied, so later changes to the caller's list do not alter the request
        // body.
        memoData.setMemos(new ArrayList<GetMemoResponse.MemoItem>(memos));
        Call<SaveMemoResponse> memoCall = api.saveMemo(memoData);
        Call<SaveMarkerResponse> markerCall = api.saveMarker(markers);
        RetrofitAsynkTask task = new RetrofitAsynkTask(callback);
        task.executeOnExecutor(executor, memoCall, markerCall);
    }

    /**
     * Domain details come back as a DomainInfoResponse; saving them with saveDomainInfo is up to
     * the caller.
     */
    public void getDomainInfo(Callback<DomainInfoResponse> callback) {
        StorageApi api = createStorageApi();
        Call<DomainInfoResponse> call = api.getDomainInfo();
        call.enqueue(callback);
    }

    /**
     * A copy is returned so callers cannot change the shared BuildConfig array.
     */
    public static String[] getServerNames() {
        return BuildConfig.SERVERS.clone();
    }

    /**
     * Stored as given; whitespace is stripped only when getServerName reads it back.
     */
    public static void saveServerName(Context context, String name) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("serverDomain", name);
        editor.commit();
    }

    public static void setProtocol(Context context, String name) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("serverProtocol", name);
        editor.commit();
    }

    /**
     * Falls back to "https" when no protocol has been saved.
     */
    public static String getProtocol(Context context) {
        String defaultProtocol = "https";
        return PreferenceManager.getDefaultSharedPreferences(context).getString("serverProtocol", defaultProtocol);
    }

    /**
     * A blank or missing domain becomes the loopback placeholder, and all whitespace is removed;
     * for example " my host " becomes "myhost".
     */
    public static String getServerName(Context context) {
        String name = PreferenceManager.getDefaultSharedPreferences(context).getString("serverDomain", "");
        if (Util.isEmptyOrSpace(name)) {
            name = "127.0.0.1";
        }
        return name.replaceAll("\\s+", "");
    }

    public static String getServerUrl(Context context) {
        String name = getServerName(context);
        if (name == null || !name.contains("://")) {
            name = getProtocol(context) + "://" + name;
        }
        return name;
    }

    public static String getServerNamespace(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("docviewSocketServerNamespace", null);
    }

    public static String getPort(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("docviewSocketServerPort", null);
    }

    public static String getViewShareServerUrl(Context context) {
        String ViewShareServer = PreferenceManager.getDefaultSharedPreferences(context).getString("docviewSocketServer", null);
        return getProtocol(context) + "://" + ViewShareServer + ":" + getPort(context);
    }

    /**
     * Also overwrites serverDomain, so the cached serverUrl stays stale until setServerUrl runs;
     * the stored protocol is kept.
     */
    public static void saveDomainInfo(Context context, String serverDomain, String docviewSocketServer, String docviewSocketServerNamespace, String docviewSocketServerPort) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("serverDomain", serverDomain);
        editor.putString("docviewSocketServer", docviewSocketServer);
        editor.putString("docviewSocketServerNamespace", docviewSocketServerNamespace);
        editor.putString("docviewSocketServerPort", docviewSocketServerPort);
        editor.commit();
    }

    public static void removeDomainInfo(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("serverProtocol");
        editor.remove("serverDomain");
        editor.remove("docviewSocketServer");
        editor.remove("docviewSocketServerNamespace");
        editor.remove("docviewSocketServerPort");
        editor.commit();
    }

    public static boolean isDomainValid(Context context) {
        String serverUrl = getServerUrl(context);
        if (serverUrl == null
                || Util.isEmptyOrSpace(serverUrl)
                || serverUrl.contains("://null")
                || serverUrl.contains("://127.0.0.1")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Runs the given calls synchronously, one after another, in doInBackground. It returns one
     * list entry per call in the same order, holding the body or null.
     */
    private static class RetrofitAsynkTask extends AsyncTask<Call<? extends ServerResponse>, Integer, MultipleServerResponse> {

        private ServerCallback<MultipleServerResponse> callback;

        public RetrofitAsynkTask(ServerCallback<MultipleServerResponse> callback) {
            this.callback = callback;
        }

        @Override
        protected MultipleServerResponse doInBackground(Call<? extends ServerResponse>... params) {
            MultipleServerResponse response;
            // With no calls the response wraps null rather than an empty list.
            if (params == null || params.length == 0) {
                response = new MultipleServerResponse(null);
            } else {
                List<ServerResponse> result = new ArrayList<ServerResponse>();
                for (Call<? extends ServerResponse> call : params) {
                    boolean success = false;
                    try {
                        // A slot counts as a success only if the HTTP status is successful and the
                        // body's success flag is true. IOExceptions are swallowed and end up as a
                        // null slot.
                        Response<? extends ServerResponse> actionResponse = call.execute();
                        if (actionResponse.isSuccessful()) {
                            ServerResponse data = actionResponse.body();
                            if (data.success) {
                                success = true;
                                result.add(actionResponse.body());
                            }
                        }
                    } catch (IOException e) {
                        //do nothing
                    }

                    // Null keeps positions aligned with the calls; for example, if only the marker
                    // call fails, the list is [memo, null, master, info].
                    if (!success) {
                        result.add(null);
                    }
                }
                response = new MultipleServerResponse(result);
            }
            return response;
        }

        /**
         * The callback is still called on cancellation, with whatever doInBackground produced.
         */
        @Override
        protected void onCancelled(MultipleServerResponse response) {
            callback.onResponse(response);
        }

        @Override
        protected void onPostExecute(MultipleServerResponse data) {
            // Runs on the main thread, so callers can update the UI directly from the callback.
            callback.onResponse(data);
        }
    }
}
