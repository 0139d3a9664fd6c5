package com.quanebex.http.multipart;

/**
 * Logger that discards everything it is given.
 */
public class Log {

    /**
     * None of the methods here read the tag; every call discards its input, so nothing logged
     * through this class reaches any output.
     */
    String tag;

    /**
     * Create a logger.
     *
     * @param tag The tag of this logger.
     */
    public Log( String tag ) {
        this.tag = tag;
    }

    /**
     * Ignores the message.
     *
     * @param message Message.
     */
    public void trace( String message ) {
    }

    /**
     * Ignores the message.
     *
     * @param message Message.
     */
    public void debug( String message ) {
    }

    /**
     * Ignores the message and the exception.
     *
     * @param message Message.
     * @param t Exception.
     */
    public void error( String message, Exception t ) {
    }
}
