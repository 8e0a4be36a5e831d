/*
 * Robolectric tests of the spreadsheet function picker. One test drives it inside the editor: from
 * a category, to a function's details, into the cell input, and back through the recent list. The
 * others query FuncSQLiteHelper directly on the per-language files named cellfunc_<language>.db.
 * They check name-prefix search within a category, check that every offered category has functions
 * in each listed language, and check that the recent list is trimmed to twenty.
 */
package com.quatenix.office;

import static com.quatenix.office.EditorTestSupport.click;
import static com.quatenix.office.EditorTestSupport.document;
import static com.quatenix.office.EditorTestSupport.idle;
import static com.quatenix.office.EditorTestSupport.open;
import static com.quatenix.office.EditorTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CellFunctionSelectorTest {

    /**
     * Reduces function rows to their names so that whole lists compare in one assertEquals.
     */
    private static List<String> names(List<CellFunctionSelector.FunctionInfo> functions) {
        List<String> names = new ArrayList<>();
        for (CellFunctionSelector.FunctionInfo function : functions) {
            names.add(function.getName());
        }
        return names;
    }

    /**
     * Opens cellfunc_<language>.db under the app's database folder. FuncSQLiteHelper is an inner
     * class, so it has to be built through a CellFunctionSelector instance.
     */
    private static CellFunctionSelector.FuncSQLiteHelper database(String language) {
        Context context = RuntimeEnvironment.getApplication();
        String path = context.getDatabasePath("cellfunc_" + language + ".db").getAbsolutePath();
        return new CellFunctionSelector(context).new FuncSQLiteHelper(context, path);
    }

    @Test
    public void aPickedFunctionGoesIntoTheCellInput() throws Exception {
        MainActivity activity = open(document("ledger.xlsx"));
        // C2 is empty
        tap(activity, 40 + 250, 40 + 60);
        click(activity, R.id.btn_sheet_add_func);
        CellFunctionSelector selector = activity.findViewById(R.id.cell_func_selector);

        // nothing was used yet: the categories show; Math lists its functions by name
        ListView categories = selector.findViewById(R.id.func_cate_list);
        assertTrue(categories.isShown());
        // Clicking the category at position 1 replaces the categories with that category's
        // functions, which are then read from func_search_list.
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        // idle(0) runs the queued main-looper work so the function list is filled before it is
        // read.
        idle(0);
        ListView functions = selector.findViewById(R.id.func_search_list);
        assertEquals("ABS", ((CellFunctionSelector.FunctionInfo) functions.getItemAtPosition(0)).getName());

        // a row's button shows its syntax and description
        functions.getChildAt(0).findViewById(R.id.btn_func_desc).performClick();
        idle(0);
        View details = functions.getChildAt(0).findViewById(R.id.function_info);
        assertTrue(details.isShown());
        assertEquals("ABS(number)", ((TextView) details.findViewById(R.id.syntax)).getText().toString());

        // Choosing the row starts a formula in the cell input: the name followed by an open
        // parenthesis. The test idles 200 ms before it reads the input.
        functions.performItemClick(functions.getChildAt(0), 0, 0);
        idle(200);
        assertEquals("=ABS(", ((EditText) activity.findViewById(R.id.sheet_input_text)).getText().toString());

        // the next time the recent list shows it
        click(activity, R.id.btn_sheet_add_func);
        // On the second opening the function list shows straight away, headed by the function just
        // used.
        functions = activity.findViewById(R.id.func_search_list);
        assertTrue(functions.isShown());
        assertEquals("ABS", ((CellFunctionSelector.FunctionInfo) functions.getItemAtPosition(0)).getName());
    }

    @Test
    public void functionsAreFoundByNamePrefixAndCategory() {
        CellFunctionSelector.FuncSQLiteHelper database = database("en");
        // Searching all categories for the prefix CO gives six names in alphabetical order;
        // limiting the search to stats keeps only the three COUNT functions.
        assertEquals(Arrays.asList("COLUMN", "CONCATENATE", "CONVERT", "COUNT", "COUNTA", "COUNTIF"),
                names(database.getAllFuncInfo("all", "CO")));
        assertEquals(Arrays.asList("COUNT", "COUNTA", "COUNTIF"), names(database.getAllFuncInfo("stats", "CO")));
        // every category the selector offers has functions, in each language the app copies
        for (String language : new String[] {"ko", "en", "zh-rcn", "zh-rtw", "ja", "de"}) {
            for (String category : new String[] {"math", "date", "logic", "info", "stats", "eng", "ref", "string"}) {
                // The failure message names the language and category that came back empty.
                assertFalse(language + " " + category, database(language).getAllFuncInfo(category, "").isEmpty());
            }
        }
    }

    @Test
    public void theRecentListKeepsTheLastTwentyFunctions() {
        CellFunctionSelector.FuncSQLiteHelper database = database("en");
        List<String> all = names(database.getAllFuncInfo("all", ""));
        // Twenty-five different functions, all.get(0) through all.get(24), are used in this order.
        for (int i = 0; i < 25; i++) {
            database.addRecentFuncInfo(all.get(i));
        }
        // the same function again right after adds nothing
        database.addRecentFuncInfo(all.get(24));

        // With a limit of 20, the newest entry, all.get(24), comes first and the twentieth is
        // all.get(5). So entries 0 to 4 fell out, and the repeat of 24 took no second place.
        List<String> recent = names(database.getRecentFuncInfo(20));
        assertEquals(20, recent.size());
        assertEquals(all.get(24), recent.get(0));
        assertEquals(all.get(5), recent.get(19));
        // the rows older than the twentieth function's last use are gone
        try (Cursor rows = database.getReadableDatabase().rawQuery("select count(*) from RECENT_FUNC", null)) {
            rows.moveToFirst();
            // The table itself holds 20 rows, so old rows are deleted rather than only left out of
            // the query.
            assertEquals(20, rows.getInt(0));
        }
    }
}
