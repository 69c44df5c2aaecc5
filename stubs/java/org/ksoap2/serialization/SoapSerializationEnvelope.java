// Stand-in for the SOAP client library's envelope: writes bodyOut as a SOAP 1.1 request and reads
// the first element of the response body into bodyIn.
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SoapSerializationEnvelope {
    public Object bodyOut;
    public Object bodyIn;

    /**
     * The version is ignored and SOAP 1.1 namespaces are always written, unlike ksoap2, which
     * picks the namespaces from the version.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void write(OutputStream out) throws IOException {
        SoapObject body = (SoapObject) bodyOut;
        XmlSerializer xml = Xml.newSerializer();
        xml.setOutput(out, "UTF-8");
        xml.startDocument("UTF-8", null);
        xml.setPrefix("i", SoapEnvelope.XSI);
        xml.setPrefix("v", SoapEnvelope.ENV);
        xml.startTag(SoapEnvelope.ENV, "Envelope").startTag(SoapEnvelope.ENV, "Body");
        xml.setPrefix("n0", body.namespace);
        xml.startTag(body.namespace, body.name);
        for (int i = 0; i < body.getPropertyCount(); i++) {
            Object value = body.getProperty(i);
            xml.startTag(null, body.names.get(i));
            if (value == null) {
                xml.attribute(SoapEnvelope.XSI, "nil", "true");
            } else {
                xml.text(value.toString());
            }
            xml.endTag(null, body.names.get(i));
        }
        xml.endTag(body.namespace, body.name);
        xml.endTag(SoapEnvelope.ENV, "Body").endTag(SoapEnvelope.ENV, "Envelope");
        xml.endDocument();
    }

    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("Body")) {
                if (parser.nextTag() == XmlPullParser.START_TAG) {
                    // A Fault element is read into bodyIn as a plain SoapObject, unlike ksoap2,
                    // which puts a SoapFault there.
                    bodyIn = read(parser, true);
                }
                return;
            }
        }
    }

    /** An element with no child and no text reads as "anyType{}", the empty value callers test for. */
    private static Object read(XmlPullParser parser, boolean object) throws IOException, XmlPullParserException {
        SoapObject element = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                element.addProperty(parser.getName(), read(parser, false));
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (object || element.getPropertyCount() > 0) {
            return element;
        }
        // Text leaves come back as a String, where ksoap2 gives a SoapPrimitive.
        return text.length() > 0 ? text.toString() : "anyType{}";
    }
}
