package com.quatenix.office.stub;

import com.quatenix.office.appevent.FindResultEvent;
import com.quatenix.office.appevent.ReplaceAllResultEvent;
import com.quatenix.office.appevent.ReplaceResultEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in for the closed native engine QuatenixOfficeAndroid (see
 * ShadowNativeQuatenixOffice): find and replace, ignoring case. In a word document the search runs
 * over its text, in a slide document over the slides' text in order, in a cell document over the
 * cells, row by row, of the selected sheet or of every shown sheet; it starts from the selection
 * and goes round past the end. A match found is selected (a cell one as a selected cell). Replace
 * changes the selected match and goes on to the next; replace all changes every match at once.
 */
class StubFind {
    private final StubEngine engine;
    private final StubSheets sheets;

    StubFind(StubEngine engine, StubSheets sheets) {
        this.engine = engine;
        this.sheets = sheets;
    }

    private StubDocument document() {
        return engine.document();
    }

    private static String lower(String text) {
        return text.toLowerCase(Locale.ROOT);
    }

    boolean find(String text, boolean includeAnchor, boolean forward, boolean withinSheet) {
        boolean found = !text.isEmpty() && (document().type == StubDocument.CELL
                ? findCell(text, forward, withinSheet) : findText(text, includeAnchor, forward));
        FindResultEvent event = new FindResultEvent();
        event.setSuccess(found);
        engine.send(event);
        return found;
    }

    //-------------------------------------------------------
    // text: the word document's, or each slide's

    private int storyCount() {
        return document().type == StubDocument.SLIDE ? document().content.slides.size() : 1;
    }

    private String story(int index) {
        return document().type == StubDocument.SLIDE ? document().content.slides.get(index).text : document().content.text;
    }

    private int storyIndex() {
        return document().type == StubDocument.SLIDE ? document().page : 0;
    }

    private boolean findText(String text, boolean includeAnchor, boolean forward) {
        StubDocument document = document();
        String target = lower(text);
        int count = storyCount();
        int current = storyIndex();
        for (int i = 0; i <= count; i++) {
            int index = Math.floorMod(current + (forward ? i : -i), count);
            String story = lower(story(index));
            int at;
            if (i == 0) {
                // from the selection: past it, or at the caret where the anchor counts
                int from = forward ? (includeAnchor && !document.hasSelection() ? document.caret : document.getSelectionEnd())
                        : document.getSelectionStart() - 1;
                at = forward ? story.indexOf(target, from) : from < 0 ? -1 : story.lastIndexOf(target, from);
            } else if (i == count) {
                // round past the end, back to the selection
                at = forward ? story.indexOf(target) : story.lastIndexOf(target);
            } else {
                at = forward ? story.indexOf(target) : story.lastIndexOf(target);
            }
            if (at >= 0) {
                select(index, at, at + text.length());
                return true;
            }
        }
        return false;
    }

    private void select(int storyIndex, int start, int end) {
        StubDocument document = document();
        if (document.type == StubDocument.SLIDE) {
            document.page = storyIndex;
        } else {
            String before = document.content.text.substring(0, start);
            document.page = (before.length() - before.replace("\n", "").length()) / StubDocument.LINES_PER_PAGE;
        }
        document.anchor = start;
        document.caret = end;
    }

    //-------------------------------------------------------
    // cells

    /** The cells of a sheet that hold the text, row by row: sheet, row, column. */
    private List<int[]> matches(int sheetIndex, String target) {
        List<int[]> result = new ArrayList<>();
        for (Map.Entry<String, String> cell : document().content.sheets.get(sheetIndex).cells.entrySet()) {
            if (lower(cell.getValue()).contains(target)) {
                int[] at = StubSheets.cell(cell.getKey());
                result.add(new int[] {sheetIndex, at[0], at[1]});
            }
        }
        result.sort((a, b) -> a[1] != b[1] ? a[1] - b[1] : a[2] - b[2]);
        return result;
    }

