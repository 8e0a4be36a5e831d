/*
 * Keeps a Vector of integer indexes that callers toggle, replace as a whole, or clear. getList
 * hands out the live Vector, so callers see later changes.
 */
package com.quatenix.office;

import java.util.Collections;
import java.util.Vector;

public class BookmarkController {

    private Vector<Integer> bookmarkList = new Vector<Integer>();

    void append(int index) {
        bookmarkList.add(index);
    }

    void delete(int index) {
        if (!bookmarkList.isEmpty()) {
            // Removes by value, not by position, because Integer.valueOf selects remove(Object);
            // only the first match goes.
            bookmarkList.remove(Integer.valueOf(index));
        }
    }

    boolean find(int index) {
        boolean ret = false;
        if (!bookmarkList.isEmpty()) {
            ret = bookmarkList.contains(index);
        }
        // Besides answering the lookup, this sorts the list in ascending order on every call.
        Collections.sort(bookmarkList);
        return ret;
    }

    void modify(int index) {
        if (find(index)) {
            delete(index);
        } else {
            append(index);
        }
    }

    void modify(int[] intArray) {
        bookmarkList.clear();
        for (final int index : intArray) {
            bookmarkList.add(index);
        }
    }

    Vector<Integer> getList() {
        return bookmarkList;
    }

    void clear() {
        bookmarkList.clear();
    }
}
