/*
 * Launches the camera capture activity and passes its result to the onResult action. Because
 * isForResult always returns true here, the inherited setup registers the result handler and
 * execute uses startActivityForResult whenever an activity is present. getIntent builds the
 * capture request, and handleResult exposes the returned bitmap and intent in a new scope.
 */
package com.norteren.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Scope;
import com.norteren.app.Action;
import com.norteren.app.BooleanValue;
import com.norteren.app.CommonNode;
import com.norteren.app.StringValue;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Starts a photo making Activity
 */
public class TakePhoto extends Start
{
  /**
   * The name of FileProvider.
   */
  private StringValue fileProvider;

  /**
   * The file, where the picture will be stored.
   */
  private Action file;

  /**
   * If true, just a thumbnail will be made.
   */
  private BooleanValue small;

  @Override
  public void init(JSONObject data)
  {
    super.init(data);
  }
  
  @Override
  public void setup(Easy easy)
  {
    super.setup(easy);
  }

  @Override
  public Intent getIntent(Scope scope)
  {
    Intent intent = super.getIntent(scope);

    // This replaces any action set on the inherited intent, while its extras and flags are kept.
    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
    
    boolean theSmall = evalToBoolean(small, false, scope);
    // In small mode no output URI is added, so the camera returns only a thumbnail in the result
    // extras.
    if (theSmall)
    {
      if (debug())
        debug("Taking small pic");
    }
    else
    {
      if (debug())
        debug("Taking normal pic");
    
      Object theFile = executeIfAction(file, scope);
      // A string path is turned into a File, and any other value fails with an error that names
      // the file attribute.
      if (theFile instanceof String)
        theFile = new File(theFile.toString());
      if (!(theFile instanceof File))
        throw new CommonNode.AppError("Wrong type: " + typeOf(theFile), "file");
  
      // FileProvider.getUriForFile needs this authority to match a provider that the app declares;
      // for example, package com.x with value files gives com.x.files.
      String authority = easy.context.getPackageName() + "." + fileProvider;
  
      Uri theUri = FileProvider.getUriForFile(easy.context, authority, (File)theFile);
      if (debug())
        debug("uri=" + theUri);
  
      intent.putExtra(MediaStore.EXTRA_OUTPUT, theUri);
    }
    
    return intent;
	}
  
  @Override
  public boolean isForResult()
  {
    return true;
  }

  @Override
  public void handleResult(Intent intent)
  {
    if (debug())
      debug("handle result, intent=" + (intent == null ? "null" : intent.toURI()));
    
    Scope scope = makeNewScope();
    if (intent != null)
    {
      Bundle extras = intent.getExtras();
      if (extras != null)
      {
        // The camera fills this extra with the thumbnail when no output URI was given.
        Bitmap bitmap = (Bitmap)extras.get("data");
        if (bitmap != null)
        {
          if (debug())
            debug("bitmap: width=" + bitmap.getWidth() + ", height=" + bitmap.getHeight());
          scope.put("bitmap", bitmap);
        }
      }
    }
    scope.put("intent", intent);
    // onResult runs even when the bitmap or the intent is absent, as can happen after writing to
    // the output file.
    runOnResult("TakePhoto.onResult", scope);
  }

  private File createImageFile() throws IOException
  {
    // Create an image file name
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    String imageFileName = "JPEG_" + timeStamp + "_";
    File storageDir = easy.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    return File.createTempFile(
        imageFileName,  /* prefix */
        ".jpg",         /* suffix */
        storageDir      /* directory */
        );
  }
}
