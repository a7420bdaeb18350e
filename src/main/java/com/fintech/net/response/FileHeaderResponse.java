package com.fintech.net.response;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * A download's answer: the saved file with the response headers, or the body text when the server
 * answered JSON instead of a file.
 */
public class FileHeaderResponse {
    private final File file;
    private final Map<String, List<String>> headerFields;
    private final String response;

    public FileHeaderResponse(File file, Map<String, List<String>> headerFields, String response) {
        this.file = file;
        this.headerFields = headerFields;
        this.response = response;
    }

    public File getFile() {
        return file;
    }

    public Map<String, List<String>> getHeaderFields() {
        return headerFields;
    }

    public String getResponse() {
        return response;
    }
}
