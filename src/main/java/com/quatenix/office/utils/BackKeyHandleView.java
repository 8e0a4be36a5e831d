package com.quatenix.office.utils;

/**
 * BackKey 입력을 핸들링하는 함수를 가진 뷰
 *
 */

public interface BackKeyHandleView {
    /**
     * Called when the back key is pressed.
     */
    public void backKeyPressed();
}
