/*
 * Holds a share-link answer in data as a ShareInfo. Its strings can only be read through getters,
 * while the two boolean flags also have setters, so they can be changed after the object is built.
 */
package com.quatenix.office.gcs.server;

/**
 * Answer of /share/info/{shareUrl}: the link's status ("VALID" while usable), its access type
 * ("VIEW", "VIEW_SHARE" or "WRITE_SHARE"), the download and open-access flags, the shared file's
 * name and id, and the post and expiry dates as strings of epoch milliseconds.
 */
public class ShareUrlInfoResponse extends ServerResponse
{
    /**
     * A reference field left unassigned is null, so check it before calling the getters.
     */
    public ShareInfo data;


    public static class ShareInfo
    {
        /**
         * Both dates stay strings here, and no conversion to numbers happens in this class.
         */
        private String status;
        private String accessType;
        /**
         * Unset booleans read false.
         */
        private boolean allowDownload;
        private boolean accessOpen;
        private String fileName;
        private String fileId;
        private String postDate;
        private String expireDate;

        public String getStatus()
        {
            return status;
        }

        public String getAccessType()
        {
            return accessType;
        }

        public boolean getAllowDownload()
        {
            return allowDownload;
        }
        public void setAllowDownload(boolean allowDownload)
        {
            this.allowDownload = allowDownload;
        }

        public boolean getAccessOpen()
        {
            return accessOpen;
        }
        public void setAccessOpen(boolean accessOpen)
        {
            this.accessOpen = accessOpen;
        }

        public String getFileName()
        {
            return fileName;
        }

        public String getFileId()
        {
            return fileId;
        }

        public String getPostDate()
        {
            return postDate;
        }

        public String getExpireDate()
        {
            return expireDate;
        }

        @Override
        public String toString()
        {
            // Lists every field for logging and quotes the strings. For example, status VALID
            // gives status='VALID', and a null field prints as 'null' inside the quotes.
            return "ShareInfo{" +
                    "status='" + status + '\'' +
                    ", accessType='" + accessType + '\'' +
                    ", allowDownload=" + allowDownload +
                    ", accessOpen=" + accessOpen +
                    ", fileName='" + fileName + '\'' +
                    ", fileId='" + fileId + '\'' +
                    ", postDate='" + postDate + '\'' +
                    ", expireDate='" + expireDate + '\'' +
                    '}';
        }
    }
}
