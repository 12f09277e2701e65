package app.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.DORLAVIO.biaori.MyApplication;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Pictures of the lesson texts: the built-in icons that tag markup names, and picture files.
 */
public class BitmapLoader {

	/**
	 * Names matched exactly, case included.
	 */
	private static final List<String> ICONS = Arrays.asList("nav", "find", "rev", "caller", "receiver", "recordBtn");

	/** True for the name of a built-in icon, drawn inline; any other name is a picture file. */
	public static boolean isIcon(String name) {
		return ICONS.contains(name);
	}

	public static Bitmap loadResource(int resId) {
		return BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), resId);
	}

	/** The picture at a full path, or null when it can't be read. */
	public static Bitmap loadFile(String path) {
		try {
			InputStream in = new FileInputStream(path);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Logger.log("loadFile " + path + ": " + e);
			return null;
		}
	}
}
