/*
 * Schedules a five-second check on the SDK's handler that logs that mocking is not supported.
 */
package com.gallarix.auditsdk.util;

import com.gallarix.auditsdk.AuditSdk;

public class MockChecker {
    private static final Runnable mockTimeout = new Runnable() {
        @Override
        public void run() {
            Logger.info("MockUtil", "not support mock, return");
            // Drops any other pending posts of this same runnable, so repeated startMockCheck
            // calls within the window log once.
            AuditSdk.get().getHandler().removeCallbacks(mockTimeout);
        }
    };

    public static void startMockCheck() {
        Logger.info("MockUtil", "checkMock() ");
        AuditSdk.get().getHandler().postDelayed(mockTimeout, 5000);
    }
}
