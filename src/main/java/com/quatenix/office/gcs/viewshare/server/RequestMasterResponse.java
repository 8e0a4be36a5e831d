/*
 * REQUEST_MASTER_RESPONSE payload holding a stat flag and a type string.
 */
package com.quatenix.office.gcs.viewshare.server;

public class RequestMasterResponse extends ViewShareArgBase {
    public boolean stat;
    public String type;
}
