// Stand-in for the ABTO VoIP SDK's phone (org.abtollc SDK, not served by Maven Central): the app
// only initialises it, so it holds no SIP stack.
package org.abtollc.sdk;

import android.content.Context;

public class AbtoPhone {
    private AbtoPhone() {
    }

    public static AbtoPhone init(Context context) {
        return new AbtoPhone();
    }
}
