package com.quatenix.office;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.quatenix.office.log.LoggingManager;
import com.quatenix.office.nhn.NHNClickLog;
import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.persist.History;
import com.quatenix.office.persist.HistoryManager;
import com.quatenix.office.styleeditor.StyleEditorMainFragment;
import com.quatenix.office.styleeditor.StyleManager;
import com.quatenix.office.utils.ActionItemListener;
import com.quatenix.office.utils.BackKeyHandleView;
import com.quatenix.office.utils.ClipBoard;
import com.quatenix.office.utils.ConfigUtil;
import com.quatenix.office.utils.ConfirmPopupWindow2;
import com.quatenix.office.utils.CustomActionBarView;
import com.quatenix.office.utils.KeyboardStatusTracker;
import com.quatenix.office.utils.Util;

import java.io.File;
import java.util.List;

public class MainActivity extends AppCompatActivity implements ActionItemListener, StyleManager {
	boolean isCalledFromQuatenixOffice = false;

	private ClipBoard 								clipBoard;
	private HistoryManager 							historyManager;
	private History									history;

	private FrameLayout viewMainLayout;
	private NativeQuatenixOffice nativeQuatenixOffice;

	private int										documentType;

	private CustomSurfaceView						surface;
	private SheetBarView sheetbarView;
	private File tempDirRoot;
	private FindReplaceView findReplaceView;

	private boolean 								invalidFile;
	private boolean 								deleteAutoSaveOnFinish;

	private int 									timeMeasurementKey;
    private RelativeLayout editorLayout;
	/**
	 * Order sets back-key priority: cleanSubView closes the first of these views that is present
	 * and handles only that one per press.
	 */
	private final int[] removableViewIds = {
			R.id.file_save,
			R.id.font_color,
			R.id.shape,
			R.id.style_menu,
			R.id.shape_style_editor,
			R.id.cell_style_editor,
			R.id.word_thumbnail,
			R.id.cell_func_selector
	};

	private List<File> deleteOnDestoryFiles;

	private KeyboardStatusTracker keyboardStatus;
	private boolean isTxt;

	private boolean isHwp;
	private boolean isReflow;

