package com.quatenix.office.utils;

/**
 * Every check compares two fixed literals, so each result is constant. Only isQuatenixGcs, isQuatenixAll
 * and isRelease return true.
 */
public class ConfigUtil {
    /**
     * 컴파일시 설정한 빌드 타입을 검사한다.
     */
    public static boolean isNaverOrWorksOrNCS() {
        return isNaver() || isWorks() || isNCS();
    }
    public static boolean isNaver() {
        return "naver".equals("quatenixGcs");
    }

    public static boolean isWorks() {
        return "works".equals("quatenixGcs");
    }

    public static boolean isNCS() {
        return "ncs".equals("quatenixGcs");
    }

    public static boolean isQuatenix() {
        return "quatenix".equals("quatenixGcs");
    }

    public static boolean isQuatenixGcs() {
        return "quatenixGcs".equals("quatenixGcs");
    }

    public static boolean isQuatenixAll() {
        return isQuatenix() || isQuatenixGcs();
    }

    public static boolean isDebug() {
        return "debug".equals("release");
    }

    public static boolean isPreview() {
        return "preview".equals("release");
    }

    public static boolean isRelease() {
        return "release".equals("release");
    }
}
