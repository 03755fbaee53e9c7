/*
 * Parses a bundled raw XML resource of per-day sunrise and sunset times into Day objects, and does
 * not use the entity passed to handleFeed. An adat element opens a Day from its honap and nap
 * attributes. A napkel or napnyug element picks the event that the following teli and nyari times
 * belong to, and each of those times becomes a Date in the handler's year. The Day joins the
 * result when adat closes.
 */
package hu.bririlio.hir24.async.xml;

import android.util.Log;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.entity.Day;
import hu.bririlio.hir24.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DayHandler extends XmlHandler<Day> {

    private static final String TAG = Utils.makeTag(DayHandler.class);

    private SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy.MM.dd HH:mm");
    private static String DATE_FORMAT = "%d.%d.%d ";


    private Day mDay;
    private TYPE mType;
    /**
     * Read once in the constructor, so every time parsed by this handler gets the year in which
     * the handler was created.
     */
    private int mYear;

    public DayHandler() {
        mYear = Calendar.getInstance().get(Calendar.YEAR);
    }

    @Override
    public ArrayList<Day> handleFeed(AbstractTask.Entity entity) throws IOException, SAXException, ParserConfigurationException {
        // The text comes from the packaged resource and is turned into bytes with the platform
        // default charset.
        String content = Utils.readDataFromRaw(R.raw.napnyug_xml);

        ByteArrayInputStream input = new ByteArrayInputStream(content.getBytes());
        InputSource is = new InputSource(input);
        getParser().parse(is);
        return mResult;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("adat".equalsIgnoreCase(qName)) {
            mDay = new Day();
            // honap is stored zero-based and convertToDate adds one back; a missing or non-numeric
            // attribute makes parseInt throw, which stops the parse.
            mDay.monthId = Integer.parseInt(attributes.getValue("honap")) - 1;
            mDay.dayId = Integer.parseInt(attributes.getValue("nap"));
        } else if ("napkel".equalsIgnoreCase(qName)) {
            mType = TYPE.SUNUP;
        } else if ("napnyug".equalsIgnoreCase(qName)) {
            mType = TYPE.SUNDOWN;
        } else {
            mCurrentValue.delete(0, mCurrentValue.length());
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (mDay != null) {
            if ("adat".equalsIgnoreCase(qName)) {
                mResult.add(mDay);
            } else if ("teli".equalsIgnoreCase(qName)) {
                // Any type other than SUNUP goes to the sunset fields, including the case where no
                // napkel or napnyug has been seen yet.
                if (mType == TYPE.SUNUP) {
                    mDay.winterSunUp = convertToDate(mCurrentValue.toString());
                } else {
                    mDay.winterSunDown = convertToDate(mCurrentValue.toString());
                }
            } else if ("nyari".equalsIgnoreCase(qName)) {
                if (mType == TYPE.SUNUP) {
                    mDay.summerSunUp = convertToDate(mCurrentValue.toString());
                } else {
                    mDay.summerSunDown = convertToDate(mCurrentValue.toString());
                }
            }
        }
    }

    @Override
    protected Date convertToDate(String value) {
        Date date = null;
        try {
            // For example monthId 2, dayId 5 and value 06:30 give the year followed by .3.5 06:30;
            // on a ParseException the error is logged and null is returned.
            date = FORMAT.parse(String.format(DATE_FORMAT, mYear, mDay.monthId + 1, mDay.dayId) + value);
        } catch (ParseException ex) {
            Log.e(TAG, "Can not parse date: " + value, ex);
        }
        return date;
    }

    private enum TYPE {
        SUNUP, SUNDOWN
    }

}
