package com.norvenia.photwo.utils;

import org.apache.http.entity.mime.content.AbstractContentBody;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A multipart body read from a stream whose length is known up front, so the request can state
 * its Content-Length.
 */
public class StreamBody extends AbstractContentBody {
    private final InputStream in;
    private final long size;
    private final String fileName;

    public StreamBody(InputStream in, long size, String mimeType, String fileName) {
        super(mimeType);
        this.in = in;
        this.size = size;
        this.fileName = fileName;
    }

    /**
     * Copies the stream to the end and closes it.
     */
    @Override
    public void writeTo(OutputStream out) throws IOException {
        // The stream is used up here, so a body can be written only once.
        UiUtils.copyStream(in, out);
        out.flush();
    }

    @Override
    public String getFilename() {
        return fileName;
    }

    @Override
    public String getCharset() {
        // No charset: the content is raw bytes.
        return null;
    }

    @Override
    public String getTransferEncoding() {
        return "binary";
    }

    @Override
    public long getContentLength() {
        // This must equal the bytes the stream yields, since it is sent as the Content-Length.
        return size;
    }
}
