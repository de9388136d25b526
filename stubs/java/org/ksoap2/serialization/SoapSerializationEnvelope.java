package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Stand-in for ksoap2-android's SoapSerializationEnvelope (not served here): writes a SoapObject
 * request as the Body's element, its properties as child elements in order, and reads the answer
 * into nested SoapObjects whose leaves are strings. With dotNet the method element declares its
 * namespace as the default one, so that its parameters are in it, as .NET services expect.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The first property of the answer's element (the method's result). */
    public Object getResponse() throws IOException {
        SoapObject response = (SoapObject) bodyIn;
        // ksoap2 returns all properties in a Vector when there are several; here only the first.
        return response.getPropertyCount() == 0 ? null : response.getProperty(0);
    }

    @Override
    protected void writeBody(XmlSerializer writer) throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        if (dotNet) {
            writer.setPrefix("", request.getNamespace());
        }
        writer.startTag(request.getNamespace(), request.getName());
        writeProperties(writer, request);
        writer.endTag(request.getNamespace(), request.getName());
    }

    private void writeProperties(XmlSerializer writer, SoapObject object) throws IOException {
        String namespace = dotNet ? object.getNamespace() : "";
        for (int i = 0; i < object.getPropertyCount(); i++) {
            String name = object.getPropertyInfo(i).name;
            Object value = object.getProperty(i);
            writer.startTag(namespace, name);
            if (value instanceof SoapObject) {
                writeProperties(writer, (SoapObject) value);
            } else if (value != null) {
                writer.text(String.valueOf(value));
            }
            writer.endTag(namespace, name);
        }
    }

    @Override
    protected Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        Object body = read(parser);
        if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
            SoapObject fault = (SoapObject) body;
            // ksoap2 stores a SoapFault in bodyIn and throws it from getResponse; here a plain
            // IOException is thrown during parse, so from HttpTransportSE.call.
            throw new IOException("SOAP fault: " + (fault.hasProperty("faultstring") ? fault.getPropertyAsString("faultstring") : ""));
        }
        return body;
    }

    /** An element with child elements, or with neither children nor text, is a SoapObject; one with text is its text. */
    private Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        boolean children = false;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                object.addProperty(name, read(parser));
                children = true;
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        // ksoap2 gives text leaves as SoapPrimitive objects; here they are Strings.
        return children || text.length() == 0 ? object : text.toString();
    }
}
