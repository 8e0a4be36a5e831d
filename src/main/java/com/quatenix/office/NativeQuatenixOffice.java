/*
 * Connects an Android app to a native document engine that a static initializer loads; most
 * members are native declarations, and the Java methods around them prepare files, scratch
 * directories, byte arrays and font lists before delegating. Setup runs in order: initStatic
 * copies bundled assets into app storage and then passes their directory paths to
 * initStaticNative, and registFonts later registers font files with the instance through the
 * native registFont. The renderToApp methods wrap results as Message objects and post them to the
 * Handler given to the constructor, so listeners receive them on that Handler's thread. The
 * integer constants are the codes for document kinds, file formats, import outcomes, password
 * outcomes, event phases and caret moves.
 */
package com.quatenix.office;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;

import com.quatenix.office.appevent.AppEvent;
import com.quatenix.office.appevent.DocumentOpenedEvent;
import com.quatenix.office.style.ParaStyle;
import com.quatenix.office.style.ShapeStyle;
import com.quatenix.office.style.TextStyle;
import com.quatenix.office.utils.ConfigUtil;
import com.quatenix.office.utils.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

public class NativeQuatenixOffice {
	/**
	 * Document kind codes for word processing, slides and spreadsheets, with 0 meaning unknown.
	 */
	public static final int DOCUMENT_TYPE_UNKNOWN = 0;
	public static final int DOCUMENT_TYPE_WORD = 1;
	public static final int DOCUMENT_TYPE_SLIDE = 2;
	public static final int DOCUMENT_TYPE_CELL = 3;

	/**
	 * Format codes 0 to 17, grouped by kind in consecutive blocks: 1-8 text documents, 9-12
	 * slides, 13-16 sheets, and 17 on its own.
	 */
	public static final int FMT_UNKNOWN = 0;
	public static final int FMT_DOC = 1;
	public static final int FMT_DOCX = 2;
	public static final int FMT_HWP3 = 3;
	public static final int FMT_HWP2K = 4;
	public static final int FMT_HWPML = 5;
	public static final int FMT_TEXT = 6;
	public static final int FMT_NDOC = 7;
	public static final int FMT_ENC_NDOC = 8;
	public static final int FMT_PPT = 9;
	public static final int FMT_PPTX = 10;
	public static final int FMT_NPPT = 11;
	public static final int FMT_ENC_NPPT = 12;
	public static final int FMT_XLS = 13;
	public static final int FMT_XLSX = 14;
	public static final int FMT_NXLS = 15;
	public static final int FMT_ENC_NXLS = 16;
	public static final int FMT_PDF = 17;

	/**
	 * Import outcomes: success is 0, the specific cases are 1-8, and the generic error sits apart
	 * at 100.
	 */
	public static final int IMPORT_RETCODE_ERROR = 100;
	public static final int IMPORT_RETCODE_IMPORT_OK = 0;
	public static final int IMPORT_RETCODE_NDOC_ENC = 1;
	public static final int IMPORT_RETCODE_NPPT_ENC = 2;
	public static final int IMPORT_RETCODE_NXLS_ENC = 3;
	public static final int IMPORT_RETCODE_INVALID_PASSWORD = 4;
	public static final int IMPORT_RETCODE_CRACK_FILE = 5;
	public static final int IMPORT_RETCODE_INTERRUPT = 6;
	public static final int IMPORT_RETCODE_UNSUPPORT_FILE = 7;
	public static final int IMPORT_RETCODE_UNSUPPORT_ENC_FILE = 8;

	public static final int WRITE_PASSWORD_UNLOCK_RESULT_FAIL = 0;
	public static final int WRITE_PASSWORD_UNLOCK_RESULT_SUCCESS = 1;
	public static final int WRITE_PASSWORD_UNLOCK_RESULT_NOT_WRITE_LOCKED = 2;
	public static final int WRITE_PASSWORD_UNLOCK_RESULT_ALREADY_UNLOCKED = 3;
	public static final int WRITE_PASSWORD_UNLOCK_RESULT_EMPTY_STRING = 4;

