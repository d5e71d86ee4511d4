/*
 * Produces a center-cropped thumbnail, 48 by 48 by default, from a path, Uri, File, Bitmap or
 * InputStream. Strings are first normalized to a File or Uri. Files and Uris are then opened as
 * streams and get an EXIF rotation angle from Decode's helpers. Every stream is decoded and passed
 * on to the same Bitmap path, and rotation happens after cropping.
 */
package com.norteren.app.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.Log;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MakeThumbnail extends AppObject implements Action {
	
    private Action image;
	
	private Action height;
	
	private Action width;

	@Override
	public Object execute(Scope scope) {
		int theHeight = evalToInteger(height, 48, scope);
		int theWidth = evalToInteger(width, 48, scope);
        var theImage = executeIfAction(image, scope);
        InputStream is = null;
        int angle = 0;
        // Absolute paths are files, anything else is treated as a URI
        if (theImage instanceof String) {
        	var path = theImage.toString();
            if (path.startsWith("/")) {
                theImage = new File(path);
            } else {
                theImage = Uri.parse(path);
            }
        }
        if (theImage instanceof Uri) {
            try {
                is = easy.context.getContentResolver().openInputStream((Uri)theImage);
                // A separate stream is opened for EXIF and getRotationAngle closes it, while is
                // stays open for decoding.
                angle = Decode.getRotationAngle(easy, easy.context.getContentResolver().openInputStream((Uri)theImage));
            } catch (FileNotFoundException e) {
                throw new CommonNode.AppError("Cannot open content URI: " + theImage.toString(), "image");
            }
        } else if (theImage instanceof File) {
            try {
                is = new FileInputStream((File)theImage);
                // The angle is read from the path, so a file with unreadable EXIF gets 0.
                angle = Decode.getRotationAngle((File) theImage);
            } catch (FileNotFoundException e) {
                throw new CommonNode.AppError("Cannot open file: " + theImage.toString(), "image");
            }
        } else if (theImage instanceof Bitmap) {
        	// A Bitmap carries no EXIF, so angle is still 0 and no rotation is applied.
        	scope.putResult(toThumbnail((Bitmap)theImage, theHeight, theWidth, angle));
			return scope.result();
        }
        // A given stream also keeps angle 0.
        if (theImage instanceof InputStream) {
        	is = (InputStream)theImage;
        }
        // Null and any other type end here.
        if (is == null) {
            throw new CommonNode.AppError("Wrong type for image: " + theImage, "image");
        }
        
		try {
			scope.putResult(toThumbnail(is, theHeight, theWidth, angle));
		} finally {
			// A stream opened here from a File or Uri is closed; a given stream stays open.
			if (is != theImage) try { is.close(); } catch (IOException e) { }
		}
		return scope.result();
	}
	
    /**
     * Decoding errors are wrapped in AppError; a stream that decodes to null still goes on to the
     * Bitmap overload.
     */
    public Bitmap toThumbnail(InputStream imageStream, int height, int width, int angle)
    {
        try {
            var image = BitmapFactory.decodeStream(imageStream);
            return toThumbnail(image, height, width, angle);
        } catch (Throwable ex) {
            throw new CommonNode.AppError(ex);
        }
    }
    
    /**
     * extractThumbnail takes width before height. Because rotation follows the crop, an angle of
     * 90 or 270 swaps the result: width 64 and height 48 yield a bitmap 48 wide and 64 high.
     */
    public Bitmap toThumbnail(Bitmap image, int height, int width, int angle)
    {
        try {            
            Bitmap thumbnail;
            thumbnail = ThumbnailUtils.extractThumbnail(image, width, height);
            thumbnail = Decode.rotate(thumbnail, angle);
            return thumbnail;
        } catch (Throwable e) {
        	// Errors are logged and null is returned, and execute stores that null as the result
        	// without further checks.
        	Log.e("MakeThumbnail", "error", e);
        }
        return null;
    }
	

}
