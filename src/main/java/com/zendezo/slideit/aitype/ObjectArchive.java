package com.zendezo.slideit.aitype;

import android.content.Context;
import android.util.Log;

import com.app.storage.StorageException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Reads and writes files in app-private storage. Open and read/write failures are logged and
 * rethrown as StorageException.
 */
public class ObjectArchive {

  private Context context;

  public ObjectArchive(Context context) {

    // Holds the application context, so the archive doesn't keep the caller's activity alive.
    this.context = context.getApplicationContext();
  }

  /**Stores a serializable object to the specified file.
   *
   * @param object The object to store.
   * @param file The file to which to store the object.
   * @throws StorageException If the file could not be opened or if there was a failure while
   *  storing the object to the file.
   */
  public void saveObject(Object object, String file)
      throws StorageException {

    File theFile = context.getFileStreamPath(file);
    try {
      if (!theFile.exists()) {
        theFile.createNewFile();
      } else if (!theFile.canRead() || !theFile.canWrite()) {
        theFile.delete();
        theFile.createNewFile();
      }
    } catch (Exception e) {
      Log.e("ZENDEZO", "Failed to open file for archiving: " + file + ", exists="
          + theFile.exists() + ", size=" + theFile.length()
          + ", canRead=" + theFile.canRead() + ", canWrite"
          + theFile.canWrite(), e);
      throw new StorageException(
          "Failed to open file for archiving: " + file, e);
    }
    FileOutputStream fos = null;
    try {
      // MODE_PRIVATE replaces any earlier content of the file.
      fos = context.openFileOutput(file, Context.MODE_PRIVATE);
    } catch (Exception e) {
      Log.e("ZENDEZO", "Failed to open file for archiving: " + file, e);
      throw new StorageException(
          "Failed to open file for archiving: " + file, e);
    }
    try {
      // The object must be serializable; otherwise writeObject fails, and the failure surfaces as
      // StorageException.
      new ObjectOutputStream(fos).writeObject(object);
    } catch (Exception e) {
      Log.e("ZENDEZO", "Failed to output object to file: " + file, e);
      throw new StorageException("Failed to output object to file: " + file, e);
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (Exception e) {
          Log.e("ZENDEZO",
              "Failed closing inputStream while writing file: " + file, e);
        }
      }
    }
  }

  /**Store data to a file.
   * @param data The data to store.
   * @param offset The position in the data to start storing.
   * @param length How many bytes to store.
   * @param file The file to write to.
   * @throws StorageException If there was a failure writing to the file.
   */
  public void saveBytes(byte[] data, int offset, int length, String file)
      throws StorageException {

    FileOutputStream fos = null;
    try {
      fos = context.openFileOutput(file, Context.MODE_PRIVATE);
    } catch (Exception e) {
      Log.e("ZENDEZO", "Failed to open file for archiving: " + file, e);
      throw new StorageException(
          "Failed to open file for archiving: " + file, e);
    }
    try {
      // Writes length bytes starting at offset. A range outside data throws and is reported.
      fos.write(data, offset, length);
    } catch (Exception e) {
      Log.e("ZENDEZO", "Failed to output data to file: " + file, e);
      throw new StorageException("Failed to output data to file: " + file, e);
    } finally {
      if (fos != null) {
        try {
          fos.close();
          // Success is logged only if close succeeds. A close failure is ignored.
          Log.i("ZENDEZO", file + " (" + length + " bytes) saved successfully");
        } catch (Exception e) {
        }
      }
    }
  }

  /**Loads a byte array from the specified file.
   *
   * @param file The file from which to read the data.
   * @return The bytes stored in the specified file.
   * @throws StorageException If the file could not be opened or if there was a failure while
   *  reading the data from the file.
   */
  public byte[] loadBytes(String file) throws StorageException {

    FileInputStream fis = null;
    try {
      fis = context.openFileInput(file);
    } catch (FileNotFoundException e) {
      Log.e("ZENDEZO", "Failed to open file for restoring: " + file, e);
      throw new StorageException("Failed to open file for restoring: " + file,
          e);
    }
    try {
      // Size comes from available() on a local private file, and the bytes are filled by one read.
      int size = fis.available();
      byte[] bytes = new byte[size];
      fis.read(bytes);
      Log.i("ZENDEZO", file + " (" + size + " bytes) loaded successfully");
      return bytes;
    } catch (Exception e) {
      Log.e("ZENDEZO", "Failed to load data from file: " + file, e);
      throw new StorageException("Failed to load data from file: " + file, e);
    } finally {
      try {
        fis.close();
      } catch (Exception e) {
        Log.e("ZENDEZO", "Failed to close file: " + file, e);
      }
    }
  }

  /**Loads an object from the specified file.
   *
   * @param file The file from which to read the object.
   * @return The object stored in the specified file, or null if the object file is not found.
   * @throws StorageException If the file could not be opened or if there was a failure while
   *  reading the object from the file.
   */
  public Object loadObject(String file) throws StorageException {

    Object result = null;
    File theFile = context.getFileStreamPath(file);
    // A missing file returns null. An existing but unreadable file also returns null, without an
    // exception.
    if (!theFile.exists()) {
      Log.e("AItype Filemanager", "requested file doesn't exist: " + file);
    } else if (theFile.canRead()) {
      FileInputStream fis = null;
      try {
        fis = context.openFileInput(file);
      } catch (Exception e) {
        Log.e("ZENDEZO", "Failed to open object file: " + file, e);
        throw new StorageException("Failed to open object file: " + file, e);
      }
      try {
        ObjectInputStream ois = new ObjectInputStream(fis);
        result = ois.readObject();
        ois.close();
      } catch (Exception e) {
        Log.e("ZENDEZO", "Failed to load object from file: " + file, e);
        throw new StorageException("Failed to load object from file: " + file,
            e);
      } finally {
        try {
          fis.close();
        } catch (Exception e) {
          Log.e("ZENDEZO", "Failed to close file: " + file, e);
        }
      }
    }
    return result;
  }

  public boolean hasFile(String file) {

    File theFile = context.getFileStreamPath(file);

    // Returns false rather than throwing when no path is resolved.
    return theFile == null ? false : theFile.exists();
  }
}
