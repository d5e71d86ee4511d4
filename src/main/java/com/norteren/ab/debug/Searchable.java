/*
 * Declares a text search whose matches come back as integers through a closable iterator that may
 * throw IOException.
 */
package com.norteren.ab.debug;

import java.io.IOException;

public interface Searchable
{
    Iterator search(String text) throws IOException;

    interface Iterator extends java.io.Closeable
    {
        boolean hasNext() throws IOException;
        int next() throws IOException;
        void close() throws IOException; } }
