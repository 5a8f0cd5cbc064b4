// Stand-in for the Aliyun SLS Android producer (com.aliyun.sls.android.producer): send result callback.
package com.aliyun.sls.android.producer;

public interface LogProducerCallback {
    void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes);
}
