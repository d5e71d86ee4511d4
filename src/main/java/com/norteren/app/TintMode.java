/*
 * TintMode choice type inheriting all behaviour from Choice unchanged.
 */
package com.norteren.app;

public class TintMode extends Choice {}
