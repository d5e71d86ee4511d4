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
        String v = url.getString(); 
        if (v.contains(":")) return v; // for instance, "file://...", "http://..." or "content://..."
        else if (v.startsWith("/")) return "file://" + v;
        else return "file:///assets/" + v;
    }
    
    private StringValue url;
}
