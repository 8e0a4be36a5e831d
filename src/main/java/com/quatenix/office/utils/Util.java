/*
 * Static helpers for an office app: copying assets, content URIs, files and directory trees into
 * app folders; naming, numbering and sweeping temporary files; mapping extensions to icons and
 * save formats; and small view, screen, locale, keyboard and dialog tasks. Content URIs flow
 * through getContentsName, then copyContents, into a folder chosen by getContentCopyDir.
 * deleteContentTempFiles later sweeps both of those cache roots. Cloud-backed intents carry a
 * nested additional-info bundle read through getAdditionalInfo, from which createLocalPath and
 * updateLocalPath derive a per-resource cache path and rewrite the intent. Numbered temp markers
 * are meant to be used as findNextTempNumber, then createTempNumberFile, then
 * deleteTempFileNumberFile when released.
 */
package com.quatenix.office.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.quatenix.filemanager.utils.FmUtil;
import com.quatenix.office.Logger;
import com.quatenix.office.NativeQuatenixOffice;
import com.quatenix.office.R;
import com.quatenix.office.cloud.NDrive;
import com.quatenix.office.persist.History;
import com.quatenix.office.style.Styles;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * All members are static, and the only mutable state is the cached CPU classification in
 * cpuPerformanceType.
 */
public final class Util {
    /**
     * Intent extra holding the local file path; updateLocalPath writes it after moving a cloud
     * file to its cache location.
     */
    public static final String EXTRA_FILEPATH = "filepath";
    public static final String DOCUMENT_TYPE = "docType";
    public static final String EXTRA_OPEN_SHARE = "quatenixOpenShare";
    /**
     * Key of the nested Bundle with cloud metadata such as href, subpath, resourceno and userid,
     * read by getAdditionalInfo.
     */
    public static final String EXTRA_ADDITIONALINFO = "additionalinfo";

    /**
     * Selects the first adapter entry equal to value; if none matches, value is appended and
     * selected, so the spinner always ends up showing it. Selection is set without animation. The
     * adapter must be an ArrayAdapter of String, and a null adapter leaves the spinner unchanged.
     * Example: entries [A, B] and value C give [A, B, C] with index 2 selected.
     */
    public static void selectSpinnerItem(Spinner spinner, String value) {
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner.getAdapter();
        if (adapter != null) {
            boolean found = false;
            for (int i = 0, size = adapter.getCount(); i < size; ++i) {
                String curr = adapter.getItem(i);
                if (curr.equals(value)) {
                    spinner.setSelection(i, false);
                    found = true;
                    break;
                }
            }

            if (!found) {
                adapter.add(value);
                spinner.setSelection(adapter.getCount() - 1, false);
            }
        }
    }

