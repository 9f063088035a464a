package com.renritor.remote.client.interceptor;

import com.renritor.rest.client.interceptor.HttpInterceptor;

import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Presents the domain controller certificate of a trusted service. Header values cannot hold the
 * line breaks of a PEM certificate, so it travels Base64-encoded.
 */
public class DCTrustedServiceInterceptor implements HttpInterceptor {

    public static final String TRUSTED_CERTIFICATE_HEADER = "DC-Trusted-Certificate";

    private final String dcCertificate;

    public DCTrustedServiceInterceptor(String dcCertificate) {
        this.dcCertificate = dcCertificate;
    }

    @Override
    public void beforeRequest(HttpRequest.Builder request) {
        if (dcCertificate != null && !dcCertificate.isEmpty()) {
            request.header(TRUSTED_CERTIFICATE_HEADER,
                Base64.getEncoder().encodeToString(dcCertificate.getBytes(StandardCharsets.UTF_8)));
        }
    }
}
