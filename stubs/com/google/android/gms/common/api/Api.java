// Stand-in for Google Play services (the Play services app is on no host here): an API a client is built with.
package com.google.android.gms.common.api;

public class Api {
}
