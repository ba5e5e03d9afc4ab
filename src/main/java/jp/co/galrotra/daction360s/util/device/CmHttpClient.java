/*
 * Sends HTTP requests to a camera body on AsyncTask workers and reports results through
 * OnMessageReceived. Command URLs are fetched and their XML is parsed into a Ccma. File URLs are
 * downloaded into the external cache and checked. Local files are posted as an octet-stream body.
 * A streaming URL starts an MJPEG reader whose frames are forwarded to the listener. The live-view
 * reader and the streaming task are held in fields shared by the streaming worker, the command
 * task's main-thread completion and finish(), and a StopLiveview response or finish() stops both.
 */
package jp.co.galrotra.daction360s.util.device;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.util.CMLog;
import jp.co.galrotra.daction360s.util.LogManager;
import jp.co.galrotra.daction360s.util.device.XmlParser.Ccma;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 本体設定用HTTP通信クラス
 * 通信するコマンドに沿ってそれぞれのタスククラスが存在
 * コマンドファイル取得: HttpGetCommandTask
 * データ取得: HttpGetDataTask
 * データPOST: HttpPostDataTask
 * TCP/IPストリーミング: HttpGetStreamingCommandTask
 */
public abstract class CmHttpClient {

    private static final String TAG = CmHttpClient.class.getSimpleName();
    /**
     * Ten seconds. It is the connect and read timeout of file downloads and is also passed as the
     * second argument when the live-view reader is started.
     */
    private static final int TIME_OUT_MILLIS = 10000;   //TODO TimeOutの時間を変更の場合変更する

    /**
     * Appended after each line when a POST response is rebuilt, so a two-line reply "A","B"
     * becomes "A\r\nB\r\n".
     */
    private static final String EOL = "\r\n";

    /**
     * Receives every result and error. The live-view callbacks check it for null, but the task
     * callbacks call it directly, so the constructor argument needs to be non-null whenever a task
     * is used.
     */
    private OnMessageReceived mMessageListener = null;
    /**
     * Optional. When set, each send method passes it the raw URL string after the URL has been
     * accepted.
     */
    private SendMessage mSendMsgListener = null;

    /**
     * Only the message listener is set here; the send listener is added later through
     * setSendMessageListener.
     */
    public CmHttpClient(OnMessageReceived listener) {
        this.mMessageListener = listener;
    }

    //region MJPEG受信
    private MjpegHTTPReader mjpegHTTPReader = null;

    /**
     * Holds the most recently started streaming task, which finish() and a StopLiveview command
     * response cancel and disconnect. Starting another stream replaces the reference without
     * cancelling the earlier task.
     */
    private HttpGetStreamingCommandTask httpGetStreamingCommandTask = null;

