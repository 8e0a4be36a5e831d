package com.quatenix.office.stub;

import com.quatenix.office.appevent.AppEventEnum;
import com.quatenix.office.appevent.CellCommentTapedEvent;
import com.quatenix.office.appevent.CellRowColumnSelectEvent;
import com.quatenix.office.appevent.CellSelectedEvent;
import com.quatenix.office.appevent.CellSelectionBoundChangedEvent;
import com.quatenix.office.appevent.CellStyleEvent;
import com.quatenix.office.appevent.CommentAddedEvent;
import com.quatenix.office.appevent.ReadOnlyDocumentEvent;
import com.quatenix.office.appevent.SheetCellChangedEvent;
import com.quatenix.office.appevent.SheetSelectedEvent;
import com.quatenix.office.appevent.TextCopiedEvent;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Part of the stand-in for the closed native engine QuatenixOfficeAndroid (see
 * ShadowNativeQuatenixOffice): the sheets of a cell document and their cells. Sheets are added,
 * copied, moved, renamed, hidden and deleted; a touch on the surface selects a cell, a run of cells
 * (dragged from the selected cell), or whole rows or columns (on their headers). Nothing is drawn:
 * the sheet lies on the surface in cells of a fixed size below and right of the headers, hidden
 * lines take no room, and a merged range is one cell. A cell's new value must pass the sheet's data
 * validations; cells are merged, frozen at, copied, pasted, cleared, commented and styled, and rows
 * and columns hidden, shown, inserted and removed.
 */
class StubSheets {
    static final int ROW_HEADER_WIDTH = 40;
    static final int COLUMN_HEADER_HEIGHT = 40;
    static final int CELL_WIDTH = 100;
    static final int CELL_HEIGHT = 40;

    /** SheetCellChangedEvent's return value for a value that fails a data validation. */
    static final int VALIDATION_FAILED = 1;

    private static final String SHEET_NS = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";


    private final StubEngine engine;
    /** Whether the style editor is open, which the engine tells of each selected cell's style. */
    private boolean styleEditing;
    /** Where a drag that extends the selection began; null while no such drag goes on. */
    private int[] dragFrom;

    StubSheets(StubEngine engine) {
        this.engine = engine;
    }

    private StubDocument document() {
        return engine.document();
    }

    private boolean isCell() {
        return document().type == StubDocument.CELL;
    }

    private StubDocument.Sheet sheet() {
        return document().content.sheets.get(document().page);
    }

    //-------------------------------------------------------
    // cell references: row and column from 0, "A1" is 0, 0

    static String column(int column) {
        String name = "";
        for (int i = column + 1; i > 0; i = (i - 1) / 26) {
            name = (char) ('A' + (i - 1) % 26) + name;
        }
        return name;
    }

    static String reference(int row, int column) {
        return column(column) + (row + 1);
    }

    /** row, column of a reference such as "B3". */
    static int[] cell(String reference) {
        int column = 0;
        int i = 0;
        for (; i < reference.length() && Character.isLetter(reference.charAt(i)); i++) {
            column = column * 26 + Character.toUpperCase(reference.charAt(i)) - 'A' + 1;
        }
        return new int[] {Integer.parseInt(reference.substring(i)) - 1, column - 1};
    }

    /** first row, first column, last row, last column of "A1:B2" or "A1". */
    static int[] range(String range) {
        String[] ends = range.split(":");
        int[] first = cell(ends[0]);
        int[] last = cell(ends[ends.length - 1]);
        return new int[] {Math.min(first[0], last[0]), Math.min(first[1], last[1]), Math.max(first[0], last[0]), Math.max(first[1], last[1])};
    }

    static String range(int[] range) {
        return reference(range[0], range[1]) + ":" + reference(range[2], range[3]);
    }

    private static boolean inside(int[] range, int row, int column) {
        return row >= range[0] && row <= range[2] && column >= range[1] && column <= range[3];
    }

    private static boolean overlap(int[] a, int[] b) {
        return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }

    /** The merged range a cell lies in, or the cell alone. */
    private int[] mergedAt(int row, int column) {
        for (String merged : sheet().merged) {
            int[] range = range(merged);
            if (inside(range, row, column)) {
                return range;
            }
        }
        return new int[] {row, column, row, column};
    }

    //-------------------------------------------------------
    // sheets

