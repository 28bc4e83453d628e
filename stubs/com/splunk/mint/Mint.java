// Stand-in for Splunk Mint, a crash-report service that no registry serves: every call does nothing.
package com.splunk.mint;

import android.content.Context;

public class Mint {
    public static void initAndStartSession(Context context, String apiKey) {
    }

    public static void enableDebug() {
    }
}
