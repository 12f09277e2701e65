package app.download;

import java.io.Reader;

/**
 * A replace filter: reads the input chunk by chunk and passes each chunk
 * through the replacer before handing out its characters.
 *
 *@see BaseFilterReader
 */
public final class ReplacingReader
	extends BaseFilterReader
	implements ReaderWrapper
{
	/** replacement buffer */
	private String pending = null;

	/**
	 * Creates a new ReplacingReader object.
	 */
	public ReplacingReader()
	{
	}

	/**
	 * Creates a new ReplacingReader object.
	 *
	 *@param r the reader to process.
	 */
	public ReplacingReader(final Reader r)
	{
		super(r);
	}

	/**
	 * Returns the next filtered character.
	 *
	 *@return The next character, or -1 at the end of the input.
	 */
	@Override
	public final int read()
	{
		// Drop an empty pending buffer before doing anything else.
		if(this.pending != null && this.pending.length() == 0)
		{
			this.pending = null;
		}

		int ch;

		if (this.pending != null)
		{
			ch = this.pending.charAt(0);
			this.pending = this.pending.substring(1);

			if (this.pending.length() == 0)
			{
				this.pending = null;
			}
		}
		else
		{
			// Spawn off the next refill cycle.
			// "pending" is now filled with new data.
			this.pending = this.readLine();
			// A null or empty line from readLine ends the stream with -1.
			if (this.pending == null || this.pending.length() == 0)
			{
				ch = -1;
			}
			else
			{
				this.pending = this.getReplacer().replace(this.pending);
				// Recurses so replaced text goes through the buffer path; if replace returns an
				// empty string, the first check drops it and the next line is read.
				return this.read();
			}
		}

		return ch;
	}

	@Override
	public Reader wrapReader(Reader r){
		// The wrapper reads from r but shares this reader's replacer.
		ReplacingReader n = new ReplacingReader(r);
		n.setReplacer(this.getReplacer());
		return n;
	}
}
