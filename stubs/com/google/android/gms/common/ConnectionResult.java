// Stand-in for Google Play services (the Play services app is on no host here): a failed connection's result.
package com.google.android.gms.common;

public class ConnectionResult {
}
