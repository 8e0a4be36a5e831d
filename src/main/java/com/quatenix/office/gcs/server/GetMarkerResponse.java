/*
 * Server reply carrying a document's saved markers, grouped per page, in data.
 */
package com.quatenix.office.gcs.server;

public class GetMarkerResponse extends ServerResponse
{
    public ServerMarkerSaveInfo data;
}
