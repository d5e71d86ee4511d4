/*
 * Script whose source text is read from an asset file, and whose source name and trace suffix are
 * the file name. A read failure is logged and turned into an AppError naming the file. execute
 * delegates to executeCommon, whose cache means the file is read only on the first run.
 */
package com.norteren.app;

import android.util.Log;

import com.norteren.ab.easy.Scope;

import java.io.IOException;

public class ScriptFile extends Script {
    
    public String getText() {
        try {
            return file.read();
        }
        catch (IOException ex) {
            Log.e("ScriptFile", "error", ex);
            if (debug()) {
                debug("Cannot read the file: " + ex.getMessage());
            }
            throw new AppError("No script file in assets: " + file.getName(), "file");
        }
    }
    
    public String getSourceName() {
        return file.getName();
    }
    
    public Object execute(Scope scope) {
        return super.executeCommon(scope);
    }
    
    public String getTraceText() {
        return super.getTraceText() + " " + file.getName();
    }
    
    private AssetFile file;
}
