// Stand-in for the Aliyun SLS Android producer (com.aliyun.sls.android.producer): where a client
// sends (endpoint, project, logstore), its STS credentials and its persistent cache file.
package com.aliyun.sls.android.producer;

import android.content.Context;

public class LogProducerConfig {
    final Context context;
    volatile String endpoint, project, logstore, accessKeyId, accessKeySecret, securityToken;
    int persistent;
    String persistentFilePath;

    public LogProducerConfig(Context context, String endpoint, String project, String logstore,
                             String accessKeyId, String accessKeySecret, String securityToken) throws LogProducerException {
        if (context == null) {
            throw new LogProducerException("context is null");
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.endpoint = endpoint;
        this.project = project;
        this.logstore = logstore;
        resetSecurityToken(accessKeyId, accessKeySecret, securityToken);
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public void setLogstore(String logstore) {
        this.logstore = logstore;
    }

    public void setPersistent(int persistent) {
        this.persistent = persistent;
    }

    public void setPersistentFilePath(String path) {
        this.persistentFilePath = path;
    }

    public synchronized void resetSecurityToken(String accessKeyId, String accessKeySecret, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }
}
