/*
 * Supplies language model data to OfflineLmLoader from one of two sources: files under
 * SlideIT/AiType on external storage, or raw resources looked up by name. Each readBlock or toKey
 * call checks for the model marker file and picks the source from that. It returns null when the
 * entry cannot be opened. For "en", when ENGLISH_INTERNAL is supported, the language context is
 * the application context.
 */
package com.zendezo.slideit.aitype;

import android.content.Context;
import android.os.Environment;

import com.app.prediction.DataBlock;
import com.client.AppLogger;
import com.app.client.feature.Feature;
import com.app.client.feature.FeatureManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AiTypeLoader extends OfflineLmLoader {
  private ObjectArchive fileStore;
  private final String baseDir = "SlideIT/AiType";
  private InputStream openRawStream(String resname) {

    // getIdentifier returns 0 when no raw resource has this name, so the method then returns null.
    int resid = this.langContext.getResources().getIdentifier(resname, "raw", this.langContext.getPackageName());
    if (resid != 0)
      return this.langContext.getResources().openRawResource(resid);
    else
      return null;

  }
  private InputStream openExternalStream(String filename) {

    // Builds <external storage>/SlideIT/AiType/<loadLetterModel()>/<filename>. A missing file
    // leaves in as null because the exception is swallowed.
    String path = Environment.getExternalStorageDirectory().getAbsolutePath();
    StringBuilder pathBuilder = new StringBuilder();
    pathBuilder.append(path).append("/").append(baseDir).append("/").
    append(this.loadLetterModel()).
    append("/").append(filename);

    FileInputStream in = null;
    try {
      File file = new File(pathBuilder.toString());
      in = new FileInputStream(file);
      
    } catch (FileNotFoundException e) {
      
    }
    return in;    

  }  

  public AiTypeLoader(Context context, AppLogger settings) {
    super(context, settings);
    fileStore = new ObjectArchive(context);
  }

  @Override
  protected Context loadLanguageSpecifics(String language) {

    if (FeatureManager.isSupported(Feature.ENGLISH_INTERNAL) && language.equals("en")) {

      return this.appContext;
    }

    return null;
  }

  @Override
  protected DataBlock readBlock(String path) throws IOException {
    
    DataBlock data = null;
    try {
      InputStream input;
      if (loadNgramModel()){        
        input = openExternalStream(path);
      } else {
        input = openRawStream(path);
      }
      if (input != null) {
        data = readChunk(input);
        logger.trace(path + " (" + data.size + " bytes) loaded successfully.");
      }
    } catch (IOException e) {
      // I/O errors propagate to the caller. Any other failure, including trouble inside readChunk,
      // returns null.
      throw e;
    } catch (Exception e) {
      data = null;
    }
    return data;
  }

  @Override
  protected String toKey(String from) throws IOException {
    String value = null;
    try {

      InputStream input;

      if (loadNgramModel()){        
        input = openExternalStream(from);
      } else {           
        input = openRawStream(from);
      }
      if (input != null) {
        // The buffer is sized in bytes, but UTF-8 decoding can yield fewer chars. For example, 10
        // bytes holding one 2-byte char decode to 9 chars and leave one '\0' at the end, which
        // trim() then strips.
        char[] buffer = new char[input.available()];     
        int size = new BufferedReader(new InputStreamReader(input, "UTF-8")).read(buffer);
        input.close();
        logger.trace(from + " (" + size + " chars) loaded successfully.");
        value = new String(buffer).trim();
      }
    } catch (IOException e) {
      throw e;
    } catch (Exception e) {
      value = null;
    }
    return value;
  }
  
  private boolean loadNgramModel(){
    // The marker is <external storage>/SlideIT/AiType/<loadLetterModel()>/<getLetterPrefix()>_1.
    // It is checked again on every call, so the source can change between calls.
    String path = Environment.getExternalStorageDirectory().getAbsolutePath();
    
    StringBuilder sb = new StringBuilder();
    
    sb.append(path).append("/")
    .append(baseDir)
    .append("/")
    .append(loadLetterModel())
    .append("/")    
    .append(getLetterPrefix())
    .append("_1"); 
   
    
    File modelfile = new File(sb.toString());            
    return modelfile.exists();
  }
}
