/*
 * An interface joining Action, AttributeSource and ResourceReferenceProvider for layout sources,
 * with no methods of its own.
 */
package com.norteren.app;

import com.norteren.ab.easy.ResourceReferenceProvider;

public interface LayoutSource extends Action, AttributeSource, ResourceReferenceProvider {

}
