package com.zaldenex.crasheye.http;

import java.util.ArrayList;
import java.util.List;

/**
 * Recycles byte buffers so that reading responses does not allocate a new buffer each time; at
 * most sizeLimit bytes are kept.
 */
public class ByteArrayPool {
    private final List<byte[]> buffers = new ArrayList<>();
    private final int sizeLimit;
    private int pooledSize;

    public ByteArrayPool(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    /**
     * A pooled buffer of at least len bytes, or a new one.
     */
    public synchronized byte[] getBuf(int len) {
        // First fit, not best fit: a small request can take a large buffer.
        for (int i = 0; i < buffers.size(); i++) {
            byte[] buf = buffers.get(i);
            if (buf.length >= len) {
                pooledSize -= buf.length;
                buffers.remove(i);
                return buf;
            }
        }
        // A new buffer joins the pool only when it is returned.
        return new byte[len];
    }

    public synchronized void returnBuf(byte[] buf) {
        // A buffer bigger than the whole limit is never kept.
        if (buf == null || buf.length > sizeLimit) {
            return;
        }
        buffers.add(buf);
        pooledSize += buf.length;
        // Drops the oldest buffers first. Example: limit 1000, holding 600, returning 500 makes
        // 1100; the 600 goes, leaving 500.
        while (pooledSize > sizeLimit) {
            pooledSize -= buffers.remove(0).length;
        }
    }
}
