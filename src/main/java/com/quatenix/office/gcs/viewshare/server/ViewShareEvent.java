/*
 * Lists the view share events, maps each one to its payload class, and converts between constant
 * names and event name strings. Constants built without an argument get Object.class, which hasArg
 * treats as having no payload. Names the enum does not know map to UNKNOWN instead of throwing.
 */
package com.quatenix.office.gcs.viewshare.server;

import android.support.annotation.NonNull;

import java.util.Locale;

public enum ViewShareEvent {
	CONNECT,
	CONNECTING,
	DISCONNECT,
	ERROR,
	CONNECT_ERROR,
	CONNECT_TIMEOUT,
	STATUS_UPDATE(StatusUpdateArg.class),
	
	STATUS,
	SHOW_INFO(ShowInfoArg.class),

	JOIN_SHOW,
	LEAVE_SHOW,
	
	SHOW_SYNC,
	SHOW_START,
	SHOW_STARTED(ShowStartedFinishedArg.class),
	SHOW_FINISH,
	SHOW_FINISHED(ShowStartedFinishedArg.class),
	
	SHOW_CONTROL(ShowControlArg.class),
	SHOW_POINTER(ShowPointerArg.class),
	
	ERASE_MARKER(EraseMarkerArg.class),
	
	REQUEST_MASTER(RequestMasterArg.class),
	REJECT_MASTER(MasterRejectChangedArg.class),
	MASTER_CHANGED(MasterRejectChangedArg.class),
	CHECK_MASTER,

	JOIN_SHOW_RESPONSE(JoinLeaveShowResponse.class),
	LEAVE_SHOW_RESPONSE(JoinLeaveShowResponse.class),
	SHOW_SYNC_RESPONSE(ShowSyncResponse.class),
	REQUEST_MASTER_RESPONSE(RequestMasterResponse.class),
	CHECK_MASTER_RESPONSE(CheckMasterResponse.class),
	
	UNKNOWN,
	;
	
	private final Class argType;

	ViewShareEvent(Class argType) {
		this.argType = argType;
	}
	
	ViewShareEvent() {
		this(Object.class);
	}

	@NonNull
	public Class getArgType() {
		return argType;
	}
	
	public boolean hasArg() {
		return !argType.equals(Object.class);
	}
	
	@NonNull
	public String getEventName () {
		// Lower-cases the name and turns underscores into spaces, so SHOW_INFO becomes "show info"
		// and CHECK_MASTER_RESPONSE becomes "check master response".
		return this.toString().toLowerCase(Locale.ROOT).replace('_', ' ');
	}
	
	@NonNull
	public static ViewShareEvent fromEventName(String name) {
		// Reverses getEventName: "show info" becomes SHOW_INFO. Any case is accepted because of
		// toUpperCase. A null name throws NullPointerException here, since only
		// IllegalArgumentException is caught.
		String enumName = name.toUpperCase(Locale.ROOT).replace(' ', '_');
		ViewShareEvent event;
		try {
			event = ViewShareEvent.valueOf(enumName);
		} catch ( IllegalArgumentException e ) {
			event = ViewShareEvent.UNKNOWN;
		}
		
		return event;
	}
}
