/*
 * Sets the image of an ImageView from a value of many possible types. execute checks that the
 * target view is an ImageView, evaluates the image action and passes both to the public static
 * setImage. setImage picks a loader by the value's type and, for strings, by the first character.
 * Each private helper loads one kind of source and reports failure as an AppError.
 */
package com.norteren.app.image_view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.ResourceReferenceProvider;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.AppObject;
import com.norteren.app.CommonNode;
import com.norteren.app.bitmap.Decode;
import com.norteren.app.view.ViewAction;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SetImage extends ViewAction
{
    private Action image;

    private static void asFile(ImageView imageView, String file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file);
        // A nonzero rotation angle read from the file, such as 90, rotates the decoded bitmap by
        // that amount before it is shown.
        int angle = Decode.getRotationAngle(new File(file));
        if(angle != 0) bitmap = Decode.rotate(bitmap, angle);
        imageView.setImageBitmap(bitmap);
    }

    private static void asResRef(ImageView imageView, String ref, Easy easy, AppObject src) {
        // getIntRef looks the reference up with the "drawable" kind and gives 0 when nothing
        // matches, which becomes an AppError.
        int intRef = easy.getIntRef(ref, "drawable");
        // The helpers are static, so the inner AppError is created on src, the calling object,
        // which therefore must not be null.
        if(intRef == 0)
            throw src.new AppError("Resource not found: " + ref);
        imageView.setImageResource(intRef);
    }

    private static void asAsset(ImageView imageView, String path, Easy easy, AppObject src) {
        // try-with-resources closes the asset stream on every path. An IOException, such as a
        // missing path, becomes an AppError that also carries "image".
        try (InputStream is = easy.assets.open(easy.context, path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            imageView.setImageBitmap(bitmap);
        } catch (IOException e) {
            throw src.new AppError("No asset for path=" + path, "image");
        }
    }

    private static void asBase64Bitmap(ImageView imageView, String text) {
        byte[] bytes = Base64.decode(text, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // A null from decoding is turned into IllegalArgumentException, the same type
        // Base64.decode throws for malformed input, so setImage's fallback catches both.
        if (bitmap == null) throw new IllegalArgumentException("Not an image");
        imageView.setImageBitmap(bitmap);
    }

    public static void setImage(ImageView imageView, Object theImage, Easy easy, AppObject src) {
        // Types are tested in this order. Null clears the image, a File or a string starting with
        // "/" is a file path, a ResourceReferenceProvider or a string starting with "@" is a
        // resource reference, and a Number is used directly as a resource id.
        if(theImage == null) imageView.setImageDrawable(null);
        else if(theImage instanceof File) asFile(imageView, theImage.toString());
        else if(theImage instanceof ResourceReferenceProvider) {
            String ref = ((ResourceReferenceProvider) theImage).getReference();
            asResRef(imageView, ref, easy, src);
        } else if(theImage instanceof Number) imageView.setImageResource(((Number) theImage).intValue());
        else if(theImage instanceof Bitmap) imageView.setImageBitmap((Bitmap) theImage);
        else if(theImage instanceof Drawable) imageView.setImageDrawable((Drawable) theImage);
        else if(theImage instanceof InputStream) {
            // The stream is read but not closed here, so the caller keeps ownership of it.
            Bitmap bitmap = BitmapFactory.decodeStream((InputStream) theImage);
            imageView.setImageBitmap(bitmap);
        } else if(theImage instanceof String) {
            String text = theImage.toString();
            if(text.startsWith("/")) asFile(imageView, text);
            else if(text.startsWith("@")) asResRef(imageView, text, easy, src);
            else {
                // Any other string is first tried as an asset path; if that fails for any reason,
                // it is decoded as Base64 image data instead. When that gives no image either, the
                // asset failure is the error seen.
                try {
                    asAsset(imageView, text, easy, src);
                } catch (Throwable e) {
                    try {
                        asBase64Bitmap(imageView, text);
                    } catch (IllegalArgumentException ex) {
                        throw e;
                    }
                }
            }
        } else {
            throw src.new AppError("Wrong type for image: " + theImage + ", type: " + typeOf(theImage));
        }
    }

    @Override public Object execute(Scope scope) {
        View theView = getView(scope);
        if(!(theView instanceof ImageView))
            throw new CommonNode.AppError("The view is not an ImageView: " + theView, "view");
        ImageView imageView = (ImageView) theView;
        Object theImage = executeIfAction(image, scope);
        setImage(imageView, theImage, easy, this);
        return scope.result();
    }
}
