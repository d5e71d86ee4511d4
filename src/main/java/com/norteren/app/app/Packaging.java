/*
 * Groups the app's packaging settings as typed value objects: package name, SDK levels, version,
 * label, icon, queries, install location, the clear-text traffic flag and permissions.
 */
package com.norteren.app.app;

import com.norteren.app.AppObject;
import com.norteren.app.BooleanValue;
import com.norteren.app.DrawableAttributeSource;
import com.norteren.app.IntegerValue;
import com.norteren.app.List;
import com.norteren.app.StringAttributeSource;
import com.norteren.app.StringValue;

public class Packaging extends AppObject {
  private StringValue packageName;
  private IntegerValue minSdk, targetSdk;
  private StringValue versionName;
  private IntegerValue versionCode;
  private StringAttributeSource label;
  private DrawableAttributeSource icon;
  private List queries;
  private InstallLocation installLocation;
  private BooleanValue usesClearTextTraffic;
  private Permissions permissions;

  /**
   * Delegates to the icon source, so icon must be set before this is called.
   */
  public int getIconIntRef() {
    return icon.getIntRef();
  }
}
