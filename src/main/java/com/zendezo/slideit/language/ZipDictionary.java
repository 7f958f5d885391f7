/*
 * Extracts one language's .dat dictionary into the app's private "databases" directory from a zip
 * bundled as an asset. extractDictionary copies the asset there as dictionary.zip if that file is
 * absent, scans the entries for the first match and writes it as dictName plus ".dat". It then
 * deletes the zip whatever the outcome. Both public methods are static synchronized on the class,
 * so an extraction and a delete never interleave.
 */
package com.zendezo.slideit.language;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipDictionary {

    private static final String TAG = "ZipDictionary";

    private static final boolean checkZipFileExists(String filePath){
        boolean result = false;
        try{
            String name = "dictionary.zip";
            // filePath must end with a separator, because the name is appended directly; any
            // exception counts as the file being absent.
            String path = filePath+name;
            File file = new File(path);
            if (file != null && file.exists() && file.isFile()){
                result = true;
            }
        }catch (Exception ex){
        }
        return(result);
    }

    private static final void copyZipFile(Context context, String filePath) {
        InputStream in = null;
        FileOutputStream fileOutput = null;
        try {
            // the zipped dictionaries ship as an asset with a different extension
            in = context.getAssets().open("dictionary.mp3");

            String name = "dictionary.zip";
            String path = filePath+name;

            File tempFile = new File(path);
            // false overwrites, so a leftover partial copy is replaced rather than appended to.
            fileOutput = new FileOutputStream(tempFile,false);
            int numberOfBytesRead = 0;
            byte[] buffer = new byte[512];
            // The loop ends when read returns -1 at end of stream. Copy errors are only logged, so
            // a truncated zip can remain and make new ZipFile fail in the caller.
            while ((numberOfBytesRead = in.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, numberOfBytesRead);
            }
            fileOutput.flush();
        } catch (Exception ex) {
            Log.e(TAG,"Failed copyZipFile "+ex.getMessage());
        } finally {
            try {
                if (fileOutput != null) {
                    fileOutput.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    public static final synchronized void deleteDictionaryZip(Context context) {
        try {
            // This is the same path extractDictionary builds; a missing file is not an error.
            String path = context.getDir("databases", 0).getPath() + "/dictionary.zip";
            File file = new File(path);
            if (file != null && file.exists() && file.isFile()) {
                file.delete();
            }
        } catch (Exception ex) {
        }
    }

    public static final synchronized void extractDictionary(Context context, String dictName) {
        boolean bFileCreated = false;
        String filePath = null;
        InputStream in = null;
        ZipFile zipFile = null;
        try {
            // getDir creates the private directory if needed, and the trailing "/" is what
            // checkZipFileExists and the later concatenations rely on.
            String path = context.getDir("databases", 0).getPath() + "/";
            boolean checkFileExists = checkZipFileExists(path);
            if (!checkFileExists) {
                copyZipFile(context, path);
            }
            String zipPath = path + "dictionary.zip";
            zipFile = new ZipFile(zipPath);

            Enumeration entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                Object obj = entries.nextElement();
                if (obj != null && obj instanceof ZipEntry) {

                    ZipEntry zipEntry = (ZipEntry) obj;
                    if (!zipEntry.isDirectory()) {

                        String entryName = zipEntry.getName();
                        // Names shorter than three characters are skipped, since substring(0, 3)
                        // would throw on them.
                        if (TextUtils.isEmpty(entryName) || entryName.length() < 3) {
                            continue;
                        }
                        String charset = entryName.substring(0, 3);
                        // Matches on the first three characters plus the .dat suffix; for example,
                        // dictName "eng" accepts "eng_main.dat" and writes it as eng.dat. Only the
                        // first such entry is used, and when no entry matches, no file is written.
                        if (charset.equals(dictName) && entryName.endsWith(".dat")) {
                            String fileDat = dictName + ".dat";
                            filePath = path + fileDat;
                            in = zipFile.getInputStream(zipEntry);
                            bFileCreated = SlideItUtil.copyStreamToFile(in, filePath);
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Failed extractDictionary " + ex.getMessage());
            // The target .dat is deleted only if the failure came after a match set filePath and
            // before the copy reported success.
            if (!bFileCreated) {
                try {
                    if (!TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        file.delete();
                    }
                } catch (Exception e) {
                }
            }
        } finally {
            try {
                // Runs after every outcome, so each call copies the asset again.
                deleteDictionaryZip(context);
                if (in != null) {
                    in.close();
                }
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (Exception ex) {
            }
        }

    }
}
