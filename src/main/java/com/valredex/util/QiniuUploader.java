/*
 * Builds and caches the Qiniu UploadManager that sends uploads to the backend's own host. The
 * manager is rebuilt whenever the address setting changes, so uploads follow whichever server is
 * configured.
 */
package com.valredex.util;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.net.URI;

/**
 * Hands out the one Qiniu UploadManager. Its upload host is the backend's host:port, read from the
 * same setting as ApiClient (system property "valredex.api.url", default "https://ecrf.example"),
 * with http or https as that address says.
 */
public class QiniuUploader {

    private static final String DEFAULT_URL = "https://ecrf.example";

    /**
     * Files up to this size go up in one form upload, which is the only upload the backend's
     * upload host takes.
     */
    private static final int PUT_THRESHOLD = 64 * 1024 * 1024;

    private static UploadManager uploadManager;
    private static String uploadAddress;

    private QiniuUploader() {
    }

    /**
     * The shared UploadManager. It is built again only when the backend address has changed.
     */
    public static synchronized UploadManager getUploadManager() {
        // The property is read on every call. Changing it, as the tests do with their server's
        // address, makes the next call build a new manager.
        String address = System.getProperty("valredex.api.url", DEFAULT_URL);
        if (uploadManager == null || !address.equals(uploadAddress)) {
            URI uri = URI.create(address);
            // An address with port 8080 gives "host:8080"; one without a port, like the default,
            // gives the host alone.
            String host = uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
            Configuration config = new Configuration.Builder()
                    .zone(new FixedZone(new String[]{host}))
                    .useHttps("https".equals(uri.getScheme()))
                    .putThreshhold(PUT_THRESHOLD)
                    .build();
            uploadManager = new UploadManager(config);
            // Both fields are set only after a successful build, so an address that URI.create
            // rejects leaves the old manager and address in place.
            uploadAddress = address;
        }
        return uploadManager;
    }
}
