package app.download;

/**
 * A snapshot of a download task that the download service hands to its listeners: the unit's
 * url_identifier, the header it belongs to (tag = its holder key, headId = its index) and the
 * transfer's state.
 */
public class DownloadEvent {
	/**
	 * The worker fills this with the task id.
	 */
	public String urlIdentifier;
	public String taskUrl;
	public String filePath;
	public String fileName;
	public int priority;
	public int status;
	public int errorCode;
	public long totalSize;
	public long downloadedBytes;
	/**
	 * Bytes per second, smoothed by the worker.
	 */
	public long speed;
	public String tag;
	public String headId;
	public String extraInfo3;
	public int eventId;
	public String eventName;
}
