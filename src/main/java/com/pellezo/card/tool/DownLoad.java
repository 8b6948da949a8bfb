/*
 * Downloads a media file from an HTTP or HTTPS URL into the record directory, keeping the URL's
 * own file name. Afterwards the caller reads the saved path and byte size through the getters. The
 * same object keeps its last path and size between calls.
 */
package com.pellezo.card.tool;

import android.webkit.URLUtil;

import com.pellezo.card.finals.PictureStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * download tool for media file
 */
public class DownLoad
{
  private String myPath = ""; //file path
  private long myFileSize = 0; //file size, unit:Byte
  
  /**
   * A null or empty URL returns without touching path or size. Exceptions inside are logged and
   * swallowed, leaving path "" and size 0; only the close in finally can throw out.
   */
  public void DownloadFile(String fileUrl)
                                 throws Exception
  {
    // A null or empty URL returns early, before any stream is opened.
    if (fileUrl == null) {
    	return;
    }
    
    if ("".equals(fileUrl))
    {
       return;
    }
    
    InputStream is = null;
    
    try
    {
       DebugLog.logd("URL="+fileUrl);
       // The extension is the lowercased text after the last '.', so ".../clip.MP4" gives "mp4".
       String fileEx = fileUrl.substring(fileUrl.lastIndexOf(".")+1, fileUrl.length()).toLowerCase();
       // The name is the text between the last '/' and the last '.'. If the URL has no '.', or the
       // last '.' comes before the last '/', substring throws, and the catch resets path and size.
       String fileNa = fileUrl.substring(fileUrl.lastIndexOf("/")+1, fileUrl.lastIndexOf("."));
       
       // A non-network URL is only logged, and path and size keep their previous values.
       if (URLUtil.isNetworkUrl(fileUrl)) {
    	   URL myURL = new URL(fileUrl);
    	   HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
    	   
    	   conn.connect();
    	   is = conn.getInputStream();
    	   
    	   if (is == null)
    	   {
    		   DebugLog.logd("stream is null");
    	       // This throw is caught below, so the caller sees reset fields and no exception.
    	       throw new RuntimeException("stream is null");
    	   }
    	   
    	   String filename = fileNa + "." + fileEx;
    	   DebugLog.logd("filename="+filename);
    	   
    	   // The path is set before any bytes are copied; if the copy fails, the catch clears it
    	   // again.
    	   myPath = PictureStorage.ARECORD_DIR + filename;
    	   
    	   DebugLog.logd("myPath="+myPath);
    	   File dir = new File(PictureStorage.ARECORD_DIR);
    	   
    	   if (!dir.exists())
    	   {
    	      dir.mkdirs();
    	   }

    	   File file = new File(dir, filename);
    	   FileOutputStream fos  = new FileOutputStream(file); 
    	   byte buf[] = new byte[1024];

    	   // The inner finally closes the output file even when a read or write throws.
    	   try {
    	   for (;;)
    	   {
    	      int numread = is.read(buf);

    	      // read returns -1 at end of stream, which ends the copy.
    	      if (numread <= 0)
    	          break;

    	      fos.write(buf, 0, numread);
    	   }
    	   } finally {
    	      fos.close();
    	   }
    	      
    	   is.close();
    	   is = null;
    	   
    	   // The size is taken from the written file, not from any length the server reported.
    	   myFileSize = file.length();
       }
       else {
    	   DebugLog.logd("isNetworkUrl() false, URL="+fileUrl.toString());
       }

    }
    catch (Exception e)
    {
    	DebugLog.loge("download exception, "+e.toString());
    	myPath = "";
    	myFileSize = 0;
    }
    finally {
    	if (is != null) {
    	  is.close();
    	}
    }
  }
  
  public String getPath() {
	  return myPath;
  }
  
  public long getFileSize() {
	  return myFileSize;
  }
}
