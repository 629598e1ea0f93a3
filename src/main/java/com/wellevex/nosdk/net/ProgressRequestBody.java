/*
 * Wraps an OkHttp request body so that each chunk written to the network sink is reported to a
 * ProgressListener, along with the running total and the wrapped body's length. Content type and
 * length come from the wrapped body. writeTo puts a counting sink between the wrapped body and the
 * real sink.
 */
package com.wellevex.nosdk.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 包装完成的RequestBody
 */
public class ProgressRequestBody extends RequestBody {

    //实际的待包装请求体
    private RequestBody requestBody;
    //进度回调接口
    private ProgressListener progressListener;

    /**
     * Cached because the progress callback reads the length after every chunk; zero means not yet
     * read, so an empty body asks the wrapped body again on each call.
     */
    private long cachedContentLength = 0L;

    /**
     * 构造函数，赋值
     * @param requestBody 待包装的请求体
     * @param progressListener 回调接口
     */
    public ProgressRequestBody(RequestBody requestBody, ProgressListener progressListener) {
        this.requestBody = requestBody;
        this.progressListener = progressListener;
    }

    /**
     * 调用实际的请求体的contentLength，并缓存结果
     * @return 长度，失败时返回-1
     */
    @Override
    public long contentLength() {
        try {
            if(cachedContentLength == 0L) {
                cachedContentLength = requestBody.contentLength();
            }
            return this.cachedContentLength;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when the wrapped body throws; the -1 is not cached, so the next call tries
        // again.
        return -1;
    }

    /**
     * 重写调用实际的请求体的contentType
     * @return MediaType
     */
    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    /**
     * 重写进行写入
     * @param sink BufferedSink
     * @throws IOException 异常
     */
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new CountingSink is made for each write, so a retried request counts from zero again.
        BufferedSink countingBufferedSink = Okio.buffer(new CountingSink(sink));
        //写入
        requestBody.writeTo(countingBufferedSink);
        //必须调用flush，否则最后一部分数据可能不会被写入
        countingBufferedSink.flush();
    }

    /**
     * 重写ForwardingSink 以获悉写入的byte字节
     */
    private final class CountingSink extends ForwardingSink {
        //当前写入字节数
        private long bytesWritten = 0;

        CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);

            //增加当前写入的字节数
            bytesWritten += byteCount;

            //粗略的回调进度
            progressListener.onProgress(byteCount, bytesWritten, contentLength());
        }
    }

    public interface ProgressListener {
        /**
         * The third argument is -1 when the length is unknown or could not be read.
         */
        void onProgress(long writePartByteCount, long totalWrittenByteCount, long indeterminateContentLength);
    }
}
