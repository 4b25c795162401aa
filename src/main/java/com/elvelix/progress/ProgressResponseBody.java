package com.elvelix.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 请求返回的ResponseBody 中间变换 记录读取进度 以此方式显示下载进度
 */
class ProgressResponseBody extends ResponseBody {
    private final ResponseBody responseBody;
    private final ProgressListener listener;
    /**
     * Created on the first source() call and reused, so all reads pass through one wrapper and one
     * byte count.
     */
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    // 包装 responseBody  中间处理加载进度
    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            // The count belongs to this body, so each response counts from zero.
            long bytesRead = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long readCount = super.read(sink, byteCount);
                // -1 marks end of stream and adds nothing, so the last callback repeats the final
                // count with done true. E.g. reads of 8192, 8192 and 1616 on an 18000-byte body
                // report 8192, 16384, 18000, then 18000 done.
                bytesRead += readCount != -1 ? readCount : 0;
                // contentLength() is -1 when the length is unknown.
                listener.onProgress(bytesRead, responseBody.contentLength(), readCount == -1);
                return readCount;
            }
        };
    }
}
