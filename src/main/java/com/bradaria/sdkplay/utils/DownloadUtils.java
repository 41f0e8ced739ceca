/*
 * Downloads a URL into a local file through one shared AsyncHttpClient, held by a lazily created
 * singleton. download creates the target folder if needed and streams the response into the file
 * with FileAsyncHttpResponseHandler. It forwards success with the absolute path, failure, and
 * whole-percent progress to the listener.
 */
package com.bradaria.sdkplay.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

/**
 * 文件下载
 */
public class DownloadUtils {

    public interface OnDownloadListener {
        void onDownloadSuccess(String path);

        void onDownloading(int progress);

        void onDownloadFailed();
    }

    /**
     * Created on the first getInstance call; the synchronized getter stops two threads from
     * creating two instances.
     */
    private static DownloadUtils mInstance;
    private final AsyncHttpClient mClient = new AsyncHttpClient();

    public static synchronized DownloadUtils getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadUtils();
        }
        return mInstance;
    }

    /**
     * 下载 url 到 filePath 目录下的 filename 文件
     */
    public void download(String url, String filePath, String filename, final OnDownloadListener listener) {
        File folder = new File(filePath);
        if (!folder.exists()) {
            // mkdirs also creates any missing parent folders, so a/b/c is made in one call even
            // when only a exists.
            folder.mkdirs();
        }
        final File file = new File(folder, filename);
        mClient.get(url, new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                listener.onDownloadSuccess(response.getAbsolutePath());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File response) {
                listener.onDownloadFailed();
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // Progress is skipped when totalSize is zero or negative, which avoids dividing by
                // zero. Multiplying before dividing keeps whole percents in long arithmetic; for
                // example, 512 of 2048 bytes reports 25.
                if (totalSize > 0) {
                    listener.onDownloading((int) (bytesWritten * 100 / totalSize));
                }
            }
        });
    }
}
