package com.norteren.ab.easy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** Marks a method as an EasyScript runtime method. */
@Target({ElementType.METHOD})
public @interface RuntimeMethod {

}
