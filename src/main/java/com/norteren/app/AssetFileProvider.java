/*
 * Component that only declares a path value, with no behavior of its own.
 */
package com.norteren.app;

import com.norteren.app.app.Component;

public class AssetFileProvider extends Component {
    private StringValue path;
}
