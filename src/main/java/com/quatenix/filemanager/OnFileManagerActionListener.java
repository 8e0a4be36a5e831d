package com.quatenix.filemanager;

/**
 * One callback per action, each receiving the caller's integer message ID.
 */
public interface OnFileManagerActionListener
{
    void parentFolder(int messageID);

    void previous(int messageID);

    void saveAsPhone(int messageID);

    void selectFolder(int messageID);

    void checkFolder(int messageID);
}
