/*
 * Reads an app asset as UTF-8 text. The instance method uses its own path_, and the static method
 * reads any path given an Easy instance.
 */
package com.norteren.app;

import com.norteren.ab.IOUtils;
import com.norteren.ab.easy.Easy;

import java.io.IOException;

public class AssetFile extends AppObject
{
  public String path_;
  
  public String getName()
  {
    return path_;
  }

  public String read() throws IOException
  {
    return read(easy, path_);
  }

  public static String read(Easy easy, String path)
      throws IOException
  {
    return IOUtils.readInputStreamToString(
          easy.assets.open(easy.context, path),
          "UTF-8");
  }
}
