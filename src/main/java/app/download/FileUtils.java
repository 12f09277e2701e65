package app.download;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.DORLAVIO.biaori.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files on the external storage, where the app keeps its resources (/PEP/BiaoRi/...).
 */
public class FileUtils {

	/** Copies the whole stream; neither stream is closed. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		// Neither stream is closed here; the caller closes both.
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		out.flush();
	}

	/** Reads a text file given by its path under the external storage; null when it can't. */
	public static String readFile(Context context, String path, int mode) {
		// The path is taken relative to the external storage root.
		File file = new File(Environment.getExternalStorageDirectory(), path);
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(in, out);
				// The bytes are decoded only after the whole file is read, so a UTF-8 character is
				// never split across buffers.
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Logger.log("readFile " + file + ": " + e);
			// Any IOException, including a missing file, gives null.
			return null;
		}
	}

	/**
	 * The file of an asset (such as mp3/qingyin/a.pepm) under the given folder of the external
	 * storage, copied there from the assets when it is not there yet; null when it can't be had.
	 */
	public static String getFilePath(String name, String dir) {
		// dir and name are joined with no separator, so dir must end with one.
		File file = new File(Environment.getExternalStorageDirectory(), dir + name);
		// A file that already exists is returned as it is, without being compared with the asset.
		if (!file.exists()) {
			try {
				file.getParentFile().mkdirs();
				InputStream in = MyApplication.getInstance().getAssets().open(name);
				try {
					OutputStream out = new FileOutputStream(file);
					try {
						copy(in, out);
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
			} catch (IOException e) {
				Logger.log("getFilePath " + name + ": " + e);
				// A partly written copy is deleted, so the next call copies the asset again
				// instead of using it.
				file.delete();
				return null;
			}
		}
		return file.getAbsolutePath();
	}

	/** The number of entries in a folder. */
	public static int getFileCount(File dir) {
		String[] names = dir.list();
		// list returns null for something that is not a folder or cannot be read, and that counts
		// as 0.
		return names == null ? 0 : names.length;
	}

	/**
	 * The size in bytes of a file, or of all files under a folder, given by its path under the
	 * external storage.
	 */
	public static long getFileSize(String path) {
		return getFileSize(new File(Environment.getExternalStorageDirectory(), path));
	}

	private static long getFileSize(File file) {
		// listFiles is null for a plain file, whose own length is then used.
		File[] children = file.listFiles();
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getFileSize(child);
		}
		return size;
	}

	/** Free bytes on the external storage. */
	public static long getAvailableSpace() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes();
	}
}
