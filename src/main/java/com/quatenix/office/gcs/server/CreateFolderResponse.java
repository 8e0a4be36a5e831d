/*
 * Server reply to creating a folder; data carries the new entry's id, name, timestamps, size and
 * folder flag.
 */
package com.quatenix.office.gcs.server;

public class CreateFolderResponse extends ServerResponse
{
    public FileInfo data;


    public static class FileInfo
    {
        private String createdAt;
        private String fileId;
        private boolean folder;
        private String modifiedAt;
        private String name;
        private long size;
    }
}
