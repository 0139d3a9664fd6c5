package com.quanebex.http.multipart;

import java.io.IOException;
import java.io.InputStream;

/**
 * A simple interface for objects representing sources of multipart data.
 */
public interface PartSource {
    
    /**
     * Gets the number of bytes contained in this source.
     *
     * @return the length of this source
     */
    long getLength();
    
    /**
     * Gets the name of the file this source represents.
     *
     * @return the fileName used for posting a MultiPart file part
     */
    String getFileName();
    
    /**
     * Gets a new InputStream for reading this source.
     *
     * @return a new InputStream
     *
     * @throws IOException if an error occurs when creating the InputStream
     */
    InputStream createInputStream() throws IOException;
    
}
