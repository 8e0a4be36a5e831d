/*
 * Declares an empty class with no members.
 */
package com.quatenix.office.utils;

public class SupportPopupMenu {
}
