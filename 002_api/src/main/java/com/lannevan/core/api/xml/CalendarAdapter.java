package com.lannevan.core.api.xml;

import java.util.Calendar;

import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * JAXB adapter that writes a {@link Calendar} as an xsd:dateTime string and reads it back.
 * {@code null} and blank values map to {@code null}.
 */
public class CalendarAdapter extends XmlAdapter<String, Calendar> {

    @Override
    public Calendar unmarshal(final String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(DatatypeConverter.parseDateTime(value.trim()).getTimeInMillis());
        return calendar;
    }

    @Override
    public String marshal(final Calendar value) {
        if (value == null) {
            return null;
        }
        return DatatypeConverter.printDateTime(value);
    }
}