	/**
	 * Single-digit password-update codes; the engine's combined result carries one for the write
	 * password in the tens digit and one for the read password in the units digit, which
	 * decodeUpdateWritePasswordResult and decodeUpdateReadPasswordResult split apart.
	 */
	public static final int UPDATE_PASSWROD_ERROR_DATAMODEL = 0;
	public static final int UPDATE_PASSWROD_EMPTY_PASSWORD = 1;
	public static final int UPDATE_PASSWROD_DO_NOTHING = 2;
	public static final int UPDATE_PASSWROD_ERROR_INVALID_CURR_PASSWORD = 3;
	public static final int UPDATE_PASSWROD_ERROR_FAIL = 4;
	public static final int UPDATE_PASSWROD_SUCCESS = 5;

	/**
	 * Phase codes 0, 1 and 2 for an event that starts, updates and ends.
	 */
	public static final int EVENT_STATUS_BEGIN = 0;

	public static final int EVENT_STATUS_CHANGED = 1;

	public static final int EVENT_STATUS_END = 2;

	/**
	 * Values for moveCaret: the four arrows run clockwise from up as 0-3, and page up, page down,
	 * home and end follow as 4-7.
	 */
	public static final int MoveCaretUp = 0;
	public static final int MoveCaretRight = 1;
	public static final int MoveCaretDown = 2;
	public static final int MoveCaretLeft = 3;

	public static final int MoveCaretPageUp = 4;
	public static final int MoveCaretPageDown = 5;
	public static final int MoveCaretHome = 6;
	public static final int MoveCaretEnd = 7;

	/**
	 * Read and written only through the synchronized accessors below, so a value set on one thread
	 * is seen by readers on others.
	 */
	private int renderer = 0;

	/**
	 * Set once in the constructor; every event built by renderToAppSendEvent goes through it.
	 */
	private Handler handler;

	public NativeQuatenixOffice(Handler handler) {
		this.handler = handler;
	}

	public synchronized void setRenderer(int type) {
		this.renderer = type;
	}

	public synchronized int getRenderer() {
		return this.renderer;
	}

	static {
		// Loading in the static initializer means the library is in place before any native method
		// of this class, static or instance, can run; if it cannot be found, class initialization
		// fails with UnsatisfiedLinkError.
		System.loadLibrary("QuatenixOfficeAndroid");		
	}

	/**
	 * Expects directories that already hold the copied assets, so it is reached through
	 * initStatic, which creates and fills them first.
	 */
	public static native void initStaticNative(Context context, String fcPath,
			String fontPath, String resourcesPath, int iconSize,
			String thumbFolder, int thumbWidth);

	public native boolean dumpPB(String fileName);

	public native boolean dumpDataModelText(String filePath);

	public native boolean dumpRenderingTree(String filePath);

	public static native String getDataModelVersion();

	public static native String getRenderBuildDate();

	public static native String getRenderVersion();

	public static native boolean isRenderingEngineDebugMode();

	public native boolean setEnableUndoDump(boolean enable);

	public native boolean getEnableUndoDump();

	public native void printTimeInRenderThread(String msg);

	public static native void setScreenScaleRatio(float ratio);

	/**
	 * Each asset directory is created when absent, filled through Util.copyAssetIfNotExists, and
	 * only then handed to initStaticNative as an absolute path, so the native side never gets a
	 * path before its files have been placed.
	 */
	public static void initStatic(Context context) {
		AssetManager assetManager = context.getAssets();

		File rootDir = context.getFilesDir();
		File fontConfigDir = new File(rootDir, "fontconfig_lollipop");
		if (!fontConfigDir.exists())
			fontConfigDir.mkdirs();
		// The asset is stored under a different file name from its name in the assets.
		Util.copyAssetIfNotExists(assetManager, "system_fonts_lollipop.xml",
				fontConfigDir, "system_fonts.xml", 0);
		Util.copyAssetIfNotExists(assetManager, "fallback_fonts_lollipop.xml",
				fontConfigDir, "fallback_fonts.xml", 7553);

		File fontDir = Util.getFontDir(context);
		if (!fontDir.exists())
			fontDir.mkdirs();
		// The three copy results are kept only so they can be written to the debug log below.
		Util.CopyResult droid = Util.copyAssetIfNotExists(assetManager,
				"DroidSansFallback.ttf", fontDir, "DroidSansFallbackX.ttf", 4687044);
		Util.CopyResult nanum = Util.copyAssetIfNotExists(assetManager,
				"NanumGothic.ttf", fontDir, null, 4343844);
		Util.CopyResult xits = Util.copyAssetIfNotExists(assetManager, "xits-math.ttf",
						fontDir);
		Logger.d("font copy result droidsans:%s  nanumgothic:%s  xits-math:%s",
				droid, nanum, xits);
		File resDir = new File(context.getFilesDir(), "resources");
		if (!resDir.exists())
			resDir.mkdirs();
		Util.copyAssetIfNotExists(assetManager, "error.dat", resDir);
		Util.copyAssetIfNotExists(assetManager, "ole_en.png", resDir);
		Util.copyAssetIfNotExists(assetManager, "ole_jp.png", resDir);
		Util.copyAssetIfNotExists(assetManager, "ole_ch.png", resDir);
		Util.copyAssetIfNotExists(assetManager, "ole_ch2.png", resDir);

		// Thumbnails go under the cache directory rather than the files directory, so the system
		// may clear them when storage runs low.
		File thumbnailDir = new File(context.getCacheDir(), "thumbnail");
		if (!thumbnailDir.exists())
			thumbnailDir.mkdirs();

		// The icon size and thumbnail width are worked out from the Context by Util and passed
		// along with the four directory paths.
		initStaticNative(context, fontConfigDir.getAbsolutePath(),
				fontDir.getAbsolutePath(), resDir.getAbsolutePath(),
				Util.getContextMenuIconSize(context),
				thumbnailDir.getAbsolutePath(), Util.getThumbnailWidth(context));
	}

