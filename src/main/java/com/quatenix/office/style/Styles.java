/*
 * Gathers the plain int codes that the style layer passes around: numbering formats, z-order
 * moves, horizontal and vertical alignment, which attribute a selection change targets, underline
 * and line-dash styles, sheet visibility, data-validation error styles and operation result codes.
 * Every member is a public static final int set from a literal, so Java inlines the values into
 * the classes that read them, and renumbering one means recompiling those classes too. Only the
 * shared name prefix ties a constant to its group, and the same number recurs across groups, so
 * nothing stops a code from one group being passed where another is expected. TextStyle takes its
 * cleared underline and strike defaults from the underline group.
 */
package com.quatenix.office.style;

public class Styles 
{	
	/**
	 * Numbering-format codes fill 0 to 106 with each value used exactly once, 107 constants in
	 * all. Declaration order does not follow the values: arabicAbjad (52) is declared before aiueo
	 * (12), and decimal (0) sits in the middle. To add a format, check the values rather than the
	 * list, and 107 is the next code not already taken.
	 */
	public final static int NumberFormat_Type_arabicAbjad							= 52;
	public final static int NumberFormat_Type_arabicAlpha							= 51;
	public final static int NumberFormat_Type_arabicDbPeriod							= 85;
	public final static int NumberFormat_Type_arabicDbPlain							= 86;
	public final static int NumberFormat_Type_arabicParenBoth						= 72; 
	public final static int NumberFormat_Type_arabicParenR						= 73; 
	public final static int NumberFormat_Type_arabicPeriod							= 74; 
	public final static int NumberFormat_Type_arabicPlain							= 75; 
	/**
	 * The quoted text in these trailing comments only repeats each constant's suffix. No string is
	 * attached to the value at run time, so this class cannot turn a name into a code or a code
	 * into a name.
	 */
	public final static int NumberFormat_Type_aiueo									= 12;// "aiueo"
	public final static int NumberFormat_Type_aiueoFullWidth						= 20;//"aiueoFullWidth"
	public final static int NumberFormat_Type_alphaLcParenBoth						= 66;//"alphaLcParenBoth"
	public final static int NumberFormat_Type_alphaLcParenR							= 68; //"alphaLcParenR"
	public final static int NumberFormat_Type_alphaLcPeriod							= 70; //"alphaLcPeriod"
	public final static int NumberFormat_Type_alphaUcParenBoth						= 67; //"alphaUcParenBoth"
	public final static int NumberFormat_Type_alphaUcParenR							= 69; //"alphaUcParenR"
	public final static int NumberFormat_Type_alphaUcPeriod							= 71; //"alphaUcPeriod"
	public final static int NumberFormat_Type_arabic1Minus							= 94; //"arabic1Minus"
	public final static int NumberFormat_Type_arabic2Minus							= 95; //"arabic2Minus"
	public final static int NumberFormat_Type_bullet								= 23; //"bullet"
	public final static int NumberFormat_Type_cardinalText							= 6;// "cardinalText"
	public final static int NumberFormat_Type_chicago								= 9;// "chicago"
	public final static int NumberFormat_Type_chineseCounting						= 37;//"chineseCounting"
	public final static int NumberFormat_Type_chineseCountingThousand				= 39;//"chineseCountingThousand"
	public final static int NumberFormat_Type_chineseLegalSimplified					= 38; //"chineseLegalSimplified"
	public final static int NumberFormat_Type_chosung								= 25; //"chosung"
	public final static int NumberFormat_Type_chosungCircle								= 63;//"chosungCircle"
	public final static int NumberFormat_Type_circleNumDbPlain								= 82;//"circleNumDbPlain"
	public final static int NumberFormat_Type_circleNumWdBlackPlain								= 83;//"circleNumWdBlackPlain"
	public final static int NumberFormat_Type_circleNumWdWhitePlain								= 84;//"circleNumWdWhitePlain"
	/**
	 * decimal is the zero code, so an int that was never assigned reads as decimal numbering
	 * rather than as none (47).
	 */
	public final static int NumberFormat_Type_decimal								= 0; // "decimal"
	public final static int NumberFormat_Type_decimalEnclosedCircle					= 18; //"decimalEnclosedCircle"
	public final static int NumberFormat_Type_decimalEnclosedCircleChinese					= 28; //"decimalEnclosedCircleChinese"
	public final static int NumberFormat_Type_decimalEnclosedFullstop				= 26; //"decimalEnclosedFullstop"
	public final static int NumberFormat_Type_decimalEnclosedParen					= 27; //"decimalEnclosedParen"
	public final static int NumberFormat_Type_decimalFullWidth						= 14; //"decimalFullWidth"
	public final static int NumberFormat_Type_decimalFullWidth2						= 19; //"decimalFullWidth2"
	public final static int NumberFormat_Type_decimalHalfWidth						= 15; //"decimalHalfWidth"
	public final static int NumberFormat_Type_decimalZero							= 22; //"decimalZero"
	public final static int NumberFormat_Type_ea1ChsPeriod							= 87;//ea1ChsPeriod
	public final static int NumberFormat_Type_ea1ChsPlain							= 88; //"ea1ChsPlain"
	public final static int NumberFormat_Type_ea1ChtPeriod							= 89; //"ea1ChtPeriod"
	public final static int NumberFormat_Type_ea1ChtPlain							= 90; //"ea1ChtPlain"
	public final static int NumberFormat_Type_ea1JpnChsDbPeriod							= 91; //"ea1JpnChsDbPeriod"
	public final static int NumberFormat_Type_ea1JpnKorPeriod							= 93; //"ea1JpnKorPeriod"
	public final static int NumberFormat_Type_ea1JpnKorPlain							= 92; //"ea1JpnKorPlain"
	public final static int NumberFormat_Type_ganada								= 24; //"ganada"
	public final static int NumberFormat_Type_ganadaCircle													= 62; //"ganadaCircle"
	public final static int NumberFormat_Type_hebrew1								= 49; //"hebrew1"
	public final static int NumberFormat_Type_hebrew2								= 50; //"hebrew2"
	public final static int NumberFormat_Type_hebrew2Minus							= 96; //"hebrew2Minus"
	public final static int NumberFormat_Type_hex									= 8; //"hex"
	public final static int NumberFormat_Type_hindiAlpha1Period							= 106; //"hindiAlpha1Period"
	public final static int NumberFormat_Type_hindiAlphaPeriod							= 103; //"hindiAlphaPeriod"
	public final static int NumberFormat_Type_hindiConsonants						= 54; //"hindiConsonants"
	public final static int NumberFormat_Type_hindiCounting							= 56; //"hindiCounting"
	public final static int NumberFormat_Type_hindiNumParenR							= 105; //"hindiNumParenR"
	public final static int NumberFormat_Type_hindiNumPeriod							= 104; //"hindiNumPeriod"
	public final static int NumberFormat_Type_hindiNumbers							= 55; //"hindiNumbers"
	public final static int NumberFormat_Type_hindiVowels							= 53; //"hindiVowels"
	public final static int NumberFormat_Type_ideographDigital						= 10;//"ideographDigital"
	public final static int NumberFormat_Type_ideographEnclosedCircle				= 29;//"ideographEnclosedCircle"
	public final static int NumberFormat_Type_ideographLegalTraditional						= 34; //"ideographLegalTraditional"
	public final static int NumberFormat_Type_ideographTraditional					= 30;//"ideographTraditional"
	public final static int NumberFormat_Type_ideographZodiac						= 31;//"ideographZodiac"
	public final static int NumberFormat_Type_ideographZodiacTraditional						= 32; //"ideographZodiacTraditional"
	public final static int NumberFormat_Type_iroha									= 13;// "iroha"
	public final static int NumberFormat_Type_irohaFullWidth						= 21;// "irohaFullWidth"
	public final static int NumberFormat_Type_japaneseCounting				= 11;//"japaneseCounting"
	public final static int NumberFormat_Type_japaneseDigitalTenThousand						= 17;// "japaneseDigitalTenThousand"
	public final static int NumberFormat_Type_japaneseLegal							= 16; //"japaneseLegal"
	public final static int NumberFormat_Type_koreanCounting						= 41;//"koreanCounting"
	public final static int NumberFormat_Type_koreanDigital							= 40;//"koreanDigital"
	public final static int NumberFormat_Type_koreanDigital2						= 43; //"koreanDigital2"
	public final static int NumberFormat_Type_koreanDigital2EnclosedCircle						= 64; //"koreanDigital2EnclosedCircle"
	public final static int NumberFormat_Type_koreanIdeographTraditional						= 65; //"koreanIdeographTraditional"
	public final static int NumberFormat_Type_koreanLegal							= 42; //"koreanLegal"
	public final static int NumberFormat_Type_lowerLetter							= 4; // "lowerLetter"
	public final static int NumberFormat_Type_lowerLetterEnclosedCircle						= 61; //"lowerLetterEnclosedCircle"
	public final static int NumberFormat_Type_lowerRoman								= 2; // "lowerRoman"
	/**
	 * none is 47, in the middle of the range, so a test like value > 0 cannot tell "no numbering"
	 * from the other formats; compare against this constant instead.
	 */
	public final static int NumberFormat_Type_none									= 47; // "none"
	public final static int NumberFormat_Type_numberInDash							= 48; //"numberInDash"
	public final static int NumberFormat_Type_ordinal								= 5; // "ordinal"
	public final static int NumberFormat_Type_ordinalText							= 7; // "ordinalText"
	public final static int NumberFormat_Type_romanLcParenBoth						= 76;//"romanLcParenBoth"
	public final static int NumberFormat_Type_romanLcParenR							= 78; //"romanLcParenR"
	public final static int NumberFormat_Type_romanLcPeriod							= 80; //"romanLcPeriod"
	public final static int NumberFormat_Type_romanUcParenBoth						= 77; //"romanUcParenBoth"
	public final static int NumberFormat_Type_romanUcParenR							= 79; //"romanUcParenR"
	public final static int NumberFormat_Type_romanUcPeriod							= 81; //"romanUcPeriod"
	public final static int NumberFormat_Type_russianLower							= 45; //"russianLower"
	public final static int NumberFormat_Type_russianUpper							= 46; //"russianUpper"
	public final static int NumberFormat_Type_taiwaneseCounting				= 33;//"taiwaneseCounting"
	public final static int NumberFormat_Type_taiwaneseCountingThousand						= 35; //"taiwaneseCountingThousand"
	public final static int NumberFormat_Type_taiwaneseDigital						= 36; //"taiwaneseDigital"
	public final static int NumberFormat_Type_thaiAlphaParenBoth					= 99; //"thaiAlphaParenBoth"
	public final static int NumberFormat_Type_thaiAlphaParenR						= 98; //"thaiAlphaParenR"
	public final static int NumberFormat_Type_thaiAlphaPeriod						= 97; //"thaiAlphaPeriod"
	public final static int NumberFormat_Type_thaiCounting							= 59; //"thaiCounting"
	public final static int NumberFormat_Type_thaiLetters							= 57; //"thaiLetters"
	public final static int NumberFormat_Type_thaiNumParenBoth						= 102; //"thaiNumParenBoth"
	public final static int NumberFormat_Type_thaiNumParenR							= 101;//"thaiNumParenR"
	public final static int NumberFormat_Type_thaiNumPeriod							= 100; //"thaiNumPeriod"
	public final static int NumberFormat_Type_thaiNumbers							= 58; //"thaiNumbers"
	public final static int NumberFormat_Type_upperLetter							= 3; // "upperLetter"
	public final static int NumberFormat_Type_upperLetterEnclosedCircle						= 60;//"upperLetterEnclosedCircle"
	public final static int NumberFormat_Type_upperRoman							= 1; // "upperRoman"
	public final static int NumberFormat_Type_vietnameseCounting					= 44; //"vietnameseCounting"

