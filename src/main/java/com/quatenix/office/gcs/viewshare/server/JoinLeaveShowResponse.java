package com.quatenix.office.gcs.viewshare.server;

/**
 * Shared by the JOIN_SHOW_RESPONSE and LEAVE_SHOW_RESPONSE events.
 */
public class JoinLeaveShowResponse extends ViewShareArgBase {
    /**
     * Join or leave show result
     */
    public boolean stat;
}
