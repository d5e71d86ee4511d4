/*
 * Turns a Base64 string, content Uri, InputStream or byte array into a Bitmap. It can downsample
 * the result to fit a maximum width and height. Each source form is converted step by step into a
 * byte array before decoding, and only Uri sources are rotated upright from their EXIF
 * orientation. The static helpers read EXIF orientation from a file, stream or ExifInterface and
 * rotate a bitmap; MakeThumbnail uses them too.
 */
package com.norteren.app.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import com.norteren.ab.IOUtils;
import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Decode extends AppObject implements Action {
	
	private Action source;
	private Action maxWidth;
	private Action maxHeight;

	@Override
	public Object execute(Scope scope) {
		Object theSource = executeIfAction(source, scope);
		// A String is always treated as Base64 data, never as a path.
		if (theSource instanceof String) {
			theSource = Base64.decode(theSource.toString(), Base64.DEFAULT);
		}
		int angle = 0;
		if (theSource instanceof Uri) {
			try {
				var uri = (Uri)theSource;
				theSource = easy.context.getContentResolver().openInputStream(uri);
				// A second stream is opened for EXIF because the first is consumed by readStream
				// below; getRotationAngle closes the one it receives.
				angle = getRotationAngle(easy, easy.context.getContentResolver().openInputStream(uri));
			} catch (FileNotFoundException e) {
				throw new CommonNode.AppError("Cannot open content URI: " + theSource.toString(), "source");
			}
		}

		if (theSource instanceof InputStream) {			
			try {
				theSource = IOUtils.readStream((InputStream)theSource);
			} catch (IOException e) {
				throw new CommonNode.AppError(e);
			}
		}
		// Any other type, including null, is rejected here.
		if (!(theSource instanceof byte[])) {
			throw new CommonNode.AppError("Unexpected type: " + typeOf(theSource));
		}
		
		byte[] bytes = (byte[])theSource;
		Bitmap bitmap;
		// Downsampling applies only when at least one bound is configured; an unset or
		// non-positive bound places no limit on its axis.
		if (maxWidth != null || maxHeight != null) {
			var theMaxWidth = evalToInteger(maxWidth, 0, scope);
			var theMaxHeight = evalToInteger(maxHeight, 0, scope);
			var options = new BitmapFactory.Options();
			// This first pass reads only the dimensions, without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			var imageHeight = options.outHeight;
			var imageWidth = options.outWidth;
			if (debug()) {
				debug("Original image width=" + imageWidth + ", height=" + imageHeight);
			}
			// Halve the decoded size until it fits within the requested bounds
			var inSampleSize = 1;
			// Integer division. Example: a 4000 px wide image with maxWidth 1000 goes 1, 2, 4 and
			// stops when 4000/4 = 1000 is no longer greater; the height loop then continues from
			// that value.
			while (theMaxWidth > 0 && imageWidth / inSampleSize > theMaxWidth) {
				inSampleSize *= 2;
			}
			while (theMaxHeight > 0 && imageHeight / inSampleSize > theMaxHeight) {
				inSampleSize *= 2;
			}
			options.inSampleSize = inSampleSize;
			if (debug()) {
				debug("inSampleSize=" + inSampleSize);
			}
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		} else {
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
		if (bitmap == null) {
			throw new CommonNode.AppError("Could not convert to bitmap: " + typeOf(theSource));
		}
		// Rotation is applied to the decoded, possibly downsampled bitmap, so an angle of 90 or
		// 270 swaps its width and height.
		if (angle != 0) {
			bitmap = rotate(bitmap, angle);
		}
		if (debug()) {
			debug("Returning bitmap width=" + bitmap.getWidth() + ", height=" + bitmap.getHeight());
		}
		scope.putResult(bitmap);
		return scope.result();
	}
	
    /**
     * Returns 0 when the file's EXIF cannot be read.
     */
    public static int getRotationAngle(File f)
    {
        int angle = 0;
        try {
            var exif = new ExifInterface(f.toString());        	
            angle = getRotationAngle(exif);
        } catch (IOException e) {
        	
        }
        return angle;
    }
    
    /**
     * Always closes the stream. Below SDK 24 no EXIF is read and the result is 0, and any error
     * also yields 0.
     */
    public static int getRotationAngle(Easy easy, InputStream is)
    {
    	int angle = 0;
	    try {
	    	// Reading EXIF from a stream needs SDK 24 or later
	    	if (easy.androidSdk >= Build.VERSION_CODES.N) {
	    		var exif = new ExifInterface(is);
	    		angle = getRotationAngle(exif);
	    	}
	    } catch (Throwable e) {
    		
    	} finally {
	        try {
				is.close();
			} catch (IOException e) {				
			}
    	}
	    return angle;
    }

	/**
	 * Maps only the three pure rotation orientations; normal, missing and mirrored orientations
	 * all give 0.
	 */
	public static int getRotationAngle(ExifInterface exif) {
		int angle = 0;
		try {
		    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		    switch (orientation) {
		    case ExifInterface.ORIENTATION_ROTATE_180:
		        angle = 180;
		        break;
		    case ExifInterface.ORIENTATION_ROTATE_270:
		        angle = 270;
		        break;
		    case ExifInterface.ORIENTATION_ROTATE_90:
		        angle = 90;
		        break;
		    }
		} catch (Throwable e) {
		}
		return angle;
	}    
	
    /**
     * Returns the same bitmap for angle 0; otherwise creates a new filtered bitmap and leaves the
     * input unchanged.
     */
    public static Bitmap rotate(Bitmap bitmap, int angle)
    {
        if (angle != 0) {
            var m = new Matrix();
            m.postRotate(angle);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        return bitmap;
    }	
	

}
