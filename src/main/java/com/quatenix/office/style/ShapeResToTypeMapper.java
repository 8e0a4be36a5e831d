/*
 * Translates the drawable resource id of a shape icon into a shape type constant. The public
 * method catches the quad10 icon and its _t variant and returns -2 for them. It passes every other
 * id to a private switch that looks the id up among the icon groups (math operators, arrows, basic
 * shapes, flowchart, lines, quads, stars) and yields -1 when no case matches. The class keeps no
 * state, so calls may come in any order.
 */
package com.quatenix.office.style;

import com.quatenix.office.R;

public class ShapeResToTypeMapper {
	/**
	 * Takes an R.drawable id. The result is -2 for either quad10 icon, a ShapeTypes constant for a
	 * listed icon, or -1 otherwise, so callers comparing results must treat both negative values
	 * as outcomes outside the table.
	 */
	public static int getShapeTypeFromShapeRes(int shapeRes) {
		// Assigned on both branches before it is returned.
		int shapeType;
		
		// Both quad10 ids are tested before the switch, so they get -2, a value distinct from the
		// -1 for unknown ids; getShapeTypeFromShapeResImpl has no case for them and would return
		// -1 if called with them directly.
		if (	R.drawable.f_icon_quad10 == shapeRes ||
				R.drawable.f_icon_quad10_t ==  shapeRes) {
			shapeType = -2;
		} else {
			// Example: f_icon_basic01 fails both comparisons above, reaches this call and comes
			// back as Shape_Type_ellipse.
			shapeType = getShapeTypeFromShapeResImpl(shapeRes);
		}
		
		return shapeType;
	}

