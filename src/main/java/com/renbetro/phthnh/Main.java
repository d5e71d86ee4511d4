/*
 * Launchable activity that adds nothing of its own; all behavior comes from EasyActivity.
 */
package com.renbetro.phthnh;

import com.norteren.ab.easy.EasyActivity;

public class Main extends EasyActivity {
}
