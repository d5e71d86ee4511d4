package com.norteren.ab.debug;

/** App Builder's listener on a log, handed to DebugService. */
interface ILogListener {
}