	// Unknown resources map to -1
	private static int getShapeTypeFromShapeResImpl(int shapeRes) {
		// -1 is the fallback: the switch has no default branch, so any id not listed in a case
		// leaves this value untouched, and an id for an unrelated drawable returns -1.
		int shapeType = -1;
		
		// Case labels must be compile-time constants in Java, so this switch relies on the
		// R.drawable fields being constant int values.
		switch (shapeRes) {
		// f_icon_ar01 to ar06 give the math operator shapes in the order plus, minus, multiply,
		// divide, equal, not equal.
		case R.drawable.f_icon_ar01:
			shapeType = ShapeTypes.Shape_Type_mathPlus;
			// Every case ends with break; dropping one would let control fall into the next case
			// and overwrite shapeType with the following shape.
			break;
		case R.drawable.f_icon_ar02:
			shapeType = ShapeTypes.Shape_Type_mathMinus;
			break;
		case R.drawable.f_icon_ar03:
			shapeType = ShapeTypes.Shape_Type_mathMultiply;
			break;
		case R.drawable.f_icon_ar04:
			shapeType = ShapeTypes.Shape_Type_mathDivide;
			break;
		case R.drawable.f_icon_ar05:
			shapeType = ShapeTypes.Shape_Type_mathEqual;
			break;
		case R.drawable.f_icon_ar06:
			shapeType = ShapeTypes.Shape_Type_mathNotEqual;
			break;
		// Arrow icons run from arrow01 to arrow26: plain and double-headed arrows first, then
		// bent, curved, striped and notched ones, then homePlate and chevron.
		case R.drawable.f_icon_arrow01:
			shapeType = ShapeTypes.Shape_Type_rightArrow;
			break;
		case R.drawable.f_icon_arrow02:
			shapeType = ShapeTypes.Shape_Type_leftArrow;
			break;
		case R.drawable.f_icon_arrow03:
			shapeType = ShapeTypes.Shape_Type_upArrow;
			break;
		case R.drawable.f_icon_arrow04:
			shapeType = ShapeTypes.Shape_Type_downArrow;
			break;
		case R.drawable.f_icon_arrow05:
			shapeType = ShapeTypes.Shape_Type_leftRightArrow;
			break;
		case R.drawable.f_icon_arrow06:
			shapeType = ShapeTypes.Shape_Type_upDownArrow;
			break;
		case R.drawable.f_icon_arrow07:
			shapeType = ShapeTypes.Shape_Type_quadArrow;
			break;
		case R.drawable.f_icon_arrow08:
			shapeType = ShapeTypes.Shape_Type_leftRightUpArrow;
			break;
		case R.drawable.f_icon_arrow09:
			shapeType = ShapeTypes.Shape_Type_bentArrow;
			break;
		case R.drawable.f_icon_arrow10:
			shapeType = ShapeTypes.Shape_Type_uturnArrow;
			break;
		case R.drawable.f_icon_arrow11:
			shapeType = ShapeTypes.Shape_Type_leftUpArrow;
			break;
		case R.drawable.f_icon_arrow12:
			shapeType = ShapeTypes.Shape_Type_bentUpArrow;
			break;
		case R.drawable.f_icon_arrow13:
			shapeType = ShapeTypes.Shape_Type_curvedRightArrow;
			break;
		case R.drawable.f_icon_arrow14:
			shapeType = ShapeTypes.Shape_Type_curvedLeftArrow;
			break;
		case R.drawable.f_icon_arrow15:
			shapeType = ShapeTypes.Shape_Type_curvedUpArrow;
			break;
		case R.drawable.f_icon_arrow16:
			shapeType = ShapeTypes.Shape_Type_curvedDownArrow;
			break;
		case R.drawable.f_icon_arrow17:
			shapeType = ShapeTypes.Shape_Type_stripedRightArrow;
			break;
		case R.drawable.f_icon_arrow18:
			shapeType = ShapeTypes.Shape_Type_notchedRightArrow;
			break;
		case R.drawable.f_icon_arrow19:
			shapeType = ShapeTypes.Shape_Type_homePlate;
			break;
		case R.drawable.f_icon_arrow20:
			shapeType = ShapeTypes.Shape_Type_chevron;
			break;
		// arrow21 to arrow26 give the callout forms in the order right, down, left, up,
		// left-right, quad, which differs from the plain arrows at arrow01 to arrow04, where left
		// comes before up and down.
		case R.drawable.f_icon_arrow21:
			shapeType = ShapeTypes.Shape_Type_rightArrowCallout;
			break;
		case R.drawable.f_icon_arrow22:
			shapeType = ShapeTypes.Shape_Type_downArrowCallout;
			break;
		case R.drawable.f_icon_arrow23:
			shapeType = ShapeTypes.Shape_Type_leftArrowCallout;
			break;
		case R.drawable.f_icon_arrow24:
			shapeType = ShapeTypes.Shape_Type_upArrowCallout;
			break;
		case R.drawable.f_icon_arrow25:
			shapeType = ShapeTypes.Shape_Type_leftRightArrowCallout;
			break;
		case R.drawable.f_icon_arrow26:
			shapeType = ShapeTypes.Shape_Type_quadArrowCallout;
			break;
		// Basic icons basic01 to basic41 cover the ellipse and polygons from triangle to
		// dodecagon, then pie, chord, frames, solids such as can and cube, symbols such as heart
		// and sun, and finally the bracket and brace shapes from basic36 onward.
		case R.drawable.f_icon_basic01:
			shapeType = ShapeTypes.Shape_Type_ellipse;
			break;
		case R.drawable.f_icon_basic02:
			shapeType = ShapeTypes.Shape_Type_triangle;
			break;
		case R.drawable.f_icon_basic03:
			shapeType = ShapeTypes.Shape_Type_rtTriangle;
			break;
		case R.drawable.f_icon_basic04:
			shapeType = ShapeTypes.Shape_Type_parallelogram;
			break;
		case R.drawable.f_icon_basic05:
			shapeType = ShapeTypes.Shape_Type_trapezoid;
			break;
		case R.drawable.f_icon_basic06:
			shapeType = ShapeTypes.Shape_Type_diamond;
			break;
		case R.drawable.f_icon_basic07:
			shapeType = ShapeTypes.Shape_Type_pentagon;
			break;
		case R.drawable.f_icon_basic08:
			shapeType = ShapeTypes.Shape_Type_hexagon;
			break;
		case R.drawable.f_icon_basic09:
			shapeType = ShapeTypes.Shape_Type_heptagon;
			break;
		case R.drawable.f_icon_basic10:
			shapeType = ShapeTypes.Shape_Type_octagon;
			break;
		case R.drawable.f_icon_basic11:
			shapeType = ShapeTypes.Shape_Type_decagon;
			break;
		case R.drawable.f_icon_basic12:
			shapeType = ShapeTypes.Shape_Type_dodecagon;
			break;
		case R.drawable.f_icon_basic13:
			shapeType = ShapeTypes.Shape_Type_pie;
			break;
		case R.drawable.f_icon_basic14:
			shapeType = ShapeTypes.Shape_Type_chord;
			break;
		case R.drawable.f_icon_basic15:
			shapeType = ShapeTypes.Shape_Type_teardrop;
			break;
		case R.drawable.f_icon_basic16:
			shapeType = ShapeTypes.Shape_Type_frame;
			break;
		case R.drawable.f_icon_basic17:
			shapeType = ShapeTypes.Shape_Type_halfFrame;
			break;
		case R.drawable.f_icon_basic18:
			shapeType = ShapeTypes.Shape_Type_corner;
			break;
		case R.drawable.f_icon_basic19:
			shapeType = ShapeTypes.Shape_Type_diagStripe;
			break;
		case R.drawable.f_icon_basic20:
			shapeType = ShapeTypes.Shape_Type_plus;
			break;
		case R.drawable.f_icon_basic21:
			shapeType = ShapeTypes.Shape_Type_plaque;
			break;
		case R.drawable.f_icon_basic22:
			shapeType = ShapeTypes.Shape_Type_can;
			break;
		case R.drawable.f_icon_basic23:
			shapeType = ShapeTypes.Shape_Type_cube;
			break;
		case R.drawable.f_icon_basic24:
			shapeType = ShapeTypes.Shape_Type_bevel;
			break;
		case R.drawable.f_icon_basic25:
			shapeType = ShapeTypes.Shape_Type_donut;
			break;
		case R.drawable.f_icon_basic26:
			shapeType = ShapeTypes.Shape_Type_noSmoking;
			break;
		case R.drawable.f_icon_basic27:
			shapeType = ShapeTypes.Shape_Type_blockArc;
			break;
		case R.drawable.f_icon_basic28:
			shapeType = ShapeTypes.Shape_Type_foldedCorner;
			break;
		case R.drawable.f_icon_basic29:
			shapeType = ShapeTypes.Shape_Type_smileyFace;
			break;
		case R.drawable.f_icon_basic30:
			shapeType = ShapeTypes.Shape_Type_heart;
			break;
		case R.drawable.f_icon_basic31:
			shapeType = ShapeTypes.Shape_Type_lightningBolt;
			break;
		case R.drawable.f_icon_basic32:
			shapeType = ShapeTypes.Shape_Type_sun;
			break;
		case R.drawable.f_icon_basic33:
			shapeType = ShapeTypes.Shape_Type_moon;
			break;
		case R.drawable.f_icon_basic34:
			shapeType = ShapeTypes.Shape_Type_cloud;
			break;
		case R.drawable.f_icon_basic35:
			shapeType = ShapeTypes.Shape_Type_arc;
			break;
		case R.drawable.f_icon_basic36:
			shapeType = ShapeTypes.Shape_Type_bracketPair;
			break;
		case R.drawable.f_icon_basic37:
			shapeType = ShapeTypes.Shape_Type_bracePair;
			break;
		case R.drawable.f_icon_basic38:
			shapeType = ShapeTypes.Shape_Type_leftBracket;
			break;
		case R.drawable.f_icon_basic39:
			shapeType = ShapeTypes.Shape_Type_rightBracket;
			break;
		case R.drawable.f_icon_basic40:
			shapeType = ShapeTypes.Shape_Type_leftBrace;
			break;
		case R.drawable.f_icon_basic41:
			shapeType = ShapeTypes.Shape_Type_rightBrace;
			break;
		// Flowchart icons flow01 to flow28 map one to one onto the flowChart shape types, starting
		// at process and ending at display.
		case R.drawable.f_icon_flow01:
			shapeType = ShapeTypes.Shape_Type_flowChartProcess;
			break;
		case R.drawable.f_icon_flow02:
			shapeType = ShapeTypes.Shape_Type_flowChartAlternateProcess;
			break;
		case R.drawable.f_icon_flow03:
			shapeType = ShapeTypes.Shape_Type_flowChartDecision;
			break;
		case R.drawable.f_icon_flow04:
			shapeType = ShapeTypes.Shape_Type_flowChartInputOutput;
			break;
		case R.drawable.f_icon_flow05:
			shapeType = ShapeTypes.Shape_Type_flowChartPredefinedProcess;
			break;
		case R.drawable.f_icon_flow06:
			shapeType = ShapeTypes.Shape_Type_flowChartInternalStorage;
			break;
		case R.drawable.f_icon_flow07:
			shapeType = ShapeTypes.Shape_Type_flowChartDocument;
			break;
		case R.drawable.f_icon_flow08:
			shapeType = ShapeTypes.Shape_Type_flowChartMultidocument;
			break;
		case R.drawable.f_icon_flow09:
			shapeType = ShapeTypes.Shape_Type_flowChartTerminator;
			break;
		case R.drawable.f_icon_flow10:
			shapeType = ShapeTypes.Shape_Type_flowChartPreparation;
			break;
		case R.drawable.f_icon_flow11:
			shapeType = ShapeTypes.Shape_Type_flowChartManualInput;
			break;
		case R.drawable.f_icon_flow12:
			shapeType = ShapeTypes.Shape_Type_flowChartManualOperation;
			break;
		case R.drawable.f_icon_flow13:
			shapeType = ShapeTypes.Shape_Type_flowChartConnector;
			break;
		case R.drawable.f_icon_flow14:
			shapeType = ShapeTypes.Shape_Type_flowChartOffpageConnector;
			break;
		case R.drawable.f_icon_flow15:
			shapeType = ShapeTypes.Shape_Type_flowChartPunchedCard;
			break;
		case R.drawable.f_icon_flow16:
			shapeType = ShapeTypes.Shape_Type_flowChartPunchedTape;
			break;
		case R.drawable.f_icon_flow17:
			shapeType = ShapeTypes.Shape_Type_flowChartSummingJunction;
			break;
		case R.drawable.f_icon_flow18:
			shapeType = ShapeTypes.Shape_Type_flowChartOr;
			break;
		case R.drawable.f_icon_flow19:
			shapeType = ShapeTypes.Shape_Type_flowChartCollate;
			break;
		case R.drawable.f_icon_flow20:
			shapeType = ShapeTypes.Shape_Type_flowChartSort;
			break;
		case R.drawable.f_icon_flow21:
			shapeType = ShapeTypes.Shape_Type_flowChartExtract;
			break;
		case R.drawable.f_icon_flow22:
			shapeType = ShapeTypes.Shape_Type_flowChartMerge;
			break;
		case R.drawable.f_icon_flow23:
			shapeType = ShapeTypes.Shape_Type_flowChartOnlineStorage;
			break;
		case R.drawable.f_icon_flow24:
			shapeType = ShapeTypes.Shape_Type_flowChartDelay;
			break;
		case R.drawable.f_icon_flow25:
			shapeType = ShapeTypes.Shape_Type_flowChartMagneticTape;
			break;
		case R.drawable.f_icon_flow26:
			shapeType = ShapeTypes.Shape_Type_flowChartMagneticDisk;
			break;
		case R.drawable.f_icon_flow27:
			shapeType = ShapeTypes.Shape_Type_flowChartMagneticDrum;
			break;
		case R.drawable.f_icon_flow28:
			shapeType = ShapeTypes.Shape_Type_flowChartDisplay;
			break;
		// line01 maps to a plain line, while line02 and line03 both map to straightConnector1, so
		// this lookup is not reversible: turning the type back into an icon cannot tell those two
		// apart.
		case R.drawable.f_icon_line01:
			shapeType = ShapeTypes.Shape_Type_line;
			break;
		case R.drawable.f_icon_line02:
			shapeType = ShapeTypes.Shape_Type_straightConnector1;
			break;
		case R.drawable.f_icon_line03:
			shapeType = ShapeTypes.Shape_Type_straightConnector1;
			break;
		// Quad icons quad01 to quad09 cover rectangle variants with plain, rounded, snipped and
		// partly rounded corners; quad10 never gets here, because the public method returns -2 for
		// it first.
		case R.drawable.f_icon_quad01:
			shapeType = ShapeTypes.Shape_Type_rect;
			break;
		case R.drawable.f_icon_quad02:
			shapeType = ShapeTypes.Shape_Type_roundRect;
			break;
		case R.drawable.f_icon_quad03:
			shapeType = ShapeTypes.Shape_Type_snip1Rect;
			break;
		case R.drawable.f_icon_quad04:
			shapeType = ShapeTypes.Shape_Type_snip2SameRect;
			break;
		case R.drawable.f_icon_quad05:
			shapeType = ShapeTypes.Shape_Type_snip2DiagRect;
			break;
		case R.drawable.f_icon_quad06:
			shapeType = ShapeTypes.Shape_Type_snipRoundRect;
			break;
		case R.drawable.f_icon_quad07:
			shapeType = ShapeTypes.Shape_Type_round1Rect;
			break;
		case R.drawable.f_icon_quad08:
			shapeType = ShapeTypes.Shape_Type_round2SameRect;
			break;
		case R.drawable.f_icon_quad09:
			shapeType = ShapeTypes.Shape_Type_round2DiagRect;
			break;
		// star01 and star02 give the two irregular seals, and star03 to star12 give star4, star5,
		// star6, star7, star8, star10, star12, star16, star24 and star32 in that order, so star08
		// returns Shape_Type_star10.
		case R.drawable.f_icon_star01:
			shapeType = ShapeTypes.Shape_Type_irregularSeal1;
			break;
		case R.drawable.f_icon_star02:
			shapeType = ShapeTypes.Shape_Type_irregularSeal2;
			break;
		case R.drawable.f_icon_star03:
			shapeType = ShapeTypes.Shape_Type_star4;
			break;
		case R.drawable.f_icon_star04:
			shapeType = ShapeTypes.Shape_Type_star5;
			break;
		case R.drawable.f_icon_star05:
			shapeType = ShapeTypes.Shape_Type_star6;
			break;
		case R.drawable.f_icon_star06:
			shapeType = ShapeTypes.Shape_Type_star7;
			break;
		case R.drawable.f_icon_star07:
			shapeType = ShapeTypes.Shape_Type_star8;
			break;
		case R.drawable.f_icon_star08:
			shapeType = ShapeTypes.Shape_Type_star10;
			break;
		case R.drawable.f_icon_star09:
			shapeType = ShapeTypes.Shape_Type_star12;
			break;
		case R.drawable.f_icon_star10:
			shapeType = ShapeTypes.Shape_Type_star16;
			break;
		case R.drawable.f_icon_star11:
			shapeType = ShapeTypes.Shape_Type_star24;
			break;
		case R.drawable.f_icon_star12:
			shapeType = ShapeTypes.Shape_Type_star32;
			break;
		// After the numbered stars the two ribbon types come in reverse, star13 giving ribbon2 and
		// star14 giving ribbon, followed by the scrolls and waves up to star18.
		case R.drawable.f_icon_star13:
			shapeType = ShapeTypes.Shape_Type_ribbon2;
			break;
		case R.drawable.f_icon_star14:
			shapeType = ShapeTypes.Shape_Type_ribbon;
			break;
		case R.drawable.f_icon_star15:
			shapeType = ShapeTypes.Shape_Type_verticalScroll;
			break;
		case R.drawable.f_icon_star16:
			shapeType = ShapeTypes.Shape_Type_horizontalScroll;
			break;
		case R.drawable.f_icon_star17:
			shapeType = ShapeTypes.Shape_Type_wave;
			break;
		case R.drawable.f_icon_star18:
			shapeType = ShapeTypes.Shape_Type_doubleWave;
			break;
		}

		// The result here is either a ShapeTypes constant or -1; only the public method adds -2 on
		// top, for the quad10 ids.
		return shapeType;
	}
}