	public void registFonts(Context context)
	{
		// XITS Math is registered in every configuration. All the names below are registered only
		// when ConfigUtil.isQuatenixAll() is true.
		registFontAsFallback(context, "XITS Math", "xits-math.ttf");

		if (ConfigUtil.isQuatenixAll())
		{
			// Several display names map to one file, for example four names to H2MJSM.TTF, so a
			// document asking for any of them gets the same glyphs; when FileManager.fontFilePath
			// cannot resolve a file, that name is skipped with a log line.
			registFont(context, "돋움", "dotum.ttf");
			registFont(context, "돋움체", "dotum.ttf");
			registFont(context, "굴림", "gulim.ttf");
			registFont(context, "굴림체", "gulim.ttf");
			registFont(context, "HY견고딕", "H2GTRE.TTF");

			registFont(context, "HY헤드라인M", "H2HDRM.TTF");

			registFont(context, "맑은 고딕", "malgun.ttf");

			registFont(context, "Malgun Gothic", "malgun.ttf");

			registFont(context, "HY중고딕", "H2GTRM.TTF");
			registFont(context, "HY목각파임B", "H2MKPB.TTF");
			registFont(context, "Franklin Gothic Medium", "framd.ttf");
			registFont(context, "HY울릉도M", "HYWULM.TTF");

			registFont(context, "HY신명조", "H2MJSM.TTF");
			registFont(context, "신명조", "H2MJSM.TTF");

			registFont(context, "바탕", "b_batang.ttf");
			registFont(context, "바탕체", "b_batang.ttf");
			registFont(context, "궁서", "UnGungseo.ttf");
			registFont(context, "궁서체", "UnGungseo.ttf");
			registFont(context, "Times New Roman", "times.ttf");
			registFont(context, "HY엽서L", "H2PORL.TTF");

			registFont(context, "명조", "NanumMyeongjo.ttf");
			registFont(context, "명조체", "NanumMyeongjo.ttf");
			registFont(context, "나눔명조", "NanumMyeongjo.ttf");
			registFont(context, "한양신명조", "H2MJSM.TTF");
			registFont(context, "HY신명조", "H2MJSM.TTF");
			registFont(context, "HY신명조M", "H2MJSM.TTF");

			registFont(context, "Arial", "arial.ttf");
			registFont(context, "Verdana", "verdana.ttf");
			registFont(context, "Tahoma", "tahoma.ttf");

			registFont(context, "휴먼명조", "humanmj.ttf");

			registFont(context, "함초롬바탕", "HANBatang.ttf");
			registFont(context, "함초롬돋움", "HANDotum.ttf");
		}
	}

	/**
	 * Copies the asset into the font directory and registers it only if the file exists
	 * afterwards, so a failed copy skips registration without an error. Unlike the Context
	 * overload of registFont, it does not look the file up through FileManager.
	 */
	private void registFontAsFallback(Context context, String fontName, String nativeFontName) {
		File fontDir = Util.getFontDir(context);
		Util.copyAssetIfNotExists(context.getAssets(), nativeFontName, fontDir);

		File file = new File(fontDir, nativeFontName);
		if (file.exists())
			registFont(fontName, file.getAbsolutePath());
	}

