/*
 * Supplies a file provider authority: the configured authorities text, or else the package name, a
 * dot and getName().
 */
package com.norteren.app;

import com.norteren.ab.easy.Easy;
import com.norteren.app.app.Component;

public class FileProvider extends Component {
    private StringValue authorities;
    private List paths;

    public String getAuthority(Easy easy) {
        if (authorities == null) return easy.context.getPackageName() + "." + getName();
        return authorities.getString();
    }

}
