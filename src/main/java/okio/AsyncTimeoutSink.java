/*
 * Wraps another Sink so that each write, flush and close runs between timeout.enter() and
 * timeout.exit(), letting the AsyncTimeout watch the call while it blocks. If the call succeeds,
 * exit(true) reports a timeout that fired in the meantime by throwing. If the call throws an
 * IOException, exit(e) returns the exception to rethrow.
 */
package okio;

import java.io.IOException;

/**
 * Sink whose timeouts are delegated to an {@link AsyncTimeout}.
 */
class AsyncTimeoutSink implements Sink {
    final AsyncTimeout timeout;
    final Sink sink;

    AsyncTimeoutSink(final AsyncTimeout timeout, final Sink sink) {
        this.timeout = timeout;
        this.sink = sink;
    }

    @Override
    public void close() throws IOException {
        timeout.enter();
        // Stays false when the inner call throws, so the exit in finally does not throw a second
        // exception over the one thrown from the catch block.
        boolean throwOnTimeout = false;
        try {
            sink.close();
            throwOnTimeout = true;
        } catch (IOException e) {
            throw timeout.exit(e);
        } finally {
            timeout.exit(throwOnTimeout);
        }
    }

    @Override
    public void flush() throws IOException {
        timeout.enter();
        boolean throwOnTimeout = false;
        try {
            sink.flush();
            throwOnTimeout = true;
        } catch (IOException e) {
            throw timeout.exit(e);
        } finally {
            timeout.exit(throwOnTimeout);
        }
    }

    @Override
    public Timeout timeout() {
        return timeout;
    }

    @Override
    public String toString() {
        return "AsyncTimeout.sink(" + sink + ")";
    }

    @Override
    public void write(final Buffer source, final long byteCount) throws IOException {
        timeout.enter();
        boolean throwOnTimeout = false;
        try {
            sink.write(source, byteCount);
            throwOnTimeout = true;
        } catch (IOException e) {
            throw timeout.exit(e);
        } finally {
            timeout.exit(throwOnTimeout);
        }
    }
}
