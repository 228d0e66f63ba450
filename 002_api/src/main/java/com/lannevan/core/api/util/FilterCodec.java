package com.lannevan.core.api.util;

import com.lannevan.core.api.ApiException;
import com.lannevan.core.api.h.Filter;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Writes a filter tree to text and reads it back (the filter's class name, a line break, then its XML); the
 * filter read back is initialised, ready to match.
 */
public final class FilterCodec {

    private FilterCodec() {
    }

    public static String encode(final Filter filter) {
        try {
            final StringWriter out = new StringWriter().append(filter.getClass().getName()).append('\n');
            JAXBContext.newInstance(filter.getClass()).createMarshaller().marshal(filter, out);
            return out.toString();
        } catch (JAXBException e) {
            throw new ApiException(e.getMessage(), e);
        }
    }

    public static Filter decode(final String encoded) {
        final int lineEnd = encoded.indexOf('\n');
        try {
            final Class<?> type = Class.forName(encoded.substring(0, lineEnd), true, Filter.class.getClassLoader());
            return ((Filter) JAXBContext.newInstance(type).createUnmarshaller()
                    .unmarshal(new StringReader(encoded.substring(lineEnd + 1)))).initialize();
        } catch (JAXBException | ClassNotFoundException e) {
            throw new ApiException(e.getMessage(), e);
        }
    }
}
