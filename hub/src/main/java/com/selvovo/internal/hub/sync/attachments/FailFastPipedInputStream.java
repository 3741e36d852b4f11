/*
 * Pipe reader that lets the writing side abort it: a failure stored through setException is
 * rethrown as an IOException by reads, available and close, checked both before and after
 * delegating to the pipe. Reads also set a caller-owned flag passed to the constructor, so the
 * other side can tell whether any data was consumed.
 */
package com.selvovo.internal.hub.sync.attachments;

import java.io.IOException;
import java.io.PipedInputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jdt.annotation.Nullable;

/**
 * a variant of {@link PipedInputStream} that throws exceptions rather than hanging around pointlessly if the other end
 * of the pipe has been broken.
 */
class FailFastPipedInputStream extends PipedInputStream {

    @FunctionalInterface
    interface IoOperation<T> {
        public T call() throws IOException;
    }

    /**
     * Atomic so a failure set by the writing thread is seen by the reading thread.
     */
    private final AtomicReference<Throwable> exception = new AtomicReference<>();
    private final AtomicBoolean wasStreamRead;

    @Override
    public int read() throws IOException {
        int result = withException(() -> super.read());
        // Set only after a read returns normally, including a -1 end-of-stream result.
        wasStreamRead.set(true);
        return result;
    }

    @Override
    public int read(@Nullable byte[] b, int off, int len) throws IOException {
        int result = withException(() -> super.read(b, off, len));
        wasStreamRead.set(true);
        return result;
    }

    @Override
    public int available() throws IOException {
        return withException(() -> super.available());
    }

    @Override
    public void close() throws IOException {
        // The pipe is closed before a stored failure is reported, so it is released even when
        // close then throws.
        super.close();
        throwIfException();
    }

    /**
     * store the given exception to quickly stop the pipe.
     * 
     * @param tr
     *            the throwable
     */
    public void setException(Throwable tr) {
        this.exception.set(tr);
    }

    private void throwIfException() throws IOException {
        Throwable throwable = exception.get();
        if (throwable != null) {
            throw new IOException(throwable.getMessage(), throwable);
        }
    }

    /**
     * Errors raised by the pipe itself keep the stored failure as a suppressed exception for
     * context.
     */
    private IOException decorate(IOException e) {
        Throwable throwable = exception.get();
        if (throwable != null) {
            e.addSuppressed(throwable);
        }
        return e;
    }

    <T> T withException(IoOperation<T> callable)
            throws IOException {
        // Checked first so a recorded failure is reported without touching the pipe.
        throwIfException();
        try {
            T value = callable.call();
            // Checked again after the call, so a value obtained while a failure was recorded is
            // discarded.
            throwIfException();
            return value;
        } catch (IOException e) {
            throw decorate(e);
        }
    }

    public FailFastPipedInputStream(AtomicBoolean wasStreamRead) {
        this.wasStreamRead = wasStreamRead;
    }
}
