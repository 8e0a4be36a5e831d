/*
 * Payload shared by SHOW_STARTED and SHOW_FINISHED events, holding a single stat flag.
 */
package com.quatenix.office.gcs.viewshare.server;

public class ShowStartedFinishedArg extends ViewShareArgBase {
    public boolean stat;
}
