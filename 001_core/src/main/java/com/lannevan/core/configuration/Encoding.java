package com.lannevan.core.configuration;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Character encodings used to read and write the configuration and preference files.
 */
enum Encoding
{
    UTF8( StandardCharsets.UTF_8 );

    private final Charset charset;


    Encoding( final Charset charset )
    {
        this.charset = charset;
    }


    /**
     * @return the charset name, e.g. {@code UTF-8}
     */
    @Override
    public String toString()
    {
        return charset.name();
    }
}
