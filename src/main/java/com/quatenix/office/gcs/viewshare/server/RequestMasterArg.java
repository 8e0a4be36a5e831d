/*
 * Payload for REQUEST_MASTER events that adds a username to the inherited sharekey.
 */
package com.quatenix.office.gcs.viewshare.server;

public class RequestMasterArg extends ViewShareArgBase {
    /**
     * Presenter user's name
     */
    public String username;
}
