/*
 * Wraps a textual resource reference held in ref and exposes it as a string, a name or a resolved
 * integer id. execute stores the id, which easy.getIntRef resolves using the type from getType;
 * that type is null here and a subclass such as StringReference supplies one.
 */
package com.norteren.app;

import com.norteren.ab.easy.ResourceReferenceProvider;
import com.norteren.ab.easy.Scope;

public class ResourceReference extends AppObject
        implements ResourceReferenceProvider, AttributeSource, Action {

    public String getName() {
        return getName(ref.getString());
    }

    public static String getName(String ref) {
        if (ref == null || ref.equals("@null")) return null;
        int idx = ref.indexOf('/');
        if (idx > 0) {
            return ref.substring(idx+1);
        }
        return null;
    }

    public String getType() {
        return null;
    }
    public String toString() {
        return ref.getString();
    }
    public String getReference() {
        return ref.getString();
    }
    public String getAttributeValue() {
        return ref.getString();
    }
    public int getIntRef() {
        return easy.getIntRef(ref.getString(), getType());
    }
    public void setRef(String value) {
        ref = StringValue.create(value);
    }
    public Object execute(Scope scope) {
        scope.putResult(getIntRef());
        return scope.result();
    }
    private StringValue ref;
}
