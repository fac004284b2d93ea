package com.norvenia.photwo.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * The md5 of a local file and the ETag of a remote one, to tell whether a download is current.
 */
public class ChecksumUtils {

    /**
     * Lower-case hex md5 of the file's bytes, or null when it cannot be read.
     */
    public static String md5(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the file.
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xff with %02x keeps the leading zero and drops the sign, so the 16 bytes
                // always make 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * The ETag header of a HEAD request, without its quotes, or null when the request fails or
     * there is none.
     */
    public static String fetchETag(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // HEAD so only the headers come back, not the file.
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Reading a header sends the request; a timeout or refused connection lands in the
            // catch.
            String etag = connection.getHeaderField("ETag");
            // "abc" becomes abc, and a weak W/"abc" becomes W/abc.
            return etag != null ? etag.replace("\"", "") : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
