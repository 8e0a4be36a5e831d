/*
 * Copies bundled template documents (raw resources) and font files (assets) into the app's private
 * files directory and returns their absolute paths, or null on failure. templateFilePath picks a
 * template by document type and writes it again on every call, while fontFilePath copies a font
 * only when no file of that name exists yet. Both go through copyStream and close, and a failed
 * copy deletes the partly written file.
 */
package com.quatenix.office;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileManager {

  private static final int BUFSIZE = 4096;
  public static final String TEMPLATE_DIR_NAME = "template_files";

  /**
   * "word", "slide" and "cell" map to the docx, pptx and xlsx templates, for example "cell" gives
   * <files>/template_files/<title>.xlsx. Any other type leaves resId at 0, so nothing is written
   * but the path without an extension is still returned.
   */
  public static String templateFilePath(Context ctx, String doctype) {
    if( doctype==null ) {
      return null;
    }
    File root = getTemplateDirRoot(ctx);
    if( !root.exists() ) {
      root.mkdirs();
    }
    int resId = 0;
    String outFileName = ctx.getResources().getString( R.string.new_doc_title );
    if( doctype.equals("word") ) {
      resId = R.raw.template_docx;
      outFileName += ".docx";
    }
    else if( doctype.equals("slide") ) {
      resId = R.raw.template_pptx;
      outFileName += ".pptx";
    }
    else if( doctype.equals("cell") ) {
      resId = R.raw.template_xlsx;
      outFileName += ".xlsx";
    }
    File outFile = new File(root, outFileName);
    // Opening the output stream truncates any earlier file, so the template is copied fresh each
    // time.
    if( !copyRawResFile(ctx.getResources(), resId, outFile) && resId != 0 ) {
      return null;
    }
    return outFile.getAbsolutePath();
  }

  public static File getTemplateDirRoot(Context ctx) {
    File appFilesDir = ctx.getFilesDir();
    File rootDir = new File( appFilesDir, TEMPLATE_DIR_NAME );
    return rootDir;
  }

  /**
   * Fonts go directly into the files directory, not a subfolder. A file that already exists is
   * reused without copying, and null is returned if the file is still missing after the copy
   * attempt.
   */
  public static String fontFilePath(Context ctx, String fontFileName) {
    if( fontFileName == null )
      return null;

    final AssetManager am = ctx.getResources().getAssets();
    String filesDir = ctx.getFilesDir().getAbsolutePath();

    // ensure font folder
    File fontFolder = new File(filesDir);
    if( !fontFolder.exists() ) {
      fontFolder.mkdirs();
    }

    filesDir += File.separator + fontFileName;
    File fontFile = new File(filesDir);

    // if the font file exists, we assume the file was copy successfly earlier
    if (!fontFile.exists()) {
      final boolean result = copyAssetFile(am, fontFileName, fontFile);
      Logger.d("copy font : %s  (%b)", fontFile.getAbsolutePath(), result);
    } else {
      Logger.d("skip font : %s", fontFile.getAbsolutePath());
    }

    if( !fontFile.exists() ) {
      filesDir = null;
    }
    return filesDir;
  }

  /**
   * Returns true only if the asset was opened and fully copied. IOException is swallowed and
   * reported as false, and a partly written file is deleted.
   */
  public static boolean copyAssetFile(AssetManager assetMgr, String srcFileName,
      File dstFile) {
    InputStream is = null;
    OutputStream os = null;
    boolean ret = false;
    try {
      is = assetMgr.open(srcFileName, AssetManager.ACCESS_STREAMING);
      if (is != null) {
        os = new FileOutputStream(dstFile);
        ret = copyStream(is, os);
      }
    } catch (IOException e) {
    } finally {
      close(is);
      close(os);
    }
    // Deletes only when the output stream was opened, so a file this call never touched is left
    // alone.
    if (!ret && os != null) {
      dstFile.delete();
    }
    return ret;
  }

  /**
   * Copies in 4096-byte chunks until read returns end of stream; 10000 bytes go as 4096, 4096 and
   * 1808. IOException propagates to the caller.
   */
  private static boolean copyStream(InputStream is, OutputStream os)
      throws IOException {
    if (is == null || os == null)
      return false;
    byte[] buf = new byte[BUFSIZE];
    int len;
    while ((len = is.read(buf)) > 0) {
      os.write(buf, 0, len);
    }
    os.flush();
    return true;
  }

  /**
   * Skips null and ignores close errors, so both streams are closed in the finally blocks even if
   * the first close fails.
   */
  public static void close(Closeable obj) {
    if (obj != null) {
      try {
        obj.close();
      } catch (IOException e) {
      }
    }
  }

  public static boolean copyRawResFile(Resources res, int rawResId, File dstFile) {
    // An id of 0 or less is rejected before anything is opened, which is what makes the unknown
    // type in templateFilePath write no file.
    if (res == null || rawResId <= 0)
      return false;

    boolean ret = false;
    InputStream is = null;
    OutputStream os = null;
    try {
      is = res.openRawResource(rawResId);
      os = new FileOutputStream(dstFile);
      copyStream(is, os);
      ret = true;
    } catch (IOException e) {
    } finally {
      close(is);
      close(os);
    }
    // A partly written file is deleted.
    if (!ret && os != null) {
      dstFile.delete();
    }
    return ret;
  }
}
