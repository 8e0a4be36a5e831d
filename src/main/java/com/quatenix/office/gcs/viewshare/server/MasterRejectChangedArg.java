/*
 * Payload for REJECT_MASTER and MASTER_CHANGED events that carries only the inherited sharekey.
 */
package com.quatenix.office.gcs.viewshare.server;

public class MasterRejectChangedArg extends ViewShareArgBase {
}