	/**
	 * FileManager.fontFilePath returning null means the file was not found; then nothing reaches
	 * the native side and only a debug line is logged.
	 */
	private void registFont(Context context, String fontName,
			String nativeFontName) {
		String fontpath = FileManager.fontFilePath(context, nativeFontName);
		if (fontpath != null) {
			Logger.d("regist font %s : %s", fontName, fontpath);
			registFont(fontName, fontpath);
		} else {
			Logger.d("do not regist font %s : %s", fontName, nativeFontName);
		}
	}

	public native void init(String rtf3fontName, String rtf3fontBoldName);

	/**
	 * Both Java callers pass an absolute file path as the second argument.
	 */
	public native void registFont(String fontName, String rtfFontName);

	public native String[] getSystemFontList();

	public String[] getUsableFontList() {
		// Fonts that are empty or bundled internally are hidden from the list
		class Filter {
			boolean isHiddenFont(String font) {
				// Lowercasing first makes every prefix check below case-insensitive, so "Nanum"
				// and "NANUM" are both hidden.
				font = font.toLowerCase();
				if (font.isEmpty())
					return true;

				if (font.startsWith("_fallback_"))
					return true;

				if (font.startsWith("nanum"))
					return true;

				if (font.startsWith("droid"))
					return true;

				if (font.startsWith("xits"))
					return true;

				return false;
			}
		}

		Filter filter = new Filter();

		String[] fonts = getSystemFontList();
		// The TreeSet drops exact duplicates but orders case-sensitively, so the list is sorted
		// again below; for input "Beta", "alpha", "Alpha", "_fallback_x", the set holds "Alpha",
		// "Beta", "alpha" after filtering.
		TreeSet<String> result = new TreeSet<String>();
		for (String font : fonts)
			if (!filter.isHiddenFont(font))
				result.add(font);

		List<String> sortedList = new ArrayList(result);
		// The case-insensitive sort turns that example into "Alpha", "alpha", "Beta";
		// Collections.sort is stable, so names equal apart from case keep their set order.
		Collections.sort(sortedList, String.CASE_INSENSITIVE_ORDER);
		return sortedList.toArray(new String[sortedList.size()]);
	}

	public native void surfaceChanged(int width, int height, int x, int y);

	/**
	 * Places the surface at origin 0,0.
	 */
	public void surfaceChanged(int width, int height) {
		surfaceChanged(width, height, 0, 0);
	}

	public native void resetSurface();

	private native boolean isPasswordProtectedFile(String openPath,
			String tempPath);

	/**
	 * Returns false without calling the engine when the path is null or no file exists there.
	 * Otherwise it creates a scratch directory in the cache named "__" plus the current
	 * millisecond time, lets the native check use it, and deletes the whole tree before returning.
	 */
	public boolean isPasswordProtectedFile(Context context, String openPath) {
		boolean bPassword = false;
		if (openPath != null) {
			File file = new File(openPath);
			if (file.exists()) {
				File tempDir = new File(context.getCacheDir(), "__"
						+ System.currentTimeMillis());
				if (!tempDir.exists())
					tempDir.mkdirs();

				String tempPath = tempDir.getAbsolutePath();

				bPassword = isPasswordProtectedFile(openPath, tempPath);

				Util.deleteDirTree(tempDir);
			}
		}
		return bPassword;
	}

	public native void openDocument(String openPath, String tempPath,
			String password, int zoomType, float zoomRate, boolean disable);

	/**
	 * The combined result packs two codes; for 53 this returns 3, the read-password outcome, while
	 * the method below returns 5, the write-password outcome.
	 */
	public static int decodeUpdateReadPasswordResult(int result) {
		return result % 10;
	}

	public static int decodeUpdateWritePasswordResult(int result) {
		return result / 10;
	}

	/**
	 * Works on one decoded code, not the packed value: only 1, 2 and 5 count as not failed, so 0,
	 * 3, 4 and any other value report failure. For example, decoding 53 gives 3 for the read
	 * password, which counts as failed.
	 */
	public static boolean isUpdatePasswordFailed(int result) {
		return !(result == UPDATE_PASSWROD_DO_NOTHING
				|| result == UPDATE_PASSWROD_EMPTY_PASSWORD
				|| result == UPDATE_PASSWROD_SUCCESS);
	}

