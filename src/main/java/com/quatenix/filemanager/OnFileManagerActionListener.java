package com.quatenix.filemanager;

/**
 * One callback per action, each receiving the caller's document type.
 */
public interface OnFileManagerActionListener
{
    void parentFolder(int docType);

    void previous(int docType);

    void saveAsPhone(int docType);

    void selectFolder(int docType);

    void checkFolder(int docType);
}
