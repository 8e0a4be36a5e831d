/*
 * Server reply to saving markers; data holds the returned string.
 */
package com.quatenix.office.gcs.server;

public class SaveMarkerResponse extends ServerResponse
{
    public String data;
}
