/*
 * Response carrying a check string. isMaster is true only when it equals exactly "MASTER" and is
 * false when check is null.
 */
package com.quatenix.office.gcs.viewshare.server;

public class CheckMasterResponse extends ViewShareArgBase {
    public static final String MASTER = "MASTER";

    public String check;

    public boolean isMaster() {
        return MASTER.equals(check);
    }
}
