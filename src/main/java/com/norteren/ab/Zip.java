/*
 * Builds a ZIP archive on a file or a given stream, adding app assets, disk files and folders, or
 * raw byte arrays. Each add path ends in addEntry, which writes one entry with its whole content
 * held in memory. Folder methods recurse and name each entry by its path relative to a base, with
 * an optional prefix. Entries are written in the order they are added, and close must be called to
 * finish the archive.
 */
package com.norteren.ab;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Zip implements AutoCloseable
{
  public final File file;
  public final OutputStream os;
  /**
   * Wraps os; entries written through it reach os or the file.
   */
  public final ZipOutputStream zip;

  /**
   * Creating the file stream may throw, for example when the folder does not exist; the
   * stream-based constructor leaves file null.
   */
  public Zip(File file) throws IOException { this.file=file; os=new FileOutputStream(file); zip=new ZipOutputStream(os); }

  public Zip(OutputStream os){ file=null; this.os=os; zip=new ZipOutputStream(os); }

  /**
   * The ZIP stream is closed first, so its end data is written before os is closed.
   */
  @Override public void close() throws IOException { zip.close(); os.close(); }

  private boolean isAssetDir(AssetManager assets, String name){
    try {
      String[] array = assets.list(name);
      // A folder is known only by having listed children; an empty folder and a plain file both
      // return false.
      if(array==null) return false;
      return array.length!=0;
    } catch(Throwable ex){
      return false;
    }
  }

  /**
   * automatically detect asset dir or file
   */
  public void addAsset(Context context, String path) throws IOException {
    // A folder's entries are named relative to the folder itself, e.g. "www/js/app.js" becomes
    // "js/app.js".
    if(isAssetDir(context.getAssets(),path)) addAssetFolder(context,path,path,"");
    else addAssetFile(context,path);
  }

  private String lastPathElement(String path){
    int idx=path.lastIndexOf('/');
    // With no slash the whole path is the name; "a/b/c.txt" gives "c.txt".
    if(idx<0) return path;
    return path.substring(idx+1);
  }

  public void addAssetFile(Context context,String path) throws IOException {
    addAssetFile(context,path,lastPathElement(path));
  }

  public void addAssetFile(Context context,String path,String entryName) throws IOException {
    try (InputStream is = context.getAssets().open(path)) {
      byte[] data = IOUtils.readStream(is);
      addEntry(data,entryName);
    }
  }

  public void addEntry(byte[] data, String entryName) throws IOException {
    ZipEntry entry=new ZipEntry(entryName);
    // A fixed time of 0 means the timestamps do not depend on when the archive was built.
    entry.setTime(0);
    zip.putNextEntry(entry);
    zip.write(data);
    zip.closeEntry();
  }

  public void addAssetFolder(Context context, String folder) throws IOException {
    addAssetFolder(context,folder, folder,"");
  }

  public void addAssetFolder(Context context, String folder, String zipBase) throws IOException {
    addAssetFolder(context,folder, folder,zipBase);
  }

  /**
   * Adds all asset files below folder; each entry is named by its path
   * relative to base, prefixed with zipBase when zipBase is not empty.
   */
  public void addAssetFolder(Context context, String folder, String base, String zipBase) throws IOException {
    String [] names=context.getAssets().list(folder);
    if(names!=null) {
      for(String name:names) {
        String newPath=folder+"/"+name;
        // Subfolders pass the same base down, so entry names keep the full path below the first
        // folder.
        if (isAssetDir(context.getAssets(),newPath)) addAssetFolder(context,newPath,base,zipBase);
        else {
          // Adds one to skip the slash after base; with base "www", "www/js/app.js" becomes
          // "js/app.js", and with zipBase "site" it becomes "site/js/app.js".
          String entryName=newPath.substring(base.length()+1);
          if(zipBase!=null&&zipBase.length()!=0) entryName=zipBase+"/"+entryName;
          addAssetFile(context,newPath,entryName);
        }
      }
    }
  }

  public void addFolder(File folder) throws IOException {
    addFolder(folder,folder.toString(),"");
  }

  public void addFolder(File folder,String base,String zipBase) throws IOException {
    // listFiles returns null for a path that is not a readable folder, so nothing is added in that
    // case.
    File [] files=folder.listFiles();
    if(files!=null){
      for(File f:files){
        if(f.isDirectory()) addFolder(f,base,zipBase);
        else {
          // The name keeps the platform separator from File.toString, so on a system that uses
          // backslashes the entry names contain backslashes.
          String entryName=f.toString().substring(base.length()+1);
          if(zipBase!=null&&zipBase.length()!=0) entryName=zipBase+"/"+entryName;
          addFile(f,entryName);
        }
      }
    }
  }

  public void addFile(File file, String entryName) throws IOException {
    try (InputStream is = new FileInputStream(file)) {
      byte[] data = IOUtils.readStream(is);
      addEntry(data,entryName);
    }
  }

}
