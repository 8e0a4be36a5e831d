/*
 * Robolectric shadow of the app's NativeQuatenixOffice: each @Implementation method here runs in
 * place of one of that class's native methods and works on the per-instance StubDocument. Sheet,
 * find, slide, shape and comment work is handed to helpers that all reach that document through
 * the anonymous StubEngine. Because the engine looks the field up on every call, a document
 * swapped in by openDocument is what the helpers see next. Results go back to the app as appevent
 * objects passed to the real object's renderToAppSendEvent. Edits end with a ModifiedEvent and a
 * posted update of MainActivity's undo, redo and paste buttons.
 */
package com.quatenix.office.stub;

import android.content.Context;
import android.graphics.Point;
import android.view.Surface;

import com.quatenix.office.CustomSurfaceView;
import com.quatenix.office.MainActivity;
import com.quatenix.office.NativeQuatenixOffice;
import com.quatenix.office.appevent.AppEvent;
import com.quatenix.office.appevent.AppEventEnum;
import com.quatenix.office.appevent.DocumentOpenedEvent;
import com.quatenix.office.appevent.ModifiedEvent;
import com.quatenix.office.appevent.PasswordUpdateResultEvent;
import com.quatenix.office.appevent.ReadOnlyDocumentEvent;
import com.quatenix.office.appevent.ReflowViewToggleEvent;
import com.quatenix.office.appevent.SheetSelectedEvent;
import com.quatenix.office.appevent.TempSavedEvent;
import com.quatenix.office.appevent.TextCopiedEvent;
import com.quatenix.office.appevent.TextInputBeginedEvent;
import com.quatenix.office.appevent.TextSelectionBeginedEvent;
import com.quatenix.office.appevent.UndoRedoEndedEvent;
import com.quatenix.office.appevent.ViewSharingModeMoveEvent;
import com.quatenix.office.appevent.WritePasswordUnlockResultEvent;
import com.quatenix.office.style.ParaStyle;
import com.quatenix.office.style.ShapeStyle;
import com.quatenix.office.style.TextStyle;
import com.quatenix.office.utils.Util;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the closed native engine QuatenixOfficeAndroid, which can't be had: a Robolectric
 * shadow of NativeQuatenixOffice that replaces its library load and its native methods. Each
 * NativeQuatenixOffice keeps one StubDocument (the document model) that StubDocumentFiles reads
 * and writes; the methods here call into it and answer as the engine does, with the appevent
 * objects handed to renderToAppSendEvent (the activity gets them through its handler) and the
 * activity's undo, redo and paste buttons updated. Nothing is drawn. Natives that no job rests on
 * are left out and return their default values.
 */
@Implements(NativeQuatenixOffice.class)
public class ShadowNativeQuatenixOffice {
    /** The folder initStatic copies the fallback fonts to; PDF export embeds one of them. */
    private static String fontDir;

    @RealObject
    private NativeQuatenixOffice realObject;

    private StubDocument document = new StubDocument();
    private String openedPath = "";
    private boolean caretShown;
    private CustomSurfaceView view;
    private final List<String> fontNames = new ArrayList<>();

    /** The editor tools' parts of the engine (find, sheets, slides, comments and shapes), on its document. */
    private final StubEngine engine = new StubEngine() {
        @Override
        public StubDocument document() {
            return document;
        }

        @Override
        public CustomSurfaceView view() {
            return view;
        }

        @Override
        public void send(AppEvent event) {
            ShadowNativeQuatenixOffice.this.send(event);
        }

        @Override
        public void edited() {
            ShadowNativeQuatenixOffice.this.edited();
        }
    };
    private final StubSheets sheets = new StubSheets(engine);
    private final StubFind find = new StubFind(engine, sheets);
    private final StubSlides slides = new StubSlides(engine);
    private final StubObjects objects = new StubObjects(engine);
    private boolean viewSharing;

    /**
     * Robolectric runs this empty method instead of NativeQuatenixOffice's own static initializer,
     * so none of that initializer's code runs under these tests.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void initStaticNative(Context context, String fcPath, String fontPath, String resourcesPath,
            int iconSize, String thumbFolder, int thumbWidth) {
        fontDir = fontPath;
    }

    /** The document of an engine, for tests that look at what the engine holds. */
    public static StubDocument getDocument(NativeQuatenixOffice office) {
        ShadowNativeQuatenixOffice shadow = Shadow.extract(office);
        return shadow.document;
    }

