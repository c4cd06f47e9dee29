// Stand-in for the ABTO VoIP SDK's application interface (org.abtollc SDK, not served by Maven Central).
package org.abtollc.sdk;

import android.content.ContentProvider;

public interface AbtoApplicationInterface {
    AbtoPhone getAbtoPhone();

    ContentProvider getContentProvider();
}
