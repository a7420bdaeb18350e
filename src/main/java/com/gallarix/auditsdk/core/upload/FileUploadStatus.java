package com.gallarix.auditsdk.core.upload;

/**
 * A file the storage holds: its id there, its name, size and extension, where it went, its
 * attachment type, and the audit and organisation it belongs to. Sent to the audit server as JSON.
 */
public class FileUploadStatus {
    private final String id;
    private final String fileName;
    private final long size;
    private final String key;
    private final String baseUrl;
    private String orgCode;
    private String fileType;
    private String auditNo;

    public FileUploadStatus(String id, String fileName, long size, String key, String baseUrl) {
        this.id = id;
        this.fileName = fileName;
        this.size = size;
        this.key = key;
        this.baseUrl = baseUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    /** The attachment type the file was uploaded as. */
    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setAuditNo(String auditNo) {
        this.auditNo = auditNo;
    }
}
