// Stand-in for the ABTO VoIP SDK's logger (org.abtollc SDK, not served by Maven Central): without
// the SDK's native SIP stack there is no SDK log to set up.
package org.abtollc.utils;

import android.content.Context;

public class Log {
    public static void init(Context context) {
    }
}
