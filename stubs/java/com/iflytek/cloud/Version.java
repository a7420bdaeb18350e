// Stand-in for the iFlytek speech SDK (a vendor SDK with native libraries, not served). The app
// looks this class up by name to find speech present.
package com.iflytek.cloud;

public class Version {
}
