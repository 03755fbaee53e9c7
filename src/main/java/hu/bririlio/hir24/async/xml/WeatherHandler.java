/*
 * Turns a weather feed into Weather objects, one per item element, using the SAX callbacks that
 * XmlHandler drives. startElement opens a new Weather at each item and otherwise empties the
 * shared text buffer. characters fills that buffer, and endElement copies the text into the
 * matching field or, at the item's end, adds the object to the result list. Numbers go through the
 * inherited converters, and dates go through the dotted date format below.
 */
package hu.bririlio.hir24.async.xml;

import android.util.Log;

import hu.bririlio.hir24.entity.Weather;
import hu.bririlio.hir24.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class WeatherHandler extends XmlHandler<Weather> {
    private static final String TAG = Utils.makeTag(WeatherHandler.class);
    /**
     * Dates in the feed are read as a four-digit year, month and day separated by dots; the one
     * instance is shared by all handlers.
     */
    private static SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy.MM.dd");
    private Weather mWeather;

    @Override
    public void startElement(final String uri, final String localName, final String qName,
            final Attributes attributes) throws SAXException {
        if ("item".equalsIgnoreCase(qName)) {
            mWeather = new Weather();
        } else {
            // Each child element starts with an empty buffer so its text is not joined to the text
            // of the element before it.
            mCurrentValue.delete(0, mCurrentValue.length());
        }
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName)
            throws SAXException {
        // Elements seen before the first item have no Weather to fill and are ignored.
        if (mWeather != null) {
            if ("item".equalsIgnoreCase(qName)) {
                mResult.add(mWeather);
            } else if ("title".equalsIgnoreCase(qName)) {
                mWeather.title = mCurrentValue.toString();
            } else if ("weather".equalsIgnoreCase(qName)) {
                mWeather.weatherDescription = mCurrentValue.toString();
            } else if ("weathericon".equalsIgnoreCase(qName)) {
                mWeather.weatherIcon = mCurrentValue.toString();
            } else if ("temperature".equalsIgnoreCase(qName)) {
                // A value that is not a number is stored as NaN here, while the two fields below
                // get 0 instead.
                mWeather.temperature = convertToFloat(mCurrentValue.toString());
            } else if ("temperature-morning".equalsIgnoreCase(qName)) {
                mWeather.temperatureMorning = convertToInt(mCurrentValue.toString());
            } else if ("temperature-afternoon".equalsIgnoreCase(qName)) {
                mWeather.temperatureAfternoon = convertToInt(mCurrentValue.toString());
            } else if ("date".equalsIgnoreCase(qName)) {
                mWeather.date = convertToDate(mCurrentValue.toString());
            }
        }
    }

    @Override
    protected Date convertToDate(String value) {
        Date date = null;

        try {
            date = FORMAT.parse(value);
        } catch (ParseException ex) {
            // An unparseable date is logged and leaves the field null rather than stopping the
            // parse.
            Log.e(TAG, "Can not parse date: " + value, ex);
        }

        return date;
    }
}
