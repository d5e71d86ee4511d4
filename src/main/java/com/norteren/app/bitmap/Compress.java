/*
 * Encodes a Bitmap as PNG or JPEG, writes it to an optional destination and can return it as a
 * Base64 string. The image must evaluate to a Bitmap; quality defaults to 100 and format to "png".
 */
package com.norteren.app.bitmap;

import android.graphics.Bitmap;
import android.util.Base64;

import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Compress extends AppObject implements Action {
	
	private Action image;
	private Action quality;
	private Action format;
	private Action output;
	private Action asBase64String;

	@Override
	public Object execute(Scope scope) {
		var theImage = executeIfAction(image, scope);
		if (!(theImage instanceof Bitmap)) {
			throw new CommonNode.AppError("Wrong type of the image: " + theImage, "image");
		}
		var bitmap = (Bitmap)theImage;
		
		var theQuality = evalToInteger(quality, 100, scope);
		var theFormat = evalToString(format, "png", scope);
		var realFormat = Bitmap.CompressFormat.PNG;
		// Only the exact string "jpeg" selects JPEG; any other value, such as "jpg", falls back to
		// PNG.
		if ("jpeg".equals(theFormat)) {
			realFormat = Bitmap.CompressFormat.JPEG;
		}
		// A null output skips writing. A String is taken as a file path, a File as the file
		// itself, and an OutputStream is written as given.
		var theOutput = executeIfAction(output, scope);
		if (theOutput != null) {
			// Streams opened here from a path or File are closed once written; a given stream stays open.
			try {
				OutputStream os;
				if (theOutput instanceof String) {
					os = new FileOutputStream(theOutput.toString());
				} else if (theOutput instanceof File) {
					os = new FileOutputStream((File)theOutput);
				} else if (theOutput instanceof OutputStream) {
					os = (OutputStream) theOutput;
				} else {
					throw new CommonNode.AppError("Wrong type of output: " + theOutput, "output");
				}
				bitmap.compress(realFormat, theQuality, os);							
				if (os != theOutput) os.close();
			} catch (IOException ex) {
				throw new CommonNode.AppError(ex, "theOutput");
			}
		}
		// Compresses a second time into memory, so when both output and asBase64String are set the
		// image is encoded twice.
		if (evalToBoolean(asBase64String, false, scope) ) {
			var bas = new ByteArrayOutputStream();
			bitmap.compress(realFormat, theQuality, bas);
			try {
				bas.close();
			} catch (IOException ex) {
			}
			var bytes = bas.toByteArray();
			// Base64.DEFAULT wraps lines, so the resulting string contains newline characters.
			String result = Base64.encodeToString(bytes, Base64.DEFAULT);
			if (debug()) {
				debug("Base64 string length: " + result.length());
			}
			scope.putResult(result);
		} else {
			// Without Base64, the result is the output object as given, or null when no output was
			// set.
			scope.putResult(theOutput);
		}
		return scope.result();
	}

}