	public native void cancelOpenDocument();

	private native int getFileType(String openPath, String tempPath);

	/**
	 * Uses the same scratch-directory pattern as isPasswordProtectedFile but calls the engine
	 * without checking the path for null or for existence first.
	 */
	public int getFileType(Context context, String path) {
		File tempDir = new File(context.getCacheDir(), "__"
				+ System.currentTimeMillis());
		if (!tempDir.exists())
			tempDir.mkdirs();

		String tempPath = tempDir.getAbsolutePath();

		int result = getFileType(path, tempPath);

		Util.deleteDirTree(tempDir);

		return result;
	}

	public native void delete();

	public native void writeToPDF(String pdfPath, String tempPath);

	public native void writeToPDFAnnots(String pdfPath);

	private native int saveDocument(String savePath, String tempPath,
			boolean essential);

	public native void saveTemp(String path, String password);

	public native String saveTempSync(String path, String password);

	public native void setUnsavedTempChanges(boolean status);

	public boolean hasUnSavedChanges() {
		// Reports unsaved changes while either history is non-empty, so a document whose edits
		// were all undone still counts as changed because redo entries remain.
		return hasUndo() || hasRedo();
	}

	public native boolean isWriteProtected();

	public native boolean isReadProtected();

	public native void tryUpdatePassword(String currReadPw, String newReadPw,
			String currWritePw, String newWritePw);

	public native boolean isWritePasswordUnlocked();

	public native void tryUnlockWritePassword(String password);

	public native void setCreatorAndDate(String creator);

	public native void setLastModifierAndDate(String lastModifier);

	public native void setPageLoadingMessage(String message);

	public native void showLayoutGuide(boolean b);

	public native void setSlideShowMode(boolean slideShowMode);

	public native boolean isSlideShowMode();

	public native void slideShowMove(boolean bNext);

	public native int getCurrentPageIndex();
	
	public native int getSelectedSlideIndex();

	public native void scrollToPage(int pageIndex);

	public native void scrollToCell(int sheetIndex, int row, int col);

	public native int getDocumentType();

	/*
	 * Saves into a temporary file next to the target first and replaces the
	 * target only when saving succeeded.
	 */
	public int save(String savePath, String efs_root_path, boolean essential) {
		// For savePath "/d/report.docx" the prefix is "report.docx___" and the suffix ".docx", so
		// the scratch file is created in /d with a generated name between them; the "___" keeps
		// the prefix at the three characters createTempFile needs even for a one-letter name.
		File file = new File(savePath);
		String prefix = file.getName() + "___";
		String ext = "." + Util.getFileExtention(savePath);
		int result = -1;
		String tempPath;
		try {
			File tempFile = File.createTempFile(prefix, ext, file.getParentFile());
			tempPath = tempFile.getAbsolutePath();
		} catch (IOException e) {
			// Returns -1, without calling the engine, when the scratch file cannot be created, for
			// example in a directory that cannot be written.
			return result;
		}
		// The native side writes into the scratch file; efs_root_path is passed as the native
		// temporary-directory argument.
		result = saveDocument(tempPath, efs_root_path, essential);
		if (!savePath.equals(tempPath)) {
			File savedFile = new File(tempPath);
			// Only 0 from saveDocument counts as success: the old target is removed before the
			// rename so the rename does not meet an existing file, while on any other code the
			// partial scratch file is deleted and the target is left as it was.
			if (result == 0) {
				file.delete();
				savedFile.renameTo(file);
			} else if (savedFile.exists()) {
				savedFile.delete();
			}
		}
		return result;
	}

	public native boolean isNFormat();

	public native void moveToInternalLink(byte[] data);

	public native void moveToInternalFirst();

	public native int getPageCount();

	public native int getOffsetY();

	public native float getScale();

	public native String[] getDocumentInfoList();

	public native Point getLeftTopOfPage(int page);

	public native void scrollEvent(int x1, int y1, int x2, int y2, int dx, int dy);

	public native void fwdDeleteEvent();

	public native void prevDeleteEvent();

	public native void upEvent(int x, int y);

	public native void downEvent(int x, int y);

