package com.norteren.app;

import com.norteren.ab.easy.Scope;

public class URL extends AppObject implements Action {
    public String toString() {
        return url == null ? "null" : url.toString();
    }
    
    public Object execute(Scope scope) {
        scope.putResult(getUrl());
        return scope.result();
    }
    
    public String getUrl() {
        String theUrl = url.getString(); 
        if (theUrl.contains(":")) return theUrl; // for instance, "file://...", "http://..." or "content://..."
        else if (theUrl.startsWith("/")) return "file://" + theUrl;
        else return "file:///assets/" + theUrl;
    }
    
    private StringValue url;
}
