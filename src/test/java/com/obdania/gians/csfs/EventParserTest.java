/*
 * Feeds small XML strings through EventParser. The first test checks that every field is read from
 * the element of its name, and that an event with only an id is still added at its end tag. The
 * second checks that both kinds of malformed feed come out as IOException.
 */
package com.obdania.gians.csfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventParserTest {

    private static List<EventDetails> parse(String xml) throws IOException {
        return new EventParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void eachFieldComesFromTheElementOfItsName() throws IOException {
        // Most values are chosen not to match their element's name, so a field read from the wrong
        // element would fail an assertion. The &amp; entity must come back decoded as a single
        // ampersand.
        List<EventDetails> events = parse("<events><event><id>7</id><headline>2026-12-16</headline>"
                + "<subtitle>21:30:00</subtitle><thirdline>Concerto</thirdline><body>musica_live</body>"
                + "<website>Olbia</website><telephone>Gallura</telephone><email>Piazza</email>"
                + "<date_start>Jazz &amp; blues</date_start><time_start>0789</time_start>"
                + "<map_url>a@b.example</map_url><time_end>http://b.example</time_end>"
                + "<flyer_url>f.png</flyer_url><location_street>Via Roma 1</location_street>"
                + "<notes>top_event</notes></event><event><id>8</id></event></events>");

        assertEquals(2, events.size());
        EventDetails e = events.get(0);
        assertEquals(7, e.getId());
        assertEquals("2026-12-16 21:30:00 Concerto Olbia", e.toString());
        assertEquals("musica_live", e.getBody());
        assertEquals("Gallura", e.getTelephone());
        assertEquals("Piazza", e.getEmail());
        assertEquals("Jazz & blues", e.getDateStart());
        assertEquals("0789", e.getTimeStart());
        assertEquals("a@b.example", e.getMapUrl());
        assertEquals("http://b.example", e.getTimeEnd());
        assertEquals("f.png", e.getFlyerUrl());
        assertEquals("Via Roma 1", e.getLocationStreet());
        assertEquals("top_event", e.getNotes());
        assertEquals("", events.get(1).getHeadline());
    }

    @Test
    public void malformedFeedsGiveIOException() {
        // The first feed closes event while id is still open, which is a parse error. The second
        // has a non-numeric id, which throws NumberFormatException. Both must surface as
        // IOException.
        String[] feeds = {"<events><event><id>1</event></events>", "<events><event><id>uno</id></event></events>"};
        for (String feed : feeds) {
            try {
                parse(feed);
                fail("parsed: " + feed);
            } catch (IOException expected) {
            }
        }
    }
}
