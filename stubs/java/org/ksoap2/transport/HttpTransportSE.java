package org.ksoap2.transport;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Stand-in for ksoap2-android's HttpTransportSE (not served here): posts the envelope to the
 * service URL with its SOAPAction (through OkHttp) and reads the answer into the envelope.
 */
public class HttpTransportSE {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        StringWriter xml = new StringWriter();
        XmlSerializer writer = Xml.newSerializer();
        writer.setOutput(xml);
        envelope.write(writer);
        // Sent in quotes; ksoap2 sends the action as given, and an empty quoted one for null,
        // where this sends null in quotes.
        Request request = new Request.Builder().url(url)
                .header("SOAPAction", "\"" + soapAction + "\"")
                .post(RequestBody.create(xml.toString(), MediaType.get("text/xml; charset=utf-8")))
                .build();
        try (Response response = CLIENT.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("HTTP " + response.code());
            }
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(body.charStream());
            envelope.parse(parser);
        }
    }
}
