package com.quatenix.office.stub;

import com.quatenix.office.CustomSurfaceView;
import com.quatenix.office.appevent.AppEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Part of the stand-in for the closed native engine QuatenixOfficeAndroid (see
 * ShadowNativeQuatenixOffice): what the editor tools' parts of the engine (StubFind, StubSheets,
 * StubSlides, StubObjects) use of it: the open document, the editor's surface, and the engine's
 * way of answering with events.
 */
interface StubEngine {
    StubDocument document();

    /** The surface the engine draws into, null until the editor shows. */
    CustomSurfaceView view();

    void send(AppEvent event);

    /** The document changed: the engine tells the activity, as after typing. */
    void edited();

    /** An event that carries nothing but its type. */
    default void send(int type) {
        send(new AppEvent(type) {
        });
    }

    /** The time in the form the engine writes dates (and Util.convertTimeString reads). */
    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }
}
