/*
 * Holds the reply to an upload: data is a single item describing the stored file, with its id,
 * name, size, folder flag and timestamp strings. As in the listing entries, equals and hashCode
 * use fileId, name, size, createdAt and modifiedAt but not the folder flag, and toString prints
 * all six fields.
 */
package com.quatenix.office.gcs.server;

public class UploadResponse extends ServerResponse {
    public static  class item
    {
        private String createdAt;
        private String fileId;
        private boolean folder;
        private String modifiedAt;
        private String name;
        private long size;

        public String getCreatedAt() {
            return createdAt;
        }
        public void setCreatedAt(String value) {
            this.createdAt = value;
        }
        public String getFileld() {
            return fileId;
        }
        public void setField(String value) {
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

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            item item = (item) o;
            if (getSize() != item.getSize()) return false;
            // Null-safe comparison: matching nulls pass, a null against a value fails.
            if (getFileld() != null ? !getFileld().equals(item.getFileld()) : item.getFileld() != null)
                return false;
            if (getName() != null ? !getName().equals(item.getName()) : item.getName() != null)
                return false;
            if (getCreatedAt() != null ? !getCreatedAt().equals(item.getCreatedAt()) : item.getCreatedAt() != null)
                return false;
            return getModifiedAt() != null ? getModifiedAt().equals(item.getModifiedAt()) : item.getModifiedAt() == null;

        }

        @Override
        public int hashCode() {
            // Mixes the same five fields as equals with the 31-multiplier chain; a null field adds
            // 0.
            int result = getFileld() != null ? getFileld().hashCode() : 0;
            result = 31 * result + (getName() != null ? getName().hashCode() : 0);
            // Size is folded by xoring its high and low 32-bit halves; any size under 2^32, such
            // as 5, keeps its own value.
            result = 31 * result + (int) (getSize() ^ (getSize() >>> 32));
            result = 31 * result + (getCreatedAt() != null ? getCreatedAt().hashCode() : 0);
            result = 31 * result + (getModifiedAt() != null ? getModifiedAt().hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            // Every value, numbers and booleans included, is wrapped in single quotes, e.g.
            // size='5', folder='false'.
            return "UploadResponse{" +
                    "fileId='" + fileId + '\'' +
                    ", name='" + name + '\'' +
                    ", size='" + size + '\'' +
                    ", folder='" + folder + '\'' +
                    ", createdAt='" + createdAt + '\'' +
                    ", modifiedAt='" + modifiedAt + '\'' +
                    '}';
        }
    }


    /**
     * A single item, unlike the list carried by StorageItem.
     */
    public item data;
}
