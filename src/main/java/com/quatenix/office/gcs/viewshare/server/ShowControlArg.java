/*
 * SHOW_CONTROL payload with type, action and client id, plus page and anistep that default to -1.
 */
package com.quatenix.office.gcs.viewshare.server;

public class ShowControlArg extends ViewShareArgBase {
	public String type;
	public int page = -1;
	public int anistep = -1;
	public String clientid;
	public String action;
}
