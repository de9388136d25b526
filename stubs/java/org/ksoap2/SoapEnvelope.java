package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Stand-in for ksoap2-android's SoapEnvelope (the library is not served here): a SOAP 1.1
 * envelope that writes bodyOut into its Body and reads the answer's Body into bodyIn. Subclasses
 * say how a body is written and read.
 */
public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyIn;
    public Object bodyOut;
    public int version;

    public SoapEnvelope(int version) {
        // Only stored; ksoap2 picks the envelope namespace by version.
        this.version = version;
    }

    public void write(XmlSerializer writer) throws IOException {
        writer.startDocument("utf-8", null);
        writer.setPrefix("v", ENV);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Body");
        writeBody(writer);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
        writer.endDocument();
    }

    /** Reads the answer: bodyIn becomes the Body's first element; a Fault is thrown as an IOException. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        parser.nextTag();
        // ksoap2 first reads an optional Header; here an answer with one fails this check.
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        parser.nextTag();
        bodyIn = parseBody(parser);
    }

    protected abstract void writeBody(XmlSerializer writer) throws IOException;

    protected abstract Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;
}
