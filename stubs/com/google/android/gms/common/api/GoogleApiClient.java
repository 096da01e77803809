// Stand-in for Google Play Services' GoogleApiClient (com.google.android.gms.common.api): the signed-in
// connection that Play Games calls go through; here only a handle.
package com.google.android.gms.common.api;

public class GoogleApiClient {
}
