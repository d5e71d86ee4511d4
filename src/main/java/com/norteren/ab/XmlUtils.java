/*
 * Parses XML from a file or stream into a namespace-aware DOM, and writes a DOM back out, either
 * as the transformer produces it or re-indented. Parsers created here have external entities and
 * external DTD loading switched off where supported. Every checked parser, transformer or I/O
 * failure is rethrown as an Error, so callers need no try blocks but cannot recover from such
 * failures through catch (Exception).
 */
package com.norteren.ab;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * This will load and save XML from/to files.
 */
public class XmlUtils
{
  // Turns off external entities and external DTD loading where the parser supports it
  private static void disableExternalEntities(DocumentBuilderFactory dbFactory){
    // Each feature is set on its own, so one unsupported feature does not stop the others from
    // being applied.
    setFeatureIfSupported(dbFactory,"http://xml.org/sax/features/external-general-entities",false);
    setFeatureIfSupported(dbFactory,"http://xml.org/sax/features/external-parameter-entities",false);
    setFeatureIfSupported(dbFactory,"http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
  }

  private static void setFeatureIfSupported(DocumentBuilderFactory dbFactory, String name, boolean value){
    try {
      dbFactory.setFeature(name,value);
    } catch(Exception e){
      // the parser does not support this feature
    }
  }

  public static Document loadXml(File file){
    try {
      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      dbFactory.setNamespaceAware(true);
      disableExternalEntities(dbFactory);
      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
      return dBuilder.parse(file);
    } catch(ParserConfigurationException e){
      // The file name is added in front of the cause so the Error shows which file failed.
      throw new Error(file+": "+e);
    } catch(SAXException e){
      throw new Error(file+": "+e);
    } catch(IOException e){
      throw new Error(file+": "+e);
    }
  }

  public static Document loadXml(InputStream is){
    try {
      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      dbFactory.setNamespaceAware(true);
      disableExternalEntities(dbFactory);
      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
      return dBuilder.parse(is);
    } catch(ParserConfigurationException e){
      throw new Error(e);
    } catch(SAXException e){
      throw new Error(e);
    } catch(IOException e){
      throw new Error(e);
    }
  }

  public static void saveXml(Document doc, File file, boolean pretty){
    try {
      File parent=file.getParentFile();
      // Missing parent folders are created first; a file with no parent folder is written where
      // the path points.
      if(parent!=null) parent.mkdirs();
      FileOutputStream fos=new FileOutputStream(file);
      try {
        if(pretty) saveXmlPretty(doc,fos);
        else saveXml(doc,fos);
      } finally { fos.close(); }
    } catch(IOException ex){ throw new Error(ex); }
  }

  public static void saveXml(Document doc,OutputStream os){
    TransformerFactory transformerFactory = TransformerFactory.newInstance();
    try {
      // A transformer with no stylesheet copies the DOM as it is, using the default output
      // settings.
      Transformer transformer = transformerFactory.newTransformer();
      DOMSource source = new DOMSource(doc);
      StreamResult result=new StreamResult(os);
      transformer.transform(source, result);
    } catch(TransformerConfigurationException e){
      throw new Error(e);
    } catch(TransformerException e){
      throw new Error(e);
    }
  }

  public static Document newDocument(){
    try {
      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      dbFactory.setNamespaceAware(true);
      DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
      // No entity settings are applied here because nothing is parsed; the new document is only
      // built in memory.
      return dBuilder.newDocument();
    } catch(ParserConfigurationException e){
      throw new Error(e);
    }
  }
  
  // Serializes the document, then puts each tag on its own line, indented with one tab per open element
  public static void saveXmlPretty(Document doc,OutputStream os){
    // The whole document is serialized into memory first, and the text is then re-indented one
    // character at a time.
    ByteArrayOutputStream bos=new ByteArrayOutputStream();
    try {
      saveXml(doc,bos);
      bos.close();
      // Text is decoded here and encoded again below with the platform default charset.
      String text=new String(bos.toByteArray());
      StringBuffer sb=new StringBuffer();
      int len=text.length();
      int level=0;
      // hadQM marks a "<?" declaration, so the tag after it gets a newline but no tabs. textAfterG
      // marks text after a '>', so a closing tag that follows text stays on the same line.
      boolean hadQM=false,closing=false,afterG=false,textAfterG=false;
      for(int i=0;i<len;i++){
        char ch=text.charAt(i),nextChar=0,prevChar=0;
        if(i+1<len) nextChar=text.charAt(i+1);
        if(i!=0) prevChar=text.charAt(i-1);
        if(ch=='<') {
          // For a closing tag the level drops before indenting, so "</a>" lines up with its "<a>".
          if(nextChar=='/') { closing=true; level--; }
          if(!textAfterG){
            if(i!=0) sb.append('\n');
            // For example, "<a><b>x</b></a>" becomes "<a>", then a tab and "<b>x</b>", then
            // "</a>", each on its own line.
            if(!hadQM) for(int t=0;t<level;t++) sb.append('\t'); else hadQM=false;
          }
          if(nextChar=='?') hadQM=true;
          afterG=textAfterG=false;
        }
        sb.append(ch);
        if(afterG && ch!='<') textAfterG=true;
        if(ch=='>') {
          if(closing) { closing=false; }
          else if(prevChar!='/'&&prevChar!='?') level++;
          afterG=true;
        }
      }
      os.write(sb.toString().getBytes());
    } catch(IOException ex){ throw new Error(ex); }
  }
}
