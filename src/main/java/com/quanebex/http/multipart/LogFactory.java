package com.quanebex.http.multipart;

public class LogFactory {

    /**
     * Provide a drop-in for <code>LogFactory.getLog( Class )</code>.
     *
     * @param cls The class to get a logger for.
     * @return A simple Log object.
     */
    public static Log getLog( Class cls ) {
        // A new logger is built on every call and only the class name is kept, as its tag. A null
        // class throws NullPointerException here.
        return new Log( cls.getName() );
    }
}
