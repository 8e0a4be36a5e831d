/*
 * Six language and region codes, plus UNKNOWN.
 */
package com.quatenix.office.utils;

public enum Language {
	ko_KR,
	en_US,
	ja_JP,
	zh_CN,
	zh_TW,
	de_DE,
	UNKNOWN,
}
