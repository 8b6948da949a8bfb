package com.meltavex.mobile.rmsdk.oauth.beanrequest;

import android.os.Bundle;

import com.meltavex.mobile.rmsdk.core.base.RequestEntity;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A request's parameters as a multipart/form-data body, one part per parameter.
 */
public class MultipartHttpEntity extends AbstractHttpEntity {

    private static final String BOUNDARY = "----rmsdk-form-boundary";
    private final byte[] mContent;

    public MultipartHttpEntity(RequestEntity requestEntity) {
        setContentType("multipart/form-data; boundary=" + BOUNDARY);
        StringBuilder body = new StringBuilder();
        Bundle params = requestEntity.getBasicParams();
        for (String key : params.keySet()) {
            body.append("--").append(BOUNDARY).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(key).append("\"\r\n\r\n")
                    .append(params.getString(key)).append("\r\n");
        }
        body.append("--").append(BOUNDARY).append("--\r\n");
        try {
            mContent = body.toString().getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        return mContent.length;
    }

    @Override
    public InputStream getContent() {
        return new ByteArrayInputStream(mContent);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(mContent);
        out.flush();
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
