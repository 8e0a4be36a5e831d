/*
 * STATUS_UPDATE payload holding a statusid. Unlike the other payloads, it does not extend
 * ViewShareArgBase, so it has no sharekey.
 */
package com.quatenix.office.gcs.viewshare.server;

public class StatusUpdateArg {
	public int statusid;
}
