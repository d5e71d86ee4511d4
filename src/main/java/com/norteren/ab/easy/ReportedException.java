/*
 * An unchecked Error wrapper that marks its cause as already reported.
 */
package com.norteren.ab.easy;

/** Wraps an exception that has already been reported. */
public class ReportedException extends Error {

    public ReportedException(Throwable original) {
        super(original);
    }
}