	private void openDocument(String password, long popupWindowDelay) {
		String filePath = getDocumentFilePath();
		boolean loadAutoSave = getIntent().getBooleanExtra("loadAutoSave", false);

        if (filePath == null && !loadAutoSave) {
            return;
        }



		String fileName = getFileName();
		if (fileName != null && !fileName.equals("") && ConfigUtil.isNaverOrWorksOrNCS()) {
			NHNService.setDocumentName(fileName);
		}


		// An auto save left from an earlier session prompts the user before the file opens. When
		// loadAutoSave is set, the prompt is skipped.
		File f = Util.getAutoSaveFile(tempDirRoot);
		if (!loadAutoSave && f != null && f.exists()) {
			final ConfirmPopupWindow2 window = new ConfirmPopupWindow2(this);
			window.setTitle(R.string.information);
			LayoutInflater inflater = LayoutInflater.from(this);
			View messageView = inflater.inflate(R.layout.confirm_message, null);
			window.setView(messageView);

			TextView tv = (TextView) messageView.findViewById(R.id.confirm_message);
			tv.setText(R.string.auto_save_exist);
			window.setOnClickListener(
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Restoring relaunches this activity with loadAutoSave set.
							// deleteAutoSaveOnFinish is cleared so onDestroy of this instance
							// keeps tempDirRoot, which holds the auto save the new instance will
							// load.
							NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 521, 562, 540);
							deleteAutoSaveOnFinish = false;
							Intent i = new Intent(getIntent());
							i.putExtra("loadAutoSave", true);
							startActivity(i);
							finish();
							window.dismiss();
						}
					},
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 520,561, 539);
							openDocumentImpl(password, popupWindowDelay);
							window.dismiss();
						}
					});
			// A positive delay posts the popup instead of showing it right away.
			if (popupWindowDelay > 0) {
				editorLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						window.show();
					}
				}, popupWindowDelay);
			} else {
				window.show();
			}
		} else {
			openDocumentImpl(password, popupWindowDelay);
		}

	}

	private void openDocumentImpl(String password, long popupWindowDelay) {

		String filePath = getDocumentFilePath();
		boolean loadAutoSave = getIntent().getBooleanExtra("loadAutoSave", false);

        if (filePath == null && !loadAutoSave) {
            return;
        }

		// The password check runs only when no password was given and a real path exists. Auto
		// save loads never go through the password prompt.
		if ((password == null || password.isEmpty()) && filePath != null) {
			boolean isPassword = nativeQuatenixOffice.isPasswordProtectedFile(this, filePath);
			if (loadAutoSave == false && isPassword) {
				if (popupWindowDelay <= 0) {
					tryOpenPasswordFile(false);
					return;
				} else {
					Runnable r = new Runnable() {
						@Override
						public void run() {
							tryOpenPasswordFile(false);
						}
					};
					findViewById(R.id.editor).postDelayed(r, popupWindowDelay);
					return;
				}
			}
		}

		File f;

		f = new File(tempDirRoot, "thumbnail");
		if (!f.exists()) {
			f.mkdirs();
		}

		// f ends on the "work" directory, and that directory becomes cachePath below.
		f = new File(tempDirRoot, "work");
		if (!f.exists()) {
			f.mkdirs();
		}


		showProgressDialog(R.string.message_loading_file);

        isHwp = false;
        if (filePath != null) {
            // Upper-casing makes the extension checks case-insensitive, so "a.hwp" and "A.HWP"
            // both match. isTxt is only reassigned when a path exists.
            String filePathUpper = filePath.toUpperCase();
            isHwp = filePathUpper.endsWith(".HWP") || filePathUpper.endsWith(".HML");
			String fileNameUpper = filePathUpper;
			isTxt = fileNameUpper.endsWith(".TXT") || fileNameUpper.endsWith(".TEXT");
        }

		String cachePath = f.getAbsolutePath();

		String path = filePath;

		if (loadAutoSave == true) {
			File autoSaveFile = Util.getAutoSaveFile(tempDirRoot);
			if (autoSaveFile != null) {
				path = autoSaveFile.getAbsolutePath();
			}
		}

		boolean reflow = history.isReflow();
		int offsetY = history.getOffsetY();
		float scale = history.getScale();

		// Non-phone sizes always open without reflow.
		if (Util.isPhoneSize(this) == false) {
			history.setReflow(reflow = false);
		} else {

			if (this.isTxt) {
				if (ConfigUtil.isNaverOrWorksOrNCS()) {
					reflow = true;
				} else if (ConfigUtil.isQuatenixAll()) {
					reflow = false;
				}
			} else {
				// A changed view mode invalidates the stored offset and scale
				boolean lastViewMode = isLastViewModeReflow();
				offsetY = (lastViewMode == reflow) ? history.getOffsetY() : 0;
				scale = (lastViewMode != reflow) ? -1 : scale;
				reflow = lastViewMode;
			}

			history.setReflow(reflow);

		}

		if (ConfigUtil.isNaverOrWorksOrNCS()) {
			LoggingManager.setStartTime(null, "document", "open", timeMeasurementKey);
		}

		// offsetY and scale come from history. For sheets, offsetY holds the selected sheet index
		// saved in onPause.
		nativeQuatenixOffice.openDocument(path, cachePath, password, offsetY, scale, reflow);
	}

	private boolean isLastViewModeReflow() {
		boolean lastViewMode = getPreferences(Context.MODE_PRIVATE).getBoolean("lastViewMode", false);
		return lastViewMode;
	}

	private void setLastViewMode(boolean isReflow) {
		SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("lastViewMode", isReflow);
		// commit writes synchronously, so the value is stored before this returns.
		edit.commit();
	}


	private int currentTempNum = -1;

	private void startAutoSavePeriod() {
		Logger.d("restart auto save period");
		View editor = findViewById(R.id.editor);
		// Removing first keeps at most one pending periodic save. The delay is 10 minutes (600000
		// ms).
		editor.removeCallbacks(autoSavePeriod);
		editor.postDelayed(autoSavePeriod, 1000 * 60 * 10);
	}

	private void startAutoSaveEdit() {
		View editor = findViewById(R.id.editor);
		// Each edit restarts the timer, so the save runs 20 s (20000 ms) after the last edit.
		editor.removeCallbacks(autoSaveEdit);
		editor.postDelayed(autoSaveEdit, 1000 * 20);
	}

	private void stopAutoSave(Runnable runnable) {
		View editor = findViewById(R.id.editor);
		editor.removeCallbacks(runnable);
	}

	private Runnable autoSaveEdit = new Runnable() {
		@Override
		public void run() {
			Logger.d("auto save edit");
			autoSaveTemp();
		}
	};

	private Runnable autoSavePeriod = new Runnable() {
		@Override
		public void run() {
			Logger.d("auto save period");
			autoSaveTemp();
		}
	};

	private void autoSaveTemp() {
		autoSaveTemp(false, false);
	}

	private void autoSaveTemp(boolean force, boolean sync) {
		Logger.d("start auto save temp (%b,%b)", force, sync);
		long startTime = System.currentTimeMillis();

		// Without force, a save happens only if there are unsaved changes.
		if (!force && !nativeQuatenixOffice.hasUnSavedChanges()) {
			Logger.d("auto save skip ...");
			return;
		}

		String fileType = ".word";
		if (documentType == 2) {
			fileType = ".slide";
		} else if (documentType == 3) {
			fileType = ".cell";
		}

		// Gives "autosave.word.pb", "autosave.slide.pb" or "autosave.cell.pb". documentType 2 is
		// slide, 3 is cell, and anything else is word.
		String fileName = "autosave" + fileType + ".pb";

		File tempRoot = new File(getCacheDir(), history.getTempDirName());
		if (!tempRoot.exists()) {
			tempRoot.mkdirs();
		}

		File f = new File(tempRoot, fileName);

		// A sync save finishes and renames the file before returning. The async save only starts
		// the native save.
		if (sync == true) {
			String filePath = nativeQuatenixOffice.saveTempSync(f.getAbsolutePath(), "___");
			postProcessAutoSave(filePath);
			long diff = System.currentTimeMillis() - startTime;
			Logger.d("auto save temp finished : %d", diff);
		} else {
			nativeQuatenixOffice.saveTemp(f.getAbsolutePath(), "___");

		}
	}

	private void postProcessAutoSave(String filePath) {
		if (filePath == null || filePath.isEmpty()) {
			return;
		}

		// Cut everything after ".pb" to get the final auto save file name
		int idx = filePath.lastIndexOf(".pb");
		String resultPath = filePath.substring(0, idx + 3);

		// A finished save makes a pending edit-triggered save unnecessary.
		stopAutoSave(autoSaveEdit);

		File file = new File(resultPath);
		// The older auto save is removed before the new file is renamed onto its name.
		if (file.exists()) {
			file.delete();
		}

		File f = new File(filePath);
		f.renameTo(file);

		String ext = ".docx";
		if (documentType == 2) {
			ext = ".pptx";
		} else if (documentType == 3) {
			ext = ".xlsx";
		}

		Util.createTempNumberFile(tempDirRoot, ext, currentTempNum);

		Logger.d("save temp result : %s", file.getAbsolutePath());
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startAutoSavePeriod();

		if (ConfigUtil.isNaverOrWorksOrNCS() && !isCalledFromQuatenixOffice) {
			NHNClickLog.Lifecycle.onResume(this);
		}

		final CustomSurfaceView view = (CustomSurfaceView) findViewById(R.id.custom_view);
		View sheetInputView = null;
		if (sheetbarView != null && sheetbarView.isSheetInputAreaVisibie()) {
			sheetInputView = sheetbarView.getSheetInputView();
		} else {
			sheetInputView = view;
		}
		// If the keyboard was showing but the input method lost its connection, it is restarted
		// and shown again after 200 ms. The target is the sheet input view if visible, else the
		// surface.
		if (view.isKeyboardShowing() == true) {
			final InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (mgr != null && mgr.isActive() == false) {
				if (sheetInputView != null) {
					final View focusView = sheetInputView;
					Runnable r = new Runnable() {
						@Override
						public void run() {
							mgr.restartInput(focusView);
							mgr.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
							mgr.showSoftInput(focusView, 0);
						}
					};
					view.postDelayed(r, 200);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		String uri = history.getUri().toLowerCase();
        // History is stored only for a non-empty uri that opened correctly, is not ".nfrm" and is
        // not a stream.
        if (uri.length() > 0 && invalidFile == false && uri.endsWith(".nfrm") == false
                && history.isStream(this) == false) {
			history.setScale(nativeQuatenixOffice.getScale());
			// For sheets (type 3), the offset field holds the selected sheet index instead of a
			// scroll offset.
			if (documentType == 3) {
				Logger.d("getSelectedSheetIndex : %d", nativeQuatenixOffice.getSelectedSheetIndex());
				history.setOffsetY(nativeQuatenixOffice.getSelectedSheetIndex());
			} else {
				history.setOffsetY(nativeQuatenixOffice.getOffsetY());
			}

			history.setDateTime(System.currentTimeMillis());
			historyManager.updateHistory(history);
		}

		// Both timers are cancelled so neither fires while paused.
		stopAutoSave(autoSavePeriod);
		stopAutoSave(autoSaveEdit);
		// A synchronous save while not finishing means the auto save is on disk before the
		// activity goes to the background.
		if (!isFinishing()) {
			autoSaveTemp(false, true);
		}

		if (ConfigUtil.isNaverOrWorksOrNCS()) {
			if (!isCalledFromQuatenixOffice) {
				NHNClickLog.Lifecycle.onPause(this);
			}
			LoggingManager.onPause(this);
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cleanup, native delete and history removal are skipped entirely for content intents.
		if (!Util.isContentIntent(getIntent())) {
			deleteTempSaveFile();

			if (ConfigUtil.isNaverOrWorksOrNCS()) {
				NHNService.clearDocumentName();
			}

			if (ConfigUtil.isNaverOrWorksOrNCS() && !isCalledFromQuatenixOffice) {
				NHNClickLog.Lifecycle.onDestroy(this);
			}

			final CustomSurfaceView view = (CustomSurfaceView) findViewById(R.id.custom_view);
			try {
				// Waits up to 100 × 50 ms = 5 s for the surface to become inactive before the
				// native document is deleted.
				for (int i = 0; i < 100 && view.isSurfaceActive(); i++) {
					Thread.sleep(50);
				}
			} catch (InterruptedException e) {
			}
			stopAutoSave(autoSavePeriod);
			stopAutoSave(autoSaveEdit);

			Logger.d("delete native quatenix office begin");
			nativeQuatenixOffice.delete();
			Logger.d("delete native quatenix office end");

			// Removes the whole temp tree, auto save included, unless a restore is pending.
			if (deleteAutoSaveOnFinish == true) {
				Logger.d("delete auto save YES");
				Util.deleteDirTree(tempDirRoot);
			} else {
				Logger.d("delete auto save NO");
			}

			if (invalidFile) {
				historyManager.deleteHistory(history);
			}

			if (history != null && history.isStream(this)) {
				historyManager.deleteHistory(history);
			}

			if (clipBoard != null) {
				clipBoard.dispose();
			}

			if (keyboardStatus != null) {
				keyboardStatus.dispose();
			}
		}

		if (this.deleteOnDestoryFiles != null) {
			File inDir = getCacheDir();
			File exDir = getExternalCacheDir();
			// If either cache directory is unavailable, nothing is deleted.
			if (inDir != null && exDir != null) {
				String internalCacheDir = inDir.getAbsolutePath();
				String externalCacheDir = exDir.getAbsolutePath();
				for (File f : deleteOnDestoryFiles) {
					if (f.exists() == false) {
						Logger.d("ignore file : %s", f.getAbsolutePath());
						continue;
					}
					String path = f.getAbsolutePath();
					// Only files under the internal or external cache directory are deleted.
					// Others are logged and left in place.
					if (path.startsWith(internalCacheDir) || path.startsWith(externalCacheDir)) {
						Logger.d("delete file : %s", f.getAbsolutePath());
						Util.deleteDirTree(f);
					} else {
						Logger.d("ignore file : %s", f.getAbsolutePath());
					}
				}
			}
		}

		super.onDestroy();
	}

	/**
	 * Returns true if the cell input area was hidden or the sheet bar was shown again.
	 */
	public boolean closeCellInputArea(boolean showSheetbar) {
		boolean result = false;

		View sheetInput = findViewById(R.id.sheet_input_area);
		if (sheetInput.getVisibility() == View.VISIBLE) {
			if (sheetbarView != null) {
				sheetbarView.hideCellInputOverlay();
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(sheetInput.getWindowToken(), 0);
			sheetInput.setVisibility(View.GONE);
			result = true;
		}

		if (documentType == 3) {
			if (showSheetbar && findViewById(R.id.sheetbar).getVisibility() != View.VISIBLE) {
				findViewById(R.id.sheetbar).setVisibility(View.VISIBLE);
				result = true;
			}
		}

		return result;
	}

	/**
	 * Each call closes one layer and returns true, in this priority order. It returns false when
	 * nothing was open.
	 */
	public boolean cleanSubView() {
		boolean result = false;
		if (findReplaceView.isVisible()) {
			findReplaceView.setVisible(false);
			getSupportActionBar().show();
			setEnableSlideNavigation(true);
			return true;
		}

		if (isStyleEditorVisible()) {
			StyleEditorMainFragment editor = getStyleEditor();
			if (editor != null) {
				if (!editor.onBackPressed()) {
					hideStyleEditor();
				}
				return true;
			}
		}

		for (int viewId : removableViewIds) {
			View view = findViewById(viewId);
			// A view that handles the back key itself is given the key and is not removed.
			if (view instanceof BackKeyHandleView) {
				((BackKeyHandleView) view).backKeyPressed();
				return true;
			}
			if (view != null) {
				if (view.getId() == R.id.word_thumbnail) {
					updateActionBarToNormalMode();
				}
				ViewGroup parent = (ViewGroup) view.getParent();
				parent.removeView(view);
				CustomActionBarView actionBar = (CustomActionBarView) getSupportActionBar().getCustomView();
				actionBar.showActionBar();
				return true;
			}
		}

		if (closeCellInputArea(true)) {
			return true;
		}

		// styleClose does not return here, so the large cell function wrapper is also checked in
		// the same call.
		if (viewMainLayout.getChildCount() > 0) {
			result = true;
			styleClose();
		}

		ViewGroup largeCellFuncWrapper = (ViewGroup)findViewById(R.id.large_cell_function_wrapper);
		if (largeCellFuncWrapper.getChildCount() > 0) {
			largeCellFuncWrapper.removeAllViews();
			largeCellFuncWrapper.setVisibility(View.VISIBLE);
			return true;
		}

		return result;
	}

	/**
	 * Unlike cleanSubView, this closes the save view and every view in viewMainLayout at once, and
	 * re-enables the keyboard.
	 */
	public boolean closeSubView() {
		boolean result = false;
		View save = findViewById(R.id.file_save);
		if (save != null) {
			editorLayout.removeView(save);
			result = true;
		}

		if (viewMainLayout.getChildCount() > 0) {
			result = true;
			surface.setEnableKeyboard(true);
			viewMainLayout.removeAllViews();
		}

		return result;
	}

	@Override
	public void onBackPressed() {
		processBack();
	}
}
