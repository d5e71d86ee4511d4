/*
 * Material toolbar node that adds nothing to the inherited Toolbar.
 */
package com.norteren.app.material;

import com.norteren.app.Toolbar;

public class MaterialToolbar extends Toolbar {

}