	/**
	 * Z-order requests run from 0 to 4, and 0 means no reordering. Front moves use 1 and 2 and
	 * back moves use 3 and 4, so any value from 1 to 2 is a move toward the front.
	 */
	public final static int ZORDER_NONE			= 0;
	public final static int ZORDER_TO_FRONT		= 1;
	public final static int ZORDER_MOST_FRONT	= 2;
	public final static int ZORDER_TO_BACK		= 3;
	public final static int ZORDER_MOST_BACK	= 4;

	/**
	 * Horizontal alignment runs from 0 to 8 with JUSTIFY, not LEFT, at 0, so a zero-initialised
	 * field reads as justify. The three cell-named modes take 6 to 8, after the text alignments.
	 */
	public final static int Align_Type_JUSTIFY = 0;
	public final static int Align_Type_LEFT = 1;
	public final static int Align_Type_RIGHT = 2;
	public final static int Align_Type_CENTER = 3;
	public final static int Align_Type_DISTRIBUTE  = 4;
	public final static int Align_Type_DISTRIBUTE_SPACE = 5;
	public final static int Align_Type_DISTRIBUTE_CELL = 6;
	public final static int Align_Type_FILL_CELL   = 7;
	public final static int Align_Type_CENTER_CONTINUOUS_CELL = 8;

