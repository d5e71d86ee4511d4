/*
 * A list of features that walks its entries and hands each entry of a requested type to a visitor.
 */
package com.norteren.app.app;

import com.norteren.app.List;

public class Features extends List {
  public interface FeatureVisitor<T> {
    void visit(T x);
  }

  @SuppressWarnings("unchecked")
  public <T> void visitForType(Class<? extends T> typ, FeatureVisitor<T> visitor) {
    int n = length();
    for (int i = 0; i < n; i++) {
      Object obj = get(i);
      // Matches entries whose runtime class equals typ or extends or implements it, which is what
      // makes the unchecked cast to T hold.
      if (typ.isAssignableFrom(obj.getClass()))
        visitor.visit((T) obj);
    }
  }
}
