/*
 * Server reply to a deletion; data carries only the removed file's id.
 */
package com.quatenix.office.gcs.server;

public class DeleteFileResponse extends ServerResponse
{
    public FileInfo data;


    public static class FileInfo
    {
        private String fileId;
    }
}