	public native void tapEvent(int x, int y);

	public native boolean isEventQueueEmpty();

	public native void onKeyboardEvent(boolean isDown, int keyCode);

	public native void hideKeyboardEvent();

	public native void doubleTapEvent(int x, int y);

	public native void longPressEvent(int x, int y);

	public native void flingEvent(int duration, int x1, int y1, int x2, float dx, float dy);

	public native void zoomEvent(int x, int y, float scale, int status);

	public native void moveCaret(int arrow);

	public native void clearCaret();

	public native void handleScroll();

	public void renderToAppSendEvent(AppEvent appEvent) {
		// Message.obtain takes a message from the shared pool; the event type becomes the message
		// code and the event itself the payload, and Handler.sendMessage may be called from any
		// thread, so this works off the Handler's own thread too.
		Message m = Message.obtain();
		m.what = appEvent.getType();
		m.obj = appEvent;
		handler.sendMessage(m);
	}

	public native void createThumbnail(String outPath, int pageIndex, long prefix, int width);

	public native void requestSlideLayoutThumbnail(String outPath, int width, int height);

	public native void clearUndoRedo();

	public native void onPaste(String filePath);

	public void renderToAppDocumentOpened(int docType, int totalPageCount, int pageWidth, int pageHeight) {
		// Wraps the opening results in one event and posts it through the same Handler path as
		// every other event.
		DocumentOpenedEvent ev = new DocumentOpenedEvent();
		ev.setDocType(docType);
		ev.setTotalPageCount(totalPageCount);
		ev.setPageWidth(pageWidth);
		ev.setPageHeight(pageHeight);
		renderToAppSendEvent(ev);
	}

	public native void onCopy();

	public native void onCut();

	public native boolean hasCopy();

	public native void setEnableThumbnailXml(boolean isWrite, int bmpSize);

	public native void setEnableMultiThreadImage(boolean enable);

	public native void setEnableDrawImage(boolean enable);

	public native String getSelectedCellText();

	public native void changeCellText(int row, int col, String text, boolean refresh);

	public native void removeCellToCurrentPosition();

	public native void insertCellToCurrentPosition();

	public native void hideCurrentCell();

	public native void showHiddenCell();

	public native void addComment(String cellText, String name);

	public native void updateComment(int cell, String cellText, String name);

	// Index -1 addresses the currently selected cell
	public void updateCellComment(String cellText, String name) {
		updateComment(-1, cellText, name);
	}

	public native void updateCommentText(int cell, byte[] text);

	public native void updateCommentAuthor(int cell, String author);

	public native void deleteComment(int cell);

	public native String commentDate(int cell);

	public native String commentAuthor(int cell);

	public native String commentText(int cell);

	public native boolean hasComment();

	public native boolean getMemoShowMode();

	public native void setCellSelectionEnable(boolean enable);

	public native void updateCellCommentText(byte[] bytes);

	public native void beginEditSyleMode();

	public native void endEditSyleMode();

	public native int getCellRowNameAreaWidth();

	public native int getCellColumnNameAreaHeight();

	public native void findInit();

	private native boolean findText(byte[] text, boolean includeAnchor, boolean forward, boolean cellWithinSheet);

	public boolean findNext(String text, boolean includeAnchor, boolean cellWithinSheet) {
		// String.getBytes() encodes with the platform default charset, which is UTF-8 on Android;
		// findNext and findPrev differ only in the forward flag they pass.
		return findText(text.getBytes(), includeAnchor, true, cellWithinSheet);
	}

	public boolean findPrev(String text, boolean includeAnchor, boolean cellWithinSheet) {
		return findText(text.getBytes(), includeAnchor, false, cellWithinSheet);
	}

	public native void findDispose();

	public native void deleteSelected();

	private native boolean replaceText(byte[] bTargetText, byte[] bReplaceText, boolean bMatchWholeCellContent);

	public boolean replaceText(String targetText, String replaceText, boolean bMatchWholeCellContent) {
		// Both strings are encoded the same way before reaching the private native overload.
		return replaceText(targetText.getBytes(), replaceText.getBytes(), bMatchWholeCellContent);
	}

	public native boolean hasCellSelection();

	private native int replaceAllText(byte[] bTargetText, byte[] bReplaceText, boolean bMatchWholeCellContent);

