/*
 * Picks the Uploader for a platform name: "fps" gives FpsUploader, "obs" or "iobs" gives
 * IobsUploader, and any other name gives NullUploader. A null name throws NullPointerException
 * from the switch.
 */
package com.gallarix.auditsdk.core.upload.platform;

import com.gallarix.auditsdk.AuditSdk;
import com.gallarix.auditsdk.core.AppDataHelper;

public class UploaderFactory {

    public static Uploader create(String name){
        AppDataHelper appDataHelper = AuditSdk.get().getDataHelper();
        switch (name){
            case "fps":
                return new FpsUploader(appDataHelper);
            case "obs":
            case "iobs":
                return new IobsUploader(appDataHelper);
        }
        return new NullUploader(appDataHelper);
    }
}
