/*
 * Downloads a feed over a URL connection and parses it with SAX, feeding the callbacks of this
 * handler or of a subclass that turns elements into entities. handleFeed opens the connection with
 * timeouts and an optional Basic authorization header. It reads the whole body into memory and
 * closes the network stream before parsing the bytes. During the parse, characters collects text
 * in mCurrentValue, and subclasses move it into objects that they add to mResult, which handleFeed
 * returns. The converters turn that text into numbers and dates, falling back to a default value
 * instead of throwing.
 */
package hu.bririlio.hir24.async.xml;

import android.util.Log;

import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.entity.Entity;
import hu.bririlio.hir24.util.DateUtils;
import hu.bririlio.hir24.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlHandler<E extends Entity> extends DefaultHandler {
    /**
     * Milliseconds, used for both the connect timeout and the read timeout, so 30 seconds each.
     */
    public static final int TIMEOUT = 30000;

    /**
     * Created once per handler, so a second handleFeed call on the same instance appends to the
     * list the first call returned.
     */
    protected ArrayList<E> mResult;
    /**
     * SAX may deliver one element's text in several characters calls, so the pieces are gathered
     * here until the element ends.
     */
    protected StringBuilder mCurrentValue;

    public XmlHandler() {
        mResult = new ArrayList<E>();
        mCurrentValue = new StringBuilder();
    }

    public ArrayList<E> handleFeed(AbstractTask.Entity entity) throws IOException, SAXException,
            ParserConfigurationException {
        URL url = new URL(entity.url);

        URLConnection urlConnection = url.openConnection();
        urlConnection.setConnectTimeout(TIMEOUT);
        urlConnection.setReadTimeout(TIMEOUT);
        // The header is added only when the entity reports one, and its value is the word Basic
        // followed by whatever getAuthorization returns.
        if (entity.hasAuthorization()) {
            urlConnection.setRequestProperty("Authorization", "Basic " + entity.getAuthorization());
        }
        urlConnection.connect();

        InputStream inputStream = urlConnection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Utils.copyStream(inputStream, out);
        } finally {
            // The network stream is closed even if copying fails, and the exception still reaches
            // the caller.
            Utils.closeInputStream(inputStream, "Can not close input stream");
        }
        // The parser gets the bytes as they came, so it decodes them in the encoding the XML
        // declares.
        byte[] content = out.toByteArray();
        Utils.closeOutputStream(out, "Can not close output stream");
        
        ByteArrayInputStream input = new ByteArrayInputStream(content);
        InputSource is = new InputSource(input);
        XMLReader reader = getParser();
        reader.parse(is);

        return mResult;
    }

    /**
     * Builds a new parser on each call and registers this handler as its content handler, so the
     * callbacks land on the same object whose mResult is returned.
     */
    protected XMLReader getParser() throws SAXException, ParserConfigurationException {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        // Feeds come from the network, so external entities are not resolved
        try {
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException ignored) {
            // the parser does not support these features
        }
        xr.setContentHandler(this);

        return xr;
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        mCurrentValue.append(ch, start, length);
    }

    /**
     * Returns 0 when the text is not a whole number; for example, "12.5" gives 0 because parseInt
     * accepts no decimal point.
     */
    protected int convertToInt(String value) {
        int result = 0;

        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            Log.e(Utils.makeTag(getClass()), "Can not parse the float value of " + value, ex);
        }

        return result;
    }

    /**
     * Returns NaN when parsing fails, for example on empty text, so a bad value does not read as a
     * real zero.
     */
    protected float convertToFloat(String value) {
        float result = Float.NaN;

        try {
            result = Float.parseFloat(value);
        } catch (NumberFormatException ex) {
            Log.e(Utils.makeTag(getClass()), "Can not parse the float value of " + value, ex);
        }

        return result;
    }

    /**
     * Dates are parsed through DateUtils.parseHUDate by default, and WeatherHandler replaces this
     * with its own format.
     */
    protected Date convertToDate(String value) {
        return DateUtils.parseHUDate(value);
    }
}
