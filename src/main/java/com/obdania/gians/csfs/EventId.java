/*
 * Wraps an integer event id so it can be compared by value and written with Java serialization, as
 * the favorites list does.
 */
package com.obdania.gians.csfs;

import java.io.Serializable;

/*
 * Use this class to identify an event and add them to favorite
 */
public class EventId implements Serializable {

    private int id;

    /**
     * Leaves id at 0; the no-arg form also lets the class be created without an argument.
     */
    public EventId() {
        // Default Constructor
    }

    public EventId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Equal only to another EventId with the same id; null or any other type gives false.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj != null) {
            if (obj == this) {
                result = true;
            }
            else {
                if (obj instanceof EventId) {
                    EventId eid = (EventId) obj;

                    if (eid.id == this.id) {
                        result = true;
                    }
                }
            }
        }

        return result;
    }
}