    private void send(AppEvent event) {
        realObject.renderToAppSendEvent(event);
    }

    /** An event that carries nothing but its type. */
    private void send(int type) {
        send(new AppEvent(type) {
        });
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    //-------------------------------------------------------
    // fonts and surface

    @Implementation
    protected void registFont(String fontName, String rtfFontName) {
        fontNames.add(fontName);
    }

    @Implementation
    protected String[] getSystemFontList() {
        return fontNames.toArray(new String[0]);
    }

    @Implementation
    protected void updateSurface(CustomSurfaceView v, Surface surface) {
        view = v;
        updateStatus();
    }

    /** The engine keeps the activity's undo, redo and paste buttons in step with the document. */
    private void updateStatus() {
        if (view != null && Util.getActivity(view.getContext()) instanceof MainActivity) {
            final MainActivity activity = (MainActivity) Util.getActivity(view.getContext());
            final boolean hasUndo = document.hasUndo();
            final boolean hasRedo = document.hasRedo();
            final boolean hasCopy = hasCopy();
            view.post(() -> activity.updateActionBarUndoRedoStatus(hasUndo, hasRedo, hasCopy));
        }
    }

    //-------------------------------------------------------
    // opening

    @Implementation
    protected boolean isPasswordProtectedFile(String openPath, String tempPath) {
        try {
            return StubDocumentFiles.isOwnFormat(openPath)
                    && !StubDocumentFiles.read(new File(openPath)).content.readPassword.isEmpty();
        } catch (StubDocumentFiles.OpenException e) {
            return false;
        }
    }

    @Implementation
    protected void openDocument(String openPath, String tempPath, String password, int zoomType, float zoomRate,
            boolean reflow) {
        DocumentOpenedEvent event = new DocumentOpenedEvent();
        try {
            StubDocument opened = StubDocumentFiles.read(new File(openPath));
            String readPassword = opened.content.readPassword;
            if (!readPassword.isEmpty() && (password == null || password.isEmpty())) {
                // the encrypted N format of the document's type asks for its password
                event.setResultCode(opened.type);
            } else if (!readPassword.isEmpty() && !readPassword.equals(StubDocumentFiles.hash(password))) {
                event.setResultCode(NativeQuatenixOffice.IMPORT_RETCODE_INVALID_PASSWORD);
            } else {
                document = opened;
                openedPath = openPath;
                document.reflow = reflow && document.type == StubDocument.WORD;
                event.setSuccess(true);
                event.setDocType(document.type);
                event.setTotalPageCount(document.getPageCount());
                event.setPageWidth(document.type == StubDocument.SLIDE ? 960 : 794);
                event.setPageHeight(document.type == StubDocument.SLIDE ? 540 : 1123);
            }
        } catch (StubDocumentFiles.OpenException e) {
            event.setResultCode(e.resultCode);
        }
        send(event);
        if (event.getSuccess() && document.reflow) {
            ReflowViewToggleEvent toggled = new ReflowViewToggleEvent();
            toggled.setIsReflowMode(true);
            send(toggled);
        }
        if (event.getSuccess() && document.type == StubDocument.CELL) {
            SheetSelectedEvent selected = new SheetSelectedEvent();
            selected.setSheetIndex(document.page);
            send(selected);
        }
    }

    @Implementation
    protected int getDocumentType() {
        return document.type;
    }

    @Implementation
    protected int getPageCount() {
        return document.getPageCount();
    }

    @Implementation
    protected String[] getDocumentInfoList() {
        return new String[] {document.title, document.creator, document.created, document.lastModifiedBy,
                document.modified};
    }

    @Implementation
    protected void setCreatorAndDate(String creator) {
        document.creator = creator != null ? creator : "";
        document.created = now();
    }

    @Implementation
    protected void setLastModifierAndDate(String lastModifier) {
        document.lastModifiedBy = lastModifier != null ? lastModifier : "";
        document.modified = now();
    }

    @Implementation
    protected boolean isNFormat() {
        String extension = StubDocumentFiles.extension(openedPath);
        return extension.equals("ndoc") || extension.equals("nppt") || extension.equals("nxls");
    }

    @Implementation
    protected int getCurrentPageIndex() {
        return document.page;
    }

    @Implementation
    protected int getSelectedSlideIndex() {
        return document.page;
    }

    @Implementation
    protected void scrollToPage(int pageIndex) {
        document.page = Math.max(0, Math.min(document.getPageCount() - 1, pageIndex));
        document.setCaret(0);
    }

    @Implementation
    protected String[] getSheetNames() {
        List<String> names = new ArrayList<>();
        for (StubDocument.Sheet sheet : document.content.sheets) {
            names.add(sheet.name);
        }
        return names.toArray(new String[0]);
    }

    @Implementation
    protected int[] getSheetHiddenState() {
        int[] hidden = new int[document.content.sheets.size()];
        for (int i = 0; i < hidden.length; i++) {
            hidden[i] = document.content.sheets.get(i).hidden ? 1 : 0;
        }
        return hidden;
    }

    @Implementation
    protected int getSelectedSheetIndex() {
        return document.page;
    }

    @Implementation
    protected int setSheetIndex(int index) {
        scrollToPage(index);
        SheetSelectedEvent selected = new SheetSelectedEvent();
        selected.setSheetIndex(document.page);
        send(selected);
        return document.page;
    }

    //-------------------------------------------------------
    // protection

    @Implementation
    protected void setReadOnly(boolean readOnly) {
        document.readOnly = readOnly;
    }

    @Implementation
    protected boolean isReadOnly() {
        return document.readOnly;
    }

    @Implementation
    protected boolean isReadProtected() {
        return !document.content.readPassword.isEmpty();
    }

    @Implementation
    protected boolean isWriteProtected() {
        return !document.content.writePassword.isEmpty();
    }

    @Implementation
    protected boolean isWritePasswordUnlocked() {
        return document.content.writePassword.isEmpty() || document.writeUnlocked;
    }

    @Implementation
    protected void tryUnlockWritePassword(String password) {
        int status;
        if (document.content.writePassword.isEmpty()) {
            status = NativeQuatenixOffice.WRITE_PASSWORD_UNLOCK_RESULT_NOT_WRITE_LOCKED;
        } else if (document.writeUnlocked) {
            status = NativeQuatenixOffice.WRITE_PASSWORD_UNLOCK_RESULT_ALREADY_UNLOCKED;
        } else if (password == null || password.isEmpty()) {
            status = NativeQuatenixOffice.WRITE_PASSWORD_UNLOCK_RESULT_EMPTY_STRING;
        } else if (document.content.writePassword.equals(StubDocumentFiles.hash(password))) {
            document.writeUnlocked = true;
            status = NativeQuatenixOffice.WRITE_PASSWORD_UNLOCK_RESULT_SUCCESS;
        } else {
            status = NativeQuatenixOffice.WRITE_PASSWORD_UNLOCK_RESULT_FAIL;
        }
        WritePasswordUnlockResultEvent event = new WritePasswordUnlockResultEvent();
        event.setStatus(status);
        send(event);
    }

    /** A new password is set where the current one is given right; an empty one leaves it as it is. */
    private static int updatePassword(String currentHash, String current, String newPassword) {
        if (newPassword == null || newPassword.isEmpty()) {
            return NativeQuatenixOffice.UPDATE_PASSWROD_DO_NOTHING;
        }
        if (!currentHash.isEmpty() && !currentHash.equals(StubDocumentFiles.hash(current))) {
            return NativeQuatenixOffice.UPDATE_PASSWROD_ERROR_INVALID_CURR_PASSWORD;
        }
        return NativeQuatenixOffice.UPDATE_PASSWROD_SUCCESS;
    }

    @Implementation
    protected void tryUpdatePassword(String currReadPw, String newReadPw, String currWritePw, String newWritePw) {
        int read = updatePassword(document.content.readPassword, currReadPw, newReadPw);
        int write = updatePassword(document.content.writePassword, currWritePw, newWritePw);
        if (!NativeQuatenixOffice.isUpdatePasswordFailed(read) && !NativeQuatenixOffice.isUpdatePasswordFailed(write)
                && (read == NativeQuatenixOffice.UPDATE_PASSWROD_SUCCESS || write == NativeQuatenixOffice.UPDATE_PASSWROD_SUCCESS)) {
            document.setPasswords(
                    read == NativeQuatenixOffice.UPDATE_PASSWROD_SUCCESS ? StubDocumentFiles.hash(newReadPw) : document.content.readPassword,
                    write == NativeQuatenixOffice.UPDATE_PASSWROD_SUCCESS ? StubDocumentFiles.hash(newWritePw) : document.content.writePassword);
            document.writeUnlocked = true;
            edited();
        }
        PasswordUpdateResultEvent event = new PasswordUpdateResultEvent();
        event.setStatus(read + 10 * write);
        send(event);
    }

    //-------------------------------------------------------
    // touch and typing

    /** Edits are refused, with the engine's event, on a read-only or write-locked document. */
    private boolean canEdit() {
        if (document.readOnly) {
            send(new ReadOnlyDocumentEvent());
            return false;
        }
        if (!isWritePasswordUnlocked()) {
            send(AppEventEnum.WritePasswordRequired);
            return false;
        }
        return document.type != StubDocument.CELL;
    }

    private void edited() {
        send(new ModifiedEvent());
        updateStatus();
    }

    private void sendCaret(boolean showContextMenu) {
        caretShown = true;
        int[] bounds = document.bounds(document.caret, document.caret);
        TextInputBeginedEvent event = new TextInputBeginedEvent();
        event.setLeft(bounds[0]);
        event.setTop(bounds[1]);
        event.setRight(bounds[2]);
        event.setBottom(bounds[3]);
        event.setShowContextMenu(showContextMenu);
        event.setShowKeyboard(!showContextMenu);
        send(event);
    }

    @Implementation
    protected void tapEvent(int x, int y) {
        if (document.slideShow) {
            slideShowMove(true);
        } else if (!objects.tap(x, y, true) && !sheets.touch(x, y, false)) {
            document.setCaret(document.positionAt(x, y));
            sendCaret(false);
        }
    }

    /** A long press or double tap selects the word there, or shows the menu at the caret. */
    private void select(int x, int y) {
        if (document.slideShow || objects.tap(x, y, false) || sheets.touch(x, y, true)) {
            return;
        }
        if (document.selectWordAt(document.positionAt(x, y))) {
            caretShown = true;
            int[] bounds = document.bounds(document.getSelectionStart(), document.getSelectionEnd());
            TextSelectionBeginedEvent event = new TextSelectionBeginedEvent();
            event.setLeft(bounds[0]);
            event.setTop(bounds[1]);
            event.setRight(bounds[2]);
            event.setBottom(bounds[3]);
            send(event);
        } else {
            sendCaret(true);
        }
    }

    @Implementation
    protected void longPressEvent(int x, int y) {
        select(x, y);
    }

    @Implementation
    protected void doubleTapEvent(int x, int y) {
        select(x, y);
    }

    @Implementation
    protected boolean hasCarret() {
        return caretShown;
    }

    @Implementation
    protected boolean hasTextSelection() {
        return document.hasSelection();
    }

    @Implementation
    protected void clearCaret() {
        if (caretShown) {
            caretShown = false;
            document.setCaret(document.caret);
            send(AppEventEnum.CaretCleared);
        }
    }

    @Implementation
    protected void inputTextEvent(byte[] text) {
        if (canEdit()) {
            document.replaceSelection(new String(text, StandardCharsets.UTF_8));
            edited();
        }
    }

    @Implementation
    protected void inputTextEvent(byte[] text, boolean useStyle, TextStyle style) {
        inputTextEvent(text);
    }

    @Implementation
    protected void insertParagraphEvent() {
        if (canEdit()) {
            document.replaceSelection("\n");
            edited();
        }
    }

    @Implementation
    protected void prevDeleteEvent() {
        if (canEdit() && document.delete(true)) {
            edited();
        }
    }

    @Implementation
    protected void fwdDeleteEvent() {
        if (canEdit() && document.delete(false)) {
            edited();
        }
    }

    @Implementation
    protected void deleteSelected() {
        if (sheets.delete() || objects.delete()) {
            return;
        }
        if (document.hasSelection() && canEdit()) {
            document.replaceSelection("");
            edited();
        }
    }

    //-------------------------------------------------------
    // undo, copy and paste

    @Implementation
    protected boolean hasUndo() {
        return document.hasUndo();
    }

    @Implementation
    protected boolean hasRedo() {
        return document.hasRedo();
    }

    private void undoRedo(boolean undo) {
        UndoRedoEndedEvent event = new UndoRedoEndedEvent();
        event.setOperation(undo ? 0 : 1);
        event.setSuccess(undo ? document.undo() : document.redo());
        send(event);
        if (event.getSuccess()) {
            edited();
        }
    }

    @Implementation
    protected void undo() {
        undoRedo(true);
    }

    @Implementation
    protected void redo() {
        undoRedo(false);
    }

    @Implementation
    protected void clearUndoRedo() {
        document.clearUndoRedo();
        updateStatus();
    }

    @Implementation
    protected boolean hasCopy() {
        return document.copied != null && !document.copied.isEmpty() || document.copiedCells != null || document.copiedShape != null;
    }

    private void copy() {
        document.copy();
        TextCopiedEvent event = new TextCopiedEvent();
        event.setText(document.copied);
        send(event);
        updateStatus();
    }

    @Implementation
    protected void onCopy() {
        if (sheets.copy() || objects.copy()) {
            updateStatus();
        } else if (document.hasSelection()) {
            copy();
        }
    }

    @Implementation
    protected void onCut() {
        if (sheets.cut() || objects.cut()) {
            updateStatus();
        } else if (document.hasSelection() && canEdit()) {
            copy();
            document.replaceSelection("");
            edited();
        }
    }

    /** Pastes the text another app copied, or else the engine's own copy. */
    @Implementation
    protected void onPaste(String text) {
        if (sheets.paste(text) || objects.paste(text)) {
            return;
        }
        String pasted = text != null && !text.isEmpty() ? text : document.copied;
        if (pasted != null && !pasted.isEmpty() && canEdit()) {
            document.replaceSelection(pasted);
            edited();
        }
    }

    //-------------------------------------------------------
    // styles

    @Implementation
    protected void changeSelectedStyle(int type, int weight, int hml) {
        if (objects.changeStyle(type, weight, hml) || sheets.changeStyle(type, weight, hml)) {
            return;
        }
        StubDocument.Style style = document.getStyle(true);
        Integer value = hml == 0 ? null : weight;
        switch (type) {
            case 1: style.bold = weight != 0; break;
            case 2: style.italic = weight != 0; break;
            case 3: style.underline = weight; break;
            case 4: style.strike = weight; break;
            case 5: style.color = value; break;
            case 6: case 17: style.backgroundColor = value; break;
            case 7: style.fontSize = weight; break;
            case 8: style.align = weight; break;
            case 10: style.numbering = weight; break;
            // a relative step of the list level, from 0
            case 11: style.level = Math.max(0, (style.level != null ? style.level : 0) + weight); break;
            default: return;
        }
        edited();
        // the engine tells of the text or paragraph style it now has
        send(type == 8 || type == 10 || type == 11 ? AppEventEnum.ParaStyle : AppEventEnum.TextStyle);
    }

    @Implementation
    protected void changeSelectedFontName(String fontName) {
        if (sheets.changeFontName(fontName)) {
            return;
        }
        document.getStyle(true).fontName = fontName;
        edited();
    }

    @Implementation
    protected boolean getStyle(TextStyle style) {
        StubDocument.Style kept = document.getStyle(false);
        if (kept == null) {
            kept = new StubDocument.Style();
        }
        style.setBold(kept.bold != null, kept.bold != null && kept.bold);
        style.setItalic(kept.italic != null, kept.italic != null && kept.italic);
        // 17 is no underline (or strike)
        style.setUnderline(kept.underline != null, kept.underline != null ? kept.underline : 17);
        style.setStrike(kept.strike != null, kept.strike != null ? kept.strike : 17);
        style.setColor(kept.color != null, kept.color != null ? kept.color : 0);
        style.setBackgroundColor(kept.backgroundColor != null, kept.backgroundColor != null ? kept.backgroundColor : 0);
        style.setFontSize(kept.fontSize != null, kept.fontSize != null ? kept.fontSize : 0);
        style.setFontName(kept.fontName != null, kept.fontName);
        style.setValid(true);
        return true;
    }

    @Implementation
    protected boolean getStyle(ParaStyle style) {
        StubDocument.Style kept = document.getStyle(false);
        style.setAlign(kept != null && kept.align != null, kept != null && kept.align != null ? kept.align : 0);
        style.setNumberingFormat(kept != null && kept.numbering != null, kept != null && kept.numbering != null ? kept.numbering : 0);
        style.setNumberingLevel(kept != null && kept.level != null, kept != null && kept.level != null ? kept.level : 0);
        // list levels are for numbered paragraphs
        style.setIndentEnabled(kept != null && kept.numbering != null);
        style.setValid(true);
        return true;
    }

    //-------------------------------------------------------
    // editor tools: find and replace (StubFind)

    @Implementation
    protected void findInit() {
    }

    @Implementation
    protected void findDispose() {
    }

    @Implementation
    protected boolean findText(byte[] text, boolean includeAnchor, boolean forward, boolean cellWithinSheet) {
        return find.find(new String(text, StandardCharsets.UTF_8), includeAnchor, forward, cellWithinSheet);
    }

    /** The app passes its sheet-or-all choice as the last argument, as to findText. */
    @Implementation
    protected boolean replaceText(byte[] target, byte[] replacement, boolean cellWithinSheet) {
        return find.replace(new String(target, StandardCharsets.UTF_8), new String(replacement, StandardCharsets.UTF_8), cellWithinSheet);
    }

    @Implementation
    protected int replaceAllText(byte[] target, byte[] replacement, boolean cellWithinSheet) {
        return find.replaceAll(new String(target, StandardCharsets.UTF_8), new String(replacement, StandardCharsets.UTF_8), cellWithinSheet);
    }

    //-------------------------------------------------------
    // editor tools: sheets and cells (StubSheets)

    @Implementation
    protected void appendNewSheet() {
        sheets.append();
    }

    @Implementation
    protected void copySheet(int index) {
        sheets.copy(index);
    }

    @Implementation
    protected void moveSheet(int from, int to) {
        sheets.move(from, to);
    }

    @Implementation
    protected void deleteSheet(int index) {
        sheets.delete(index);
    }

    @Implementation
    protected void changeSheetName(int index, String name) {
        sheets.rename(index, name);
    }

    @Implementation
    protected void setSheetHiddenState(int index, boolean hide) {
        sheets.setHidden(index, hide);
    }

    @Implementation
    protected int getCellRowNameAreaWidth() {
        return StubSheets.ROW_HEADER_WIDTH;
    }

    @Implementation
    protected int getCellColumnNameAreaHeight() {
        return StubSheets.COLUMN_HEADER_HEIGHT;
    }

    @Implementation
    protected void downEvent(int x, int y) {
        sheets.down(x, y);
    }

    @Implementation
    protected void scrollEvent(int x1, int y1, int x2, int y2, int dx, int dy) {
        sheets.drag(x2, y2);
    }

    @Implementation
    protected void upEvent(int x, int y) {
        sheets.up();
    }

    @Implementation
    protected boolean hasCellSelection() {
        return sheets.hasSelection();
    }

    @Implementation
    protected String getSelectedCellText() {
        return sheets.selectedText();
    }

    @Implementation
    protected void changeCellText(int row, int col, String text, boolean refresh) {
        sheets.changeText(row, col, text, refresh);
    }

    @Implementation
    protected boolean isSelectedOneCell() {
        return sheets.isOneCell();
    }

    @Implementation
    protected boolean isSelectedMergedCell() {
        return sheets.isMerged();
    }

    @Implementation
    protected boolean isSheetRowSelected() {
        return sheets.hasSelection() && document.rowsSelected;
    }

    @Implementation
    protected boolean isSheetColumnSelected() {
        return sheets.hasSelection() && document.columnsSelected;
    }

    @Implementation
    protected boolean hasMultipleContentsCell() {
        return sheets.hasMultipleContents();
    }

    @Implementation
    protected void mergeSelectedCell() {
        sheets.merge();
    }

    @Implementation
    protected void unmergeSelectedCell() {
        sheets.unmerge();
    }

    @Implementation
    protected void freezeSheetPane(boolean freeze) {
        sheets.freeze(freeze);
    }

    @Implementation
    protected boolean getFreezeSheetPaneState() {
        return sheets.isFrozen();
    }

    @Implementation
    protected void hideCurrentCell() {
        sheets.hide();
    }

    @Implementation
    protected void showHiddenCell() {
        sheets.unhide();
    }

    @Implementation
    protected void insertCellToCurrentPosition() {
        sheets.insert();
    }

    @Implementation
    protected void removeCellToCurrentPosition() {
        sheets.remove();
    }

    /** The style editor opens (or closes): a cell document tells it of the selected cells' style. */
    @Implementation
    protected void beginEditSyleMode() {
        sheets.editStyle(true);
    }

    @Implementation
    protected void endEditSyleMode() {
        sheets.editStyle(false);
    }

    //-------------------------------------------------------
    // editor tools: comments (StubObjects for a word document's, StubSheets for a cell's)

    @Implementation
    protected void addComment(String text, String name) {
        if (document.type == StubDocument.CELL) {
            sheets.setComment(text, name);
        } else {
            objects.addComment(text, name);
        }
    }

    /** Comment -1 is the selected cell's. */
    @Implementation
    protected void updateComment(int id, String text, String name) {
        if (id < 0) {
            sheets.setComment(text, name);
        } else {
            objects.updateComment(id, text, name);
        }
    }

    @Implementation
    protected void deleteComment(int id) {
        if (id < 0) {
            sheets.deleteComment();
        } else {
            objects.deleteComment(id);
        }
    }

    @Implementation
    protected String commentText(int id) {
        return objects.commentText(id);
    }

    @Implementation
    protected String commentAuthor(int id) {
        return objects.commentAuthor(id);
    }

    @Implementation
    protected String commentDate(int id) {
        return objects.commentDate(id);
    }

    @Implementation
    protected boolean hasComment() {
        return document.type == StubDocument.CELL ? sheets.hasComment() : objects.hasComment();
    }

    //-------------------------------------------------------
    // editor tools: slides and thumbnails (StubSlides)

    /** The app passes the folder, the page, the file name's prefix and the width. */
    @Implementation
    protected void createThumbnail(String folder, int page, long prefix, int width) {
        slides.createThumbnail(folder, page, prefix, width);
    }

    /** The app passes the folder, the layout's index and the width. */
    @Implementation
    protected void requestSlideLayoutThumbnail(String folder, int index, int size) {
        slides.createLayoutThumbnail(folder, index, size);
    }

    @Implementation
    protected void insertSlidePage(int index, int layoutId) {
        slides.insert(index, layoutId);
    }

    @Implementation
    protected void cloneSlidePage(int index, int newIndex) {
        slides.copy(index, newIndex);
    }

    @Implementation
    protected void deleteSlidePage(int index) {
        slides.delete(index);
    }

    @Implementation
    protected void moveSlidePage(int from, int to, long prefix, String folder) {
        slides.move(from, to, prefix, folder);
    }

    @Implementation
    protected void getSlideNote(int index) {
        slides.note(index);
    }

    @Implementation
    protected String getSlideNoteText(int index) {
        return slides.noteText(index);
    }

    //-------------------------------------------------------
    // editor tools: shapes and pictures (StubObjects)

    @Implementation
    protected void insertShapeEvent(int shapeType, boolean isFix) {
        objects.insertShape(shapeType, isFix);
    }

    @Implementation
    protected void insertImageEvent(byte[] imagePath, int degree) {
        objects.insertImage(new String(imagePath, StandardCharsets.UTF_8), degree);
    }

    @Implementation
    protected boolean hasShapeSelection() {
        return objects.hasShapeSelection();
    }

    @Implementation
    protected boolean hasImageSelection() {
        return objects.hasImageSelection();
    }

    @Implementation
    protected void deleteSelectedShape() {
        objects.delete();
    }

    @Implementation
    protected boolean getStyle(ShapeStyle style) {
        return objects.getStyle(style);
    }

    //-------------------------------------------------------
    // saving

    @Implementation
    protected int saveDocument(String savePath, String tempPath, boolean essential) {
        document.modified = now();
        return StubDocumentFiles.write(document, new File(savePath)) ? 0 : 1;
    }

    @Implementation
    protected void writeToPDF(String pdfPath, String tempPath) {
        StubDocumentFiles.writePdf(document, new File(pdfPath), fontDir != null ? new File(fontDir, "NanumGothic.ttf") : null);
    }

    /** The auto-save is written next to its path and named as it by the activity. */
    private String writeTemp(String path) {
        File written = new File(path + ".saving");
        return StubDocumentFiles.write(document, new File(path)) && new File(path).renameTo(written)
                ? written.getAbsolutePath() : "";
    }

    @Implementation
    protected void saveTemp(String path, String password) {
        TempSavedEvent event = new TempSavedEvent();
        event.setTempSavedPath(writeTemp(path));
        send(event);
    }

    @Implementation
    protected String saveTempSync(String path, String password) {
        return writeTemp(path);
    }

    //-------------------------------------------------------
    // views

    @Implementation
    protected void reflowViewToggle() {
        if (document.type == StubDocument.WORD) {
            document.reflow = !document.reflow;
            ReflowViewToggleEvent event = new ReflowViewToggleEvent();
            event.setIsReflowMode(document.reflow);
            send(event);
        }
    }

    @Implementation
    protected void setSlideShowMode(boolean slideShowMode) {
        boolean was = document.slideShow;
        document.slideShow = slideShowMode && document.type == StubDocument.SLIDE;
        if (document.slideShow && !was) {
            send(AppEventEnum.SlideShowBegined);
        } else if (!document.slideShow && was) {
            send(AppEventEnum.SlideShowEnded);
        }
    }

    @Implementation
    protected boolean isSlideShowMode() {
        return document.slideShow;
    }

    /** Past the last slide the show ends. */
    @Implementation
    protected void slideShowMove(boolean next) {
        if (!document.slideShow) {
            return;
        }
        if (next && document.page + 1 >= document.getPageCount()) {
            setSlideShowMode(false);
        } else if (next) {
            document.page++;
            send(AppEventEnum.SlideShowNext);
        } else if (document.page > 0) {
            document.page--;
            send(AppEventEnum.SlideShowPrev);
        }
    }

    //-------------------------------------------------------
    // view sharing: one page at a time, each move told with event 63; no animation steps here

    @Implementation
    protected void viewSharingModeStart(int editLevel, int startPage, int startAniStep) {
        viewSharing = true;
        viewSharingModeMove(startPage, startAniStep);
    }

    @Implementation
    protected void viewSharingModeFinish() {
        viewSharing = false;
    }

    @Implementation
    protected boolean isViewSharingMode() {
        return viewSharing;
    }

    @Implementation
    protected void viewSharingModeNext(boolean needSlidePage) {
        if (document.page + 1 < document.getPageCount()) {
            viewSharingModeMove(document.page + 1, 0);
        }
    }

    @Implementation
    protected void viewSharingModePrev(boolean needSlidePage) {
        if (document.page > 0) {
            viewSharingModeMove(document.page - 1, 0);
        }
    }

    @Implementation
    protected void viewSharingModeMove(int page, int aniStep) {
        scrollToPage(page);
        ViewSharingModeMoveEvent event = new ViewSharingModeMoveEvent();
        event.setPage(document.page);
        event.setAniStep(0);
        send(event);
    }

    /** A word document's pages lie one below the other; a slide or a sheet has its own coordinates. */
    @Implementation
    protected Point getLeftTopOfPage(int page) {
        return new Point(0, document.type == StubDocument.WORD ? page * StubDocument.LINES_PER_PAGE * StubDocument.LINE_HEIGHT : 0);
    }

    /** The surface shows the current page from its left top. */
    @Implementation
    protected Point getScreenPosFromDocPos(int x, int y) {
        Point leftTop = getLeftTopOfPage(document.page);
        return new Point(x - leftTop.x, y - leftTop.y);
    }

    @Implementation
    protected Point getDocPosFromScreenPos(int x, int y) {
        Point leftTop = getLeftTopOfPage(document.page);
        return new Point(x + leftTop.x, y + leftTop.y);
    }
}
