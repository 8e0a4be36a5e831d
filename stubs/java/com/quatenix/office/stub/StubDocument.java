package com.quatenix.office.stub;

import com.google.gson.Gson;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Part of the stand-in for the closed native engine QuatenixOfficeAndroid (see
 * ShadowNativeQuatenixOffice): one open document as plain text, with its editing state. A word
 * document is one text whose lines are its paragraphs; a slide document is a list of slides, each
 * with its text and its notes; a cell document is a list of sheets, each with its cell values by
 * reference ("A1"). Nothing is drawn: a point on the surface maps to the text by a fixed line
 * height and character width, and a word page holds a fixed number of lines.
 */
public class StubDocument {
    public static final int WORD = 1;
    public static final int SLIDE = 2;
    public static final int CELL = 3;

    public static final int LINES_PER_PAGE = 40;
    public static final int LINE_HEIGHT = 40;
    public static final int CHAR_WIDTH = 20;

    public static class Slide {
        public String text = "";
        public String notes = "";
        /** The name of the layout an added slide was made from. */
        public String layout = "";
    }

    public static class Sheet {
        public String name = "";
        public boolean hidden;
        public TreeMap<String, String> cells = new TreeMap<>();
        /** Cell comments, cell styles and the rules a cell's new value must pass, by reference. */
        public TreeMap<String, Comment> comments = new TreeMap<>();
        public Map<String, Style> styles = new HashMap<>();
        public List<Validation> validations = new ArrayList<>();
        /** Merged ranges ("A1:B2"), the cell the panes are frozen at (null: not frozen), hidden lines (0-based). */
        public List<String> merged = new ArrayList<>();
        public String frozen;
        public TreeSet<Integer> hiddenRows = new TreeSet<>();
        public TreeSet<Integer> hiddenColumns = new TreeSet<>();
    }

    /** A comment: on a word document's text from start to end, or on a cell. */
    public static class Comment {
        public int id;
        public int start;
        public int end;
        public String text = "";
        public String author = "";
        public String date = "";
    }

    /** An inserted shape or picture on a page (a word page or a slide), in drawing order. */
    public static class Shape {
        public int page;
        public int type;
        public String image;
        public int degree;
        public int left;
        public int top;
        public int right;
        public int bottom;
        public Integer fillColor;
        public Integer lineColor;
        public Integer lineWidth;
        public Integer lineDash;
    }

    /** A data validation of a sheet (OOXML dataValidation): a cell in range takes only values that pass. */
    public static class Validation {
        public String range = "";
        public String type = "";
        public String operator = "";
        public String formula1 = "";
        public String formula2 = "";
        public int errorStyle;
        public String errorTitle = "";
        public String error = "";
    }

    /** What undo and redo bring back. */
    public static class Content {
        public String text = "";
        public List<Slide> slides = new ArrayList<>();
        public List<Sheet> sheets = new ArrayList<>();
        /** SHA-256 of the passwords, hex; empty where there is none. */
        public String readPassword = "";
        public String writePassword = "";
        public List<Comment> comments = new ArrayList<>();
        public List<Shape> shapes = new ArrayList<>();
    }

    /** The text style and paragraph alignment set on one selection. */
    public static class Style {
        public Boolean bold;
        public Boolean italic;
        public Integer underline;
        public Integer strike;
        public Integer color;
        public Integer backgroundColor;
        public Integer fontSize;
        public String fontName;
        public Integer align;
        public Integer verticalAlign;
        public Boolean autoNewLine;
        public Integer numbering;
        public Integer level;
    }

    private static class Step {
        String content;
        int page;
        int caret;
    }

    private static final Gson GSON = new Gson();

    public int type;
    public Content content = new Content();
    public String title = "";
    public String creator = "";
    public String created = "";
    public String lastModifiedBy = "";
    public String modified = "";
    /** The OOXML package the document was read from (base64), which saving as OOXML rewrites. */
    public String ooxmlPackage;
    /** Keyed by selection: "page:start:end". */
    public Map<String, Style> styles = new HashMap<>();

    public transient int page;
    public transient int caret;
    public transient int anchor;
    public transient String copied;
    public transient boolean readOnly;
    public transient boolean writeUnlocked;
    public transient boolean reflow;
    public transient boolean slideShow;
    /** The selected cells (first row, first column, last row, last column), and whether whole rows or columns are. */
    public transient int[] selectedCells;
    public transient boolean rowsSelected;
    public transient boolean columnsSelected;
    /** The selected shape's index in content.shapes, -1 for none; the copied cells and shape. */
    public transient int selectedShape = -1;
    public transient String[][] copiedCells;
    public transient Shape copiedShape;
    private transient Deque<Step> undoSteps = new ArrayDeque<>();
    private transient Deque<Step> redoSteps = new ArrayDeque<>();

    public int getPageCount() {
        if (type == SLIDE) {
            return content.slides.size();
        }
        if (type == CELL) {
            return content.sheets.size();
        }
        return Math.max(1, (lines().length + LINES_PER_PAGE - 1) / LINES_PER_PAGE);
    }

    /** The text being edited: the word document's, or the current slide's. */
    public String getStory() {
        if (type == WORD) {
            return content.text;
        }
        if (type == SLIDE && page < content.slides.size()) {
            return content.slides.get(page).text;
        }
        return "";
    }

    private void setStory(String text) {
        if (type == WORD) {
            content.text = text;
        } else if (type == SLIDE && page < content.slides.size()) {
            content.slides.get(page).text = text;
        }
    }

    private String[] lines() {
        return getStory().split("\n", -1);
    }

    private int firstLine() {
        return type == WORD ? page * LINES_PER_PAGE : 0;
    }

