/*
 * Downloads one URL to a local file on a background thread, then unzips it on the UI thread and
 * reports the outcome to a listener. After execute, doInBackground calls downloadFile, which runs
 * connect to open the connection, streams and content length. It then copies 10240-byte chunks to
 * the file and calls close. onPostExecute hands the result to onDownloadResult. The stream fields
 * and byte counters are shared instance state: connect sets them, the copy loop updates
 * currentByte, close releases the streams, and getLoadedBytePercent reads the counters. Each
 * instance is meant for a single execute, as AsyncTask requires.
 */
package jp.co.galrotra.daction360s.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.CMUtil;

public class FirmwareFileDownloader extends AsyncTask<String, Void, Boolean> {
    private final String TAG = FirmwareFileDownloader.class.getSimpleName();
    private URL url;
    private String urlString;
    private URLConnection urlConnection;
    private InputStream inputStream;
    private FileOutputStream fileOutputStream;
    private BufferedInputStream bufferedInputStream;
    /**
     * Read and connect timeouts are both 60000 ms; the 10240-byte size is used both for the
     * BufferedInputStream and for each read chunk.
     */
    private final int TIMEOUT_READ = 60000;
    private final int TIMEOUT_CONNECT = 60000;
    private final int BUFFER_SIZE = 10240;
    /**
     * totalByte comes from getContentLength and is -1 when the server sends no length, which makes
     * the percentage report 0.
     */
    private int totalByte = 0;
    private int currentByte = 0;
    private byte[] buffer = new byte[BUFFER_SIZE];
    public Activity owner;
    private File outputFile;
    private FirmwareFileDownloaderListener firmwareFileDownloaderListener;

    /**
     * FirmwareFileDownloaderからのイベントを受け取るインターフェース
     */
    public interface FirmwareFileDownloaderListener {
        void onFinishDownload();
        void onFailedDownload();
    }

    /**
     * Only stores its arguments; no connection is made until the task is executed.
     */
    public FirmwareFileDownloader(Activity owner, String dlURL, File saveFile, FirmwareFileDownloaderListener listener) {
        super();
        this.owner = owner;
        this.urlString = dlURL;
        this.outputFile = saveFile;
        this.firmwareFileDownloaderListener = listener;
    }

    /**
     * Flushes before closing so buffered bytes reach the file, and nulls each field so a repeated
     * call does nothing. Closing the BufferedInputStream also closes the wrapped connection
     * stream.
     */
    private void close() throws IOException {
        if (fileOutputStream != null) {
            fileOutputStream.flush();
            fileOutputStream.close();
            fileOutputStream = null;
        }

        if (bufferedInputStream != null) {
            bufferedInputStream.close();
            bufferedInputStream = null;
        }
    }

    private void connect() throws IOException {
        url = new URL(urlString);
        urlConnection = url.openConnection();
        urlConnection.setReadTimeout(TIMEOUT_READ);
        urlConnection.setConnectTimeout(TIMEOUT_CONNECT);

        if ("release".contains("inhousest")) {
            String id = "YOUR_USER_ID";
            String pass = "YOUR_PASSWORD";
            urlConnection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((id + ":" + pass).getBytes(), Base64.NO_WRAP));
        }
        // The output file is created or truncated only after the input stream opens, so a failed
        // connection leaves an existing file untouched.
        inputStream = urlConnection.getInputStream();
        bufferedInputStream = new BufferedInputStream(inputStream, BUFFER_SIZE);
        fileOutputStream = new FileOutputStream(outputFile);
        totalByte = urlConnection.getContentLength();
        currentByte = 0;
    }

    protected Boolean downloadFile(String... params) {
        try {
            connect();
        } catch (IOException e) {
            CMLog.d(TAG, "ConnectError:" + e.toString());
        }

        // When cancelled before copying, returns at once. AsyncTask sends a cancelled task's
        // result to onCancelled, not onPostExecute, so no unzip runs.
        if (isCancelled()) {
            cancel(true);
            return false;
        }

        if (bufferedInputStream != null && fileOutputStream != null) {
            try {
                int readBytes;
                // read returns -1 at end of stream. A cancel breaks out early, leaving a partial
                // file that is still closed and reported as true.
                while ((readBytes = bufferedInputStream.read(buffer)) != -1) {
                    if (fileOutputStream != null) {
                        fileOutputStream.write(buffer, 0, readBytes);
                    }
                    currentByte += readBytes;
                    if (isCancelled()) {
                        break;
                    }
                }
            } catch (IOException e) {
                CMLog.d(TAG, "" + e);
                try {
                    close();
                } catch (IOException ce) {
                    CMLog.d(TAG, "CloseError:" + ce);
                }
                return false;
            }

            try {
                close();
            } catch (IOException e) {
                CMLog.d(TAG, "CloseError:" + e);
                return false;
            }

            CMLog.d(TAG, "didDownload");
            return true;
        } else {
            CMLog.d(TAG, "bufferedInputStream == null");
            try {
                close();
            } catch (IOException e) {
                CMLog.d(TAG, "CloseError:" + e);
            }
        }
        return false;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onProgressUpdate(Void... values) {
        reportProgress(values);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        onDownloadResult(aBoolean);
    }

    /**
     * Runs on the UI thread, so the unzip happens there. A null list from unzipFile counts as
     * failure. The downloaded archive is deleted after either unzip outcome, but it is kept when
     * the download itself failed.
     */
    protected void onDownloadResult(Boolean success) {
        if (success) {
            List<String> unzipFiles = CMUtil.unzipFile(outputFile.getAbsolutePath());
            if (unzipFiles != null) {
                for (String file : unzipFiles) {
                    CMLog.d(TAG, "unzipFile: " + file);
                }
                if (firmwareFileDownloaderListener != null) {
                    firmwareFileDownloaderListener.onFinishDownload();
                }
            } else {
                if (firmwareFileDownloaderListener != null) {
                    firmwareFileDownloaderListener.onFailedDownload();
                }
            }
            String savedFilePath = outputFile.getAbsolutePath();
            if (outputFile.delete()) {
                CMLog.d(TAG, "Delete: " + savedFilePath);
            } else {
                CMLog.d(TAG, "Failed delete: " + savedFilePath);
            }
        } else {
            if (firmwareFileDownloaderListener != null) {
                firmwareFileDownloaderListener.onFailedDownload();
            }
        }
    }

    protected void reportProgress(Void... values) {
        CMLog.d(TAG, "onProgressUpdate: " + values + " [" + getLoadedBytePercent() + " %]");
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return downloadFile(params);
    }

    /**
     * Integer division already truncates. For example, 5120 of 20480 bytes gives 512000 / 20480 =
     * 25. An unknown length (-1) or zero gives 0.
     */
    public int getLoadedBytePercent() {
        return (totalByte <= 0 ? 0 : (int) Math.floor(currentByte * 100 / totalByte));
    }
}
