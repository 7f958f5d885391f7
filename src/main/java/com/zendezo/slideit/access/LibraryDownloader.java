/*
 * Background thread that sends a remote endpoint the MD5 of the saved library package (0 when no
 * file exists) and the package name, then acts on the four-character status that starts the reply.
 * "0001" means the rest of the stream is written to the file, and a hash and time go into the
 * MobiLibHash preferences. "0002" ends the run without writing. The outcome reaches the handler in
 * msg.arg1: 0 for a request failure, 1 for a save failure, 2 otherwise.
 */
package com.zendezo.slideit.access;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class LibraryDownloader extends Thread{
	
	final MobirooActivity activity;
	
    Handler handler;
    
    LibraryDownloader(MobirooActivity activity, Handler handler) {
        super();
        this.activity = activity;
        this.handler = handler;
    }
    
    public void run(){   
        HttpURLConnection connection = null;
        
        // One message is obtained up front and sent once, on whichever path ends the run.
        Message msg = handler.obtainMessage();
        byte buffer[] = null;
        
        File f = new File(
                activity.instance.getFilesDir().toString() + "/"
                + "MobirooLibraries.apk");
        
        StringBuilder urlString = new StringBuilder(
                "http://mobile.mobiroo.com/appLibrary.aspx?");
        try {
            urlString.append("md5=");
            if(f.exists()) {
                // available() is taken as the file size and the whole file is read in a single
                // call.
                FileInputStream is = new FileInputStream(f);
                int fileSize = is.available();
                byte fileData[] = new byte[fileSize];
                is.read(fileData);
                is.close();
                
                urlString.append(MobirooActivity.md5(fileData));
            }
            else {
                urlString.append(0);
            }
            
            urlString.append("&p=");
            urlString.append(activity.instance.getPackageName());
            
            URL url = new URL(urlString.toString());           
            connection = (HttpURLConnection)url.openConnection();

            InputStream input = connection.getInputStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            
            // The first four bytes are the status code; the rest of the stream is read only for
            // "0001".
            byte responseCode[] = new byte[4];
            input.read(responseCode, 0, 4);
            String response = new String(responseCode);
            
            if(response.compareTo("0001") == 0) {
                Log.e("MobirooActivity", "Writing to file");
                byte data[] = new byte[2048];
                int readSize = 0;
                while ((readSize = input.read(data, 0, data.length)) != -1) {
                    output.write(data, 0, readSize);
                }
                output.flush();

                buffer = output.toByteArray();

                input.close();
                output.close();
                
            }
            if(response.compareTo("0002") == 0) {
                msg.arg1 = 2;
                handler.sendMessage(msg);
                connection.disconnect();
                return;
            }
            
        }
        catch(Exception e) {
        	e.printStackTrace();
        	// Request failures store their message on the activity for display and report arg1 0.
        	activity.error_msg = e.getMessage();
            msg.arg1 = 0;
            handler.sendMessage(msg);
            return;
        } finally {
            // Runs on every exit from the try, including the early returns, so the connection is
            // always released.
            if(connection != null)
                connection.disconnect();
        }
        
        // Only a "0001" reply fills buffer; any other code except "0002" leaves it null, so the
        // write below throws and the catch reports arg1 1.
        try {
            if(f.exists())
                f.delete();
            
            f.createNewFile();
            FileOutputStream fos = new FileOutputStream(f);
            try {
                fos.write(buffer);
                fos.flush();
            } finally {
                fos.close();
            }
            
            long now = System.currentTimeMillis();
            
            buffer[0] = (byte)(0xFF & now);
            
            String hash = MobirooActivity.md5(buffer);
            
            SharedPreferences preferences = activity.getSharedPreferences("MobiLibHash", Context.MODE_PRIVATE);
            preferences.edit().putString("MobiLibHash", hash).commit();
            preferences.edit().putLong("MobiLibHashTime", now).commit();
        }
        catch(Exception e) {
        	activity.error_msg = e.getMessage();
            msg.arg1 = 1;
            handler.sendMessage(msg);
            e.printStackTrace();
            return;
        }
        // Reached only after the file and both preference values have been saved.
        msg.arg1 = 2;
        handler.sendMessage(msg);
    }
}
