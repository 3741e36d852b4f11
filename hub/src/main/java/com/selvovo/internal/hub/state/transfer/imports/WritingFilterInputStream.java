package com.selvovo.internal.hub.state.transfer.imports;

import com.google.common.base.Preconditions;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An {@link InputStream} that copies every byte read from it to an {@link OutputStream}, so the
 * output receives exactly what the reader consumed. Closing it closes both streams.
 */
public class WritingFilterInputStream extends FilterInputStream {

    private final OutputStream outputStream;

    WritingFilterInputStream(InputStream inputStream, OutputStream outputStream) {
        super(Preconditions.checkNotNull(inputStream));
        this.outputStream = Preconditions.checkNotNull(outputStream);
    }

    @Override
    public int read() throws IOException {
        // Only real bytes are copied; the end-of-stream marker -1 writes nothing.
        int b = super.read();
        if (b != -1) {
            outputStream.write(b);
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // FilterInputStream.read(byte[]) delegates here, so reads into a whole array are copied
        // too.
        int count = super.read(buffer, offset, length);
        // A result of 0 or -1 copies nothing; only the bytes actually filled are written.
        if (count > 0) {
            outputStream.write(buffer, offset, count);
        }
        return count;
    }

    /**
     * Skipped bytes are read, so they are still copied to the output.
     */
    @Override
    public long skip(long n) throws IOException {
        // Reads in chunks of up to 8192 bytes. Stops early at end of stream and returns fewer than
        // n; n of zero or less returns 0.
        byte[] buffer = new byte[8192];
        long skipped = 0;
        while (skipped < n) {
            int count = read(buffer, 0, (int) Math.min(buffer.length, n - skipped));
            if (count < 0) {
                break;
            }
            skipped += count;
        }
        return skipped;
    }

    /**
     * Marking is not supported, since bytes read again after a reset would be copied twice.
     */
    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public synchronized void mark(int readlimit) {
        // not supported
    }

    @Override
    public synchronized void reset() throws IOException {
        throw new IOException("mark/reset not supported");
    }

    @Override
    public void close() throws IOException {
        // The output is closed even when closing the input throws.
        try {
            super.close();
        } finally {
            outputStream.close();
        }
    }
}
