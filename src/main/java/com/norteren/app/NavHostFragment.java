package com.norteren.app;

/**
 * A CommonNode for a NavHostFragment AndroidX Navigation framework
 * widget.
 */
public class NavHostFragment extends LayoutFragment {
}
