/*
 * Holds the reply of the listing endpoints: data carries one item per entry, with ids, timestamp
 * strings, size, name, sharing fields and folder and importantMark flags. equals and hashCode use
 * only fileId, name, size, createdAt and modifiedAt, so two entries that differ only in folder,
 * shareId, shareUrl or importantMark count as equal in sets and list lookups.
 */
package com.quatenix.office.gcs.server;

import java.util.List;

public final class StorageItem extends ServerResponse {
    static public class item
    {
        private String createdAt;
        private String fileId;
        private String shareId;
        private boolean folder;
        private String modifiedAt;
        private String name;
        private long size;
        private String shareUrl;
        private boolean importantMark;

        public String getCreatedAt() {
            return createdAt;
        }
        public void setCreatedAt(String value) {
            this.createdAt = value;
        }
        public String getFileId() {
            return fileId;
        }
        public void setFieId(String value) {
            this.fileId = value;
        }
        public boolean getFolder() {
            return  folder;
        }
        public void setFolder(boolean value) { this.folder =value;}

        public String getModifiedAt()  { return modifiedAt; }
        public void setModifiedAt(String value) {
            this.modifiedAt = value;
        }
        public String getName() { return name; }
        public void setName(String value) {
            this.name = value;
        }
        public long getSize() { return size; }
        public void setSize(long value) {
            this.size = value;
        }
        public String getShareUrl() { return shareUrl; }
        public void setShareUrl(String value) {
            this.shareUrl = value;
        }
        public boolean isImportant() {return importantMark;}
        public String getShareId() {return shareId;}
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            item item = (item) o;
            if (getSize() != item.getSize()) return false;
            // Each string field is compared null-safely: two nulls match, while a null against a
            // non-null value fails.
            if (getFileId() != null ? !getFileId().equals(item.getFileId()) : item.getFileId() != null)
                return false;
            if (getName() != null ? !getName().equals(item.getName()) : item.getName() != null)
                return false;
            if (getCreatedAt() != null ? !getCreatedAt().equals(item.getCreatedAt()) : item.getCreatedAt() != null)
                return false;
            return getModifiedAt() != null ? getModifiedAt().equals(item.getModifiedAt()) : item.getModifiedAt() == null;

        }

        @Override
        public int hashCode() {
            // Combines the same five fields as equals in a 31-multiplier chain, so equal items
            // always hash alike; a null field contributes 0.
            int result = getFileId() != null ? getFileId().hashCode() : 0;
            result = 31 * result + (getName() != null ? getName().hashCode() : 0);
            // Folds the 64-bit size into an int by xoring its halves: size 4294967297 gives
            // 4294967297 xor 1 = 4294967296, whose low 32 bits are 0.
            result = 31 * result + (int) (getSize() ^ (getSize() >>> 32));
            result = 31 * result + (getCreatedAt() != null ? getCreatedAt().hashCode() : 0);
            result = 31 * result + (getModifiedAt() != null ? getModifiedAt().hashCode() : 0);
            return result;
        }
    }
    /**
     * One entry per item returned by the listing call.
     */
    public List<item> data;
}
