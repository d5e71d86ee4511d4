/*
 * An id reference with factories that set the reference string and the Easy instance.
 */
package com.norteren.app.view;

import com.norteren.ab.easy.Easy;
import com.norteren.app.IdReference;

public class Reference extends IdReference {

	/**
	 * Copies the view's own reference string and Easy instance.
	 */
	public static Reference createFrom(com.norteren.app.View view) {
		Reference ref = new Reference();
		ref.setRef(view.getReference());
		ref.easy = view.easy;
		return ref;
	}

	public static Reference createFrom(String refStr, Easy easy) {
        Reference ref = new Reference();
        ref.setRef(refStr);
        ref.easy = easy;
        return ref;
	}

}