	public int replaceAllText(String targetText, String replaceText, boolean bMatchWholeCellContent) {
		// Passes back the engine's integer unchanged after encoding both strings as in
		// replaceText.
		return replaceAllText(targetText.getBytes(), replaceText.getBytes(), bMatchWholeCellContent);
	}

	public native boolean isLastSelectedNameCell();

	public native void showMemoHighlight(boolean bShow);

	public native int setSheetIndex(int index);

	public native String[] getSheetNames();

	public native void deleteSheet(int index);

	public native void appendNewSheet();

	public native void moveSheet(int from, int to);

	public native void copySheet(int index);

	public native int[] getSheetHiddenState();

	public native void setSheetHiddenState(int index, boolean hide);

	public native boolean hasFilterOnSheet();

	public native void filterSort(int column, int exceptHeaderLines, int sortDirection,
			boolean enableExponent);

	public native String[] getFilteredList(int row, int col, int selectedSheetIndex);

	public native String[] getNotFilteredList(int row, int col, int selectedSheetIndex);

	public native void resetFilter(String[] list, boolean[] ret, int row, int col, int selectedSheetIndex);

	public native void deleteAutoFilter();

	public native void setAutoFilter();

	public native int getFilterSortState(int row, int col, int selectedSheetIndex);

	public native void insertCaretToSelectedShape();

	public native void fastScroll(int offset);

	public native void viewSharingModeStart(int idx, int direction, int width);

	public native void viewSharingModeNext(boolean needSlidePage);

	public native void viewSharingModePrev(boolean needSlidePage);

	public native void viewSharingModeMove(int offsetY, int direction);

	public native void viewSharingModeFinish();

	public native void changeViewSharingModeEditLevel(int level);

	public native boolean isViewSharingMode();

	public native void updateSurface(CustomSurfaceView v, Surface surface);

	public native void deleteSelectedShape();

	public native void changeSelectedStyle(int type, int weight, int hml);

	public native boolean getStyle(TextStyle style);

	public native boolean getStyle(ParaStyle style);

	public native boolean getStyle(ShapeStyle style);
	
	public native void undo();

	public native void redo();

	/**
	 * hasUnSavedChanges is built on this and hasRedo.
	 */
	public native boolean hasUndo();

	public native boolean hasRedo();

	public native void inputTextEvent(byte[] text);

	public native void inputTextEvent(byte[] text, boolean useStyle, TextStyle style);

	public native void changeSelectedFontName(String fontName);

	public native void updateNumberingType(int type);

	public native void updateNumberingLevel(int level);

	public native boolean isReadOnly();

	public native boolean isOmittedFile();

	public native void insertImageEvent(byte[] imagePath, int imageType);

	public native boolean hasCarret();

	public native void showCarret();

	public native void reflowViewToggle();

	public native boolean hasBookmark();

	public native void setBookmark(int[] data, boolean isAdd);

	public native void scrollDistance(int x, int y);

	public native void insertParagraphEvent();

	public native void insertShapeEvent(int shapeType, boolean isFix);

	public native void changeSheetName(int arrIndex, String name);

	public native int[] getSheetIds();

	public native void getSlideNote(int nPageIndex);

	public native String getSlideNoteText(int nPageIndex);

	public native void freezeSheetPane(boolean bFreeze);

	public native boolean getFreezeSheetPaneState();

	public native void mergeSelectedCell();

	public native void unmergeSelectedCell();

	public native boolean isSelectedOneCell();

	public native boolean isSelectedMergedCell();

	public native boolean isSheetColumnSelected();

	public native boolean isSheetRowSelected();

	public native boolean hasMultipleContentsCell();

	public native boolean hasShapeSelection();

	public native boolean hasTableSelection();

	public native boolean hasTableCellSelection();

	public native boolean hasTextSelection();

	public native void setReadOnly(boolean readOnly);

	public native void moveSlidePage(int from, int to, long prefix, String folder);

	public native void cloneSlidePage(int idx, int newIdx);

	public native void insertSlidePage(int container, int atomID);

	public native void deleteSlidePage(int slideIndex);

	public native int getTotalDocumentHeightInScreenPx();

	public native Point getScreenPosFromDocPos(int x, int y);

	public native Point getDocPosFromScreenPos(int x, int y);

	public native int getSelectedSheetIndex();

	public native boolean hasImageSelection();
}
