/*
 * Unpacks downloaded pack files into a root folder in the background and reports progress and
 * errors to the Unity object "Main". doInBackground makes repeated passes over the packs held by
 * BundleUnpackInfo, extracting each pack once its file exists with the expected length. Between
 * passes it waits on a monitor for up to five seconds, or until SetEvent wakes it, and it stops
 * when no packs are left. A pack goes either to BundlePatcher or is split into one file per entry;
 * a list of the entry names is then written beside those files and the pack is deleted.
 * SetFinal(true) makes each later pass retire every pack, whatever the outcome, so the loop can
 * end.
 */
package com.callalin.maplem.module;

import android.os.AsyncTask;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AssetBundleUnPacker extends AsyncTask<Void, String, Boolean> {
  private static final String TAG = "UnPacker";
  private static final String UnityObject = "Main";
  private static final String UNPACK = "UNPACK";
  private static final String ERROR = "ERROR";

  private BundleUnpackInfo info;
  private BundlePatcher patcher;

  /**
   * extract waits on this lock between passes; SetEvent notifies it so packs are checked again
   * without waiting out the timeout.
   */
  private final Object _monitor = new Object();
  /**
   * When true, each pack counts as done after one attempt, even if it was missing, incomplete or
   * failed.
   */
  private boolean check_once;

  AssetBundleUnPacker(BundleUnpackInfo info) {
    this.info = info;
  }

  AssetBundleUnPacker SetFinal(boolean final_pack) {
    check_once = final_pack;
    return this;
  }

  AssetBundleUnPacker SetPatcher(BundlePatcher patcher) {
    this.patcher = patcher;
    return this;
  }

  void EnableNotification() {
    info.EnableNotification();
  }

  void SetEvent() {
    synchronized (_monitor) {
      _monitor.notify();
    }
  }

  @Override
  protected Boolean doInBackground(Void... voids) {
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
    return extract();
  }

  private boolean extract() {
    // Having nothing to unpack counts as success, so onPostExecute still reports completion.
    if(info == null || info.isEmpty())
      return true;

    do {
      for (BundleUnpackInfo.PackData pack : info.getPacks()) {
        if(extract(pack.path, pack.length, pack.table) || check_once) {
          info.addDone(pack);
        }
      }
      // Done packs are dropped in one step after the pass, not while getPacks() is being iterated.
      info.removeDone();

      if(info.isEmpty())
        break;

      if(this.isCancelled()) {
        publishProgress(ERROR, "Cancelled UnPack");
        return false;
      }

      try {
        synchronized (_monitor) {
          // Waits at most 5 s (5*1000 ms), and SetEvent ends the wait early; an interruption is
          // ignored and the loop simply runs another pass.
          _monitor.wait(5*1000);
        }
      }
      catch(Exception ignored) {
      }
    } while(true);
    return true;
  }

  private boolean extract(String path, long length, boolean table) {
    File file = new File(path);

    // A missing file, or one whose size differs from the expected length, returns false and stays
    // in the list for a later pass unless check_once is set.
    if(!file.exists())
      return false;

    if(file.length() != length)
      return false;

    Log.d(TAG, "unpacker start " + path);

    String error;
    // When a patcher is set, paths containing "Patch" and ending in ".pak" go to it; all other
    // paths are unpacked. Both return null on success or an error message.
    if(patcher != null && path.contains("Patch") && path.endsWith(".pak"))
      error =  patcher.Patch(file.getPath());
    else
      error = UnPack(file, info.GetRootPath(), table);

    if (error != null) {
      publishProgress(ERROR, error);
      return false;
    }

    publishProgress(UNPACK, Integer.toString(info.doneCount()));

    // The pack is deleted only after success; a failed delete is logged, and the pack still counts
    // as extracted.
    if (file.exists()) {
      if (!file.delete()) {
        Log.w(TAG, "Failed to delete pack " + path);
      }
    }
    return true;
  }

  private static final Charset UTF8 = Charset.forName("UTF-8");
  private static final String UTF8Name = "UTF-8";
  /**
   * After the header, each entry holds a 4-byte little-endian name length, the UTF-8 name, a
   * 4-byte little-endian content length and then the content. Returns null on success or an error
   * message, and the reader is closed on every path.
   */
  private static String UnPack(File file, String root, boolean table) {
    DataInputStream reader = null;

    try {
      reader = new DataInputStream(new FileInputStream(file));
      PackHeader header = new PackHeader(reader);
      // When the header requires it, the stream is reopened so reading starts again at the
      // beginning of the file.
      if (header.resetRequired) {
        reader.close();
        reader = new DataInputStream(new FileInputStream(file));
      }

      int pack_len = header.length;
      // Entries are read while more than pack_off bytes remain. Example: a 1000-byte file with
      // header length 900 gives pack_off 100, so reading stops once 100 or fewer bytes are left.
      int pack_off = (int)file.length() - pack_len;
      // One buffer, capped at 128 KB, holds each name and copies each entry's content; a name
      // longer than the buffer is rejected.
      int string_buffer_len = Math.min(pack_len, 128*1024);
      byte[] buffer = new byte[string_buffer_len];

      List<String> names = new ArrayList<>();
      while(reader.available() > pack_off) {
        int nameLen = readInt(reader);

        if(nameLen > string_buffer_len) {
          return "Failed to read filename from file:" + file.getName() + " nameSize:" + nameLen;
        }

        final int read = reader.read(buffer, 0, nameLen);
        String name = new String(buffer, 0, read, UTF8);
        String target = root + GetRealFileName(name);
        // A name that resolves outside root's directory, for example through ".." parts, is
        // rejected before anything is written.
        if (!isInsideRoot(root, target)) {
          return "Invalid filename in file:" + file.getName() + " name:" + name;
        }
        writePackage(reader, buffer, target);

        names.add(name);
      }

      String path = file.getPath();
      int sep_pos = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
      String name = (sep_pos >= 0) ? path.substring(sep_pos + 1) : path;

      // Example: pack "/d/Patch1.pak" with table false writes its name list to root +
      // "Patch1.pak.asset".
      path = String.format(Locale.getDefault(),"%s%s%s", root, name, table ? ".table" : ".asset");
      return WritePackageList(path, names);
    }
    catch (IOException ex) {
      ex.printStackTrace();
      return "IOException " + ex.toString();
    }
    catch (final Exception ex) {
      ex.printStackTrace();
      return "Exception " + ex.toString();
    }
    finally {
      if (reader != null) {
        try {
          reader.close();
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  private static boolean isInsideRoot(String root, String target) throws IOException {
    // Appending "_" and taking the parent gives the directory that root names or ends in: "/a/b/"
    // gives "/a/b", and "/a/b/x" also gives "/a/b".
    File baseDir = new File(root + "_").getAbsoluteFile().getParentFile();
    if (baseDir == null)
      return false;
    String base = baseDir.getCanonicalPath();
    // The trailing separator keeps a sibling such as "/a/bc" from matching the prefix "/a/b".
    if (!base.endsWith(File.separator))
      base += File.separator;
    return new File(target).getCanonicalPath().startsWith(base);
  }

  private static void writePackage(DataInputStream reader, byte[] buffer, String target) throws IOException {
    File file = new File(target);

    if (file.exists()) {
      if (!file.delete()) {
        Log.w(TAG, "Failed to delete target " + target);
      }
    }

    // The content length follows the name. Any existing target was deleted above, so the new file
    // replaces it.
    int pack_len = readInt(reader);

    try (FileOutputStream out = new FileOutputStream(file)) {
      while (true) {
        // Each read asks for no more than the remaining length, so bytes of the next entry are
        // never consumed. When pack_len reaches 0 the read asks for 0 bytes, returns 0 and the
        // loop ends; end of stream also ends it.
        final int count = reader.read(buffer, 0, Math.min(pack_len, buffer.length));
        if (count > 0) {
          out.write(buffer, 0, count);
          pack_len -= count;
          continue;
        }
        out.flush();
        break;
      }
    }
  }

  /**
   * Writes one UTF-8 name per line. Returns null on success or an error message; a null list
   * writes nothing.
   */
  public static String WritePackageList(final String path, List<String> packageList) {
    PrintWriter writer = null;
    try {
      if (packageList == null) {
        return "packageList is null";
      }
      writer = new PrintWriter(path, UTF8Name);
      for(String name : packageList)
        writer.println(name);
      writer.flush();
      return null;
    }
    catch (IOException ex) {
      ex.printStackTrace();
      return "IOException " + ex.toString();
    }
    catch (final Exception ex) {
      ex.printStackTrace();
      return ex.toString();
    }
    finally {
      if (writer != null)
        writer.close();
    }
  }

  private static Integer readInt(final DataInputStream stream) throws IOException {
    byte[] buffer = new byte[4];
    // One read must deliver all four bytes, and a short read throws. Example: bytes 0x10 0x00 0x00
    // 0x00 read little-endian give 16.
    if (stream.read(buffer) != 4) {
      throw new IOException("Failed to read int");
    }
    return ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getInt();
  }

  private static String GetRealFileName(String fileName) {
    // The "common." prefix is matched case-insensitively and its 7 characters are cut:
    // "Common.a.bin" becomes "a.bin".
    if (fileName.toLowerCase().startsWith("common.")) {
      return fileName.substring(7);
    }
    return fileName;
  }

  @Override
  protected void onProgressUpdate(String... args) {
    // Runs on the UI thread and expects a command plus its data; shorter calls or null values are
    // ignored.
    if(args.length < 2)
      return;

    String command = args[0];
    String data = args[1];

    if(command == null)
      return;
    if(data == null)
      return;

    switch (command) {
      case ERROR:
        UnityPlayer.UnitySendMessage(UnityObject, "OnErrorCallback", data);
        break;
      case UNPACK:
        // Unity receives unpack progress only while the activity has focus; otherwise
        // info.SetProgress() is called instead.
        if(MapleUnityActivity.hasFocus)
          UnityPlayer.UnitySendMessage(UnityObject, "OnUnpackCallback", data);
        else
          info.SetProgress();
        break;
      default:
        break;
    }
  }

  @Override
  protected void onPostExecute(final Boolean result) {
    // Completion "1" is sent whatever value extract returned, including false after an error.
    UnityPlayer.UnitySendMessage(UnityObject, "OnDownloadCompleteCallback", "1");
    Log.d(TAG, "onPostExecute UnitySendMessage(OnDownloadCompleteCallback): Unpack finished");
    if(patcher != null)
      patcher.clear();

    info.SetFinish();
  }
}
