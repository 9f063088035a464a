package com.renritor.remote.model.tm;

/**
 * A file a task run wrote, read back through TMTaskInfoService.readTaskOutputFile.
 */
public class TMTaskOutputFile {
    private final String fileName;
    private final long fileSize;

    public TMTaskOutputFile(String fileName, long fileSize) {
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }
}
