// Stand-in for the Aliyun SLS Android producer (com.aliyun.sls.android.producer). Instead of
// sending to Aliyun, a log that passes the producer's checks is appended as one JSON line to
// <app files dir>/aliyun-sls/<project>/<logstore>.log. A log that fails (parameters invalid or
// no credentials) is kept in the config's persistent cache file and sent with the next good send.
package com.aliyun.sls.android.producer;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;

public class LogProducerClient {
    private final LogProducerConfig config;
    private final LogProducerCallback callback;
    private boolean destroyed;

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        if (config == null) {
            throw new LogProducerException("config is null");
        }
        this.config = config;
        this.callback = callback;
    }

    public synchronized LogProducerResult addLog(Log log) {
        if (destroyed || log == null || log.getContent().isEmpty()) {
            return LogProducerResult.LOG_PRODUCER_INVALID;
        }
        JSONObject json = new JSONObject(log.getContent());
        try {
            json.put("__time__", System.currentTimeMillis() / 1000);
        } catch (Exception ignored) {
        }
        String line = json + "\n";
        LogProducerResult result;
        String error = "";
        if (isEmpty(config.endpoint) || isEmpty(config.project) || isEmpty(config.logstore)) {
            result = LogProducerResult.LOG_PRODUCER_PARAMETERS_INVALID;
            error = "endpoint, project or logstore is empty";
        } else if (isEmpty(config.accessKeyId) || isEmpty(config.accessKeySecret) || isEmpty(config.securityToken)) {
            result = LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED;
            error = "Unauthorized: no access key or security token";
        } else {
            result = send(line);
        }
        if (result != LogProducerResult.LOG_PRODUCER_OK && config.persistent == 1 && config.persistentFilePath != null) {
            try {
                append(new File(config.persistentFilePath), line);
            } catch (IOException e) {
                result = LogProducerResult.LOG_PRODUCER_PERSISTENT_ERROR;
            }
        }
        if (callback != null) {
            // The callback runs inside addLog, before it returns, with an empty request id and the
            // uncompressed line length for both byte counts; the SLS producer calls it later,
            // after its background send, with the server's request id and the compressed size.
            callback.onCall(result.code, "", error, line.length(), line.length());
        }
        return result;
    }

    private LogProducerResult send(String line) {
        File store = new File(config.context.getFilesDir(), "aliyun-sls/" + config.project + "/" + config.logstore + ".log");
        store.getParentFile().mkdirs();
        try {
            if (config.persistentFilePath != null) {
                File cache = new File(config.persistentFilePath);
                if (cache.exists()) {
                    append(store, new String(Files.readAllBytes(cache.toPath()), "UTF-8"));
                    cache.delete();
                }
            }
            append(store, line);
            return LogProducerResult.LOG_PRODUCER_OK;
        } catch (IOException e) {
            return LogProducerResult.LOG_PRODUCER_WRITE_ERROR;
        }
    }

    private static void append(File file, String text) throws IOException {
        try (Writer writer = new FileWriter(file, true)) {
            writer.write(text);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public synchronized void destroyLogProducer() {
        destroyed = true;
    }
}
