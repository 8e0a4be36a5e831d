package com.quatenix.office;

/**
 * What differs between the builds of the suite; this build starts on the file browser.
 */
public class VariantUtil {
    public static Class getStartScreenActivityClass() {
        return FileBrowserActivity.class;
    }
}
