/*
 * Host support (Robolectric stands in for the device): Android's SAX parsers report each
 * element's local name, which the app's handlers match; the JVM's parser does so only when it is
 * namespace aware. The build names this factory in the system property
 * javax.xml.parsers.SAXParserFactory, and it hands on to the JVM's parser, namespace aware.
 */
package dictserver;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class AndroidLikeSAXParserFactory extends SAXParserFactory {
    private final SAXParserFactory jvm = SAXParserFactory.newInstance(
            "com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl", null);

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        // Settings made on this factory itself, such as setNamespaceAware(false) or setValidating,
        // never reach the parser, unlike a plain SAXParserFactory.
        jvm.setNamespaceAware(true);
        return jvm.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value) throws ParserConfigurationException,
            SAXNotRecognizedException, SAXNotSupportedException {
        jvm.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name) throws ParserConfigurationException,
            SAXNotRecognizedException, SAXNotSupportedException {
        return jvm.getFeature(name);
    }
}
