/*
 * Base for video actions that resolve their target VideoView from the 'view' field. The field may
 * give an Integer id, which is looked up in the activity, or a VideoView itself.
 */
package com.norteren.app.video_view;

import android.view.View;
import android.widget.VideoView;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;

public abstract class Common extends AppObject implements Action {

    protected VideoView getVideoView(Scope scope) {
        Object theVideoView = executeBoxed("view", view, scope);
        // An id is resolved through the activity, so this works only for views in the activity's
        // current hierarchy.
        if (theVideoView instanceof Integer) {
            View view = easy.activity.findViewById((Integer) theVideoView);
            if (view instanceof VideoView) return (VideoView) view;
            else theVideoView = view;
        } else if (theVideoView instanceof VideoView) {
            return (VideoView) theVideoView;
        }
        throw new AppError(
                "The field 'view' evaluated to a wrong type: " +
                typeOf(theVideoView));
    }

    private Action view;
    
}
