/*
 * Declares five tag-and-message tracing methods, with an e overload that also takes an exception.
 */
package com.alnonia.videotracker.debug;

public interface ITextTracer {
    void e(String tag, String msg);
    void e(String tag, String msg, Exception e);


    void d(String tag, String msg);

    void i(String tag, String msg);

    void v(String tag, String msg);

    void w(String tag, String msg);
}
