package com.quatenix.office.style;

import com.quatenix.office.R;

/**
 * Maps the drawable id of a shape icon to an integer shape type: -2 for the two quad10 icons, the
 * table value for every icon in the switch, and -1 for any other id.
 */
public class ShapeResToTypeMapper {
	/**
	 * The quad10 icon and its _t variant are tested here because the table has no case for them;
	 * without this check both would return -1 instead of -2.
	 */
	public static int getShapeTypeFromShapeRes(int shapeRes) {
		// Overwritten on both branches, so this initial value is never returned.
		int shapeType = -1;
		
		if (	R.drawable.f_icon_quad10 == shapeRes ||
				R.drawable.f_icon_quad10_t ==  shapeRes) {
			shapeType = -2;
		} else {
			shapeType = getShapeTypeFromShapeResImpl(shapeRes);
		}
		
		return shapeType;
	}

	// Unknown resources map to -1
	private static int getShapeTypeFromShapeResImpl(int shapeRes) {
		int shapeType = -1;
		
		// Each case stands alone and values do not follow icon numbering (arrow07 gives 54,
		// arrow08 gives 53; star13 gives 122, star14 gives 121), so edit entries one by one rather
		// than by offset.
		switch (shapeRes) {
		case R.drawable.f_icon_ar01:
			shapeType = 175;
			break;
		case R.drawable.f_icon_ar02:
			shapeType = 176;
			break;
		case R.drawable.f_icon_ar03:
			shapeType = 177;
			break;
		case R.drawable.f_icon_ar04:
			shapeType = 178;
			break;
		case R.drawable.f_icon_ar05:
			shapeType = 179;
			break;
		case R.drawable.f_icon_ar06:
			shapeType = 180;
			break;
		case R.drawable.f_icon_arrow01:
			shapeType = 43;
			break;
		case R.drawable.f_icon_arrow02:
			shapeType = 44;
			break;
		case R.drawable.f_icon_arrow03:
			shapeType = 45;
			break;
		case R.drawable.f_icon_arrow04:
			shapeType = 46;
			break;
		case R.drawable.f_icon_arrow05:
			shapeType = 50;
			break;
		case R.drawable.f_icon_arrow06:
			shapeType = 51;
			break;
		case R.drawable.f_icon_arrow07:
			shapeType = 54;
			break;
		case R.drawable.f_icon_arrow08:
			shapeType = 53;
			break;
		case R.drawable.f_icon_arrow09:
			shapeType = 62;
			break;
		case R.drawable.f_icon_arrow10:
			shapeType = 63;
			break;
		case R.drawable.f_icon_arrow11:
			shapeType = 52;
			break;
		case R.drawable.f_icon_arrow12:
			shapeType = 49;
			break;
		case R.drawable.f_icon_arrow13:
			shapeType = 67;
			break;
		case R.drawable.f_icon_arrow14:
			shapeType = 68;
			break;
		case R.drawable.f_icon_arrow15:
			shapeType = 69;
			break;
		case R.drawable.f_icon_arrow16:
			shapeType = 70;
			break;
		case R.drawable.f_icon_arrow17:
			shapeType = 47;
			break;
		case R.drawable.f_icon_arrow18:
			shapeType = 48;
			break;
		case R.drawable.f_icon_arrow19:
			shapeType = 36;
			break;
		case R.drawable.f_icon_arrow20:
			shapeType = 37;
			break;
		case R.drawable.f_icon_arrow21:
			shapeType = 56;
			break;
		case R.drawable.f_icon_arrow22:
			shapeType = 58;
			break;
		case R.drawable.f_icon_arrow23:
			shapeType = 55;
			break;
		case R.drawable.f_icon_arrow24:
			shapeType = 57;
			break;
		case R.drawable.f_icon_arrow25:
			shapeType = 59;
			break;
		case R.drawable.f_icon_arrow26:
			shapeType = 61;
			break;
		case R.drawable.f_icon_basic01:
			shapeType = 34;
			break;
		case R.drawable.f_icon_basic02:
			shapeType = 2;
			break;
		case R.drawable.f_icon_basic03:
			shapeType = 3;
			break;
		case R.drawable.f_icon_basic04:
			shapeType = 6;
			break;
		case R.drawable.f_icon_basic05:
			shapeType = 7;
			break;
		case R.drawable.f_icon_basic06:
			shapeType = 5;
			break;
		case R.drawable.f_icon_basic07:
			shapeType = 9;
			break;
		case R.drawable.f_icon_basic08:
			shapeType = 10;
			break;
		case R.drawable.f_icon_basic09:
			shapeType = 11;
			break;
		case R.drawable.f_icon_basic10:
			shapeType = 12;
			break;
		case R.drawable.f_icon_basic11:
			shapeType = 13;
			break;
		case R.drawable.f_icon_basic12:
			shapeType = 14;
			break;
		case R.drawable.f_icon_basic13:
			shapeType = 39;
			break;
		case R.drawable.f_icon_basic14:
			shapeType = 87;
			break;
		case R.drawable.f_icon_basic15:
			shapeType = 35;
			break;
		case R.drawable.f_icon_basic16:
			shapeType = 83;
			break;
		case R.drawable.f_icon_basic17:
			shapeType = 84;
			break;
		case R.drawable.f_icon_basic18:
			shapeType = 85;
			break;
		case R.drawable.f_icon_basic19:
			shapeType = 86;
			break;
		case R.drawable.f_icon_basic20:
			shapeType = 130;
			break;
		case R.drawable.f_icon_basic21:
			shapeType = 33;
			break;
		case R.drawable.f_icon_basic22:
			shapeType = 73;
			break;
		case R.drawable.f_icon_basic23:
			shapeType = 72;
			break;
		case R.drawable.f_icon_basic24:
			shapeType = 82;
			break;
		case R.drawable.f_icon_basic25:
			shapeType = 41;
			break;
		case R.drawable.f_icon_basic26:
			shapeType = 42;
			break;
		case R.drawable.f_icon_basic27:
			shapeType = 40;
			break;
		case R.drawable.f_icon_basic28:
			shapeType = 81;
			break;
		case R.drawable.f_icon_basic29:
			shapeType = 78;
			break;
		case R.drawable.f_icon_basic30:
			shapeType = 75;
			break;
		case R.drawable.f_icon_basic31:
			shapeType = 74;
			break;
		case R.drawable.f_icon_basic32:
			shapeType = 76;
			break;
		case R.drawable.f_icon_basic33:
			shapeType = 77;
			break;
		case R.drawable.f_icon_basic34:
			shapeType = 120;
			break;
		case R.drawable.f_icon_basic35:
			shapeType = 88;
			break;
		case R.drawable.f_icon_basic36:
			shapeType = 93;
			break;
		case R.drawable.f_icon_basic37:
			shapeType = 94;
			break;
		case R.drawable.f_icon_basic38:
			shapeType = 89;
			break;
		case R.drawable.f_icon_basic39:
			shapeType = 90;
			break;
		case R.drawable.f_icon_basic40:
			shapeType = 91;
			break;
		case R.drawable.f_icon_basic41:
			shapeType = 92;
			break;
		// Flow values mostly rise by one, but flow02 and flow14 jump to 158 and 159, flow23 skips
		// 151, and flow24 takes 157.
		case R.drawable.f_icon_flow01:
			shapeType = 131;
			break;
		case R.drawable.f_icon_flow02:
			shapeType = 158;
			break;
		case R.drawable.f_icon_flow03:
			shapeType = 132;
			break;
		case R.drawable.f_icon_flow04:
			shapeType = 133;
			break;
		case R.drawable.f_icon_flow05:
			shapeType = 134;
			break;
		case R.drawable.f_icon_flow06:
			shapeType = 135;
			break;
		case R.drawable.f_icon_flow07:
			shapeType = 136;
			break;
		case R.drawable.f_icon_flow08:
			shapeType = 137;
			break;
		case R.drawable.f_icon_flow09:
			shapeType = 138;
			break;
		case R.drawable.f_icon_flow10:
			shapeType = 139;
			break;
		case R.drawable.f_icon_flow11:
			shapeType = 140;
			break;
		case R.drawable.f_icon_flow12:
			shapeType = 141;
			break;
		case R.drawable.f_icon_flow13:
			shapeType = 142;
			break;
		case R.drawable.f_icon_flow14:
			shapeType = 159;
			break;
		case R.drawable.f_icon_flow15:
			shapeType = 143;
			break;
		case R.drawable.f_icon_flow16:
			shapeType = 144;
			break;
		case R.drawable.f_icon_flow17:
			shapeType = 145;
			break;
		case R.drawable.f_icon_flow18:
			shapeType = 146;
			break;
		case R.drawable.f_icon_flow19:
			shapeType = 147;
			break;
		case R.drawable.f_icon_flow20:
			shapeType = 148;
			break;
		case R.drawable.f_icon_flow21:
			shapeType = 149;
			break;
		case R.drawable.f_icon_flow22:
			shapeType = 150;
			break;
		case R.drawable.f_icon_flow23:
			shapeType = 152;
			break;
		case R.drawable.f_icon_flow24:
			shapeType = 157;
			break;
		case R.drawable.f_icon_flow25:
			shapeType = 153;
			break;
		case R.drawable.f_icon_flow26:
			shapeType = 154;
			break;
		case R.drawable.f_icon_flow27:
			shapeType = 155;
			break;
		case R.drawable.f_icon_flow28:
			shapeType = 156;
			break;
		// line01 yields 0, a valid type distinct from the -1 returned for unknown ids, so 0 must
		// not be read as "not found".
		case R.drawable.f_icon_line01:
			shapeType = 0;
			break;
		// line02 and line03 both yield 95, so the mapping is not one-to-one and a type cannot be
		// turned back into a single icon.
		case R.drawable.f_icon_line02:
			shapeType = 95;
			break;
		case R.drawable.f_icon_line03:
			shapeType = 95;
			break;
		// quad01 to quad09 are in the table; quad10 is not, which is why the public method tests
		// it first.
		case R.drawable.f_icon_quad01:
			shapeType = 4;
			break;
		case R.drawable.f_icon_quad02:
			shapeType = 25;
			break;
		case R.drawable.f_icon_quad03:
			shapeType = 30;
			break;
		case R.drawable.f_icon_quad04:
			shapeType = 31;
			break;
		case R.drawable.f_icon_quad05:
			shapeType = 32;
			break;
		case R.drawable.f_icon_quad06:
			shapeType = 29;
			break;
		case R.drawable.f_icon_quad07:
			shapeType = 26;
			break;
		case R.drawable.f_icon_quad08:
			shapeType = 27;
			break;
		case R.drawable.f_icon_quad09:
			shapeType = 28;
			break;
		case R.drawable.f_icon_star01:
			shapeType = 79;
			break;
		case R.drawable.f_icon_star02:
			shapeType = 80;
			break;
		case R.drawable.f_icon_star03:
			shapeType = 15;
			break;
		case R.drawable.f_icon_star04:
			shapeType = 16;
			break;
		case R.drawable.f_icon_star05:
			shapeType = 17;
			break;
		case R.drawable.f_icon_star06:
			shapeType = 18;
			break;
		case R.drawable.f_icon_star07:
			shapeType = 19;
			break;
		case R.drawable.f_icon_star08:
			shapeType = 20;
			break;
		case R.drawable.f_icon_star09:
			shapeType = 21;
			break;
		case R.drawable.f_icon_star10:
			shapeType = 22;
			break;
		case R.drawable.f_icon_star11:
			shapeType = 23;
			break;
		case R.drawable.f_icon_star12:
			shapeType = 24;
			break;
		case R.drawable.f_icon_star13:
			shapeType = 122;
			break;
		case R.drawable.f_icon_star14:
			shapeType = 121;
			break;
		case R.drawable.f_icon_star15:
			shapeType = 126;
			break;
		case R.drawable.f_icon_star16:
			shapeType = 127;
			break;
		case R.drawable.f_icon_star17:
			shapeType = 128;
			break;
		case R.drawable.f_icon_star18:
			shapeType = 129;
			break;
		}

		return shapeType;
	}
}
