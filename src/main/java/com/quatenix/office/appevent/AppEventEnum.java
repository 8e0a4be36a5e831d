/*
 * Int type codes for application events. Each event subclass passes one of these codes to the
 * AppEvent constructor, and listeners read it back through getType. The values run from 1 to 68
 * with no gaps or repeats, so every name maps to its own code.
 */
package com.quatenix.office.appevent;

/**
 * Holds only static final int fields, so it is used as a plain table of codes rather than as an
 * enum type. These fields are compile-time constants, so the compiler copies their values into
 * every class that uses them. If a value changes here, those classes must be recompiled or they
 * keep the old number.
 */
public class AppEventEnum {

	/**
	 * Codes start at 1, which leaves 0 unused by any event kind.
	 */
	public final static int ThumbnailCreated = 1;
	public final static int RequestShowKeyboard = 2;
	public final static int RequestHideKeyboard = 3;
	public final static int DocumentOpened = 4;
	
	/**
	 * A new code should take the next free number after the current highest (68). Reusing a number
	 * would give two event kinds the same type code, and getType could no longer tell them apart.
	 */
	public final static int CellSelected = 5;
	public final static int SlidePageInserted = 6;
	public final static int SlidePageDeleted = 7;
	public final static int CellStyle = 8;
	public final static int TextInputBegined = 9;
	public final static int TextSelectionBegined = 10;
	public final static int TextStyle = 11;
	public final static int ShapeSelectionBegined = 12;
	
	public final static int ShapeStyle = 13;
	public final static int NormalModeBegined = 14;
	public final static int ScrollBegined = 15;
	public final static int ScrollEnded = 16;
	
	public final static int ReflowViewToggle = 17;
	public final static int SelectionEnded = 18;
	public final static int CellRowColumnSelect = 19;
	public final static int CaretCleared = 20;
	public final static int CellFilterSelected = 21;
	public final static int SlideNote = 22;
	public final static int SheetCellChanged = 23;
	
	public final static int SlideLayoutThumbnailCreated = 24;
	public final static int TableSelectionBegined = 25;
	public final static int CellCommentTaped = 26;
	public final static int ReflowLayout = 27;
	public final static int SlideShowEnded = 28;
	public final static int BookmarkChanged = 29;
	
	public final static int ParaStyle = 30;
	public final static int CommentAdded = 31;
	public final static int LayoutPageAdded = 32;
	public final static int LayoutPageRemoved = 33;
	
	public final static int LayoutDone = 34;
	public final static int ScaleChanged = 35;
	public final static int ShowContextMenu = 36;
	public final static int InvalidCellPosition = 37;
	
	public final static int EnableFling = 38;
	public final static int SheetSelected = 39;
	public final static int WritePasswordUnlockResult = 40;
	public final static int WritePasswordRequired = 41;
	public final static int CellResized = 42;
	public final static int SlideShowBegined = 43;
	public final static int ReadOnlyDocument = 44;
	public final static int SlideShowNext = 45;
	public final static int SlideShowPrev = 46;
	
	public final static int SlideShowStep = 47;
	public final static int SlideShowStop = 48;
	public final static int SlidePageMoved = 49;
	public final static int SlideLayoutUpdated = 50;
	public final static int TextCopied = 51;
	public final static int ObjectCopied = 52;
	public final static int Modified = 53;
	public final static int TempSaved = 54;
	public final static int PasswordUpdateResult = 55;

	public final static int CellSelectionBoundChanged = 56;
	public final static int CellHandleSelected = 57;
	public final static int PasteCellsError = 58;
	public final static int PasteCellsFixedError = 59;
	public final static int RequestHandleScrollTimer = 60;
	
	public final static int CancelHandleScrollTimer = 61;
	public final static int ViewSharingModeError = 62;
	public final static int ViewSharingModeMove = 63;
	public final static int UndoRedoEnded = 64;
	public final static int UpdateMemoEnded = 65;
	
	/**
	 * The last three codes, 66 to 68, pair with the find and replace result events.
	 * ReplaceResultEvent and ReplaceAllResultEvent below use 67 and 68.
	 */
	public final static int FindResult = 66;
	public final static int ReplaceResult = 67;
	public final static int ReplaceAllResult = 68;

}