    /**
     * Adds items in order; ArrayAdapter.addAll exists only from Honeycomb, so older platforms add
     * them one at a time.
     */
    public static <T> void addAll(ArrayAdapter<T> adapter, T... items) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            adapter.addAll(items);
        } else {
            for (T curr : items) {
                adapter.add(curr);
            }
        }
    }

    /**
     * Outcome of asset copies; IGNORE means an existing target was kept and nothing was written.
     */
    public enum CopyResult {
        SUCCESS,
        FAIL,
        IGNORE,
    }

    /**
     * Streams the asset into outputFile and returns SUCCESS only after the whole stream was
     * written and flushed. Any IOException is logged and reported as FAIL, and both streams are
     * closed either way.
     */
    public static CopyResult copyAssetFile(AssetManager assetMgr, String assetName, File outputFile) {
        Logger.d("copy asset file (%s) to (%s)", assetName, outputFile);

        InputStream is = null;
        OutputStream os = null;
        CopyResult result = CopyResult.FAIL;
        try {
            File parent = outputFile.getParentFile();
            // Missing parent directories are created so an asset can land in a folder that does
            // not exist yet, such as a fresh database directory.
            if (!parent.exists()) {
                parent.mkdirs();
            }
            is = assetMgr.open(assetName, AssetManager.ACCESS_STREAMING);
            os = new FileOutputStream(outputFile);
            byte[] buffer = new byte[BUFSIZE];
            // Copies in BUFSIZE chunks until read reports end of stream with -1.
            for (int length = 0; (length = is.read(buffer)) > 0;) {
                os.write(buffer, 0, length);
            }
            os.flush();

            result = CopyResult.SUCCESS;
        } catch (IOException e) {
            Logger.e(e);
        } finally {
            closeQuietly(os);
            closeQuietly(is);
        }
        // A copy that fails part way leaves no partial file, which a later "if not exists" copy
        // would take as done.
        if (result == CopyResult.FAIL && os != null) {
            // os is non-null only once the output file was opened, so a failure before that, such
            // as a missing asset, leaves any existing target untouched.
            outputFile.delete();
        }
        return result;
    }

    /**
     * Copies only when the target is missing or, given a positive expected length, when its size
     * differs. Example: expected 2048 and an existing 1000-byte file give a fresh copy, while
     * expected 0 keeps any existing file and returns IGNORE. A null outFileName reuses the asset
     * name.
     */
    public static CopyResult copyAssetIfNotExists(
            AssetManager assetMgr, String assetName, File outDir, String outFileName, long outputFileLength) {
        String outName = outFileName != null ? outFileName : assetName;
        File outFile = new File(outDir, outName);
        if (outFile.exists()) {
            if (outputFileLength <= 0) {
                return CopyResult.IGNORE;
            }
            if (outputFileLength == outFile.length()) {
                return CopyResult.IGNORE;
            }
        }
        return copyAssetFile(assetMgr, assetName, outFile);
    }

    /**
     * Existence-only variant: passing length 0 turns off the size check.
     */
    public static CopyResult copyAssetIfNotExists(AssetManager assetMgr, String assetName, File outDir) {
        return copyAssetIfNotExists(assetMgr, assetName, outDir, null, 0);
    }

    /**
     * Reads the asset as UTF-8 line by line and appends a newline after each line, so non-empty
     * output always ends with one. Read errors are swallowed and return whatever was read so far,
     * possibly an empty string.
     */
    public static String readContents(AssetManager assetMgr, String assetName) {
        StringBuilder builder = new StringBuilder(1024 * 10);
        BufferedReader br = null;
        try {
            InputStream is = assetMgr.open(assetName, AssetManager.ACCESS_STREAMING);
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            for (String line = ""; (line = br.readLine()) != null; ) {
                builder.append(line);
                builder.append("\n");
            }
        } catch (IOException e) {
        } finally {
            closeQuietly(br);
        }
        return builder.toString();
    }

    /**
     * Accepts any object and closes it only if it implements Closeable; null and other types are a
     * no-op. IOException and IncompatibleClassChangeError thrown by close are ignored.
     */
    public static void closeQuietly(Object closeable) {
        if (closeable instanceof Closeable) {
            try {
                ((Closeable) closeable).close();
            } catch (IOException | IncompatibleClassChangeError e) {
            }
        }
    }

    /**
     * NOT_CONTENT marks a null argument or a URI whose scheme is not content; FAIL covers a
     * missing or invalid display name and copy errors.
     */
    public enum ContentResult {
        SUCCESS,
        FAIL,
        NOT_CONTENT,
    }

    /**
     * Copies the data behind a content URI into the folder from getContentCopyDir, under the
     * provider's display name. The pair holds the copied file, which is null on any failure, and
     * the status. The display name must pass isValidFileName before anything is written, which
     * keeps path separators out of the target name.
     */
    public static @NonNull Pair<File, ContentResult> copyContents(Context context, Uri uri, Bundle additionalInfo) {
        Pair<File, ContentResult> result = null;
        Pair<String, ContentResult> contentName = getContentsName(context, uri);
        if (contentName.second != ContentResult.SUCCESS) {
            result = Pair.create(null, contentName.second);
        } else if (!isValidFileName(contentName.first)) {
            result = Pair.create(null, ContentResult.FAIL);
        } else {
            File dir = getContentCopyDir(context, additionalInfo);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String name = contentName.first;
            File outFile = new File(dir, name);
            // On a name clash a number is appended to the stem, e.g. report.docx becomes
            // report1.docx, then report2.docx. If numbers 1 to 99 are all taken, outFile keeps the
            // original name and that file is overwritten.
            if (outFile.exists()) {
                int pos = name.lastIndexOf('.');
                String pre = name, ext = "";
                // A dot at index 0 or 1, or at the very end, is not split off as an extension, so
                // the whole name becomes the stem.
                if (pos > 1 && pos < (name.length() - 1)) {
                    pre = name.substring(0, pos);
                    ext = name.substring(pos + 1);
                }

                for (int i = 1; i < 100; ++i) {
                    String currName = pre + i + "." + ext;
                    File f = new File(dir, currName);
                    if (!f.exists()) {
                        outFile = f;
                        break;
                    }
                }
            }

            InputStream is = null;
            OutputStream os = null;
            ContentResult copyResult = ContentResult.FAIL;
            try {
                is = context.getContentResolver().openInputStream(uri);
                os = new FileOutputStream(outFile);
                byte[] buffer = new byte[BUFSIZE];
                for (int length = 0; (length = is.read(buffer)) > 0;) {
                    os.write(buffer, 0, length);
                }
                os.flush();
                copyResult = ContentResult.SUCCESS;
            } catch (Exception e) {
                // Any exception reports FAIL with a null file; bytes already written stay on disk.
                Logger.e(e);
                copyResult = ContentResult.FAIL;
                outFile = null;
            } finally {
                // The pair is built in finally so result is set on both the success and failure
                // paths before the streams close.
                result = Pair.create(outFile, copyResult);
                closeQuietly(os);
                closeQuietly(is);
            }
        }
        return result;
    }

    /**
     * Byte-for-byte copy that returns false after logging any IOException, including a missing
     * source. dstFile's parent directory must already exist.
     */
    public static boolean copyFile(File srcFile, File dstFile) {
        boolean result = false;
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(srcFile);
            os = new FileOutputStream(dstFile);
            byte[] buffer = new byte[BUFSIZE];
            for (int length = 0; (length = is.read(buffer)) > 0;) {
                os.write(buffer, 0, length);
            }
            os.flush();
            result = true;
        } catch (IOException e) {
            Logger.e(e);
        } finally {
            closeQuietly(os);
            closeQuietly(is);
        }

        return result;
    }

    /**
     * Returns a File in dir that does not exist yet, creating dir if needed. Clashes are numbered
     * with parentheses, e.g. a.docx becomes a (1).docx, then a (2).docx, and after 99 clashes the
     * original, existing name is returned. Unlike copyContents, nothing is written here.
     */
    public static File getUniqueFile(File dir, String filename) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File outFile = new File(dir, filename);
        if (outFile.exists()) {
            int pos = filename.lastIndexOf('.');
            String pre = filename, ext = "";
            if (pos > 1 && pos < (filename.length() - 1)) {
                pre = filename.substring(0, pos);
                ext = filename.substring(pos + 1);
            }

            for (int i = 1; i < 100; ++i) {
                String currName = pre + " (" + i + ")." + ext;
                File f = new File(dir, currName);
                if (!f.exists()) {
                    outFile = f;
                    break;
                }
            }
        }
        return outFile;
    }

    /**
     * A name is valid when it has a non-whitespace character and none of the characters in
     * INVALID_FILE_NAME_PATTERN; null is invalid.
     */
    public static boolean isValidFileName(String name) {
        return !isEmptyOrSpace(name) && !INVALID_FILE_NAME_PATTERN.matcher(name).find();
    }

    /**
     * Cache subfolder for copies of plain content URIs; deleteContentTempFiles sweeps it.
     */
    public static File getContentNormalFileRootDir(Context context) {
        return new File(context.getCacheDir(), "inbox");
    }

    /**
     * Cache subfolder holding one hashed subdirectory per cloud resource number;
     * deleteContentTempFiles also sweeps it.
     */
    public static File getContentCloudFileRootDir(Context context) {
        return new File(context.getCacheDir(), "cloud");
    }

    /**
     * A resourceno entry selects cloud/<hash of its text>, so copies of the same cloud resource
     * share one folder; anything else goes to inbox.
     */
    public static File getContentCopyDir(Context context, Bundle additionalInfo) {
        if (additionalInfo != null) {
            Object resno = additionalInfo.get("resourceno");
            if (resno != null) {
                String dirName = createHash(resno.toString());
                File dirRoot = getContentCloudFileRootDir(context);
                return new File(dirRoot, dirName);
            }
        }
        return getContentNormalFileRootDir(context);
    }

    /**
     * Looks up the provider's DISPLAY_NAME column and reads only the first row. Query errors are
     * logged and leave the title null, which then reports FAIL because isValidFileName rejects
     * null. The cursor is closed in all cases.
     */
    public static @NonNull Pair<String, ContentResult> getContentsName(Context context, Uri uri) {
        Pair<String, ContentResult> result = null;
        if (context != null && uri != null) {
            if ("content".equals(uri.getScheme())) {
                String title = null;
                Cursor c = null;
                try {
                    String[] projection = {MediaStore.MediaColumns.DISPLAY_NAME};
                    ContentResolver r = context.getContentResolver();
                    c = r.query(uri, projection, null, null, null);
                    if (c != null && c.moveToFirst()) {
                        title = c.getString(0);
                    }
                } catch (Exception e) {
                    Logger.d("error : %s", e.getMessage());
                } finally {
                    closeQuietly(c);
                }

                result = Pair.create(title, isValidFileName(title) ? ContentResult.SUCCESS : ContentResult.FAIL);
            } else {
                result = Pair.create(null, ContentResult.NOT_CONTENT);
            }
        } else {
            result = Pair.create(null, ContentResult.NOT_CONTENT);
        }
        return result;
    }

    /**
     * True only for a non-null intent whose data URI has the content scheme.
     */
    public static boolean isContentIntent(Intent intent) {
        boolean result = false;
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                result = "content".equals(uri.getScheme());
            }
        }
        return result;
    }

    /**
     * Deletes children depth-first before the directory itself, because File.delete fails on a
     * non-empty directory. Null or missing paths are ignored, and individual delete failures are
     * not reported.
     */
    public static void deleteDirTree(File dirRoot) {
        if (dirRoot != null && dirRoot.exists()) {
            if (dirRoot.isDirectory()) {
                File children[] = dirRoot.listFiles();
                if (children != null) {
                    for (File curr : children) {
                        deleteDirTree(curr);
                    }
                }
            }
            dirRoot.delete();
        }
    }

    /**
     * Deletes files, never directories, in both content cache roots whose last-modified time is at
     * or before the cutoff. Example: days = 7 puts the cutoff 604,800,000 ms before now. The long
     * cast stops days times milliseconds per day from overflowing int once days exceeds 24.
     */
    public static void deleteContentTempFiles(final Context context, final int days) {
        final long limit = System.currentTimeMillis() - days * (long) (24 * 60 * 60 * 1000);
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                boolean result = false;
                if (pathname != null && pathname.isFile()) {
                    long modified = pathname.lastModified();
                    // Using >= puts a file modified exactly at the cutoff in the delete set.
                    result = (limit >= modified);
                }
                return result;
            }
        };

        // Files are gathered first and deleted afterwards, so nothing is removed while directories
        // are still being listed.
        ArrayList<File> deleteFiles = new ArrayList<File>();
        walkTree(getContentNormalFileRootDir(context), filter, deleteFiles);
        walkTree(getContentCloudFileRootDir(context), filter, deleteFiles);
        for (File curr : deleteFiles) {
            try {
                Logger.d("delete content file : %s", curr.getAbsolutePath());
                curr.delete();
            } catch (Exception e) {
                Logger.d("delete content file error : %s", e.getMessage());
            }
        }
    }

    /**
     * Appends to out every file under root that passes filter, recursing into subdirectories
     * before adding root's own matches, so deeper files come first. Missing or unreadable
     * directories are skipped because listFiles returns null for them.
     */
    private static void walkTree(File root, FileFilter filter, ArrayList<File> out) {
        if (root != null) {
            File[] children = root.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        walkTree(child, filter, out);
                    }
                }
                File[] filtered = root.listFiles(filter);
                if (filtered != null && filtered.length > 0) {
                    out.addAll(Arrays.asList(filtered));
                }
            }
        }
    }

    /**
     * Converts a 90 dp base width to pixels and scales it by 1.5 on non-phone screens. Example:
     * density 2.0 gives 180 px on a phone and 270 px on a tablet; the cast drops any fraction.
     */
    public static int getThumbnailWidth(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int defaultWidthPx = (int) (THUMBNAIL_WIDTH_DP * density * (isPhoneSize(context) ? 1f : 1.5f));
        return defaultWidthPx;
    }

    /**
     * 46 dp in pixels, e.g. 138 at density 3.0.
     */
    public static int getContextMenuIconSize(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int defaultSizePx = (int) (CONTEXT_ICON_SIZE_DP * density);
        return defaultSizePx;
    }

    /**
     * Defaults to phone. From API 13 on, only screens whose smallest width is at least 500 dp go
     * on to the layout-size check, where small and normal count as phone and large or xlarge do
     * not. Below API 13 the layout size alone decides.
     */
    public static boolean isPhoneSize(Context context) {
        boolean result = true;
        Configuration config = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2
        || (config.smallestScreenWidthDp >= 500)) {
            int screenSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            result = screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL
                    || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL;
        }
        return result;
    }

    /**
     * getLaunchIntentForPackage returns null for an app that is not installed, which sends the
     * call straight to the store fallback.
     */
    public static boolean startActivityOrMoveToPlayStore(
            Activity activity, String packageName, int requestCode, int playStoreRequestCode) {
        PackageManager packageManager = activity.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        return startActivityOrMoveToPlayStore(activity, intent, packageName, requestCode, playStoreRequestCode);
    }
    /**
     * Starts intent for a result; if intent is null or starting it throws, opens the package's
     * store page, trying the market scheme first and the web URL second. Returns true as soon as
     * one activity starts, and false when none could be started.
     */
    public static boolean startActivityOrMoveToPlayStore(
            Activity activity, Intent intent, String packageName, int requestCode, int playStoreRequestCode) {
        boolean success = false;
        if (intent != null) {
            try {
                activity.startActivityForResult(intent, requestCode);
                success = true;
            } catch (Exception e) {
            }
        }

        if (!success) {
            String[] uris = {"market://details?id=", "http://play.google.com/store/apps/details?id="};
            for (String uri : uris) {
                try {
                    Intent startPlayStore = new Intent();
                    startPlayStore.setAction(Intent.ACTION_VIEW);
                    startPlayStore.setData(Uri.parse(uri + packageName));
                    activity.startActivityForResult(startPlayStore, playStoreRequestCode);
                    success = true;
                    return true;
                } catch(ActivityNotFoundException e) {
                }
            }
        }

        return success;
    }

    /**
     * Returns the first regular file ending in .pb directly inside f, or null. When several exist,
     * which one wins depends on listFiles order, which is unspecified.
     */
    public static File getAutoSaveFile(File f ) {
        File result = null;
        if (f.isDirectory()) {
            for (File curr : f.listFiles()) {
                if (curr.isFile() && curr.getName().endsWith(".pb")) {
                    result = curr;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Reads the number in the marker file's stem, e.g. 12.tmp yields 12, or returns -1 when the
     * directory has no marker. findTempFileNumberFile has already checked that the stem is all
     * digits.
     */
    public static int getTempfileNumber(File tempDirRoot, String ext) {
        File f = findTempFileNumberFile(tempDirRoot, ext);
        final int number;
        if (f == null) {
            number = -1;
        } else {
            String name = f.getName();
            int pos = name.lastIndexOf('.');
            number = Integer.parseInt(name.substring(0, pos));
        }
        return number;
    }

    /**
     * Finds the first entry whose name ends with ext, or any name when ext is null, and whose part
     * before the last dot is one or more digits. Example: 7.tmp matches, but a7.tmp and .tmp do
     * not. Returns null for an empty or unreadable directory.
     */
    public static File findTempFileNumberFile(File tempDirRoot, String ext) {
        Pattern p = Pattern.compile("\\d+");
        File result = null;
        File[] children = tempDirRoot.listFiles();
        if (children != null && children.length != 0) {
            for (File curr : children) {
                String name = curr.getName();
                if (ext == null || name.endsWith(ext)) {
                    int pos = name.lastIndexOf('.');
                    if (pos >= 1) {
                        name = name.substring(0, pos);
                        if (p.matcher(name).matches()) {
                            result = curr;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Removes the first numbered marker of any extension, which frees that number for
     * findNextTempNumber in sibling directories.
     */
    public static void deleteTempFileNumberFile(File tempDirRoot) {
        File f = findTempFileNumberFile(tempDirRoot, null);
        if (f != null) {
            f.delete();
        }
    }

    /**
     * Returns this directory's own number if it already has a positive marker. Otherwise it
     * collects the positive markers of every sibling directory and returns the smallest positive
     * integer not in use, or 1 when none are used. Example: siblings hold 1, 2 and 4, so 3 is
     * returned. Nothing is written; createTempNumberFile persists the choice.
     */
    public static int findNextTempNumber(File tempDirRoot, String ext) {
        Set<Integer> numbers = new HashSet<>();
        int num = getTempfileNumber(tempDirRoot, ext);
        if (num <= 0) {
            String absPath = tempDirRoot.getAbsolutePath();
            File parent = tempDirRoot.getParentFile();
            // Siblings share the parent directory, so their markers form the pool of numbers
            // already taken.
            for (File child : parent.listFiles()) {
                if (!child.getAbsolutePath().equals(tempDirRoot.getAbsolutePath())) {
                    int currNum = getTempfileNumber(child, ext);
                    if (currNum > 0) {
                        numbers.add(currNum);
                    }
                }
            }

            int foundNum = -1;
            if (!numbers.isEmpty()) {
                for (int i = 1; i < 100000; ++i) {
                    if (!numbers.contains(i)) {
                        foundNum = i;
                        break;
                    }
                }
            } else {
                foundNum = 1;
            }
            num = foundNum;
        }
        return num;
    }

    /**
     * Creates an empty marker named number followed by ext, so ext needs its leading dot: 3 and
     * .tmp give 3.tmp, which findTempFileNumberFile can then find. An existing marker is left
     * alone, and creation errors are ignored.
     */
    public static void createTempNumberFile(File tempDirRoot, String ext, int number) {
        final File f = new File(tempDirRoot, number + ext);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Recursively mirrors srcRoot at destRoot, creating directories as needed and overwriting
     * existing files. Any failure on a file is rethrown as a RuntimeException, leaving earlier
     * copies in place. A path that is neither a file nor a directory is skipped.
     */
    public static void copyDirTree(File srcRoot, File destRoot) {
        if (srcRoot.isDirectory()) {
            destRoot.mkdirs();
            for (File child : srcRoot.listFiles()) {
                File curr = new File(destRoot, child.getName());
                copyDirTree(child, curr);
            }
        } else if (srcRoot.isFile()) {
            try {
                File destDir = destRoot.getParentFile();
                if (!destDir.exists()) {
                    destDir.mkdirs();
                    Logger.d("create dest dir : %s", destDir.getAbsolutePath());
                }

                InputStream in = new FileInputStream(srcRoot);
                OutputStream out = null;
                try {
                    out = new FileOutputStream(destRoot);

                    byte[] buf = new byte[BUFSIZE];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    // Streams are closed here on success; the closeQuietly calls in finally matter
                    // only when the copy threw, and closing a second time is harmless.
                    in.close();
                    out.flush();
                    out.close();
                } finally {
                    closeQuietly(out);
                    closeQuietly(in);
                }
            } catch(Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Looks the lower-cased extension up in FILE_ICON_MAPPING; null paths and unknown extensions
     * get the generic file_etc icon.
     */
    public static int getIconFromFilePath(String filePath) {
        int icon = R.drawable.file_etc;
        if (filePath != null) {
            String ext = getFileExtention(filePath);
            final Integer mapping = FILE_ICON_MAPPING.get(ext);
            if (mapping != null) {
                icon = mapping;
            }
        }
        return icon;
    }

    public static String getFileExtention(String filePath) {
        String ext = null;
        if (filePath != null) {
            if (filePath.contains("://")) {
                Uri uri = Uri.parse(filePath);
                filePath = uri.getLastPathSegment();
            }
            if (filePath != null) {
                int pos = filePath.lastIndexOf('.');
                if (pos < 0) {
                    pos = -1;
                }
                ext = filePath.substring(pos + 1).toLowerCase();
            }
        }
        return ext;
    }

    /**
     * Chooses the extension a document is saved under. Without a source path, the document type
     * picks docx, pptx or xlsx; otherwise the source's icon maps older formats to their newer
     * counterpart, e.g. doc and docx both to docx, and hwp and hml to hml. Types with no save
     * format here, such as pdf, nfrm or unknown ones, return an empty string, as does an empty
     * path with an unlisted document type.
     */
    public static String getFileSaveExtention(String srcFilePath, int documentType) {
        if (TextUtils.isEmpty(srcFilePath)) {
            if (documentType == NativeQuatenixOffice.DOCUMENT_TYPE_WORD) {
                return "docx";
            } else if (documentType == NativeQuatenixOffice.DOCUMENT_TYPE_SLIDE) {
                return "pptx";
            } else if (documentType == NativeQuatenixOffice.DOCUMENT_TYPE_CELL) {
                return "xlsx";
            }
        }

        final int icon = getIconFromFilePath(srcFilePath);
        return (icon == R.drawable.file_doc || icon == R.drawable.file_docx) ? "docx" :
               (icon == R.drawable.file_txt) ? "txt" :
               (icon == R.drawable.file_ndoc) ? "ndoc" :
               (icon == R.drawable.file_hwp || icon == R.drawable.file_hml) ? "hml" :
               (icon == R.drawable.file_ppt || icon == R.drawable.file_pptx) ? "pptx":
               (icon == R.drawable.file_nppt) ? "nppt" :
               (icon == R.drawable.file_xls || icon == R.drawable.file_xlsx ) ? "xlsx" :
               (icon == R.drawable.file_nxls) ? "nxls" :
               "";
    }

    /**
     * Only the table-range edit error gets its own message; every other code maps to the
     * data-validation message.
     */
    public static int getReturnValueStringRes(int returnValueCode) {
        return (returnValueCode == Styles.RETURN_VALUE_ERROR_EDIT_ON_TABLE_RANGE_NOT_PERMITTED)
                ? R.string.msg_cannot_edit_cell
                : R.string.RETURN_VALUE_ERROR_DATA_VALIDATION_FAILED;
    }

    /**
     * Usable content size: the full display width, and the display height minus the action bar
     * (when shown) and the status bar, taken as the top of the visible window frame. Example: 1920
     * px high with a 168 px action bar and a 72 px status bar gives 1680. The activity must be an
     * AppCompatActivity with a support action bar, or the cast or the call throws.
     */
    public static Point getAvailableMaxScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        int actionbarHeight = 0;
        TypedValue tv = new TypedValue();
        AppCompatActivity appActivity = (AppCompatActivity)activity;
        if (appActivity.getSupportActionBar().isShowing()) {
            if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                actionbarHeight = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
            }
        }

        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;

        Point p = new Point(width, height - actionbarHeight - statusBarHeight);
        return p;
    }

    /**
     * Turns off motion-event splitting on the decor view and all nested view groups, so every
     * pointer of a gesture goes to the child that received the first one. Splitting control exists
     * only from Honeycomb, so older platforms are left as they are.
     */
    public static void disableMultiTouchViews(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
            if (root != null) {
                disableMultiTouchViewsInternal(root);
            }
        }
    }

    /**
     * Same as the Activity variant but for any subtree; a null root is ignored.
     */
    public static void disableMultiTouchViews(ViewGroup root) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && root != null) {
            disableMultiTouchViewsInternal(root);
        }
    }

    /**
     * 모든 자식 View 들을 활성화한다.
     *
     * @param root
     */
    public static void enableViews(View root) {
        if (root != null) {
            // Only leaf views are enabled; ViewGroup containers keep whatever enabled state they
            // had.
            if (root instanceof ViewGroup) {
                ViewGroup v = (ViewGroup)root;
                int size = v.getChildCount();
                for (int i = 0; i < size; ++i) {
                    View child = v.getChildAt(i);
                    enableViews(child);
                }
            } else {
                root.setEnabled(true);
            }
        }
    }

    /**
     * 모든 자식 View 들을 비활성화한다.
     *
     * @param root
     */
    public static void disableViews(View root) {
        if (root != null) {
            // Same leaf-only rule as enableViews: containers themselves are not disabled.
            if (root instanceof ViewGroup) {
                ViewGroup v = (ViewGroup)root;
                int size = v.getChildCount();
                for (int i = 0; i < size; ++i) {
                    View child = v.getChildAt(i);
                    disableViews(child);
                }
            } else {
                root.setEnabled(false);
            }
        }
    }

    /**
     * Only ViewGroup children are visited, since event splitting is a ViewGroup property.
     */
    private static void disableMultiTouchViewsInternal(ViewGroup root) {
        root.setMotionEventSplittingEnabled(false);
        int size = root.getChildCount();
        for (int i = 0; i < size; ++i) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                disableMultiTouchViewsInternal((ViewGroup)child);
            }
        }
    }

    /**
     * Physical display size. Before API 14 it falls back to the display metrics. API 14 to 16
     * calls the hidden getRawWidth and getRawHeight through reflection and returns 0 by 0 if that
     * fails. API 17 and later use getRealSize.
     */
    public static Point getRealScreenSize(Activity context) {
        Point size = new Point();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            DisplayMetrics metrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            size.set(metrics.widthPixels, metrics.heightPixels);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Display display = context.getWindowManager().getDefaultDisplay();
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                int rawWidth = (Integer) mGetRawW.invoke(display);
                int rawHeight = (Integer) mGetRawH.invoke(display);
                size.set(rawWidth, rawHeight);
            } catch (Exception e) {}
        } else { // from Build.VERSION_CODES.JELLY_BEAN_MR1
            Display display = context.getWindowManager().getDefaultDisplay();
            display.getRealSize(size);
        }

        return size;
    }

    /**
     * Returns false instead of throwing when no activity handles the intent or starting fails for
     * any other reason.
     */
    public static boolean startNdrive(Activity activity, Intent intent, int requestCode) {
        boolean result = false;
        try {
            activity.startActivityForResult(intent, requestCode);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Fragment variant; the result arrives in the fragment's onActivityResult under requestCode.
     */
    public static boolean startNdrive(Fragment fragment, Intent intent, int requestCode) {
        boolean result = false;
        try {
            fragment.startActivityForResult(intent, requestCode);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Forwards the additional info stored with the history entry.
     */
    public static void requestNdriveFileInfo(Activity context, History history, int requestCode) {
        requestNdriveFileInfo(context, history.getAdditionalinfo(), requestCode);
    }

    /**
     * Builds a VIEW intent for the URI from NDrive.createOpenUri, marks it with isbackground = T,
     * attaches additionalInfo and starts it for a result. A failure to start is silent because
     * startNdrive swallows it.
     */
    public static void requestNdriveFileInfo(Activity context, Bundle additionalInfo, int requestCode) {
        Uri uri = NDrive.createOpenUri();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.putExtra("isbackground", "T");
        intent.putExtra(Util.EXTRA_ADDITIONALINFO, additionalInfo);

        logIntent(intent, "request recent");
        startNdrive(context, intent, requestCode);
    }

    /**
     * Fragment counterpart of the Activity overload, with the same intent contents.
     */
    public static void requestNdriveFileInfo(Fragment fragment, Bundle additionalInfo, int requestCode) {
        Uri uri = NDrive.createOpenUri();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.putExtra("isbackground", "T");
        intent.putExtra(Util.EXTRA_ADDITIONALINFO, additionalInfo);

        logIntent(intent, "request recent");
        startNdrive(fragment, intent, requestCode);
    }

    /**
     * Prefers the cloud cache path derived from the extras; only when that is null does a file
     * URI's path serve as the local path. Any other scheme gives null.
     */
    public static String createLocalPath(Context context, Intent intent) {
        String localPath = createLocalPath(context, intent.getExtras());
        if (localPath == null) {
            Uri uri = intent.getData();
            if (uri != null) {
                if ("file".equals(uri.getScheme())) {
                    localPath = uri.getPath();
                }
            }
        }
        return localPath;
    }

    /**
     * Returns the text after the last slash: a/b.docx gives b.docx, a name without a slash is
     * returned whole, a trailing slash gives an empty string, and null stays null.
     */
    private static String getFileName(String path) {
        String result = null;
        if (path != null) {
            int begin = path.lastIndexOf('/');
            if (begin <= path.length() - 1) {
                if (begin >= 0) {
                    String name = path.substring(begin + 1);
                    result = name;
                } else {
                    result = path;
                }
            }
        }
        return result;
    }

    /**
     * Derives the cache path for a cloud file as <cache>/cloud_temp_files/<hash of
     * resourceno>/<name>, where name is the last segment of href, or of subpath when href is
     * absent. The base is the internal cache when ConfigUtil.isQuatenixAll() holds, otherwise the
     * external cache. The directory is created as a side effect, and the result is null without a
     * resourceno or without either path.
     */
    public static String createLocalPath(Context context, Bundle bundle) {
        String result = null;
        Bundle additionalInfo = getAdditionalInfo(bundle);
        if (additionalInfo != null) {
            String href = additionalInfo.getString("href");
            Object resource = additionalInfo.get("resourceno");
            String resourceStr = resource == null ? null : resource.toString();
            String subpath = additionalInfo.getString("subpath");
            if (resourceStr != null) {
                String resourcePath = createHash(resourceStr);
                String hrefName = getFileName(href);
                String subpathName = getFileName(subpath);
                if (hrefName != null || subpathName != null) {
                    File baseDir;
                    if (ConfigUtil.isQuatenixAll()) {
                        baseDir = context.getCacheDir();
                    } else {
                        baseDir = context.getExternalCacheDir();
                    }
                    File dir = new File(new File(baseDir, "cloud_temp_files"), resourcePath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    result = hrefName != null
                            ? new File(dir, hrefName).getAbsolutePath()
                            : new File(dir, subpathName).getAbsolutePath();
                }
            }
        }
        return result;
    }

    /**
     * Rewrites intent in place to point at the path from createLocalPath. The current file, taken
     * from EXTRA_FILEPATH or a file URI, is copied there when the two paths differ. Then the file
     * URI and EXTRA_FILEPATH are set to the new path, and the same intent is returned.
     */
    public static Intent updateLocalPath(Context context, Intent intent) {
        if (ConfigUtil.isWorks()) {
            // Under this configuration getAdditionalInfo returns null anyway, so no cloud path is
            // derived and localPath can only come from a file URI.
            intent.removeExtra("additionalinfo");
        }
        String localPath = createLocalPath(context, intent);
        String currLocalPath = intent.getStringExtra(EXTRA_FILEPATH);
        Bundle additionalInfo = getAdditionalInfo(intent);
        if (additionalInfo != null) {
            // The file URI is used as the copy source only when cloud info is present and no path
            // extra was given.
            if (currLocalPath == null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    if (uri.getScheme().equals("file")) {
                        currLocalPath = uri.getPath();
                    }
                }
            }
        }

        // Copying needs both paths; copyDirTree throws a RuntimeException if the copy fails.
        if (currLocalPath != null && localPath != null) {
            if (!currLocalPath.equals(localPath)) {
                File srcFile = new File(currLocalPath);
                File dstFile = new File(localPath);
                Logger.d("copy file [%s] => [%s]", srcFile.getAbsolutePath(), dstFile.getAbsolutePath());
                copyDirTree(srcFile, dstFile);
            }
        }

        // Only a file URI is replaced; content and other schemes keep their data, while the extra
        // still receives the local path.
        if (localPath != null) {
            Uri uri = intent.getData();
            if (uri != null && uri.getScheme().equals("file")) {
                Uri newUri = Uri.fromFile(new File(localPath));
                intent.setData(newUri);
            }
            intent.putExtra(EXTRA_FILEPATH, localPath);
        }
        return intent;
    }

    public static Uri getUriFromBundle(Intent intent) {
        Uri uri = null;
        Bundle additionalInfo = getAdditionalInfo(intent);
        if (additionalInfo != null) {
            Uri.Builder builder = new Uri.Builder();
            String ndrivePath = additionalInfo.getString("href");
            String subpath = additionalInfo.getString("subpath");
            Object id = additionalInfo.get("resourceno");
            String idStr = (id == null) ? "0" : id.toString();
            if (subpath != null) {
                builder.scheme("ndrive").authority("share").appendPath(subpath);
                builder.appendQueryParameter("id", idStr);
                uri = builder.build();
            } else if (ndrivePath != null) {
                builder.scheme("ndrive").authority("file").appendPath(ndrivePath);
                builder.appendQueryParameter("id", idStr);
                uri = builder.build();
            }
        }
        return uri;
    }

    /**
     * Falls back from the userid entry to the device model and then to an empty string, so the
     * result is never null.
     */
    public static String getUserName(Context context, Intent intent) {
        String userId = null;
        if (intent != null) {
            Bundle data = getAdditionalInfo(intent);
            if (data != null) {
                userId = data.getString("userid");
            }
        }
        if (userId == null) {
            userId = Build.MODEL;
        }
        if (userId == null) {
            userId = "";
        }
        return userId;
    }

    /**
     * Shows an information popup carrying the read-only warning.
     */
    public static void showReadOnlyWindow(Activity activity) {
        MessagePopupWindow popupWindow = new MessagePopupWindow(activity);
        popupWindow.setTitle(R.string.information);
        popupWindow.setMessage(R.string.warning_read_only);
        popupWindow.show();
    }

    /**
     * View.setBackground exists from API 16; older platforms use setBackgroundDrawable. A null
     * view is ignored.
     */
    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
        }
    }

    /**
     * Returns the cloud metadata bundle, or null for a null intent or whenever
     * ConfigUtil.isWorks() holds. That null disables createLocalPath, getUriFromBundle and the
     * userid lookup in getUserName.
     */
    public static Bundle getAdditionalInfo(Intent intent) {
        Bundle result = null;
        if (intent != null && !ConfigUtil.isWorks()) {
            result = intent.getBundleExtra(EXTRA_ADDITIONALINFO);
            if (result == null) {
                // fallback key with a trailing space
                result = intent.getBundleExtra("additionalinfo ");
            }
        }
        return result;
    }

    /**
     * Bundle counterpart with the same configuration rule and key fallback.
     */
    public static Bundle getAdditionalInfo(Bundle bundle) {
        Bundle result = null;
        if (bundle != null && !ConfigUtil.isWorks()) {
            result = bundle.getBundle(EXTRA_ADDITIONALINFO);
            if (result == null) {
                // fallback key with a trailing space
                result = bundle.getBundle("additionalinfo ");
            }
        }
        return result;
    }

    public static void logIntent(Intent intent) {
        String tag = Logger.getTag(1);
        logIntentImpl(intent, "intent", tag);
    }

    public static void logIntent(Intent intent, String header) {
        String tag = Logger.getTag(1);
        logIntentImpl(intent, header, tag);
    }

    private static void logIntentImpl(Intent intent, String header, String tag) {
    }

    private static String getString(Object text) {
        return text == null ? "" : text.toString();
    }

    private static void logBundle(Bundle bundle, String indent, String tag) {
    }

    public static void logBundle(Bundle bundle) {
        String tag = Logger.getTag(1);
        logBundle(bundle, "", tag);
    }

    /**
     * Renders entries with keys sorted for stable output and expands int arrays; every entry is
     * followed by a comma and a space. Example: {b=[1, 2], a=x} prints Bundle{a=x, b=[1, 2], }.
     * Other values use their toString, and a null bundle gives the text null.
     */
    public static String fromBundle(Bundle bundle) {
        String result;
        if (bundle == null) {
            result = "null";
        } else {
            StringBuilder builder = new StringBuilder(128);
            builder.append("Bundle{");
            TreeSet<String> set = new TreeSet<>(bundle.keySet());
            for (String key : set) {
                Object o = bundle.get(key);
                if (o instanceof int[]) {
                    o = Arrays.toString((int[])o);
                }
                builder.append(key).append('=').append(o).append(", ");
            }
            builder.append("}");
            result = builder.toString();
        }
        return result;
    }

    /**
     * Returns the sorted names of the Intent FLAG_ constants set on the intent.
     */
    public static @NonNull List<String> getIntentFlagNames(@Nullable Intent intent) {
        List<String> result = new ArrayList<>();
        if (intent != null) {
            int flag = intent.getFlags();
            Field[] fields = Intent.class.getDeclaredFields();
            for (Field f : fields) {
                final int modifier = f.getModifiers();
                // Matches every public static int field whose name starts with FLAG_; a constant
                // counts when any of its bits is set, so constants that share bits can all be
                // listed. Fields that cannot be read are skipped.
                if (Modifier.isPublic(modifier) && Modifier.isStatic(modifier) && f.getName().startsWith("FLAG_")) {
                    if (f.getType().equals(int.class)) {
                        try {
                            int value = f.getInt(null);
                            if ((flag & value) != 0) {
                                result.add(f.getName());
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
            // Sorting makes the result independent of the order getDeclaredFields returns, which
            // is unspecified.
            Collections.sort(result);
        }
        return result;
    }

    /**
     * Maps the device locale to a language tag. ko, en and ja pass through, and Chinese maps to
     * zh-rcn or zh-rtw by country. de is returned only when ConfigUtil.isQuatenixAll() holds.
     * Everything else, including Chinese with any other country, falls back to en. These tags
     * match the cellfunc database names in initCellFunctionDB.
     */
    public static String getLanguageText(Context context) {
        Configuration cfg = context.getResources().getConfiguration();
        Locale locale = cfg.locale;
        if (locale != null) {
            String language = locale.getLanguage();
            String country = locale.getCountry();
            language = (language == null) ? "" : language.toLowerCase();
            country = (country == null) ? "" : country.toLowerCase();
            Logger.d("language : [%s]  country : [%s]", language, country);
            if ("ko".equals(language) || "en".equals(language) ||"ja".equals(language)) {
                return language;
            } else if ("zh".equals(language) && "cn".equals(country)) {
                return "zh-rcn";
            } else if ("zh".equals(language) && "tw".equals(country)) {
                return "zh-rtw";
            } else if ("de".equals(language) && ConfigUtil.isQuatenixAll()) {
                return "de";
            }
        }
        return "en";
    }

    /**
     * Same locale rules as getLanguageText, but returns Language.UNKNOWN instead of the en
     * fallback, so an unsupported locale can be told apart from English.
     */
    public static Language getLanguage(Context context) {
        Configuration cfg = context.getResources().getConfiguration();
        Locale locale = cfg.locale;
        if (locale != null) {
            String language = locale.getLanguage();
            String country = locale.getCountry();
            language = (language == null) ? "" : language.toLowerCase();
            country = (country == null) ? "" : country.toLowerCase();
            Logger.d("language : [%s]  country : [%s]", language, country);

            if ("ko".equals(language)) {
                return Language.ko_KR;
            } else if ("en".equals(language)) {
                return Language.en_US;
            } else if ("ja".equals(language)) {
                return Language.ja_JP;
            } else if ("zh".equals(language) && "tw".equals(country)) {
                return Language.zh_TW;
            } else if ("zh".equals(language) && "cn".equals(country)) {
                return Language.zh_CN;
            } else if ("de".equals(language) && ConfigUtil.isQuatenixAll()) {
                return Language.de_DE;
            }
        }
        return Language.UNKNOWN;
    }

    /**
     * The default input method setting holds an id of the form package/class, so the prefix check
     * matches one package; false when the setting is unset.
     */
    public static boolean isGoogleKoreanKeyboard(Context context) {
        boolean result = false;
        String defaultIme
                = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        if (defaultIme != null) {
            result = defaultIme.startsWith("com.google.android.inputmethod.korean/");
        }
        return result;
    }

    /**
     * Same check as isGoogleKoreanKeyboard against a different input method package.
     */
    public static boolean isDodolKeyboard(Context context) {
        boolean result = false;
        String defaultIme
                = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        if (defaultIme != null) {
            result = defaultIme.startsWith("com.fiberthemax.OpQ2keyboard/");
        }
        return result;
    }

    /**
     * Same check as isGoogleKoreanKeyboard against a different input method package.
     */
    public static boolean isSamsungKeyboard(Context context) {
        boolean result = false;
        String defaultIme
                = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        if (defaultIme != null) {
            result = defaultIme.startsWith("com.sec.android.inputmethod/");
        }
        return result;
    }

    /**
     * Copies each cellfunc_<lang>.db asset into the app's database directory unless that file
     * already exists. The German database is skipped when the ConfigUtil check on the first line
     * holds. Copy failures are only logged by copyAssetFile, so the method always returns true.
     */
    public static boolean initCellFunctionDB(Context context) {
        String[] names;
        if (ConfigUtil.isNaverOrWorksOrNCS()) {
            names = new String[]{"ko", "en", "zh-rcn", "zh-rtw", "ja"};
        } else {
            names = new String[]{"ko", "en", "zh-rcn", "zh-rtw", "ja", "de"};
        }

        for (String name : names) {
            String dbFileName = "cellfunc_" + name + ".db";
            File path = context.getDatabasePath(dbFileName);
            if (!path.exists()) {
                File d = path.getParentFile();
                if (!d.exists()) {
                    d.mkdirs();
                }

                // copy db
                copyAssetFile(context.getAssets(), dbFileName, path);
            }
        }
        return true;
    }

    /**
     * Queues a single file, or the files directly inside a directory but not its subfolders, for
     * media scanning. Returns false only for a null root; scanner errors are ignored and still
     * count as success. The scan runs asynchronously with no completion callback.
     */
    public static boolean mediaScanDir(Context context, File root) {
        boolean result = false;
        List<String> files = new ArrayList<>();
        if (root != null) {
            if (root.isFile()) {
                files.add(root.getAbsolutePath());
            } else {
                File[] children = root.listFiles();
                if (children != null) {
                    for (File child : children) {
                        if (child.isFile()) {
                            files.add(child.getAbsolutePath());
                        }
                    }
                }
            }
            if (files.isEmpty()) {
                result = true;
            } else {
                try {
                    String[] filePaths = files.toArray(new String[0]);
                    MediaScannerConnection.scanFile(context, filePaths, null, null);
                } catch (Exception e) {
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Fallback font folder inside the app's private files directory; it is not created here.
     */
    public static File getFontDir(Context context) {
        File files = context.getFilesDir();
        return new File(files, FONT_DIR_NAME);
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found. Returns null for a null context or
     * for a chain that ends without one, such as the application context.
     */
    public static Activity getActivity(Context context) {
        Context curr = context;
        while (!(curr instanceof Activity)) {
            if (curr instanceof ContextWrapper) {
                curr = ((ContextWrapper) curr).getBaseContext();
            } else {
                curr = null;
                break;
            }
        }
        return (Activity)curr;
    }

    /**
     * Removes the horizontal inset and padding around a custom action bar view while keeping
     * vertical padding. The inset call goes through reflection on the custom view's parent, and a
     * parent without that method is skipped silently.
     */
    public static void setActionbarPadding0(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            View actionbarCustomView = actionBar.getCustomView();
            if (actionbarCustomView != null) {
                View actionbarRoot = (View)actionbarCustomView.getParent();
                try {
                    Method m = actionbarRoot.getClass().getMethod("setContentInsetsAbsolute", Integer.TYPE, Integer.TYPE);
                    m.invoke(actionbarRoot, 0, 0);
                } catch (NoSuchMethodException e) {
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
     * The Activity, Dialog and View lookup overloads all end in setTextViewText(View, int).
     */
    public static boolean setTextViewText(Activity activity, int textViewId, int textRes) {
        View view = activity.findViewById(textViewId);
        return setTextViewText(view, textRes);
    }

    public static boolean setTextViewText(Dialog dialog, int textViewId, int textRes) {
        View view = dialog.findViewById(textViewId);
        return setTextViewText(view, textRes);
    }

    public static boolean setTextViewText(View viewRoot, int textViewId, int textRes) {
        View view = viewRoot.findViewById(textViewId);
        return setTextViewText(view, textRes);
    }

    /**
     * Returns false when the view is null or not a TextView, so a wrong id is reported instead of
     * throwing.
     */
    public static boolean setTextViewText(View view, int textRes) {
        boolean result = false;
        if (view instanceof TextView) {
            ((TextView) view).setText(textRes);
            result = true;
        }
        return result;
    }

    private static String convertToHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0, len = data.length; i < len; ++i) {
            int two_halfs = 0;
            int halfbyte = (data[i] >>> 4) & 0x0F;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = data[i] & 0x0F;
            } while (++two_halfs < 1);
        }
        return buf.toString();
    }

    /**
     * Create hash with string
     *
     * @param text
     * @return
     */
    public static String createHash(String text) {
        // SHA-1 of the text's ISO-8859-1 bytes, rendered by convertToHex; used to name
        // per-resource directories. If SHA-1 or the charset is unavailable, the URL-safe Base64 of
        // the reversed text is used instead. Characters outside ISO-8859-1 are encoded as ?, so
        // such texts can share a hash.
        String result;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(text.getBytes("iso-8859-1"), 0, text.length());
            byte[] sha1hash = md.digest();
            result = convertToHex(sha1hash);
        } catch (NoSuchAlgorithmException|UnsupportedEncodingException e) {
            result = Base64.encodeToString(new StringBuffer(text).reverse().toString().getBytes(), Base64.URL_SAFE);
        }
        return result;
    }

    /**
     * Cancelable with the back button but not by touching outside; the caller shows and dismisses
     * it.
     */
    public static ProgressDialog createSimpleSpinnerProgressDialog(Context context, String msg) {
        ProgressDialog progress = new ProgressDialog(context);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setMessage(msg);
        progress.setCancelable(true);
        progress.setCanceledOnTouchOutside(false);
        return progress;
    }

    public static ProgressDialog createSimpleWaitDialog(Context context) {
        return createSimpleSpinnerProgressDialog(context, context.getString(R.string.message_wait));
    }

    /**
     * Drops alpha and formats RGB as six upper-case hex digits, e.g. 0x80FF8800 gives #FF8800.
     */
    public static @NonNull String getColorRRGGBBString(int color) {
        final String hexColor = String.format("#%06X", (0xFFFFFF & color));
        return hexColor;
    }

    /**
     * Result holder: the no-argument constructor means failure with color 0, and the int
     * constructor means success.
     */
    public static final class ColorParseResult {
        public int color = 0;
        public boolean success = false;

        ColorParseResult() {
        }

        ColorParseResult(int color) {
            this.color = color;
            this.success = true;
        }
    }

    /**
     * Wraps Color.parseColor, which accepts #RRGGBB, #AARRGGBB and a set of color names and throws
     * for anything else; null or unparseable input returns success false.
     */
    public static @NonNull ColorParseResult parseColor(String color) {
        ColorParseResult result;
        if (color == null) {
            result = new ColorParseResult();
        } else {
            try {
                int parsed = Color.parseColor(color);
                result = new ColorParseResult(parsed);
            } catch (Exception e) {
                result = new ColorParseResult();
            }
        }
        return result;
    }

    /**
     * Walks up from the external cache directory to the segment named after the package and
     * returns that segment's parent, e.g. .../Android/data/<package>/cache gives .../Android/data.
     * If no segment matches, the cache directory itself is returned.
     */
    public static @NonNull File getExternalAppDirRoot(Context context) {
        File cacheDir = context.getExternalCacheDir();
        String packageName = context.getPackageName();
        File curr = cacheDir;
        File found = cacheDir;
        while (curr != null) {
            String name = curr.getName();
            // Whole path segments are compared, so a folder whose name merely contains the package
            // name does not match.
            if (name.equals(packageName)) {
                File parent = curr.getParentFile();
                if (parent != null) {
                    found = parent;
                } else {
                    found = curr;
                }
                break;
            }
            curr = curr.getParentFile();
        }
        return found;
    }

    /**
     * A path may be saved to only if it lies under external storage, outside the app data root
     * from getExternalAppDirRoot, and outside a fixed folder in the public downloads directory.
     * All checks are string prefix matches on absolute paths, and null gives false.
     */
    public static boolean isSaveEnabledPath(Context context, File path) {
        boolean result = false;
        if (path != null) {
            String absPath = path.getAbsolutePath();
            File extDirRoot = Environment.getExternalStorageDirectory();
            if (absPath.startsWith(extDirRoot.getAbsolutePath())) {
                // exclude the external app data root
                File extAppDirRoot = getExternalAppDirRoot(context);
                if (!absPath.startsWith(extAppDirRoot.getAbsolutePath())) {
                    // exclude the WorksMobileOne download folder
                    File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    File worksMobileOne = new File(download, "WorksMobileOne");
                    if (!absPath.startsWith(worksMobileOne.getAbsolutePath())) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * True for null, empty or all-whitespace text, such as three spaces and a tab.
     */
    public static boolean isEmptyOrSpace(CharSequence text) {
        boolean result;
        if (text == null) {
            result = true;
        } else {
            String spaceRemoved = Util.SPACE.matcher(text).replaceAll("");
            result = TextUtils.isEmpty(spaceRemoved);
        }
        return result;
    }

    /**
     * Converts a timestamp to the default local date-time format. A trailing Z is parsed as a
     * literal meaning GMT; otherwise the text must end with a numeric offset such as +0900, which
     * SimpleDateFormat's Z accepts. Null, empty or unparseable input returns null.
     */
    public static String convertTimeString(String time) {
        boolean isGMT = false;
        if (time != null && time.length() > 0
                && time.substring(time.length() - 1, time.length()).equals("Z")) {
            isGMT = true;
        }

        SimpleDateFormat inputFormat;
        if (isGMT) {
            inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        } else {
            inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        }

        DateFormat localFormat = FmUtil.getDefaultDateTimeFormatter();
        localFormat.setTimeZone(TimeZone.getDefault());

        String date = null;
        try {
            date = localFormat.format(inputFormat.parse(time));
        } catch (Exception e) {
        }
        return date;
    }

    /**
     * Classifies the device once and caches the result. It counts consecutive cpuN directories, up
     * to 16, and takes the highest cpuinfo_max_freq among them. High means cores times max
     * frequency above 8,000,000; the kernel reports that file in kHz. Example: 4 cores at
     * 2,000,000 give exactly 8,000,000, which counts as low, while 8 cores at 1,500,000 give
     * 12,000,000, which counts as high. Unreadable files contribute nothing.
     */
    public static boolean isCpuPerformanceHigh() {
        if (cpuPerformanceType == CPU_PERFORMANCE_UNKNOWN) {
            int count = 0;
            long maxCpuFreq = 0;
            for (; count < 16; ++count) {
                File d = new File("/sys/devices/system/cpu/cpu" + count);
                if (!d.exists()) {
                    break;
                }
                File maxFreqFile = new File("/sys/devices/system/cpu/cpu" + count + "/cpufreq/cpuinfo_max_freq");
                if (maxFreqFile.exists()) {
                    BufferedReader reader = null;
                    try {
                        reader = new BufferedReader(new FileReader(maxFreqFile));
                        String line = reader.readLine();
                        Logger.d("cpu performance %d [%s]", count, line);
                        if (line != null) {
                            long curr = Long.parseLong(line.trim());
                            maxCpuFreq = Math.max(maxCpuFreq, curr);
                        }
                    } catch (Exception e) {
                        Logger.d("cpu performance error : %s", e);
                    } finally {
                        closeQuietly(reader);
                    }
                }
            }
            Logger.d("cpu performance count:%d  max:[%s]", count, maxCpuFreq);
            cpuPerformanceType = (count * maxCpuFreq > 8000000) ? CPU_PERFORMANCE_HIGH : CPU_PERFORMANCE_LOW;
        }
        return cpuPerformanceType == CPU_PERFORMANCE_HIGH;
    }

    /**
     * Matches any of the characters < > : " / \ | ? * in a file name.
     */
    private static final Pattern INVALID_FILE_NAME_PATTERN = Pattern.compile("[<>:\"/\\\\\\|?*]");
    private static final int CPU_PERFORMANCE_UNKNOWN = 0;
    private static final int CPU_PERFORMANCE_LOW = 1;
    private static final int CPU_PERFORMANCE_HIGH = 2;
    /**
     * Cached result of isCpuPerformanceHigh; it stays UNKNOWN until the first call.
     */
    private static int cpuPerformanceType = CPU_PERFORMANCE_UNKNOWN;

    private static final int CONTEXT_ICON_SIZE_DP = 46;

    private static final int THUMBNAIL_WIDTH_DP = 90;

    /**
     * Chunk size for every stream copy in this class.
     */
    private static final int BUFSIZE = 1024;

    private static final String FONT_DIR_NAME = "fallbackfonts";

    /**
     * Keys are lower case to match getFileExtention, and the icon values also drive
     * getFileSaveExtention.
     */
    private static final Map<String, Integer> FILE_ICON_MAPPING = new HashMap<>();
    static {
        FILE_ICON_MAPPING.put("doc", R.drawable.file_doc);
        FILE_ICON_MAPPING.put("docx", R.drawable.file_docx);
        FILE_ICON_MAPPING.put("ppt", R.drawable.file_ppt);
        FILE_ICON_MAPPING.put("pptx", R.drawable.file_pptx);
        FILE_ICON_MAPPING.put("xls", R.drawable.file_xls);
        FILE_ICON_MAPPING.put("xlsx", R.drawable.file_xlsx);

        FILE_ICON_MAPPING.put("ndoc", R.drawable.file_ndoc);
        FILE_ICON_MAPPING.put("nppt", R.drawable.file_nppt);
        FILE_ICON_MAPPING.put("nxls", R.drawable.file_nxls);
        FILE_ICON_MAPPING.put("nfrm", R.drawable.file_nfrm);

        FILE_ICON_MAPPING.put("hwp", R.drawable.file_hwp);
        FILE_ICON_MAPPING.put("hml", R.drawable.file_hml);

        FILE_ICON_MAPPING.put("pdf", R.drawable.file_pdf);
        FILE_ICON_MAPPING.put("txt", R.drawable.file_txt);
    }

    /**
     * One or more whitespace characters, removed by isEmptyOrSpace.
     */
    private static final Pattern SPACE = Pattern.compile("\\s+");

    /**
     * SSL 에러 처리
     */
    public static void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
        // Maps the primary SSL error to a message, appends the question whether to ignore it, and
        // asks the user; OK calls proceed and Cancel calls cancel on the handler. If the dialog
        // cannot be shown, the load is cancelled so the handler always gets an answer. The URL is
        // read only on API 14 and later and is used only for logging.
        Resources res = view.getContext().getResources();
        String message = "";
        switch (error.getPrimaryError()) {
            case android.net.http.SslError.SSL_NOTYETVALID:
                message = res.getString(R.string.msg_ssl_error_type_notyetvalid);
                break;
            case android.net.http.SslError.SSL_EXPIRED:
                message = res.getString(R.string.msg_ssl_error_type_expired);
                break;
            case android.net.http.SslError.SSL_IDMISMATCH:
                message = res.getString(R.string.msg_ssl_error_type_idmismatch);
                break;
            case android.net.http.SslError.SSL_UNTRUSTED:
                message = res.getString(R.string.msg_ssl_error_type_untrusted);
                break;
            default:
                message = res.getString(R.string.msg_ssl_error_type_unknown);
                break;
        }

        String url = "???";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            url = error.getUrl();
        }
        Logger.d("error [%s] : %s", url, message);

        String ask = res.getString(R.string.msg_ssl_ignore_error);
        message += "\n" + ask;
        // Theme 0 selects the context's default alert dialog theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(), 0);
        builder.setTitle(R.string.msg_ssl_error_title)
                .setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.proceed();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        });
        try {
            builder.create().show();
        } catch (Exception e) {
            handler.cancel();
        }
    }
}
