package com.norteren.app;

import com.norteren.ab.easy.Scope;

/**
 * A Node containing other nodes that represent a linear
 * presentation.
 */
public class PresentationPager
        extends FrameLayout {

    private List pages;

    @Override
    public void setupView(android.view.View view, Scope scope) {
        super.setupView(view, scope);
        ((com.norteren.ab.easy.PresentationPager)view).setNode(this);
    }
}
