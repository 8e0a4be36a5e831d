/*
 * Erase-marker payload naming a client, a page and an anistep, where page and anistep default to
 * -1.
 */
package com.quatenix.office.gcs.viewshare.server;

public class EraseMarkerArg extends ViewShareArgBase {
    public String clientid;
    public int page = -1;
    public int anistep = -1;
}
