package com.norteren.ab.debug;

import com.norteren.ab.debug.IDebugFile;
import com.norteren.ab.debug.ILogListener;

/** What App Builder reaches when it binds DebugService. */
interface IDebugService {
    void killSelf();
    boolean isAlive();
    void setConsoleListener(ILogListener listener);
    void setLogcatListener(ILogListener listener);
    IDebugFile getConsole();
    IDebugFile getLogcat();
}
