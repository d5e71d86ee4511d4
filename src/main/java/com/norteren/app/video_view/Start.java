/*
 * Optionally sets a new video source, then starts playback on the resolved VideoView. A source can
 * be a Uri, a String or a File.
 */
package com.norteren.app.video_view;

import android.net.Uri;
import android.widget.VideoView;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;

import java.io.File;

public class Start extends Common {

	@Override
	public Object execute(Scope scope) {
        VideoView vv = getVideoView(scope);
        
        // Without a source, start plays whatever the view already holds.
        if (source != null)
            setSource(vv, scope);
        
        vv.start();
   
        return scope.result();
	}

	private void setSource(VideoView vv, Scope scope) {
		Object theSource = executeBoxed("source", source, scope);
		if (theSource instanceof Uri) {
			vv.setVideoURI((Uri) theSource);
		} else if (theSource instanceof String) {
			String s = (String)theSource;
			if (s.startsWith("/"))
				vv.setVideoPath(s);
			else 
				vv.setVideoURI(Uri.parse(s));
		} else if (theSource instanceof File) {
			vv.setVideoPath(theSource.toString());
		} else
            throw new AppError(
                    "The field 'source' evaluated to a wrong type: " +
                    typeOf(theSource));		
	}

	private Action source;
	
}
