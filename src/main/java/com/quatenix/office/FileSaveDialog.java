/*
 * Shows a "save as" dialog where the user names the document, picks an output extension and
 * chooses a local folder or a cloud target, then has the hosting MainActivity write the file.
 * onCreateDialog reads the fragment arguments (docType, isHwp, filepath, newDocument, isEncrypted)
 * to fill the name field, the extension button and saveDirPath, and wires the "next" button
 * according to ConfigUtil flags. One route goes through checkFileTypeChangedAndSave, which may ask
 * for confirmation before processSave; the other calls saveFile or saveCloudFile directly. Cloud
 * saves write a copy into a timestamped folder under the external cache and finish in
 * onActivityResult. Local saves write straight into saveDirPath, or show an overwrite dialog when
 * the file already exists. saveFilePath and tempSaveDir carry state from the start of a cloud save
 * to its result, and only saveFilePath is kept across recreation.
 */
package com.quatenix.office;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.ListPopupWindow;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quatenix.filemanager.DirectorySelectedActivity;
import com.quatenix.office.cloud.NDrive;
import com.quatenix.office.gcs.GcsApi;
import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.utils.ConfigUtil;
import com.quatenix.office.utils.ConfirmPopupWindow2;
import com.quatenix.office.utils.DocumentProviderUtil;
import com.quatenix.office.utils.MessagePopupWindow;
import com.quatenix.office.utils.OnSingleClickListener;
import com.quatenix.office.utils.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileSaveDialog extends DialogFragment {

	/**
	 * Request codes for startActivityForResult and the cloud helpers; onActivityResult dispatches
	 * on them. saveCloudFile also uses REQUEST_NDRIVE_SAVE_AS, so both upload paths share one
	 * result branch.
	 */
	private static final int REQUEST_LOCAL = 1000;
	private static final int REQUEST_NDRIVE_SAVE_AS = 1001;
	private static final int REQUEST_LOCAL_SELECT_PATH = 1003;
	private static final int REQUEST_CLOUDE_SELECT_PATH = 1004;
	/**
	 * Set only through setGcsApi. onCreateDialog uses it directly when ConfigUtil.isQuatenixAll()
	 * holds, so it must be set before the dialog is created in that mode.
	 */
	private GcsApi gcsApi;

	/**
	 * Filled by initFileTypeLogMapping; keys have the form "<initial type>-<chosen type>", as
	 * built in sendFileTypeSelectionLog.
	 */
	private Map<String, Integer> fileTypeLogMapping;
	private MainActivity context;
	/**
	 * Local target folder. While it is null, saveFile shows a toast instead of writing.
	 */
	private String saveDirPath = null;
	/**
	 * Cloud folder shown in the path label; saveCloudFileId is sent as "parentId" by
	 * saveCloudFile. A REQUEST_CLOUDE_SELECT_PATH result replaces both.
	 */
	private String saveCloudDirPath = "/";
	private String saveCloudFileId = "0";
	/**
	 * Absolute path of the temp copy written for the latest upload. It is put into the saved
	 * instance state so onActivityResult can still report it after recreation.
	 */
	private String saveFilePath = null;
	/**
	 * Folder that holds the temp copy; deleted once the upload succeeds. It is not saved across
	 * recreation.
	 */
	private String tempSaveDir;
	private String fileName;
	/**
	 * Stays null for new documents and for paths that cannot be saved to, which makes
	 * getDefaultSaveExtention fall back to initialFileType and then to docType.
	 */
	private String initialFilePath = null;
	private String initialFileType = null;
	private TextView fileTypeButton;
	private boolean newDoc;
	private int docType;
	private boolean hwp;
	private boolean encrypted;

	/**
	 * Prefers the public Downloads folder and falls back to the external storage root when
	 * Downloads is missing or is not a directory.
	 */
	public static String getDefaultSavePath() {
		File savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		if (savePath.exists() && savePath.isDirectory()) {
			return savePath.getAbsolutePath();
		} else {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Must run before any click can reach sendFileTypeSelectionLog, which reads the map
		// without a null check.
		initFileTypeLogMapping();
		// Only saveFilePath is restored here; every other field is rebuilt from the arguments
		// below.
		if (savedInstanceState != null) {
			saveFilePath = savedInstanceState.getString("saveFilePath");
		}

		Dialog dialog = new Dialog(getActivity(), R.style.AppThemeDialog);
		// Lets the window shrink when the soft keyboard opens, rather than the keyboard covering
		// it.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialog.setContentView(R.layout.file_save);

		// context supplies the current file name below and the toast context in saveFile, so it
		// must be set before the arguments are read.
		context = (MainActivity) Util.getActivity(getActivity());

		ViewGroup root = (ViewGroup) dialog.findViewById(R.id.file_save);
		View prevButton = root.findViewById(R.id.actionbar_popup_left);
		Util.setTextViewText(prevButton, R.string.btn_prev);
		View titleText = root.findViewById(R.id.actionbar_popup_title);
		Util.setTextViewText(titleText, R.string.saveas);
		View nextButton = root.findViewById(R.id.actionbar_popup_right);
		Util.setTextViewText(nextButton, R.string.next);
		// In this mode "next" sends the type-change log, then goes through
		// checkFileTypeChangedAndSave, which may show a confirmation first.
		if (ConfigUtil.isNaverOrWorksOrNCS()) {
			nextButton.setVisibility(View.VISIBLE);
			nextButton.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void onSingleClick(View v) {
					sendFileTypeSelectionLog();
					NHNService.sendNClicks(docType, 454, 476, 487); // save as
					checkFileTypeChangedAndSave();
				}
			});
		}

		// When this flag and the previous one both hold, this listener is set second and replaces
		// the earlier one. "next" then skips the type-change confirmation and branches on the
		// quatenix radio group.
		if (ConfigUtil.isQuatenixAll()) {
			gcsApi.updateSaveAsActivity(root);

			nextButton.setVisibility(View.VISIBLE);
			final RadioGroup typeGroupQuatenix = (RadioGroup) root.findViewById(R.id.radio_group_type_quatenix);
			nextButton.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void onSingleClick(View v) {
					int checkedRadioButtonId = typeGroupQuatenix.getCheckedRadioButtonId();
					// Only the local button goes to saveFile; any other checked id, including none
					// (-1), goes to saveCloudFile.
					if (checkedRadioButtonId == R.id.btn_load_local_quatenix) {
						saveFile();
					} else {
						//Save to cloud
						saveCloudFile();
					}
				}
			});
		}
		prevButton.setOnClickListener(mClickListener);

		Bundle args = getArguments();
		// Defaults for when the arguments lack these keys.
		docType = 0;
		hwp = false;
		newDoc = false;
		if (args != null) {
			docType = args.getInt("docType", 0);
			hwp = args.getBoolean("isHwp", false);
			fileName = context.getFileName();
			if (fileName != null) {
				// Cuts at the last dot, so "report.v2.docx" becomes "report.v2"; a name with no
				// dot is kept whole.
				int pos = fileName.lastIndexOf('.');
				if (pos >= 0) {
					fileName = fileName.substring(0, pos);
				}
			}
			newDoc = args.getBoolean("newDocument", false);
			// The raw "filepath" argument is used only when Util.createLocalPath returns null.
			String filePath = Util.createLocalPath(getActivity(), args);
			if(filePath == null) {
				filePath = args.getString("filepath");
			}
			// New documents, missing paths and paths rejected by Util.isSaveEnabledPath start in
			// the default folder with no initial path. The extension is still taken from filePath,
			// which may be null here.
			if (newDoc || filePath == null || filePath.isEmpty() || !Util.isSaveEnabledPath(getContext(), new File(filePath))) {
				saveDirPath  =getDefaultSavePath();
				initialFilePath = null;
				initialFileType = Util.getFileSaveExtention(filePath, docType);
			} else {
				initialFilePath = filePath;
				initialFileType = Util.getFileSaveExtention(initialFilePath, docType);
				// An existing, saveable file starts in its own folder, unless getSaveDirPath
				// redirects to the default.
				saveDirPath = getSaveDirPath(filePath);
			}

		}

		final EditText fileNameView = (EditText) root.findViewById(R.id.txt_filename);
		// If any char in the inserted text is a UTF-16 surrogate (0xD800–0xDFFF), the whole
		// insertion is dropped. Characters outside the Basic Multilingual Plane, such as most
		// emoji, therefore cannot enter the name. Returning null accepts the text unchanged.
		InputFilter surrogateFilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					char ch = source.charAt(i);
					if (ch >= 0xd800 && ch <= 0xdfff) {
						return "";
					}
				}
				return null;
			}
		};
		// setFilters replaces any filters set in the layout XML.
		fileNameView.setFilters(new InputFilter[]{surrogateFilter});
		if (fileName == null) {
			fileNameView.setText(R.string.new_doc_title);
		} else {
			fileNameView.setText(fileName);
		}
		// A tap moves the cursor to the end of the text.
		fileNameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText t = (EditText) v;
				int length = t.getText().length();
				t.setSelection(length);
			}
		});

		// getUserSelectedFileType and the type-change check read the tag, not the visible text.
		// The tag and text are set together here and in showFileTypeSelection.
		fileTypeButton = (TextView) dialog.findViewById(R.id.btn_file_type);
		String ext = getDefaultSaveExtention();
		fileTypeButton.setText(ext);
		fileTypeButton.setTag(ext);
		fileTypeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(fileNameView.getWindowToken(), 0);
				showFileTypeSelection();
			}
		});

		// The flag only adds warning text in checkFileTypeChangedAndSave; the inline warning view
		// is hidden.
		encrypted = args.getBoolean("isEncrypted", false);
		View encryptedWarning = root.findViewById(R.id.warning_encrypted);
		encryptedWarning.setVisibility(View.GONE);

		final RadioGroup typeGroup = (RadioGroup) root.findViewById(R.id.radio_group_type);
		// These listeners only send click logs. RadioButton still toggles its checked state before
		// the click listener runs.
		View.OnClickListener typeClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.btn_load_ndrive:
						NHNService.sendNClicks(docType, 120, 252, 432); // save as ndrive
						break;
					case R.id.btn_load_local:
						NHNService.sendNClicks(docType, 121, 253, 433); // save as local
						break;
					default:
						break;
				}
			}
		};
		int size = typeGroup.getChildCount();
		for (int idx = 0; idx < size; idx++) {
			View child = typeGroup.getChildAt(idx);
			child.setOnClickListener(typeClickListener);
		}

		// The ndrive button is disabled and local is preselected when ConfigUtil.isWorks() holds
		// or NDrive.isNdriveInstalled returns false. Otherwise ndrive is preselected, so
		// processSave takes the upload branch by default.
		if (ConfigUtil.isWorks() || !NDrive.isNdriveInstalled(getActivity())) {
			root.findViewById(R.id.btn_load_ndrive).setEnabled(false);
			typeGroup.check(R.id.btn_load_local);
		} else {
			typeGroup.check(R.id.btn_load_ndrive);
		}

		// Local starts checked. The shared path label shows saveDirPath or saveCloudDirPath
		// depending on the radio tapped. "Change path" opens the matching picker, and
		// onActivityResult writes the picked path back to the label.
		if (ConfigUtil.isQuatenixAll()) {
			final RadioGroup typeGroupQuatenix = (RadioGroup) root.findViewById(R.id.radio_group_type_quatenix);

			typeGroupQuatenix.check(R.id.btn_load_local_quatenix);
			root.findViewById(R.id.path_info_naver).setVisibility(View.GONE);
			root.findViewById(R.id.path_info_quatenix_change_path).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int checkedRadioButtonId = typeGroupQuatenix.getCheckedRadioButtonId();
					if(checkedRadioButtonId == R.id.btn_load_local_quatenix) {
						showLocalSelectPathActivity();
					}else {
						showCloudSelectPathActivity();
					}
				}
			});
			final TextView pathView = (TextView) root.findViewById(R.id.path_info_quatenix_path);
			pathView.setText(saveDirPath);
			root.findViewById(R.id.btn_load_local_quatenix).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pathView.setText(saveDirPath);
				}
			});
			root.findViewById(R.id.btn_load_cloud_quatenix).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pathView.setText(saveCloudDirPath);
				}
			});
		} else {
			root.findViewById(R.id.path_info_quatenix).setVisibility(View.GONE);
		}

		if (ConfigUtil.isWorks()) {
			root.findViewById(R.id.path_info_naver).setVisibility(View.GONE);
			root.findViewById(R.id.path_info_underline).setVisibility(View.GONE);
		}

		Util.disableMultiTouchViews(root);
		return dialog;
	}

	/**
	 * Precedence is the extension of initialFilePath, then initialFileType, then a docType
	 * default. For example, WORD with hwp true and no file gives "hml", and an unknown docType
	 * gives "". checkFileTypeChangedAndSave compares this value with the button tag.
	 */
	private String getDefaultSaveExtention() {
		return initialFilePath != null ?
				Util.getFileSaveExtention(initialFilePath, -1) : initialFileType != null ?
				initialFileType : ((docType == NativeQuatenixOffice.DOCUMENT_TYPE_WORD && !hwp) ? "docx" : (docType == NativeQuatenixOffice.DOCUMENT_TYPE_WORD && hwp) ? "hml"
				: (docType == NativeQuatenixOffice.DOCUMENT_TYPE_SLIDE) ? "pptx" : (docType == NativeQuatenixOffice.DOCUMENT_TYPE_CELL) ? "xlsx" : "");
	}

	/**
	 * Word offers docx, hml and txt; slide offers pptx; cell offers xlsx. The n-format entry is
	 * put first only when ConfigUtil.isNaverOrWorksOrNCS() holds. "pdf" is always added and "pb"
	 * only in debug builds, so any other docType sees only those two.
	 */
	private void showFileTypeSelection() {
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		final boolean isNaver = ConfigUtil.isNaverOrWorksOrNCS();
		if (docType == NativeQuatenixOffice.DOCUMENT_TYPE_WORD) {
			if (isNaver) {
				adapter.add("ndoc");
			}
			adapter.add("docx");
			adapter.add("hml");
			adapter.add("txt");
		} else if (docType == NativeQuatenixOffice.DOCUMENT_TYPE_SLIDE) {
			if (isNaver) {
				adapter.add("nppt");
			}
			adapter.add("pptx");
		} else if (docType == NativeQuatenixOffice.DOCUMENT_TYPE_CELL){
			if(isNaver) {
				adapter.add("nxls");
			}
			adapter.add("xlsx");
		}
		adapter.add("pdf");
		if (ConfigUtil.isDebug()) {
			adapter.add("pb");
		}
		final ListPopupWindow popup = new ListPopupWindow(getActivity());
		popup.setAdapter(adapter);
		popup.setAnchorView(fileTypeButton);
		popup.setModal(true);
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A pick updates both the text and the tag; the popup closes either way.
				if (position >= 0) {
					String fileExt = (String) parent.getItemAtPosition(position);
					fileTypeButton.setText(fileExt);
					fileTypeButton.setTag(fileExt);
				}
				popup.dismiss();
			}
		});
		popup.show();
	}

	/**
	 * Returns null once the dialog is gone, so callers reached after dismissal get null views.
	 */
	private View findViewById(int id) {
		Dialog dialog = getDialog();
		return dialog != null ? dialog.findViewById(id) : null;
	}

	/**
	 * Renames the file named by the "savedFilePath" argument to newFileName in the same folder and
	 * returns the new absolute path. With isPDF, the extension is first swapped for ".pdf", e.g.
	 * "/a/doc.docx" becomes "/a/doc.pdf". A path with no dot, or a missing argument, returns null.
	 */
	public String renameTempFile(String newFileName, boolean isPDF) {
		Bundle args = getArguments();
		String filePath = args.getString("savedFilePath");
		String retFilePath = null;
		if (null != filePath) {
			if (isPDF) {
				int dotPos = filePath.lastIndexOf('.');
				if (dotPos < 0) {
					return retFilePath;
				}
				filePath = filePath.substring(0, dotPos);
				filePath = filePath + ".pdf";
			}
			File file = new File(filePath);
			File newFile = new File(file.getParentFile(), newFileName);
			file.renameTo(newFile);
			retFilePath = newFile.getAbsolutePath();
		}
		return retFilePath;
	}

	/**
	 * Three cases each show a confirmation whose apply button runs processSave: an extension that
	 * differs from the default, the "isOmittedFile" argument, or an encrypted document that is not
	 * n-format. Cancel only closes the popup. With none of these, processSave runs at once.
	 */
	private void checkFileTypeChangedAndSave() {
		String defaultExt = getDefaultSaveExtention();
		String currExt = (String) fileTypeButton.getTag();
		if (!defaultExt.equals(currExt)) {
			final ConfirmPopupWindow2 confirm = new ConfirmPopupWindow2(getActivity());
			confirm.setTitle(R.string.information);
			SpannableStringBuilder str = new SpannableStringBuilder();
			String messageStr = getActivity().getString(R.string.msg_export_warning);
			int messageLength = messageStr.length();
			str.append(messageStr);
			// The message takes [0, L) in black. When encrypted, a black newline takes [L, L+1)
			// and the warning takes [L+1, L+1+W) in its own color and size. For example, L=20 and
			// W=15 give the warning span 21 to 36.
			str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, messageLength, Spanned.SPAN_INTERMEDIATE);

			if (encrypted) {
				str.append("\n");
				str.setSpan(new ForegroundColorSpan(Color.BLACK), messageLength, messageLength + 1, Spanned.SPAN_INTERMEDIATE);
				messageStr = getActivity().getString(R.string.warning_encrypted);
				int enLength = messageStr.length();
				str.append(messageStr);
				int color = Color.rgb(0x0d, 0x8a, 0xfe);
				int textSize = getActivity().getResources().getDimensionPixelOffset(R.dimen.popup_sub_message_text_size);
				str.setSpan(new ForegroundColorSpan(color), messageLength + 1, messageLength + 1 + enLength, Spanned.SPAN_INTERMEDIATE);
				str.setSpan(new AbsoluteSizeSpan(textSize), messageLength + 1, messageLength + 1 + enLength, Spanned.SPAN_INTERMEDIATE);
			}
			confirm.setMessage(str);
			confirm.setApplyButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NHNService.sendNClicks(docType, 472, 483, 494);
					confirm.dismiss();
					processSave();
				}
			});
			confirm.setCancelButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NHNService.sendNClicks(docType, 471, 482, 493);
					confirm.dismiss();
				}
			});
			confirm.show();
		} else {
			// Same popup layout as above, with the missing-content message in place of the export
			// warning.
			boolean isOmittedFile = getArguments().getBoolean("isOmittedFile", false);
			if (isOmittedFile) {
				final ConfirmPopupWindow2 confirm = new ConfirmPopupWindow2(getActivity());
				confirm.setTitle(R.string.information);
				SpannableStringBuilder str = new SpannableStringBuilder();
				String messageStr = getActivity().getString(R.string.message_save_missing);

				int messageLength = messageStr.length();
				str.append(messageStr);
				str.setSpan(new ForegroundColorSpan(Color.BLACK), 0, messageLength, Spanned.SPAN_INTERMEDIATE);

				if (encrypted) {
					str.append("\n");
					str.setSpan(new ForegroundColorSpan(Color.BLACK), messageLength, messageLength + 1, Spanned.SPAN_INTERMEDIATE);
					messageStr = getActivity().getString(R.string.warning_encrypted);
					int enLength = messageStr.length();
					str.append(messageStr);
					int color = Color.rgb(0x0d, 0x8a, 0xfe);
					int textSize = getActivity().getResources().getDimensionPixelOffset(R.dimen.popup_sub_message_text_size);
					str.setSpan(new ForegroundColorSpan(color), messageLength + 1, messageLength + 1 + enLength, Spanned.SPAN_INTERMEDIATE);
					str.setSpan(new AbsoluteSizeSpan(textSize), messageLength + 1, messageLength + 1 + enLength, Spanned.SPAN_INTERMEDIATE);
				}

				confirm.setMessage(str);
				confirm.setApplyButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NHNService.sendNClicks(docType, 472, 483, 494);
						confirm.dismiss();
						processSave();
					}
				});
				confirm.setCancelButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NHNService.sendNClicks(docType, 471, 482, 493);
						confirm.dismiss();
					}
				});
				confirm.show();
			} else {
				boolean isNformat = getArguments().getBoolean("isNformat", false);
				// Encryption alone triggers a confirmation only when isNformat is false.
				if(encrypted && !isNformat) {
					final ConfirmPopupWindow2 confirm = new ConfirmPopupWindow2(getActivity());
					confirm.setTitle(R.string.information);
					String messageStr = getActivity().getString(R.string.warning_encrypted);
					confirm.setMessage(messageStr);
					confirm.setApplyButtonClickListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							NHNService.sendNClicks(docType, 472, 483, 494);
							confirm.dismiss();
							processSave();
						}
					});
					confirm.setCancelButtonClickListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							NHNService.sendNClicks(docType, 471, 482, 493);
							confirm.dismiss();
						}
					});
					confirm.show();
				}else {
					processSave();
				}
			}
		}
	}

	/**
	 * Stops if the name or type check fails; a bad name also shows an error popup. Then it
	 * branches on radio_group_type: ndrive writes a temp copy and launches the upload, local opens
	 * the folder picker under REQUEST_LOCAL, and no selection shows a message.
	 */
	public void processSave() {
		String fileName = getUserInputFileName();
		if (fileName == null) {
			return;
		}

		String fileType = getUserSelectedFileType();
		if (fileType == null) {
			return;
		}

		RadioGroup saveTypeGroup = (RadioGroup) findViewById(R.id.radio_group_type);
		int typeId = saveTypeGroup.getCheckedRadioButtonId();
		if (typeId == R.id.btn_load_ndrive) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(NDrive.createSaveUri());

			MainActivity activity = (MainActivity) Util.getActivity(getActivity());
			// The temp copy goes to <external cache>/temp_files/<millis>/<name><ext>, e.g.
			// ".../temp_files/<millis>/report.docx". The timestamp folder separates saves made in
			// different milliseconds.
			File extCache = activity.getExternalCacheDir();
			File tempRoot = new File(extCache, "temp_files");
			File saveRoot = new File(tempRoot, String.valueOf(System.currentTimeMillis()));
			saveRoot.mkdirs();
			File saveFile = new File(saveRoot, fileName + fileType);
			String filePath = saveFile.getAbsolutePath();
			// The document is written before the upload starts, so the launched target has a file
			// at filePath.
			activity.saveDocument(filePath);

			// Both are recorded so onActivityResult can report the path and delete the folder.
			tempSaveDir = saveRoot.getAbsolutePath();
			saveFilePath = filePath;
			activity.addDeleteOnDestoryFile(saveRoot);
			intent.putExtra("filepath", filePath);
			intent.putExtra("issaveas", "T");

			Bundle info = null;
			// "additionalinfo" is always present: the activity's bundle in quatenix mode when
			// non-null, otherwise an empty Bundle.
			if (ConfigUtil.isQuatenixAll()) {
				info = context.getAdditionalInfoBundle();
			}

			if (info == null) {
				info = new Bundle();
			}
			intent.putExtra("additionalinfo", info);

			Util.logIntent(intent, "save as ndrive");
			// The result returns to onActivityResult under REQUEST_NDRIVE_SAVE_AS.
			Util.startNdrive(this, intent, REQUEST_NDRIVE_SAVE_AS);
		} else if (typeId == R.id.btn_load_local) {
			showLocalSelectPathActivity();
		} else {
			MessagePopupWindow win = new MessagePopupWindow(getActivity());
			win.setTitle(R.string.information);
			win.setMessage(R.string.seleted_location_message);
			win.show();
		}
	}

	/**
	 * Returns the trimmed text, or null after an error popup when it is empty or
	 * Util.isValidFileName rejects it. It returns null without a popup when the view is gone. For
	 * example, "  report " gives "report", and all spaces count as empty.
	 */
	private String getUserInputFileName() {
		EditText editText = (EditText) findViewById(R.id.txt_filename);
		if (editText == null) {
			return null;
		}

		Editable editable = editText.getText();
		if (editable == null) {
			return null;
		}

		String text = editable.toString().trim();

		if (text == null || text.equals("")) {
			showErrorPopupMessage(R.string.alert_save_filename);
			return null;
		}

		if (!Util.isValidFileName(text)) {
			showErrorPopupMessage(R.string.msg_invalid_special_character);
			return null;
		}
		return text;
	}

	/**
	 * Returns the tag with a leading dot, so "docx" becomes ".docx"; null when the button or tag
	 * is missing.
	 */
	private String getUserSelectedFileType() {
		if (fileTypeButton == null) {
			return null;
		}

		String ext = (String) fileTypeButton.getTag();
		if (ext == null) {
			return null;
		}
		return "." + ext;
	}

	/**
	 * The first mode uses REQUEST_LOCAL, and its result saves at once. Quatenix mode uses
	 * REQUEST_LOCAL_SELECT_PATH, which only updates the label; it also passes the current
	 * saveDirPath and routes the intent through gcsApi. The first flag wins when both hold.
	 */
	private void showLocalSelectPathActivity() {
		Intent intent = new Intent(getActivity(), DirectorySelectedActivity.class);
		if (ConfigUtil.isQuatenixAll()) {
			intent.putExtra("path", saveDirPath);
		}
		intent.putExtra("docType",docType);
		int request = 0;
		if(ConfigUtil.isNaverOrWorksOrNCS()) {
			request = REQUEST_LOCAL;
		}else if(ConfigUtil.isQuatenixAll()) {
			request = REQUEST_LOCAL_SELECT_PATH;
			intent = gcsApi.showSelectPathActivity(intent);
		}
		startActivityForResult(intent, request);
	}

	private void showCloudSelectPathActivity() {
		Intent i = null;
		int request = 0;
		// The intent and request code are set only in quatenix mode, starting from saveDirPath.
		if(ConfigUtil.isQuatenixAll()) {
			i = gcsApi.showCloudSelectPathActivity(getActivity(), saveDirPath);
			request = REQUEST_CLOUDE_SELECT_PATH;
		}
		startActivityForResult(i, request);
	}

	/**
	 * Shows its own undimmed popup over the save dialog. Closing it by button or back returns
	 * focus to the name field and reopens the keyboard, so the user can correct the name.
	 */
	private void showErrorPopupMessage(int messageStringId) {
		final EditText editText = (EditText) findViewById(R.id.txt_filename);
		final Dialog dialog = new Dialog(getActivity(), R.style.AppThemeDialog);
		dialog.getWindow().getAttributes().dimAmount = 0f;

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.message_popup_window2, null, false);
		dialog.setContentView(view);

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(R.string.information);

		TextView message = (TextView) view.findViewById(R.id.message);
		message.setText(messageStringId);

		// consume clicks on the popup body
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCancelable(true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				editText.requestFocus();
				InputMethodManager mImm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				mImm.showSoftInput(editText, 0);
			}
		});
		dialog.show();
	}

	/**
	 * Order matters. An upload result that is not cancelled and carries "saveNdrive" is logged
	 * first. Then any non-OK result returns early, re-enabling the dialog views for uploads. Only
	 * after that does it dispatch by request code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		Logger.d("save onActivityResult : %d %d", requestCode, resultCode);

		if (requestCode == REQUEST_NDRIVE_SAVE_AS && resultCode != Activity.RESULT_CANCELED
				&& data != null && data.getBooleanExtra("saveNdrive", false)) {
			boolean isImport = false;
			boolean isSuccess = (resultCode == Activity.RESULT_OK);

			MainActivity activity = (MainActivity) Util.getActivity(getActivity());
			String filename = Util.createLocalPath(getActivity(), getArguments());
			String extension = getDocumentExtention(filename);

			// Conversion result code: 0 on success, -1 otherwise.
			int convResult = isSuccess ? 0 : -1;
			NHNService.sendConvLog(getActivity(), isImport, isSuccess, extension, convResult);
		}

		if (resultCode != Activity.RESULT_OK) {
			if (requestCode == REQUEST_NDRIVE_SAVE_AS) {
				Util.enableViews(findViewById(R.id.file_save));
			}
			return;
		}

		// Picker results: the two select-path codes only update fields and the label.
		// REQUEST_LOCAL stores the folder and calls saveFile immediately.
		if (requestCode == REQUEST_LOCAL_SELECT_PATH) {
			String path = data.getStringExtra("path");
			saveDirPath = path;
			TextView pathView = (TextView) findViewById(R.id.path_info_quatenix_path);
			pathView.setText(saveDirPath);
		}else if(requestCode == REQUEST_CLOUDE_SELECT_PATH) {
			saveCloudDirPath = data.getStringExtra("path");
			saveCloudFileId = data.getStringExtra("fileId");
			TextView pathView = (TextView) findViewById(R.id.path_info_quatenix_path);
			pathView.setText(saveCloudDirPath);
		}else if (requestCode == REQUEST_LOCAL) {
			String path = data.getStringExtra("path");
			saveDirPath = path;
			saveFile();
		} else if (requestCode == REQUEST_NDRIVE_SAVE_AS && data != null) {
			Intent resultIntent = new Intent();
			Util.logIntent(data, "ndrive save result");

			resultIntent.putExtras(data.getExtras());
			resultIntent.putExtra("saveNdrive", true);
			Bundle args = getArguments();
			boolean fromNdrive = args.getBoolean("fromNdrive", false);
			String filepath = resultIntent.getStringExtra("filepath");
			if (filepath == null && ConfigUtil.isQuatenixAll()) {
				String href = Util.getAdditionalInfo(resultIntent).getString("href");
				if (href != null) {
					resultIntent.putExtra("filepath", href);
				}
			}
			resultIntent.putExtra("filepath", saveFilePath);
			resultIntent = Util.updateLocalPath(getActivity(), resultIntent);

			// tempSaveDir is null after recreation, since it is not saved in onSaveInstanceState;
			// the folder is then left in place here.
			if (tempSaveDir != null) {
				Util.deleteDirTree(new File(tempSaveDir));
			}

			Util.disableViews(findViewById(R.id.file_save));
			updateFileInfoAfterCloudSave(resultIntent);
			dismiss();
		}
	}

	/**
	 * Uses the same validation and ".pb" expansion as saveFile, e.g. a slide document becomes
	 * ".slide.pb". It writes a temp copy as processSave does and passes it to gcsApi.saveAs with
	 * saveCloudFileId as "parentId". "0" is sent when no cloud folder was picked.
	 */
	private void saveCloudFile() {
		String fileName = getUserInputFileName();
		String fileType = getUserSelectedFileType();
		if (fileName == null || fileType == null) {
			return;
		}
		if (fileType.equals(".pb")) {
			if (docType == NativeQuatenixOffice.DOCUMENT_TYPE_WORD) {
				fileType = ".word.pb";
			} else if (docType == NativeQuatenixOffice.DOCUMENT_TYPE_SLIDE) {
				fileType = ".slide.pb";
			} else if (docType == NativeQuatenixOffice.DOCUMENT_TYPE_CELL) {
				fileType = ".cell.pb";
			}
		}

		MainActivity activity = (MainActivity) Util.getActivity(getActivity());
		File extCache = activity.getExternalCacheDir();
		File tempRoot = new File(extCache, "temp_files");
		File saveRoot = new File(tempRoot, String.valueOf(System.currentTimeMillis()));
		saveRoot.mkdirs();
		File saveFile = new File(saveRoot, fileName + fileType);
		String filePath = saveFile.getAbsolutePath();
		activity.saveDocument(filePath);

		tempSaveDir = saveRoot.getAbsolutePath();
		saveFilePath = filePath;
		activity.addDeleteOnDestoryFile(saveRoot);

		Intent i = new Intent();
		i.putExtra("filepath", saveFilePath);
		i.putExtra("issaveas", "T");
		Bundle arg = new Bundle();
		arg.putString("parentId", saveCloudFileId);
		i.putExtra("additionalinfo", arg);
		gcsApi.saveAs(i, this, REQUEST_NDRIVE_SAVE_AS);
	}

	/**
	 * Without a saveDirPath, a toast shows near the top (y offset 100). If the folder does not
	 * exist, nothing happens. For example, "/sdcard/Download" with "report" and ".docx" targets
	 * "/sdcard/Download/report.docx".
	 */
	private void saveFile() {
		String fileName = getUserInputFileName();
		String fileType = getUserSelectedFileType();
		if (fileName == null || fileType == null) {
			return;
		}

		if (fileType.equals(".pb")) {
			if (docType == NativeQuatenixOffice.DOCUMENT_TYPE_WORD) {
				fileType = ".word.pb";
			} else if (docType == NativeQuatenixOffice.DOCUMENT_TYPE_SLIDE) {
				fileType = ".slide.pb";
			} else if (docType == NativeQuatenixOffice.DOCUMENT_TYPE_CELL){
				fileType = ".cell.pb";
			}
		}

		if (saveDirPath != null) {
			File saveDir = new File(saveDirPath);
			if (saveDir.exists()) {
				File saveFile = new File(saveDirPath, fileName + fileType);
				String filePath = saveFile.getAbsolutePath();
				// An existing file is not written here. OverwriteDialogFragment gets the path,
				// with this fragment as target and request code 1.
				if (saveFile.exists()) {
					OverwriteDialogFragment frag = new OverwriteDialogFragment();
					Bundle args = new Bundle();
					args.putString("filepath", filePath);
					frag.setTargetFragment(this, 1);
					frag.setArguments(args);
					frag.show(getFragmentManager(), "overwrite");
				} else {
					Logger.d("file save path: %s", filePath);
					boolean result = saveFile(filePath);
					processSaveFileSuccess(filePath, result);
					// The dialog stays open after a failed write, so the user can retry.
					if (result) {
						dismiss();
					}
				}
			}
		} else {
			String msg = getString(R.string.seleted_location_message);
			Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
			toast.show();
		}
	}

	/**
	 * Returns true only when the activity exists, the parent folder is writable,
	 * DocumentProviderUtil reports the file writable and activity.saveDocument succeeds. A
	 * read-only file shows an error popup; an unwritable parent returns false with no message.
	 */
	private boolean saveFile(String filePath) {
		boolean result = false;
		MainActivity activity = (MainActivity) Util.getActivity(getActivity());
		if (activity != null) {
			File newFile = new File(filePath);
			File parent = newFile.getParentFile();
			if (parent.canWrite()) {
				if (!DocumentProviderUtil.isFileWriteble(activity, new File(filePath))) {
					showErrorPopupMessage(R.string.message_can_not_save_read_only);
				} else {
					result = activity.saveDocument(filePath);
				}
			}
		}
		return result;
	}

	/**
	 * Copies the extras into a fresh intent flagged "saveNdrive" and hands it to
	 * activity.documentSaved.
	 */
	private void updateFileInfoAfterCloudSave(Intent intent) {
		Intent resultIntent = new Intent();
		Util.logIntent(intent, "update fileinfo after cloud save");

		resultIntent.putExtras(intent.getExtras());
		resultIntent.putExtra("saveNdrive", true);
		MainActivity activity = (MainActivity) Util.getActivity(getActivity());
		activity.documentSaved(resultIntent);
	}

	/**
	 * On success, the activity gets an intent built from the fragment arguments, with "filepath"
	 * and the data URI pointing at the new file and "additionalinfo" removed. The conversion log
	 * is sent either way; for example, "/x/Report.DOCX" is logged as "docx".
	 */
	private void processSaveFileSuccess(String filePath, boolean result) {
		if (result) {
			Bundle args = getArguments();
			Intent data = new Intent();

			data.putExtras(args);
			data.putExtra("filepath", filePath);
			data.removeExtra("additionalinfo");
			data.setData(Uri.fromFile(new File(filePath).getAbsoluteFile()));

			MainActivity activity = (MainActivity) Util.getActivity(getActivity());
			if (activity != null) {
				activity.documentSaved(data);
			}
		}

		boolean isImport = false;
		boolean isSuccess = result;
		String filename = filePath.toLowerCase();
		String extension = getDocumentExtention(filename);

		int convResult = isSuccess ? 0 : -1;
		NHNService.sendConvLog(getActivity(), isImport, isSuccess, extension, convResult);
	}

	/**
	 * Returns the text after the last dot. It returns null for null input, no dot or a trailing
	 * dot, so "a.tar.gz" gives "gz" and "name." gives null.
	 */
	private static String getDocumentExtention(String filename) {
		String extension = null;
		if (filename != null) {
			int index = filename.lastIndexOf('.');
			if (index != -1 && index != filename.length() - 1) {
				extension = filename.substring(index + 1);
			}
		}
		return extension;
	}

	/**
	 * Public path for writing over an existing file. After success the dialog closes 300 ms later
	 * through postDelayed on its container; after failure it stays open.
	 */
	public void saveOverwrite(String filePath) {
		boolean result = saveFile(filePath);
		processSaveFileSuccess(filePath, result);
		if (result) {
			View container = getDialog().findViewById(R.id.file_save);
			container.postDelayed(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			}, 300);
		}
	}

	/**
	 * Each "<from>-<to>" pair maps to a click-log code; pairs without an entry send nothing.
	 */
	private void initFileTypeLogMapping() {
		fileTypeLogMapping = new HashMap<String, Integer>();
		fileTypeLogMapping.put("hml-hml", 116); // naver hml to hml
		fileTypeLogMapping.put("hml-docx", 455); // naver hml to docx
		fileTypeLogMapping.put("hml-ndoc", 456); // naver hml to ndoc
		fileTypeLogMapping.put("hml-txt", 457); // naver hml to txt
		fileTypeLogMapping.put("hml-pdf", 117); // naver hml to pdf
		fileTypeLogMapping.put("docx-hml", 458); // naver docx to hml
		fileTypeLogMapping.put("docx-docx", 118); // naver docx to docx
		fileTypeLogMapping.put("docx-ndoc", 459); // naver docx to ndoc
		fileTypeLogMapping.put("docx-txt", 460); // naver docx to txt
		fileTypeLogMapping.put("docx-pdf", 119); // naver docx to pdf
		fileTypeLogMapping.put("ndoc-hml", 461); // naver ndoc to hml
		fileTypeLogMapping.put("ndoc-docx", 462); // naver ndoc to docx
		fileTypeLogMapping.put("ndoc-ndoc", 463); // naver ndoc to ndoc
		fileTypeLogMapping.put("ndoc-txt", 464); // naver ndoc to txt
		fileTypeLogMapping.put("ndoc-pdf", 465); // naver ndoc to pdf
		fileTypeLogMapping.put("txt-hml", 466); // naver txt to hml
		fileTypeLogMapping.put("txt-docx", 467); // naver txt to docx
		fileTypeLogMapping.put("txt-ndoc", 468); // naver txt to ndoc
		fileTypeLogMapping.put("txt-txt", 469); // naver txt to txt
		fileTypeLogMapping.put("txt-pdf", 470); // naver txt to pdf

		fileTypeLogMapping.put("pptx-pptx", 251); // naver pptx to pptx
		fileTypeLogMapping.put("pptx-nppt", 477); // naver pptx to nppt
		fileTypeLogMapping.put("pptx-pdf", 478); // naver pptx to pdf
		fileTypeLogMapping.put("nppt-pptx", 479); // naver nppt to pptx
		fileTypeLogMapping.put("nppt-nppt", 480); // naver nppt to nppt
		fileTypeLogMapping.put("nppt-pdf", 481); // naver nppt to pdf

		fileTypeLogMapping.put("xlsx-xlsx", 431);
		fileTypeLogMapping.put("nxls-nxls", 488); // nxls-nxls
		fileTypeLogMapping.put("pdf-pdf", 489);
		fileTypeLogMapping.put("nxls-xlsx", 490); // naver nxls to xlsx
		fileTypeLogMapping.put("nxls-nxls", 491); // naver nxls to nxls
		fileTypeLogMapping.put("nxls-pdf", 492); // naver nxls to pdf
	}

	private void sendFileTypeSelectionLog() {
		// For example, "hml" and "docx" make "hml-docx". A null initialFileType makes "null-docx",
		// which has no entry.
		String key = initialFileType + "-" + fileTypeButton.getTag();
		Integer logValue = fileTypeLogMapping.get(key);
		Logger.d("file type log %s ==> %s", key, logValue);
		if (logValue != null) {
			NHNService.sendNClicks(logValue.intValue());
		}
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.actionbar_popup_left:
					NHNService.sendNClicks(docType, 453, 475, 486);

					// dismissAllowingStateLoss avoids the exception dismiss throws after the
					// activity has saved its state.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
						dismissAllowingStateLoss();
					} else {
						dismiss();
					}
					break;
			}

		}
	};

	/**
	 * Must be called before onCreateDialog runs in quatenix mode.
	 */
	public void setGcsApi(GcsApi g) {
		gcsApi = g;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore at the top of onCreateDialog.
		outState.putString("saveFilePath", saveFilePath);
	}

	/**
	 * Returns the file's parent folder only when the path starts with the external storage root
	 * and not with the app's external directory root; otherwise it returns the default. For
	 * example, "/storage/emulated/0/Docs/a.docx" gives "/storage/emulated/0/Docs". Both checks are
	 * plain string prefixes.
	 */
	private String getSaveDirPath(String filePath) {
		if (filePath == null) {
			return getDefaultSavePath();
		}
		File extCache = Util.getExternalAppDirRoot(getContext());  //외장 캐시는 저장 위치로 적합하지 않음
		String extCachePath = extCache.getAbsolutePath();
		if (filePath.startsWith(extCachePath)) {
			return getDefaultSavePath();
		}

		String defaultPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (!filePath.startsWith(defaultPath)) {
			return getDefaultSavePath();
		}

		File f = new File(filePath);
		return f.getParentFile().getAbsolutePath();
	}

}
