/*
 * Pairs a picture URL with a link; both fields are public and can be changed after construction.
 */
package com.galravo.util;

public class InternalPrEntity {
    public String bitmapUrl;
    public String prLink;

    public InternalPrEntity(String bitmapUrl, String prLink) {
        this.bitmapUrl = bitmapUrl;
        this.prLink = prLink;
    }
}