    private void selectSheet(int index) {
        document().page = index;
        document().selectedCells = null;
        SheetSelectedEvent selected = new SheetSelectedEvent();
        selected.setSheetIndex(index);
        engine.send(selected);
    }

    /** The visible sheet nearest to index, looking right first. */
    private int visibleNear(int index) {
        List<StubDocument.Sheet> sheets = document().content.sheets;
        for (int i = 0; i < sheets.size(); i++) {
            for (int candidate : new int[] {index + i, index - i}) {
                if (candidate >= 0 && candidate < sheets.size() && !sheets.get(candidate).hidden) {
                    return candidate;
                }
            }
        }
        return 0;
    }

    private boolean hasName(String name) {
        for (StubDocument.Sheet sheet : document().content.sheets) {
            if (sheet.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    void append() {
        document().remember();
        StubDocument.Sheet sheet = new StubDocument.Sheet();
        int number = document().content.sheets.size() + 1;
        while (hasName("Sheet" + number)) {
            number++;
        }
        sheet.name = "Sheet" + number;
        document().content.sheets.add(sheet);
        engine.edited();
        selectSheet(document().content.sheets.size() - 1);
    }

    /** The copy goes right after the sheet, named as the sheet with the next free "(n)". */
    void copy(int index) {
        document().remember();
        StubDocument.Sheet original = document().content.sheets.get(index);
        StubDocument.Sheet copy = StubDocument.duplicate(original, StubDocument.Sheet.class);
        String base = original.name.replaceAll(" \\(\\d+\\)$", "");
        int number = 2;
        while (hasName(base + " (" + number + ")")) {
            number++;
        }
        copy.name = base + " (" + number + ")";
        copy.hidden = false;
        document().content.sheets.add(index + 1, copy);
        engine.edited();
        selectSheet(index + 1);
    }

    /** The selected sheet stays selected where it moves to. */
    void move(int from, int to) {
        List<StubDocument.Sheet> sheets = document().content.sheets;
        if (from == to || from < 0 || to < 0 || from >= sheets.size() || to >= sheets.size()) {
            return;
        }
        document().remember();
        StubDocument.Sheet selected = sheet();
        sheets.add(to, sheets.remove(from));
        engine.edited();
        selectSheet(sheets.indexOf(selected));
    }

    void rename(int index, String name) {
        document().remember();
        document().content.sheets.get(index).name = name;
        engine.edited();
    }

    /** The last visible sheet can't be hidden; hiding the selected sheet selects the nearest other one. */
    void setHidden(int index, boolean hide) {
        List<StubDocument.Sheet> sheets = document().content.sheets;
        int visible = 0;
        for (StubDocument.Sheet sheet : sheets) {
            visible += sheet.hidden ? 0 : 1;
        }
        if (sheets.get(index).hidden == hide || hide && visible <= 1) {
            return;
        }
        document().remember();
        sheets.get(index).hidden = hide;
        engine.edited();
        if (hide && index == document().page) {
            selectSheet(visibleNear(index));
        }
    }

    /** The last sheet can't be deleted; the selection goes to the nearest visible sheet. */
    void delete(int index) {
        List<StubDocument.Sheet> sheets = document().content.sheets;
        if (sheets.size() <= 1 || index < 0 || index >= sheets.size()) {
            return;
        }
        document().remember();
        StubDocument.Sheet selected = sheet();
        sheets.remove(index);
        engine.edited();
        selectSheet(sheets.contains(selected) ? sheets.indexOf(selected) : visibleNear(Math.min(index, sheets.size() - 1)));
    }

    //-------------------------------------------------------
    // where the cells lie on the surface

    /** The left (or top) of a line, lines hidden before it taking no room. */
    private static int start(int line, TreeSet<Integer> hidden, int header, int size) {
        return header + (line - hidden.headSet(line).size()) * size;
    }

    /** The line at a point, or -1 above (or left of) the first. */
    private static int lineAt(int point, TreeSet<Integer> hidden, int header, int size) {
        if (point < header) {
            return -1;
        }
        int line = 0;
        for (int left = header; ; line++) {
            if (hidden.contains(line)) {
                continue;
            }
            if (point < left + size) {
                return line;
            }
            left += size;
        }
    }

    /** left, top, right, bottom of a range on the surface. */
    private int[] bounds(int[] range) {
        StubDocument.Sheet sheet = sheet();
        int left = start(range[1], sheet.hiddenColumns, ROW_HEADER_WIDTH, CELL_WIDTH);
        int top = start(range[0], sheet.hiddenRows, COLUMN_HEADER_HEIGHT, CELL_HEIGHT);
        int right = start(range[3] + 1, sheet.hiddenColumns, ROW_HEADER_WIDTH, CELL_WIDTH);
        int bottom = start(range[2] + 1, sheet.hiddenRows, COLUMN_HEADER_HEIGHT, CELL_HEIGHT);
        return new int[] {left, top, right, bottom};
    }

    //-------------------------------------------------------
    // selection

    /** Selects a cell, as found: the sheet it is on first. */
    void select(int sheetIndex, int row, int column) {
        if (sheetIndex != document().page) {
            selectSheet(sheetIndex);
        }
        selectCell(row, column, false, false);
    }

    /** A tapped cell's comment shows. */
    private void selectCell(int row, int column, boolean contextMenu, boolean showComment) {
        StubDocument document = document();
        document.selectedCells = mergedAt(row, column);
        document.rowsSelected = false;
        document.columnsSelected = false;
        sendSelection(contextMenu);
        StubDocument.Comment comment = sheet().comments.get(reference(row, column));
        if (comment != null && showComment) {
            CellCommentTapedEvent taped = new CellCommentTapedEvent();
            taped.setComment(comment.text);
            taped.setAuthor(comment.author);
            engine.send(taped);
        }
    }

    private void sendSelection(boolean contextMenu) {
        int[] selected = document().selectedCells;
        int[] bounds = bounds(selected);
        CellSelectedEvent event = new CellSelectedEvent();
        event.setRow(selected[0]);
        event.setCol(selected[1]);
        event.setText(selectedText());
        event.setLeft(bounds[0]);
        event.setTop(bounds[1]);
        event.setRight(bounds[2]);
        event.setBottom(bounds[3]);
        event.setShowContextMenu(contextMenu);
        engine.send(event);
        if (styleEditing) {
            sendStyle();
        }
    }

    private void selectLines(boolean rows, int line) {
        StubDocument document = document();
        int last = Integer.MAX_VALUE / 2;
        document.selectedCells = rows ? new int[] {line, 0, line, last} : new int[] {0, line, last, line};
        document.rowsSelected = rows;
        document.columnsSelected = !rows;
        sendLines();
    }

    private void sendLines() {
        int[] selected = document().selectedCells;
        StubDocument.Sheet sheet = sheet();
        CellRowColumnSelectEvent event = new CellRowColumnSelectEvent();
        if (document().rowsSelected) {
            event.setLeft(0);
            event.setTop(start(selected[0], sheet.hiddenRows, COLUMN_HEADER_HEIGHT, CELL_HEIGHT));
            event.setRight(ROW_HEADER_WIDTH);
            event.setBottom(start(selected[2] + 1, sheet.hiddenRows, COLUMN_HEADER_HEIGHT, CELL_HEIGHT));
        } else {
            event.setLeft(start(selected[1], sheet.hiddenColumns, ROW_HEADER_WIDTH, CELL_WIDTH));
            event.setTop(0);
            event.setRight(start(selected[3] + 1, sheet.hiddenColumns, ROW_HEADER_WIDTH, CELL_WIDTH));
            event.setBottom(COLUMN_HEADER_HEIGHT);
        }
        engine.send(event);
    }

    /**
     * A tap selects the cell there, or the row or column on a header; a long press also asks for
     * the context menu, and keeps a selection of several cells it falls in. False where the
     * document has no sheets.
     */
    boolean touch(int x, int y, boolean longPress) {
        if (!isCell() || document().content.sheets.isEmpty()) {
            return false;
        }
        StubDocument.Sheet sheet = sheet();
        int row = lineAt(y, sheet.hiddenRows, COLUMN_HEADER_HEIGHT, CELL_HEIGHT);
        int column = lineAt(x, sheet.hiddenColumns, ROW_HEADER_WIDTH, CELL_WIDTH);
        int[] selected = document().selectedCells;
        if (row >= 0 && column >= 0) {
            if (longPress && selected != null && !document().rowsSelected && !document().columnsSelected
                    && inside(selected, row, column)) {
                sendSelection(true);
            } else {
                selectCell(row, column, longPress, !longPress);
            }
        } else if (row >= 0) {
            selectLines(true, row);
        } else if (column >= 0) {
            selectLines(false, column);
        }
        return true;
    }

    /** A finger put down on the selected cell drags the selection out to the cell it moves over. */
    boolean down(int x, int y) {
        int[] selected = document().selectedCells;
        dragFrom = null;
        if (isCell() && selected != null && !document().rowsSelected && !document().columnsSelected) {
            StubDocument.Sheet sheet = sheet();
            int row = lineAt(y, sheet.hiddenRows, COLUMN_HEADER_HEIGHT, CELL_HEIGHT);
            int column = lineAt(x, sheet.hiddenColumns, ROW_HEADER_WIDTH, CELL_WIDTH);
            if (inside(selected, row, column)) {
                dragFrom = new int[] {selected[0], selected[1]};
            }
        }
        return dragFrom != null;
    }

    boolean drag(int x, int y) {
        if (dragFrom == null) {
            return false;
        }
        StubDocument.Sheet sheet = sheet();
        int row = Math.max(0, lineAt(y, sheet.hiddenRows, COLUMN_HEADER_HEIGHT, CELL_HEIGHT));
        int column = Math.max(0, lineAt(x, sheet.hiddenColumns, ROW_HEADER_WIDTH, CELL_WIDTH));
        int[] range = {Math.min(dragFrom[0], row), Math.min(dragFrom[1], column), Math.max(dragFrom[0], row), Math.max(dragFrom[1], column)};
        // merged ranges the selection touches are taken in whole
        for (boolean grown = true; grown; ) {
            grown = false;
            for (String merged : sheet.merged) {
                int[] other = range(merged);
                if (overlap(range, other) && !(inside(range, other[0], other[1]) && inside(range, other[2], other[3]))) {
                    range = new int[] {Math.min(range[0], other[0]), Math.min(range[1], other[1]), Math.max(range[2], other[2]), Math.max(range[3], other[3])};
                    grown = true;
                }
            }
        }
        if (!Arrays.equals(range, document().selectedCells)) {
            document().selectedCells = range;
            int[] bounds = bounds(range);
            CellSelectionBoundChangedEvent event = new CellSelectionBoundChangedEvent();
            event.setLeft(bounds[0]);
            event.setTop(bounds[1]);
            event.setRight(bounds[2]);
            event.setBottom(bounds[3]);
            engine.send(event);
        }
        return true;
    }

    boolean up() {
        boolean dragged = dragFrom != null;
        dragFrom = null;
        return dragged;
    }

    boolean hasSelection() {
        return isCell() && document().selectedCells != null;
    }

    /** A single cell that is not merged: a merged range is not one cell to the menu, which offers to split it. */
    boolean isOneCell() {
        int[] selected = document().selectedCells;
        return hasSelection() && !document().rowsSelected && !document().columnsSelected
                && selected[0] == selected[2] && selected[1] == selected[3];
    }

    boolean isMerged() {
        return hasSelection() && sheet().merged.contains(range(document().selectedCells));
    }

    /** The selected cells that hold a value, by reference. */
    private List<String> filledCells() {
        List<String> result = new ArrayList<>();
        if (hasSelection()) {
            for (String reference : sheet().cells.keySet()) {
                int[] cell = cell(reference);
                if (inside(document().selectedCells, cell[0], cell[1])) {
                    result.add(reference);
                }
            }
        }
        return result;
    }

    boolean hasMultipleContents() {
        return filledCells().size() > 1;
    }

    String selectedText() {
        if (!hasSelection()) {
            return "";
        }
        int[] selected = document().selectedCells;
        String text = sheet().cells.get(reference(selected[0], selected[1]));
        return text != null ? text : "";
    }

    //-------------------------------------------------------
    // values

    /** A new value is refused (a "stop" rule) or warned about where it fails a validation of its cell. */
    void changeText(int row, int column, String text, boolean refresh) {
        if (!isCell() || row < 0 || column < 0) {
            return;
        }
        String reference = reference(row, column);
        String old = sheet().cells.get(reference);
        if (text.equals(old != null ? old : "") || !editable()) {
            return;
        }
        SheetCellChangedEvent changed = new SheetCellChangedEvent();
        StubDocument.Validation failed = text.isEmpty() ? null : failedValidation(row, column, text);
        if (failed != null) {
            changed.setReturnValue(VALIDATION_FAILED);
            changed.setErrorStyle(failed.errorStyle);
            changed.setErrorTitle(failed.errorTitle);
            changed.setErrorMsg(failed.error);
        }
        if (failed == null || failed.errorStyle != 0) {
            document().remember();
            if (text.isEmpty()) {
                sheet().cells.remove(reference);
            } else {
                sheet().cells.put(reference, text);
            }
            engine.edited();
        }
        engine.send(changed);
    }

    private StubDocument.Validation failedValidation(int row, int column, String text) {
        for (StubDocument.Validation validation : sheet().validations) {
            for (String range : validation.range.split(" ")) {
                if (inside(range(range), row, column) && !passes(validation, text)) {
                    return validation;
                }
            }
        }
        return null;
    }

    private static boolean passes(StubDocument.Validation validation, String text) {
        if (validation.type.equals("list")) {
            for (String item : validation.formula1.replace("\"", "").split(",")) {
                if (item.trim().equals(text)) {
                    return true;
                }
            }
            return false;
        }
        double value;
        try {
            value = validation.type.equals("textLength") ? text.length() : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return false;
        }
        if (validation.type.equals("whole") && value != Math.rint(value)) {
            return false;
        }
        if (!validation.type.equals("whole") && !validation.type.equals("decimal") && !validation.type.equals("textLength")) {
            return true;
        }
        double first = number(validation.formula1);
        double second = number(validation.formula2);
        switch (validation.operator) {
            case "notBetween": return value < first || value > second;
            case "equal": return value == first;
            case "notEqual": return value != first;
            case "greaterThan": return value > first;
            case "lessThan": return value < first;
            case "greaterThanOrEqual": return value >= first;
            case "lessThanOrEqual": return value <= first;
            default: return value >= first && value <= second;
        }
    }

    private static double number(String formula) {
        try {
            return Double.parseDouble(formula);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** A worksheet part's data validations, as the engine reads them with the sheet. */
    static List<StubDocument.Validation> validations(org.w3c.dom.Document worksheet) {
        List<StubDocument.Validation> result = new ArrayList<>();
        NodeList list = worksheet.getElementsByTagNameNS(SHEET_NS, "dataValidation");
        for (int i = 0; i < list.getLength(); i++) {
            Element element = (Element) list.item(i);
            StubDocument.Validation validation = new StubDocument.Validation();
            validation.range = element.getAttribute("sqref");
            validation.type = element.getAttribute("type");
            validation.operator = element.getAttribute("operator");
            validation.formula1 = child(element, "formula1");
            validation.formula2 = child(element, "formula2");
            validation.errorStyle = element.getAttribute("errorStyle").equals("warning") ? 1
                    : element.getAttribute("errorStyle").equals("information") ? 2 : 0;
            validation.errorTitle = element.getAttribute("errorTitle");
            validation.error = element.getAttribute("error");
            result.add(validation);
        }
        return result;
    }

    private static String child(Element element, String name) {
        NodeList list = element.getElementsByTagNameNS(SHEET_NS, name);
        Node node = list.getLength() > 0 ? list.item(0) : null;
        return node != null ? node.getTextContent() : "";
    }

    //-------------------------------------------------------
    // copy, paste and delete

    /** Edits are refused, with the engine's event, on a read-only or write-locked document. */
    private boolean editable() {
        StubDocument document = document();
        if (document.readOnly) {
            engine.send(new ReadOnlyDocumentEvent());
            return false;
        }
        if (!document.content.writePassword.isEmpty() && !document.writeUnlocked) {
            engine.send(AppEventEnum.WritePasswordRequired);
            return false;
        }
        return true;
    }

    /** The last row and column that hold anything, for a selection of whole rows or columns. */
    private int[] used(int[] selected) {
        int rows = -1;
        int columns = -1;
        for (String reference : sheet().cells.keySet()) {
            int[] cell = cell(reference);
            rows = Math.max(rows, cell[0]);
            columns = Math.max(columns, cell[1]);
        }
        return new int[] {selected[0], selected[1], Math.min(selected[2], Math.max(rows, selected[0])), Math.min(selected[3], Math.max(columns, selected[1]))};
    }

    boolean copy() {
        if (!hasSelection()) {
            return false;
        }
        int[] range = used(document().selectedCells);
        String[][] copied = new String[range[2] - range[0] + 1][range[3] - range[1] + 1];
        StringBuilder text = new StringBuilder();
        for (int row = range[0]; row <= range[2]; row++) {
            for (int column = range[1]; column <= range[3]; column++) {
                String value = sheet().cells.get(reference(row, column));
                copied[row - range[0]][column - range[1]] = value;
                text.append(column > range[1] ? "\t" : "").append(value != null ? value : "");
            }
            text.append(row < range[2] ? "\n" : "");
        }
        document().copiedCells = copied;
        TextCopiedEvent event = new TextCopiedEvent();
        event.setText(text.toString());
        engine.send(event);
        return true;
    }

    boolean cut() {
        if (!hasSelection()) {
            return false;
        }
        if (editable()) {
            copy();
            clear();
        }
        return true;
    }

    /** Another app's text (tab-separated columns, one row a line) or else the copied cells go in at the selection. */
    boolean paste(String text) {
        if (!hasSelection()) {
            return false;
        }
        String[][] pasted = document().copiedCells;
        if (text != null && !text.isEmpty()) {
            String[] lines = text.split("\n", -1);
            pasted = new String[lines.length][];
            for (int i = 0; i < lines.length; i++) {
                pasted[i] = lines[i].split("\t", -1);
            }
        }
        if (pasted == null || !editable()) {
            return true;
        }
        document().remember();
        int[] selected = document().selectedCells;
        for (int row = 0; row < pasted.length; row++) {
            for (int column = 0; column < pasted[row].length; column++) {
                String reference = reference(selected[0] + row, selected[1] + column);
                String value = pasted[row][column];
                if (value == null || value.isEmpty()) {
                    sheet().cells.remove(reference);
                } else {
                    sheet().cells.put(reference, value);
                }
            }
        }
        engine.edited();
        return true;
    }

    /** Clears the values of the selected cells. */
    boolean delete() {
        if (!hasSelection()) {
            return false;
        }
        if (editable()) {
            clear();
        }
        return true;
    }

    private void clear() {
        document().remember();
        for (String reference : filledCells()) {
            sheet().cells.remove(reference);
        }
        engine.edited();
    }

    //-------------------------------------------------------
    // merge, freeze, hide, insert and remove

    /** The selection becomes one cell that keeps the first value in it, top left first. */
    void merge() {
        if (!hasSelection() || isOneCell() || document().rowsSelected || document().columnsSelected || !editable()) {
            return;
        }
        document().remember();
        int[] selected = document().selectedCells;
        List<String> filled = filledCells();
        String kept = filled.isEmpty() ? null : sheet().cells.get(filled.get(0));
        for (String reference : filled) {
            sheet().cells.remove(reference);
        }
        if (kept != null) {
            sheet().cells.put(reference(selected[0], selected[1]), kept);
        }
        sheet().merged.removeIf(merged -> overlap(range(merged), selected));
        sheet().merged.add(range(selected));
        engine.edited();
        sendSelection(false);
    }

    void unmerge() {
        if (!hasSelection() || !editable()) {
            return;
        }
        document().remember();
        sheet().merged.removeIf(merged -> overlap(range(merged), document().selectedCells));
        engine.edited();
        int[] selected = document().selectedCells;
        selectCell(selected[0], selected[1], false, false);
    }

    /** Panes freeze above and left of the selected cell. */
    void freeze(boolean freeze) {
        if (!isCell()) {
            return;
        }
        int[] selected = document().selectedCells;
        String at = !freeze ? null : selected == null ? "A2"
                : reference(document().columnsSelected ? 0 : selected[0], document().rowsSelected ? 0 : selected[1]);
        document().remember();
        sheet().frozen = at;
        engine.edited();
    }

    boolean isFrozen() {
        return isCell() && !document().content.sheets.isEmpty() && sheet().frozen != null;
    }

    /** Hides the selected rows or columns. */
    void hide() {
        if (!hasSelection() || !document().rowsSelected && !document().columnsSelected || !editable()) {
            return;
        }
        document().remember();
        int[] selected = document().selectedCells;
        boolean rows = document().rowsSelected;
        for (int line = rows ? selected[0] : selected[1]; line <= (rows ? selected[2] : selected[3]); line++) {
            (rows ? sheet().hiddenRows : sheet().hiddenColumns).add(line);
        }
        document().selectedCells = null;
        engine.edited();
    }

    /**
     * Shows the hidden rows (or columns) in and beside the selected ones; without a selection of
     * rows or columns, every hidden row and column of the sheet.
     */
    void unhide() {
        if (!isCell() || !editable()) {
            return;
        }
        document().remember();
        int[] selected = document().selectedCells;
        if (selected != null && document().rowsSelected) {
            sheet().hiddenRows.subSet(selected[0] - 1, true, selected[2] + 1, true).clear();
        } else if (selected != null && document().columnsSelected) {
            sheet().hiddenColumns.subSet(selected[1] - 1, true, selected[3] + 1, true).clear();
        } else {
            sheet().hiddenRows.clear();
            sheet().hiddenColumns.clear();
        }
        engine.edited();
    }

    /** Inserts as many rows (or columns) as are selected, before them. */
    void insert() {
        if (!hasSelection() || !document().rowsSelected && !document().columnsSelected || !editable()) {
            return;
        }
        int[] selected = document().selectedCells;
        boolean rows = document().rowsSelected;
        document().remember();
        shift(rows, rows ? selected[0] : selected[1], rows ? selected[2] - selected[0] + 1 : selected[3] - selected[1] + 1);
        engine.edited();
    }

    /** Removes the selected rows (or columns); the ones after move up (or left). */
    void remove() {
        if (!hasSelection() || !document().rowsSelected && !document().columnsSelected || !editable()) {
            return;
        }
        int[] selected = document().selectedCells;
        boolean rows = document().rowsSelected;
        document().remember();
        shift(rows, rows ? selected[0] : selected[1], rows ? selected[0] - selected[2] - 1 : selected[1] - selected[3] - 1);
        engine.edited();
    }

    /** Moves what lies at and after a line by count lines; a negative count removes -count lines first. */
    private void shift(boolean rows, int at, int count) {
        StubDocument.Sheet sheet = sheet();
        sheet.cells = shifted(sheet.cells, rows, at, count);
        sheet.comments = shifted(sheet.comments, rows, at, count);
        sheet.styles = new HashMap<>(shifted(new TreeMap<>(sheet.styles), rows, at, count));
        List<String> merged = new ArrayList<>();
        for (String range : sheet.merged) {
            int[] cells = range(range);
            int first = rows ? cells[0] : cells[1];
            int last = rows ? cells[2] : cells[3];
            if (count < 0 && last >= at && first < at - count) {
                continue;
            }
            int by = first >= at ? count : 0;
            merged.add(range(rows ? new int[] {cells[0] + by, cells[1], cells[2] + by, cells[3]}
                    : new int[] {cells[0], cells[1] + by, cells[2], cells[3] + by}));
        }
        sheet.merged = merged;
        TreeSet<Integer> hidden = new TreeSet<>();
        for (int line : rows ? sheet.hiddenRows : sheet.hiddenColumns) {
            if (line < at) {
                hidden.add(line);
            } else if (count > 0 || line >= at - count) {
                hidden.add(line + count);
            }
        }
        if (rows) {
            sheet.hiddenRows = hidden;
        } else {
            sheet.hiddenColumns = hidden;
        }
    }

    private static <T> TreeMap<String, T> shifted(TreeMap<String, T> cells, boolean rows, int at, int count) {
        TreeMap<String, T> result = new TreeMap<>();
        for (Map.Entry<String, T> entry : cells.entrySet()) {
            int[] cell = cell(entry.getKey());
            int line = rows ? cell[0] : cell[1];
            if (line >= at && count < 0 && line < at - count) {
                continue;
            }
            int by = line >= at ? count : 0;
            result.put(rows ? reference(cell[0] + by, cell[1]) : reference(cell[0], cell[1] + by), entry.getValue());
        }
        return result;
    }

    //-------------------------------------------------------
    // comments

    /** The selected cell's comment is set (or made); the engine reports a new one as added. */
    void setComment(String text, String author) {
        if (!hasSelection() || !editable()) {
            return;
        }
        int[] selected = document().selectedCells;
        String reference = reference(selected[0], selected[1]);
        document().remember();
        StubDocument.Comment comment = sheet().comments.get(reference);
        boolean added = comment == null;
        if (added) {
            comment = new StubDocument.Comment();
            sheet().comments.put(reference, comment);
        }
        comment.text = text;
        comment.author = author != null ? author : "";
        comment.date = StubEngine.now();
        engine.edited();
        if (added) {
            CommentAddedEvent event = new CommentAddedEvent();
            event.setResult(1);
            engine.send(event);
        }
    }

    void deleteComment() {
        if (hasSelection() && editable()) {
            int[] selected = document().selectedCells;
            document().remember();
            if (sheet().comments.remove(reference(selected[0], selected[1])) != null) {
                engine.edited();
            }
        }
    }

    boolean hasComment() {
        int[] selected = document().selectedCells;
        return hasSelection() && sheet().comments.containsKey(reference(selected[0], selected[1]));
    }

    //-------------------------------------------------------
    // cell styles

    /** The style of a cell, made on first use when create is true. */
    private StubDocument.Style style(String reference, boolean create) {
        StubDocument.Style style = sheet().styles.get(reference);
        if (style == null && create) {
            style = new StubDocument.Style();
            sheet().styles.put(reference, style);
        }
        return style;
    }

    /**
     * A style change of the selected cells (the types of NativeQuatenixOffice.changeSelectedStyle);
     * false where no cells are selected. The engine answers with the first cell's style.
     */
    boolean changeStyle(int type, int value, int hml) {
        if (!hasSelection()) {
            return false;
        }
        if (!editable()) {
            return true;
        }
        document().remember();
        int[] range = used(document().selectedCells);
        for (int row = range[0]; row <= range[2]; row++) {
            for (int column = range[1]; column <= range[3]; column++) {
                StubDocument.Style style = style(reference(row, column), true);
                Integer color = hml == 0 ? null : value;
                switch (type) {
                    case 1: style.bold = value != 0; break;
                    case 2: style.italic = value != 0; break;
                    case 3: style.underline = value; break;
                    case 4: style.strike = value; break;
                    case 5: style.color = color; break;
                    case 6: case 17: style.backgroundColor = color; break;
                    case 7: style.fontSize = value; break;
                    case 8: style.align = value; break;
                    case 9: style.verticalAlign = value; break;
                    case 16: style.autoNewLine = value != 0; break;
                    default: break;
                }
            }
        }
        engine.edited();
        sendStyle();
        return true;
    }

    boolean changeFontName(String fontName) {
        if (!hasSelection()) {
            return false;
        }
        document().remember();
        int[] selected = document().selectedCells;
        style(reference(selected[0], selected[1]), true).fontName = fontName;
        engine.edited();
        sendStyle();
        return true;
    }

    /** The style editor opens or closes: while it is open, each selection's style is told. */
    void editStyle(boolean editing) {
        styleEditing = editing;
        if (editing) {
            sendStyle();
        }
    }

    /** The first selected cell's style, as CellStyleEvent tells the style editor. */
    private void sendStyle() {
        if (!hasSelection()) {
            return;
        }
        int[] selected = document().selectedCells;
        StubDocument.Style style = style(reference(selected[0], selected[1]), false);
        if (style == null) {
            style = new StubDocument.Style();
        }
        CellStyleEvent event = new CellStyleEvent();
        event.setValid(true);
        event.setBold(style.bold != null && style.bold);
        event.setItalic(style.italic != null && style.italic);
        event.setUnderline(style.underline != null && style.underline != 17);
        event.setStrike(style.strike != null && style.strike != 17);
        event.setFontName(style.fontName != null ? style.fontName : "");
        event.setFontSize(style.fontSize != null ? style.fontSize : 11);
        event.setFontColorValid(style.color != null);
        event.setFontColor(style.color != null ? style.color : 0);
        event.setCellColorValid(style.backgroundColor != null);
        event.setCellColor(style.backgroundColor != null ? style.backgroundColor : 0);
        event.setHorizontalAlign(style.align != null ? style.align : 1);
        event.setVerticalAlign(style.verticalAlign != null ? style.verticalAlign : 3);
        event.setAutoNewLine(style.autoNewLine != null && style.autoNewLine);
        engine.send(event);
    }
}
