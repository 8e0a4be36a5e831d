/*
 * SHOW_SYNC_RESPONSE payload: a stat flag plus page and anistep, which both default to -1.
 */
package com.quatenix.office.gcs.viewshare.server;

public class ShowSyncResponse extends ViewShareArgBase {
    public boolean stat;
    public int page = -1;
    public int anistep = -1;
}