    /**
     * Runs on the streaming task's worker thread. It parses a fixed OK response naming the
     * operation, stops any previous reader, then opens an MJPEG reader on the request URL and
     * wires its callbacks to the listener. The parsed response reaches xcCamMessageReceived only
     * after the reader has started, so listeners see the operation result once the stream is live.
     * A start or URI failure calls errorOccurred instead. The parsed response is returned either
     * way, or null if parsing failed.
     */
    private Ccma createLiveviewReader(CmHttpClientParams param) {
        String xml = "";

        // レスポンスのモック生成
        if (param.getUrl().toString().contains("StartMovieStreaming")) {
            // A URL containing StartMovieStreaming yields a response naming that operation; every
            // other streaming URL yields one naming StartLiveview.
            xml = "<?xml version=\"1.0\"?>\n" +
                    "    <ccma>\n" +
                    "     <output>\n" +
                    "      <result>OK</result>\n" +
                    "      <operation name=\"StartMovieStreaming\">\n" +
                    "      </operation>\n" +
                    "     </output>\n" +
                    "    </ccma>";
        } else {
            xml = "<?xml version=\"1.0\"?>\n" +
                    "    <ccma>\n" +
                    "     <output>\n" +
                    "      <result>OK</result>\n" +
                    "      <operation name=\"StartLiveview\">\n" +
                    "      </operation>\n" +
                    "     </output>\n" +
                    "    </ccma>";
        }

        XmlParser parser = new XmlParser();
        Ccma res = null;

        try {
            // Parse errors are only printed, leaving res null, and the reader is still started.
            res = parser.parse(xml);
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }

        // A reader left over from an earlier stream is stopped and dropped first, so the field
        // holds at most one reader.
        if (mjpegHTTPReader != null) {
            try {
                mjpegHTTPReader.stop();
            } catch (InterruptedException | IOException e) {
                e.printStackTrace();
            }
            mjpegHTTPReader = null;
        }
        // JPEG frames are forwarded unchanged as live-view data, and data frames as gyro data.
        MjpegHTTPReader.RecvFrameCallback recvFrameCallback = new MjpegHTTPReader.RecvFrameCallback() {
            @Override
            public void onRecvJpegFrame(byte[] jpegData) {
                if (mMessageListener != null) {
                    mMessageListener.liveViewDataReceived(jpegData);
                }
            }
            @Override
            public void onRecvDataFrame(byte[] dataData) {
                if (mMessageListener != null) {
                    mMessageListener.gyroDataReceived(dataData);
                }
            }
        };
        // Only I/O errors and timeouts reach the listener; finished and stream-closed events are
        // just logged.
        MjpegHTTPReader.StateChangeCallback stateChangeCallback = new MjpegHTTPReader.StateChangeCallback() {
            @Override
            public void onFinished() {
                CMLog.e(TAG, "MjpegHTTPReader onFinished");
            }

            @Override
            public void onIOException(IOException e) {
                CMLog.e(TAG, "MjpegHTTPReader onIOException");
                if (mMessageListener != null) {
                    mMessageListener.liveViewReceiveError(e);
                }
            }

            @Override
            public void onStreamClosed() {
                CMLog.e(TAG, "MjpegHTTPReader onStreamClosed");
            }

            @Override
            public void onTimeout() {
                CMLog.e(TAG, "MjpegHTTPReader onTimeout");
                if (mMessageListener != null) {
                    mMessageListener.liveViewReceiveTimeout();
                }
            }

        };
        try {
            mjpegHTTPReader = new MjpegHTTPReader(param.getUrl().toURI(),
                    recvFrameCallback, stateChangeCallback);
            CMLog.e(TAG, "MjpegHTTPReader create");
            try {
                // The first argument is 86,400,000, which is one day in milliseconds; the second
                // is the shared ten-second timeout. An IOException from start reports
                // errorOccurred and skips the success notification.
                mjpegHTTPReader.start(24 * 60 * 60 * 1000, TIME_OUT_MILLIS);
                if (mMessageListener != null) {
                    mMessageListener.xcCamMessageReceived(res);
                }
                CMLog.e(TAG, "MjpegHTTPReader start");
            } catch (IOException e) {
                e.printStackTrace();
                if (mMessageListener != null) {
                    mMessageListener.errorOccurred(e);
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
            if (mMessageListener != null) {
                mMessageListener.errorOccurred(e);
            }
        }
        return res;
    }
    //endregion

    /**
     * Call this method to stop the live view reader and the streaming task
     */
    public void finish() {
        // The reader is stopped before the task is cancelled. Both fields are set to null, so a
        // repeated call does nothing.
        if (mjpegHTTPReader != null) {
            try {
                mjpegHTTPReader.stop();
            } catch (InterruptedException | IOException e) {
                e.printStackTrace();
            }
            mjpegHTTPReader = null;
        }
        if (httpGetStreamingCommandTask != null) {
            // cancel(true) asks AsyncTask to interrupt the worker thread if it is already running.
            httpGetStreamingCommandTask.cancel(true);
            // The task has no connection yet when it is cancelled before it runs.
            if (httpGetStreamingCommandTask.getParam() != null) {
                httpGetStreamingCommandTask.getParam().disconnect();
            }
            httpGetStreamingCommandTask = null;
        }
    }

    /**
     * Call this method to send the message
     *
     * @param url url that contains command for Camera
     */
    public boolean sendCommandMessage(String url) {

        URL u;
        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
        // Commands use the thread pool executor, so several can be in flight at once and their
        // responses may arrive in any order.
        new HttpGetCommandTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new CmHttpClientParams(u));
        CMLog.e(getClass().getSimpleName(), "sendCommandMessage: " + url);
        // The listener hears of the URL only after the task has been queued. A malformed URL
        // returns false before any task is started or any notification is sent.
        if (mSendMsgListener != null) {
            mSendMsgListener.sendMessage(url);
        }
        return true;
    }

    public boolean sendDataMessage(String url) {
        URL u;
        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
        // execute() uses AsyncTask's default executor, which on current Android runs tasks one at
        // a time. Downloads therefore queue behind each other and behind posts, while commands and
        // streams run on the pool.
        new HttpGetDataTask().execute(u);
        CMLog.e(getClass().getSimpleName(), "sendDataMessage: " + url);
        if (mSendMsgListener != null) {
            mSendMsgListener.sendMessage(url);
        }
        return true;
    }

    /**
     * @param url           url for the webapi
     * @param absolutePath  absolute path for file to post
     * @return true at success or false at failure
     */
    public boolean sendPostDataMessage(String url, String absolutePath) {
        URL u;
        try {
            File file = new File(absolutePath);
            // When the file does not exist, no task is started, yet the method still logs,
            // notifies and returns true. False comes only from a malformed URL.
            if (file.exists()) {
                u = new URL(url);
                HttpPostDataTask task = new HttpPostDataTask();
                task.setPostFile(file);
                task.execute(u);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
        CMLog.e(getClass().getSimpleName(), "sendPostDataMessage: " + url);
        if (mSendMsgListener != null) {
            mSendMsgListener.sendMessage(url);
        }
        return true;
    }

    public boolean sendTcpStreamingMessage(String url) {
        URL u;
        try {
            u = new URL(url);
            // The cast is needed because executeOnExecutor returns the task typed as its AsyncTask
            // base class. The stored task can then be cancelled later by finish() or a
            // StopLiveview response.
            httpGetStreamingCommandTask = (HttpGetStreamingCommandTask)
                    new HttpGetStreamingCommandTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new CmHttpClientParams(u, "multipart/x-mixed-replace"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
        CMLog.e(getClass().getSimpleName(), "sendTcpStreamingMessage: " + url);
        if (mSendMsgListener != null) {
            mSendMsgListener.sendMessage(url);
        }
        return true;
    }

    /**
     * May be set at any time. Later sends use the new listener, and null turns the notification
     * off.
     */
    public void setSendMessageListener(SendMessage listener) {
        this.mSendMsgListener = listener;
    }

    /**
     * コマンド実行Task
     */
    public class HttpGetCommandTask extends AsyncTask<CmHttpClientParams, Void, Ccma> {
        /**
         * Set at the start of doInBackground so that readResponse and the error logging can read
         * the request URL.
         */
        private CmHttpClientParams mParam = null;
        protected Ccma doInBackground(CmHttpClientParams... params) {
            mParam = params[0];
            Ccma res = null;

            HttpURLConnection conn = null;
            try {
                // readResponse either returns a string or throws, so a successful read is always
                // followed by parsing.
                conn = mParam.connect();
                String str = readResponse(conn);
                if (str != null) {
                    XmlParser parser = new XmlParser();
                    res = parser.parse(str);
                }
            } catch (IOException | CMHttpStatusCodeException | XmlPullParserException e) {
                CMLog.e(getClass().getSimpleName(), "receive error: " + mParam.getUrl().toString()
                        + " [" + e.getLocalizedMessage() + "]");
                // The command URL prefix is stripped, so the log line holds only the query.
                LogManager.writeTextToFile(
                        LogManager.getFilePath(App.getContext(),
                                App.dateTime),
                        LogManager.getTimestamp() + " [R "
                                + mParam.getUrl().toString().replace(XcHttpClient.getCgiUrl(), "")
                                + "]"
                                + "\n"
                                + e.getLocalizedMessage()
                                + "\n\n");
                // Called on the worker thread, not the main thread. res stays null, so
                // onPostExecute delivers nothing for a failed command.
                mMessageListener.errorOccurred(e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return res;
        }

        protected String readResponse(HttpURLConnection conn) throws IOException,
                CMHttpStatusCodeException {
            // Any status other than 200 becomes a CMHttpStatusCodeException carrying the code, and
            // doInBackground handles it like an I/O error.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new CMHttpStatusCodeException(conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            byte[] data = readBytes(in);
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            String res = new String(data, "UTF-8");

            CMLog.e(getClass().getSimpleName(), "receive: " + mParam.getUrl().toString() + "\n" + res);
            // Only wrapper lines ending in CRLF are stripped for the log, so
            // "<ccma>\r\n<output>\r\n<result>OK</result>\r\n" is logged as
            // "<result>OK</result>\r\n". The returned string is unchanged.
            String logStr = res.replace("<?xml version=\"1.0\"?>\r\n", "")
                    .replace("<ccma>\r\n", "")
                    .replace("<output>\r\n", "")
                    .replace("</output>\r\n", "")
                    .replace("</ccma>\r\n", "");
            LogManager.writeTextToFile(
                    LogManager.getFilePath(App.getContext(), App.dateTime),
                    LogManager.getTimestamp() + " [R "
                            + mParam.getUrl().toString().replace(XcHttpClient.getCgiUrl(), "") + "]\n"
                            + logStr + "\n");
            return res;
        }

        /**
         * Copies the stream in 1024-byte chunks until read returns -1. A 2500-byte body, if each
         * read fills the buffer, arrives as 1024, 1024 and 452 bytes. Closing the stream is left
         * to the caller.
         */
        protected byte[] readBytes(InputStream in) throws IOException {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int read;
            byte[] buffer = new byte[1024];

            while (true) {
                read = in.read(buffer);
                if (read < 0) break;
                bo.write(buffer, 0, read);
            }

            byte[] data = bo.toByteArray();
            bo.close();
            return data;
        }

        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        protected void onCancelled(Ccma em) {
            super.onCancelled(em);
        }

        protected void onPostExecute(Ccma res) {
            super.onPostExecute(res);
            if (res != null) {
                // Runs on the main thread. While a reader exists, a response whose operation
                // contains StopLiveview tears down the reader and the streaming task. The response
                // is then passed on like any other.
                if (mjpegHTTPReader != null && res.getOperation().contains("StopLiveview")) {
                    try {
                        mjpegHTTPReader.stop();
                    } catch (InterruptedException | IOException e) {
                        e.printStackTrace();
                    }
                    mjpegHTTPReader = null;
                    if (httpGetStreamingCommandTask != null){
                        httpGetStreamingCommandTask.cancel(true);
                        httpGetStreamingCommandTask.getParam().disconnect();
                        httpGetStreamingCommandTask = null;
                    }
                    CMLog.e(TAG, "MjpegHTTPReader stop");
                }
                mMessageListener.xcCamMessageReceived(res);
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * ファイルGET Task
     */
    public final class HttpGetDataTask extends AsyncTask<URL, Double, String> {

        /**
         * Name taken from the URL's data parameter. It is passed with the start, progress and
         * completion events and reset to empty after completion.
         */
        private String filename = "";
        /**
         * Content-Length header in bytes, or -1 when the header is absent or not a number. Both
         * checkError and the progress check read it.
         */
        private long contentLength;

        private String extractFilename(String url) {
            // Returns the last data= value made of word characters, slashes and dots. For
            // "...?data=DCIM/100/A.JPG&x=1" that is "DCIM/100/A.JPG", and with no match the result
            // is null.
            Pattern p = Pattern.compile("(?:data=)([\\w\\/\\.]+)");
            Matcher m = p.matcher(url);
            String res = null;
            while (m.find()) {
                res = m.group(1);
            }
            return res;
        }

        /**
         * Returns true when the downloaded file may be kept. Its size must equal the
         * Content-Length value first, when the server sent one. A matching file of 10 bytes or
         * more is accepted unread. A shorter one is parsed as XML and rejected only if it parses
         * to a response that is not OK. If parsing yields no result, the file is kept.
         */
        private boolean checkError(@NonNull File file) {
            if (contentLength >= 0 && (file.length() != contentLength)) {
                return false;
            } else if (file.length() >= 10) {
                // ファイルサイズが10byte以上はエラーチェックをしない
                return true;
            }
            StringBuilder sb = new StringBuilder();
            try {
                BufferedReader buf = new BufferedReader(new FileReader(file));

                // XML読み込み
                String str;
                while ((str = buf.readLine()) != null) {
                    sb.append(str);
                    sb.append("\n");
                }
                buf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            XmlParser parser = new XmlParser();
            Ccma res = null;
            try {
                res = parser.parse(sb.toString());
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
            }
            // XMLのエラーチェック
            return res == null || res.isOk();
        }

        /**
         * Streams the body into a file with a random UUID name in the app's external cache
         * directory, then hands the finished file to checkError. Returns the absolute path of a
         * kept file, or null after deleting a rejected one.
         */
        private String readAll(BufferedInputStream in) throws IOException {
            File filePath = App.getContext().getExternalCacheDir();
            File file = new File(filePath, UUID.randomUUID().toString());
            FileOutputStream fo = new FileOutputStream(file);
            // 読み込み用バイト配列
            byte[] buf = new byte[1024];
            while (true) {
                int readLen;
                try {
                    readLen = in.read(buf);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
                // The file is flushed and closed before checkError, so its length and contents are
                // complete when they are measured.
                if (readLen < 0) {
                    // 書き込み
                    fo.flush();
                    fo.close();
                    if (checkError(file)) {
                        return file.getAbsolutePath();
                    } else {
                        // 削除
                        if (file.exists())
                        {
                            file.delete();
                        }
                        return null;
                    }
                }
                // 書き込み
                fo.write(buf, 0, readLen);

                // Progress is published only when a positive length was reported. Each value is
                // the size of the latest chunk, not a running total: a 3000-byte body read in full
                // buffers reports 1024, 1024 and 952, so a listener must sum them.
                if (contentLength > 0) {
                    // データ受信中
                    publishProgress(Double.valueOf(readLen));
                }
            }
        }

        /**
         * Opens a GET with the ten-second timeouts, reads the length header and streams a 200
         * response to a file. The result is the file path, or null for a non-200 status, a
         * rejected file or an I/O error. Only the I/O error also calls errorOccurred, on the
         * worker thread.
         */
        protected String downloadFile(URL... params) {
            URL url = params[0];
            String res = null;

            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(TIME_OUT_MILLIS);
                conn.setReadTimeout(TIME_OUT_MILLIS);
                conn.connect();

                filename = extractFilename(url.toString());
                String str = conn.getHeaderField("content-length");
                try {
                    // A missing header gives null, which parseLong rejects with
                    // NumberFormatException, so a missing value and an unreadable one both end as
                    // -1.
                    contentLength = Long.parseLong(str);
                } catch (NumberFormatException e) {
                    // ファイルサイズが取れなかったらエラーチェックは無い場合がある
                    contentLength = -1;
                }

                // onStartGetData is called on the worker thread, before the first byte is read.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    mMessageListener.onStartGetData(filename);
                    InputStream in = conn.getInputStream();
                    BufferedInputStream bin = new BufferedInputStream(in);
                    res = readAll(bin);
                    bin.close();
                    in.close();
                } else {
                    CMLog.e(getClass().getSimpleName(), "HTTP ERROR");
                }
            } catch (IOException e) {
                CMLog.e(getClass().getSimpleName(), "receive error: " + e.getLocalizedMessage());
                mMessageListener.errorOccurred(e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return res;
        }

        protected void onProgressUpdate(Double... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread, with one chunk size per call.
            mMessageListener.onProgress(filename, values[0]);
        }

        protected void onCancelled(String res) {
            super.onCancelled(res);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            CMLog.e(getClass().getSimpleName(), "receive: " + result);
            // Called for every completed download. The path is null when the download failed or
            // was rejected, so the listener must handle a null result.
            mMessageListener.dataReceived(filename, result);
            filename = "";
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected String doInBackground(URL... params) {
            return downloadFile(params);
        }
    }

    /**
     * ファイルpost Task
     */
    public final class HttpPostDataTask extends AsyncTask<URL, Double, String> {

        private String filename = "";
        /**
         * The file to upload. sendPostDataMessage sets it before execute, and it is read on the
         * worker thread.
         */
        private File postFile;

        private void setPostFile(File file){
            postFile = file;
        }

        /**
         * Posts the whole file as an application/octet-stream body, with a Content-Length header
         * of its size, then reads a 200 response. The result is the response text, or an empty
         * string for any other status or an I/O error.
         */
        protected String uploadFile(URL... params) {
            URL url = params[0];
            String res = "";

            int contentLength = 0;
            if (postFile != null){
                contentLength += postFile.length();
            }

            HttpURLConnection conn = null;
            BufferedOutputStream out = null;
            FileInputStream in = null;
            BufferedReader reader = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                // Uploads allow 300,000 ms, which is five minutes, both to connect and to read,
                // far longer than the ten-second download timeout.
                conn.setConnectTimeout(300000);
                conn.setReadTimeout(300000);
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                conn.setRequestProperty("Content-Length", String.valueOf(contentLength));
                conn.connect();

                out = new BufferedOutputStream(conn.getOutputStream());
                if (postFile != null) {
                    // ファイルデータの書き込み
                    in = new FileInputStream(postFile);
                    byte[] buffer = new byte[in.available()];
                    if (in.read(buffer) > 0) {
                        out.write(buffer);
                        out.flush();
                    }
                }

                // A non-200 status leaves res empty, which onPostExecute reports as a failed post.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    StringBuilder builder = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        // Each line gets CRLF appended, so a one-line reply "OK" becomes "OK\r\n".
                        // Any non-empty body therefore yields a non-empty result.
                        builder.append(String.format("%s%s", line, EOL));
                    }
                    res = builder.toString();
                }
            } catch (IOException e) {
                e.printStackTrace();
                CMLog.e(getClass().getSimpleName(), "receive error: " + e.getLocalizedMessage());
                mMessageListener.errorOccurred(e);
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return res;
        }

        protected void onProgressUpdate(Double... values) {
            super.onProgressUpdate(values);
            CMLog.d(getClass().getSimpleName(), "onProgressUpdate: " + values[0]);
            mMessageListener.onProgress(filename, values[0]);
        }

        protected void onCancelled(String res) {
            super.onCancelled(res);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            CMLog.e(getClass().getSimpleName(), "receive: " + result);
            // Success depends only on a non-empty response. A 200 reply with an empty body counts
            // as failed, as does any error.
            if (result.length() > 0){
                mMessageListener.onPostSucceed(filename);
            }else{
                mMessageListener.onPostFailed(filename);
            }

        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected String doInBackground(URL... params) {
            return uploadFile(params);
        }
    }

    /**
     * 本体からのストリーミング取得Task
     */
    public class HttpGetStreamingCommandTask extends AsyncTask<CmHttpClientParams, Void, Ccma> {

        private CmHttpClientParams mParam = null;
        /**
         * Stores the request first so that getParam can reach it for disconnecting, then runs
         * createLiveviewReader on a pool thread.
         */
        protected Ccma doInBackground(CmHttpClientParams... params) {
            mParam = params[0];

            return createLiveviewReader(mParam);
        }

        /**
         * Returns null until doInBackground has started, which is why finish checks it before
         * disconnecting.
         */
        protected CmHttpClientParams getParam() {
            return mParam;
        }
    }


    /**
     * Callbacks for every task. Some arrive on the main thread from onPostExecute and
     * onProgressUpdate. Others can arrive on worker threads, among them errorOccurred,
     * onStartGetData and the xcCamMessageReceived call from createLiveviewReader. Frame callbacks
     * come from the reader, on whatever thread it uses. Implementations must switch threads before
     * touching the UI.
     */
    public interface OnMessageReceived {
        /**
         * リスナ文字列受信時
         *
         * @param filename ファイル名
         */
        void dataReceived(String filename, String message);

        /**
         * リスナ例外発生時
         *
         * @param e 例外
         */
        void errorOccurred(Exception e);

        /**
         * リスナ受信時
         *
         * @param message    メッセージ内容
         */
        void gyroDataReceived(byte[] message);

        /**
         * リスナ受信時
         *
         * @param message メッセージ内容
         */
        void liveViewDataReceived(byte[] message);
        /**
         * Reader I/O errors and timeouts are reported here rather than through errorOccurred, and
         * this class does not restart the stream.
         */
        void liveViewReceiveError(Exception e);
        void liveViewReceiveTimeout();

        /**
         * リスナ受信時
         *
         * @param message メッセージ内容
         */
        void xcCamMessageReceived(Ccma message);

        /**
         * ファイル受信開始イベント
         *
         * @param filename ファイル名
         */
        void onStartGetData(String filename);

        /**
         * ファイル受信進捗イベント
         *
         * @param filename ファイル名
         */
        void onProgress(String filename, double progress);

        /**
         * Reported from the post task's onPostExecute: failed for an empty response, succeeded
         * otherwise.
         */
        void onPostFailed(String file);

        void onPostSucceed(String file);
    }

    /**
     * Observer of outgoing requests. It is given each URL that a send method has accepted.
     */
    public interface SendMessage {
        void sendMessage(String msg);
    }
}
