package com.norteren.app;

/**
 * A resource reference resolved with type "string".
 */
public class StringReference extends ResourceReference 
        implements StringAttributeSource {
    public String getType() {
        return "string";
    }

    /**
     * Executes to the string itself, so text values get the text rather than the id.
     */
    public Object execute(com.norteren.ab.easy.Scope scope) {
        scope.putResult(easy.resources.getString(getIntRef()));
        return scope.result();
    }
}
