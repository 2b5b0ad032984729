// Stand-in for ksoap2's HttpTransportSE (the SOAP client library is not served by any registry
// here): posts the envelope over HTTP with its SOAPAction header and reads the reply into it.
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(envelope.toXml().getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // A fault comes with status 500 and its envelope; any other error status has none.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null || (code >= 400 && code != 500)) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream body = in) {
                envelope.parse(body);
            }
        } finally {
            conn.disconnect();
        }
    }
}