	/**
	 * Vertical alignment runs from 0 to 3 with top at 0. both (2) sits between center and bottom,
	 * so the numbers do not follow the positions from top to bottom.
	 */
	public final static int VertAlign_Type_top = 0;
	public final static int VertAlign_Type_center = 1;
	public final static int VertAlign_Type_both = 2;
	public final static int VertAlign_Type_bottom = 3;
	
	/**
	 * These codes name the single attribute that a change to the current selection targets. They
	 * run from 0 to 18 with no gaps, and None is 0, so a zero value selects no attribute.
	 */
	public final static int ChangeSelectedStyleType_None 			= 0;
	public final static int ChangeSelectedStyleType_Bold 			= 1;
	public final static int ChangeSelectedStyleType_Italic 			= 2;
	public final static int ChangeSelectedStyleType_Underline 		= 3;
	public final static int ChangeSelectedStyleType_Strike 			= 4;
	public final static int ChangeSelectedStyleType_FontColor 		= 5;
	public final static int ChangeSelectedStyleType_BackgroundColor = 6;
	public final static int ChangeSelectedStyleType_FontSize 		= 7;
	public final static int ChangeSelectedStyleType_HorizontalAlign = 8;
	public final static int ChangeSelectedStyleType_VerticalAlign 	= 9;
	public final static int ChangeSelectedStyleType_ListType 		= 10;
	public final static int ChangeSelectedStyleType_ListDepth 		= 11;
	public final static int ChangeSelectedStyleType_BorderColor 	= 12;
	public final static int ChangeSelectedStyleType_BorderWidth 	= 13;
	public final static int ChangeSelectedStyleType_BorderStyle 	= 14;
	public final static int ChangeSelectedStyleType_ZOrder		 	= 15;
	public final static int ChangeSelectedStyleType_CellAutoNewLine	= 16;
	
