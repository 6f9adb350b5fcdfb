/*
 * Turns a URL string into compact Eddystone-URL bytes. setUrl stores the string and at once runs
 * encodeUrl, which strips a known scheme prefix, records its code in schema, and swaps the first
 * matching domain suffix for its one-byte code. getBytesFromUrl, getContentLength and getSchema
 * only read that encoded state, so they reflect the last setUrl call. validate checks only that
 * the URL text is non-empty.
 */
package com.evrabex.wiseconnect.beacon;

import android.text.TextUtils;

import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * This class contains the properties of the MESH Eddystone URL Beacon.
 * Beacon Information in Eddystone Format
 */
public class WiSeEddystoneUrlBeacon extends WiSeEddystoneBeacon {

    private static final Map<Integer, String> urlPrefixes;
    /**
     * Keys run from 0 with no gaps, because both lookup loops walk inx from 0 to size-1 and call
     * get(inx); slash-ending suffixes come first, so ".com/" is tried before ".com".
     */
    private static final Map<Integer, String> urlSuffixes = new HashMap<Integer, String>();
    static {
        urlSuffixes.clear();
        urlSuffixes.put(0x00, ".com/");
        urlSuffixes.put(0x01, ".org/");
        urlSuffixes.put(0x02, ".edu/");
        urlSuffixes.put(0x03, ".net/");
        urlSuffixes.put(0x04, ".info/");
        urlSuffixes.put(0x05, ".biz/");
        urlSuffixes.put(0x06, ".gov/");
        urlSuffixes.put(0x07, ".com");
        urlSuffixes.put(0x08, ".org");
        urlSuffixes.put(0x09, ".edu");
        urlSuffixes.put(0x0a, ".net");
        urlSuffixes.put(0x0b, ".info");
        urlSuffixes.put(0x0c, ".biz");
        urlSuffixes.put(0x0d, ".gov");
    }

    static {
        urlPrefixes = new HashMap<Integer, String>();
        urlPrefixes.clear();
        urlPrefixes.put(0x00, "http://www.");
        urlPrefixes.put(0x01, "https://www.");
        urlPrefixes.put(0x02, "http://");
        urlPrefixes.put(0x03, "https://");
    }

    /**
     * Set to -1 when the URL is empty or no prefix matched, otherwise to the matched prefix key.
     */
    int schema;
    String url;
    byte[] urlBytes;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        encodeUrl();
    }

    public byte[] getBytesFromUrl() {
        byte byteUrl[] = urlBytes;
        // Shorter encodings are zero-padded to 17 bytes, e.g. 8 bytes become 17 with 9 trailing
        // zeros; longer ones are returned as they are, and null stays null.
        if (urlBytes != null && urlBytes.length < 17) {
            byteUrl = new byte[17];
            for (int i = 0; i < urlBytes.length; i++)
                byteUrl[i] = urlBytes[i];
        }
        return byteUrl;
    }

    public int getSchema() {
        return schema;
    }

    @Override
    public int getContentLength() {
        return urlBytes == null ? 0 : (urlBytes.length + 6 > 23 ? 23 : urlBytes.length + 6);
    }

    @Override
    public int getFrameType() {
        return 0x10;
    }

    private void encodeUrl() {
        String url = getUrl();
        url = getUrlPrefix(url);
        urlBytes = getDomainTrimedUrl(url);
    }

    public String getUrlPrefix(String url) {
        // Reset on each call so a prefix from an earlier URL does not linger.
        schema = -1;
        if (TextUtils.isEmpty(url))
            return url;

        for (int inx = 0; inx < urlPrefixes.size(); inx++) {
            String specificUrlPrefix = urlPrefixes.get(inx);
            if (url.contains(specificUrlPrefix)) {
                url = url.substring(specificUrlPrefix.length());
                schema = inx;
                break;
            }
        }
        return url;
    }

    public byte[] getDomainTrimedUrl(String url) {
        byte[] urlBytes;
        for (int inx = 0; inx < urlSuffixes.size(); inx++) {
            String specificUrlPrefix = urlSuffixes.get(inx);
            // The first suffix found in key order wins, and only that suffix is encoded.
            if (url.contains(specificUrlPrefix)) {
                // split takes a regular expression, so the suffix is quoted to match literally.
                String[] splitUrls = url.split(Pattern.quote(specificUrlPrefix));
                // With text after the suffix, only the first two pieces are kept, e.g. "a.com/b"
                // becomes "a", 0x00, "b".
                if (splitUrls.length > 1) {
                    byte[] url1 = splitUrls[0].getBytes();
                    byte[] url2 = splitUrls[1].getBytes();
                    urlBytes = new byte[url1.length + 1 + url2.length];
                    int index = 0;
                    for (byte b : url1)
                        urlBytes[index++] = b;
                    urlBytes[index++] = (byte) inx;
                    for (byte b : url2)
                        urlBytes[index++] = b;
                    return urlBytes;
                } else if (splitUrls.length == 1) {
                    byte[] url1 = splitUrls[0].getBytes();
                    urlBytes = new byte[url1.length + 1];
                    int index = 0;
                    for (byte b : url1)
                        urlBytes[index++] = b;
                    urlBytes[index++] = (byte) inx;
                    return urlBytes;
                } else {
                    byte[] urlIn = url.getBytes();
                    urlBytes = new byte[urlIn.length];
                    int index = 0;
                    for (byte b : urlIn)
                        urlBytes[index++] = b;
                    return urlBytes;
                }
            }
        }
        // No suffix matched, so the remaining text is returned as plain bytes in the default
        // charset.
        return url.getBytes();
    }

    @Override
    public WiSeMeshStatus validate() {
        String statusMessage = "";

        // Only the URL is checked; the inherited namespace and instance id checks are not run
        // here.
        if (TextUtils.isEmpty(getUrl())) {
            statusMessage = "Invalid Eddystone URL";
        }

        WiSeMeshStatus wiSeMeshStatus = new WiSeMeshStatus();
        if (TextUtils.isEmpty(statusMessage)) {
            wiSeMeshStatus.setStatusCode(0);
            wiSeMeshStatus.setStatusMessage("Valid beacon");
        } else {
            wiSeMeshStatus.setStatusCode(3005);
            wiSeMeshStatus.setStatusMessage(statusMessage);
            Logger.e(logTag2, statusMessage);
        }

        return wiSeMeshStatus;
    }
}
