package com.norteren.mylibrary;

public final class R {
	private R() {
	}
}
