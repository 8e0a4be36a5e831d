/*
 * Server reply whose boolean data field carries the queried answer.
 */
package com.quatenix.office.gcs.server;

public class MasterResponse extends ServerResponse
{
    public boolean data;
}