    /** The offset in the story of a point on the surface. */
    public int positionAt(int x, int y) {
        String[] lines = lines();
        int line = Math.max(0, Math.min(lines.length - 1, firstLine() + y / LINE_HEIGHT));
        int position = 0;
        for (int i = 0; i < line; i++) {
            position += lines[i].length() + 1;
        }
        return position + Math.max(0, Math.min(lines[line].length(), Math.round(x / (float) CHAR_WIDTH)));
    }

    /** left, top, right, bottom on the surface of the text from start to end. */
    public int[] bounds(int start, int end) {
        int[] from = point(start);
        int[] to = point(end);
        return new int[] {from[0], from[1], Math.max(from[0], to[0]), to[1] + LINE_HEIGHT};
    }

    private int[] point(int position) {
        String before = getStory().substring(0, position);
        int line = before.split("\n", -1).length - 1;
        int column = before.length() - before.lastIndexOf('\n') - 1;
        return new int[] {column * CHAR_WIDTH, (line - firstLine()) * LINE_HEIGHT};
    }

    public void setCaret(int position) {
        caret = position;
        anchor = position;
    }

    /** Selects the word at a position; false where there is none. */
    public boolean selectWordAt(int position) {
        String story = getStory();
        int start = position;
        int end = position;
        while (start > 0 && Character.isLetterOrDigit(story.charAt(start - 1))) {
            start--;
        }
        while (end < story.length() && Character.isLetterOrDigit(story.charAt(end))) {
            end++;
        }
        anchor = start;
        caret = end;
        return start < end;
    }

    public boolean hasSelection() {
        return anchor != caret;
    }

    public int getSelectionStart() {
        return Math.min(anchor, caret);
    }

    public int getSelectionEnd() {
        return Math.max(anchor, caret);
    }

    public String getSelectedText() {
        return getStory().substring(getSelectionStart(), getSelectionEnd());
    }

    /** Puts text in place of the selection, or at the caret. */
    public void replaceSelection(String text) {
        remember();
        replace(text);
    }

    /** replaceSelection as part of a larger edit, which remember began. */
    public void replace(String text) {
        String story = getStory();
        int start = getSelectionStart();
        int end = getSelectionEnd();
        setStory(story.substring(0, start) + text + story.substring(end));
        setCaret(start + text.length());
        if (type == WORD) {
            // comments move with the text after the change
            for (Comment comment : content.comments) {
                comment.start = moved(comment.start, start, end, text.length());
                comment.end = moved(comment.end, start, end, text.length());
            }
        }
    }

    private static int moved(int position, int start, int end, int length) {
        if (position <= start) {
            return position;
        }
        return position >= end ? position + length - (end - start) : start + Math.min(length, position - start);
    }

    /** Deletes the selection, or the character before (or after) the caret; false where there is none. */
    public boolean delete(boolean before) {
        if (!hasSelection()) {
            if (before ? caret == 0 : caret == getStory().length()) {
                return false;
            }
            anchor = before ? caret - 1 : caret + 1;
        }
        replaceSelection("");
        return true;
    }

    /** Sets the passwords' hashes, as an edit that undo takes back. */
    public void setPasswords(String readPassword, String writePassword) {
        remember();
        content.readPassword = readPassword;
        content.writePassword = writePassword;
    }

    public void copy() {
        copied = getSelectedText();
    }

    /** A deep copy of a part of the document (a sheet, a slide, a shape). */
    static <T> T duplicate(T part, Class<T> type) {
        return GSON.fromJson(GSON.toJson(part), type);
    }

    private Step step() {
        Step step = new Step();
        step.content = GSON.toJson(content);
        step.page = page;
        step.caret = caret;
        return step;
    }

    private void restore(Step step) {
        content = GSON.fromJson(step.content, Content.class);
        page = step.page;
        setCaret(step.caret);
    }

    /** Begins an edit that undo takes back. */
    public void remember() {
        undoSteps.push(step());
        redoSteps.clear();
    }

    public boolean hasUndo() {
        return !undoSteps.isEmpty();
    }

    public boolean hasRedo() {
        return !redoSteps.isEmpty();
    }

    public boolean undo() {
        if (undoSteps.isEmpty()) {
            return false;
        }
        redoSteps.push(step());
        restore(undoSteps.pop());
        return true;
    }

    public boolean redo() {
        if (redoSteps.isEmpty()) {
            return false;
        }
        undoSteps.push(step());
        restore(redoSteps.pop());
        return true;
    }

    public void clearUndoRedo() {
        undoSteps.clear();
        redoSteps.clear();
    }

    /** The style set on the current selection, made on first use when create is true. */
    public Style getStyle(boolean create) {
        String key = page + ":" + getSelectionStart() + ":" + getSelectionEnd();
        Style style = styles.get(key);
        if (style == null && create) {
            style = new Style();
            styles.put(key, style);
        }
        return style;
    }

    /** The whole text, for export: paragraphs, or each slide's text, or each sheet's cells. */
    public List<String> getTextLines() {
        List<String> result = new ArrayList<>();
        if (type == WORD) {
            for (String line : lines()) {
                result.add(line);
            }
        } else if (type == SLIDE) {
            for (Slide slide : content.slides) {
                for (String line : slide.text.split("\n", -1)) {
                    result.add(line);
                }
                result.add("");
            }
        } else {
            for (Sheet sheet : content.sheets) {
                result.add(sheet.name);
                for (Map.Entry<String, String> cell : sheet.cells.entrySet()) {
                    result.add(cell.getKey() + " " + cell.getValue());
                }
                result.add("");
            }
        }
        return result;
    }

    public String toJson() {
        return GSON.toJson(this);
    }

    public static StubDocument fromJson(String json) {
        return GSON.fromJson(json, StubDocument.class);
    }
}