    private boolean findCell(String text, boolean forward, boolean withinSheet) {
        StubDocument document = document();
        List<StubDocument.Sheet> all = document.content.sheets;
        List<int[]> matches = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            int index = (document.page + i) % all.size();
            if (index == document.page || !withinSheet && !all.get(index).hidden) {
                matches.addAll(matches(index, lower(text)));
            }
        }
        if (matches.isEmpty()) {
            return false;
        }
        // the matches run from the selected sheet round the others; the next one after the selected cell
        int[] selected = document.selectedCells;
        int[] from = selected != null ? new int[] {0, selected[0], selected[1]} : new int[] {0, -1, forward ? -1 : Integer.MAX_VALUE};
        int[] found = null;
        for (int i = 0; i < matches.size() && found == null; i++) {
            int[] match = matches.get(forward ? i : matches.size() - 1 - i);
            int order = match[0] != document.page ? (forward ? 1 : -1)
                    : match[1] != from[1] ? match[1] - from[1] : match[2] - from[2];
            if (forward ? order > 0 : order < 0) {
                found = match;
            }
        }
        if (found == null) {
            found = matches.get(forward ? 0 : matches.size() - 1);
        }
        sheets.select(found[0], found[1], found[2]);
        return true;
    }

    //-------------------------------------------------------
    // replacing

    boolean replace(String text, String replacement, boolean withinSheet) {
        StubDocument document = document();
        boolean success = false;
        if (!text.isEmpty()) {
            if (document.type == StubDocument.CELL) {
                String value = sheets.selectedText();
                if (lower(value).contains(lower(text))) {
                    int[] selected = document.selectedCells;
                    sheets.changeText(selected[0], selected[1], replaced(value, text, replacement), false);
                }
                success = findCell(text, true, withinSheet);
            } else {
                if (document.hasSelection() && lower(document.getSelectedText()).equals(lower(text))) {
                    document.replaceSelection(replacement);
                    engine.edited();
                }
                success = findText(text, false, true);
            }
        }
        ReplaceResultEvent event = new ReplaceResultEvent();
        event.setOldText(text);
        event.setNewText(replacement);
        event.setSuccess(success);
        engine.send(event);
        return success;
    }

    /** The text with each match of target replaced, ignoring case. */
    private static String replaced(String text, String target, String replacement) {
        StringBuilder result = new StringBuilder();
        int from = 0;
        for (int at; (at = lower(text).indexOf(lower(target), from)) >= 0; from = at + target.length()) {
            result.append(text, from, at).append(replacement);
        }
        return result.append(text.substring(from)).toString();
    }

    /** Where the matches of target lie in text, one after another. */
    private static List<Integer> places(String text, String target) {
        List<Integer> result = new ArrayList<>();
        for (int at = lower(text).indexOf(lower(target)); at >= 0; at = lower(text).indexOf(lower(target), at + target.length())) {
            result.add(at);
        }
        return result;
    }

    int replaceAll(String text, String replacement, boolean withinSheet) {
        StubDocument document = document();
        int count = 0;
        if (document.type == StubDocument.CELL) {
            List<StubDocument.Sheet> all = document.content.sheets;
            for (int i = 0; i < all.size(); i++) {
                if (i == document.page || !withinSheet && !all.get(i).hidden) {
                    for (String value : all.get(i).cells.values()) {
                        count += text.isEmpty() ? 0 : places(value, text).size();
                    }
                }
            }
            if (count > 0) {
                document.remember();
                for (int i = 0; i < all.size(); i++) {
                    if (i == document.page || !withinSheet && !all.get(i).hidden) {
                        all.get(i).cells.replaceAll((reference, value) -> replaced(value, text, replacement));
                    }
                }
            }
        } else {
            for (int index = 0; index < storyCount(); index++) {
                count += text.isEmpty() ? 0 : places(story(index), text).size();
            }
            if (count > 0) {
                document.remember();
                int page = document.page;
                for (int index = 0; index < storyCount(); index++) {
                    document.page = index;
                    List<Integer> places = places(story(index), text);
                    // from the last match back, so the earlier ones keep their place
                    for (int i = places.size() - 1; i >= 0; i--) {
                        document.anchor = places.get(i);
                        document.caret = places.get(i) + text.length();
                        document.replace(replacement);
                    }
                }
                document.page = page;
                document.setCaret(0);
            }
        }
        if (count > 0) {
            engine.edited();
        }
        ReplaceAllResultEvent event = new ReplaceAllResultEvent();
        event.setOldText(text);
        event.setNewText(replacement);
        event.setReplaceCount(count);
        engine.send(event);
        return count;
    }
}
