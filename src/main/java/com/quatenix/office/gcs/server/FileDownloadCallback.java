/*
 * Callback receiving one download outcome: error code, file id and local file.
 */
package com.quatenix.office.gcs.server;

import java.io.File;

public interface FileDownloadCallback
{
    void downloadFinished(FileDownloadResult result);

    class FileDownloadResult
    {
        public int errorCode;
        public String fileId;
        public File localFile;
    }
}
