// Stand-in for the vendor object-storage SDK com.pingan.iobs (not served): the folder that records
// uploads; the stand-in sends each file whole, so it only makes sure the folder exists.
package com.pingan.iobs.http;

import java.io.File;
import java.io.IOException;

public class FileRecorder {
    public FileRecorder(String directory) throws IOException {
        File folder = new File(directory);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("can't create " + directory);
        }
    }
}
