/*
 * A pull parser turns an XML feed into EventDetails objects. Parse opens a new object at each
 * event start tag and adds it to the list at the matching end tag. Each child element met in
 * between goes to setField, which copies its text into the field that matches the element's name.
 * Parse and number errors both leave as IOException.
 */
package com.obdania.gians.csfs;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the events feed: one event element per event, each field in a child element of the
 * same name. A malformed feed gives an IOException.
 */
public class EventParser {

    public List<EventDetails> parse(InputStream in) throws IOException {
        List<EventDetails> events = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect it from the stream.
            parser.setInput(in, null);
            EventDetails event = null;
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && parser.getName().equals("event")) {
                    event = new EventDetails();
                } else if (type == XmlPullParser.END_TAG && parser.getName().equals("event")) {
                    events.add(event);
                    event = null;
                } else if (type == XmlPullParser.START_TAG && event != null) {
                    setField(event, parser.getName(), parser.nextText());
                }
            }
        } catch (XmlPullParserException | NumberFormatException ex) {
            throw new IOException(ex);
        }
        return events;
    }

    private void setField(EventDetails event, String name, String value) {
        // Unknown element names fall through with no effect. Only id is trimmed and parsed, and
        // non-numeric text there throws NumberFormatException, which parse wraps.
        switch (name) {
            case "id": event.setId(Integer.parseInt(value.trim())); break;
            case "headline": event.setHeadline(value); break;
            case "subtitle": event.setSubtitle(value); break;
            case "thirdline": event.setThirdLine(value); break;
            case "body": event.setBody(value); break;
            case "telephone": event.setTelephone(value); break;
            case "email": event.setEmail(value); break;
            case "website": event.setWebsite(value); break;
            case "date_start": event.setDateStart(value); break;
            case "time_start": event.setTimeStart(value); break;
            case "map_url": event.setMapUrl(value); break;
            case "time_end": event.setTimeEnd(value); break;
            case "flyer_url": event.setFlyerUrl(value); break;
            case "location_street": event.setLocationStreet(value); break;
            case "notes": event.setNotes(value); break;
        }
    }
}
