package app.download;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Plays a GIF over and over from when it is set; stop holds it and start plays it again.
 */
public class GifImageView extends ImageView {

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Reads the GIF from the stream, which it closes, and plays it. */
	public void setRawResource(InputStream stream) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FileUtils.copy(stream, out);
			// ImageDecoder needs API 28. An animated GIF decodes to an Animatable drawable.
			setImageDrawable(ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(out.toByteArray()))));
			start();
		} catch (IOException e) {
			Logger.log("GifImageView " + e);
		} finally {
			try {
				// The stream is closed on every path, including a failed decode.
				stream.close();
			} catch (IOException e) {
				Logger.log("GifImageView " + e);
			}
		}
	}

	public void start() {
		// A still or empty drawable makes start and stop do nothing.
		if (getDrawable() instanceof Animatable) {
			((Animatable) getDrawable()).start();
		}
	}

	public void stop() {
		if (getDrawable() instanceof Animatable) {
			((Animatable) getDrawable()).stop();
		}
	}

	public void release() {
		stop();
		// The animation is stopped before the drawable is dropped.
		setImageDrawable(null);
	}
}
