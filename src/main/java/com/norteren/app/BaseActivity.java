/*
 * Abstract component base that only holds activity configuration: launch, window, orientation,
 * input and export settings plus label, theme and icon. It adds no methods of its own.
 */
package com.norteren.app;

import com.norteren.app.activity.ConfigChanges;
import com.norteren.app.activity.LaunchMode;
import com.norteren.app.activity.Launcher;
import com.norteren.app.activity.ScreenOrientation;
import com.norteren.app.activity.SoftInputMode;
import com.norteren.app.app.Component;

public abstract class BaseActivity extends Component {
  private Launcher launcher;
  private BooleanValue excludeFromRecents;

  private ScreenOrientation screenOrientation;
  private SoftInputMode softInputMode;
  private ConfigChanges handleConfigChanges;
  private BooleanValue exported;
  private LaunchMode launchMode;

  private StringAttributeSource label;
  private ThemeSource theme;
  private DrawableAttributeSource icon;

  /**
   * Attribute representing the layout of this activity/fragment
   */
  private String genLayoutId;
}