	/**
	 * TextHighlightColor (17) and FontFamily (18) continue straight on from CellAutoNewLine (16),
	 * keeping the sequence free of gaps, so the next attribute would take 19.
	 */
	public final static int ChangeSelectedStyleType_TextHighlightColor	= 17;
	public final static int ChangeSelectedStyleType_FontFamily = 18;
	
	// Underline type
	public final static int Underline_Style_single		= 0;
	/**
	 * Underline styles run from 0 to 21 with single, not none, at 0, so a zero field means a
	 * single underline. TextStyle.clear sets both underline and strike to Underline_Style_none, so
	 * a cleared style reads 17 for each, not 0.
	 */
	public final static int Underline_Style_words		= 1;
	public final static int Underline_Style__double		= 2;
	public final static int Underline_Style_thick		= 3;
	public final static int Underline_Style_dotted		= 4;
	public final static int Underline_Style_dottedHeavy	= 5;
	public final static int Underline_Style_dash		= 6;
	public final static int Underline_Style_dashedHeavy		= 7;
	public final static int Underline_Style_dashLong		= 8;
	public final static int Underline_Style_dashLongHeavy	= 9;
	public final static int Underline_Style_dotDash			= 10;
	public final static int Underline_Style_dashDotHeavy		= 11;
	public final static int Underline_Style_dotDotDash		= 12;
	public final static int Underline_Style_dashDotDotHeavy	= 13;
	public final static int Underline_Style_wave			= 14;
	public final static int Underline_Style_wavyHeavy		= 15;
	public final static int Underline_Style_wavyDouble		= 16;
	public final static int Underline_Style_none			= 17;
	/**
	 * singleHeavy (18) and the three small-gap styles (19 to 21) come after none, so none does not
	 * mark the end of the range. The highest underline code is 21.
	 */
	public final static int Underline_Style_singleHeavy		= 18;
	public final static int Underline_Style_thinThickSmallGap = 19;
	public final static int Underline_Style_thickThinSmallGap = 20;
	public final static int Underline_Style_thinThickThinSmallGap = 21;
	
	// line dash property type
	public final static int LineDashProperties_PresetLineDashValue_solid   = 0;// 0
	/**
	 * Preset line-dash codes run from 0 to 10 with solid at 0, so a zero field means a solid line.
	 * The trailing comments give the preset name for each value, except solid, whose comment only
	 * repeats the number.
	 */
	public final static int LineDashProperties_PresetLineDashValue_dot	   = 1;// "dot"
	public final static int LineDashProperties_PresetLineDashValue_dash	   = 2;// "dash"
	public final static int LineDashProperties_PresetLineDashValue_lgDash  = 3;// "lgDash"
	public final static int LineDashProperties_PresetLineDashValue_dashDot = 4;// "dashDot"
	public final static int LineDashProperties_PresetLineDashValue_lgDashDot	  = 5;//"lgDashDot"
	public final static int LineDashProperties_PresetLineDashValue_lgDashDotDot  = 6;//"lgDashDotDot"
	public final static int LineDashProperties_PresetLineDashValue_sysDash			=  7;//"sysDash"
	public final static int LineDashProperties_PresetLineDashValue_sysDot			=  8;//"sysDot"
	public final static int LineDashProperties_PresetLineDashValue_sysDashDot		=  9;//"sysDashDot"
	public final static int LineDashProperties_PresetLineDashValue_sysDashDotDot	= 10;//"sysDashDotDot"
	
	public final static int SHEET_STATE_VISIBLE 			= 0;
	public final static int SHEET_STATE_HIDDEN 				= 1;
	/**
	 * VERY_HIDDEN is -1 rather than 2, so a test like state > 0 catches HIDDEN but misses
	 * VERY_HIDDEN, and a range check of 0 to 1 rejects it. state != SHEET_STATE_VISIBLE covers
	 * both hidden states.
	 */
	public final static int SHEET_STATE_VERY_HIDDEN 		= -1;
	
	/**
	 * Error styles for a failed data-validation check run from 0 to 2 with stop at 0, so a zero
	 * field means stop.
	 */
	public final static int DataValidation_ErrorStyle_stop 			= 0;
	public final static int DataValidation_ErrorStyle_warning 		= 1;
	public final static int DataValidation_ErrorStyle_information 	= 2;

	/**
	 * 0 is the only success code and every other constant in this group is an error, so result !=
	 * RETURN_VALUE_OK tests for any failure without naming each error.
	 */
	public final static int RETURN_VALUE_OK							= 0;
	public final static int RETURN_VALUE_ERROR_UNKNOWN             	= 1;
	public final static int RETURN_VALUE_ERROR_NOT_FOUND_POSITION	= 2;
	public final static int RETURN_VALUE_ERROR_NOT_FOUND_TEXTRUN	= 3;
	public final static int RETURN_VALUE_ERROR_NOT_FOUND_PARA_PROP	= 4;
	public final static int RETURN_VALUE_ERROR_NOT_FOUND_TABLE 		= 5;
	public final static int RETURN_VALUE_ERROR_NOT_FOUND_TABLE_CELL	= 6;
	public final static int RETURN_VALUE_ERROR_NOT_MATCH_POSITION_NODE_TYPE	= 7;
	
	public final static int RETURN_VALUE_ERROR_NOT_CHANGE_TEXT_RUN_PROP		= 8;
	public final static int RETURN_VALUE_ERROR_NOT_VALID_POSITION			= 9;
	
	public final static int RETURN_VALUE_ERROR_NOT_CHANGE_PARA_PROP			= 10;
	public final static int RETURN_VALUE_ERROR_NOT_FOUND_PARENT_NODE		= 11;

	public final static int RETURN_VALUE_ERROR_NOT_FOUND_ANCHOR				= 12;
	public final static int RETURN_VALUE_ERROR_NOT_MATCH_NODE_TYPE			= 13;
	
	public final static int RETURN_VALUE_ERROR_TABLE_ROW_COL_NOT_VALID		= 14;
	public final static int RETURN_VALUE_ERROR_INSERT_PARACHILD_FAILED		= 15;
	public final static int RETURN_VALUE_ERROR_INVALID_PARAMETER_			= 16;
	public final static int RETURN_VALUE_ERROR_NOT_FOUND_COMMENT_NODE		= 17;
	public final static int RETURN_VALUE_ERROR_NOT_MATCH_TABLE_CELL			= 18;
	
	public final static int RETURN_VALUE_ERROR_NOT_FOUND_THEME_ELEMENT		= 19;
	public final static int RETURN_VALUE_ERROR_NOT_FOUND_SLIDE_MASTER_NODE	= 20;
	public final static int RETURN_VALUE_ERROR_NOT_FOUND_SLIDE_LAYOUT_NODE	= 21;
	public final static int RETURN_VALUE_ERROR_CREATE_CELL_MERGE_INFO		= 22;
	public final static int RETURN_VALUE_ERROR_EMPTY_CHILDREN				= 23;
	public final static int RETURN_VALUE_ERROR_DATA_VALIDATION_FAILED		= 24;
	public final static int RETURN_VALUE_ERROR_NOT_FOUND_SHEET_INDEX		= 25;
	public final static int RETURN_VALUE_ERROR_NOT_FOUND_NODE				= 26;
	public final static int RETURN_VALUE_ERROR_CIRCULAR_REFERENCE			= 27;
	public final static int RETURN_VALUE_ERROR_WRONG_FORMULA				= 28;
	public final static int RETURN_VALUE_ERROR_NOT_SUPPORT_FILTER			= 29;
	/**
	 * The numbering jumps from 29 to 32, so no constant holds 30 or 31. A new result code must not
	 * take 32, because that would collide with this one.
	 */
	public final static int RETURN_VALUE_ERROR_EDIT_ON_TABLE_RANGE_NOT_PERMITTED = 32;
}
