/*
 * Represents one download record and drives its lifecycle. TaskCursorReader copies a database row
 * into the task's fields, and saveNew and saveCurrent write those fields back through
 * DownloadDatabase. startTask uses the numeric status to decide whether to hand the task to
 * DownloadManager; submitWorker then runs a DownloadWorker on the executor given to
 * setExecutorHandler, so that call has to come first. Status changes reach the task's own listener
 * and the CallbackHolder callback as DownloadEvent snapshots, only when the status differs from
 * lastStatus.
 */
package app.download;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class DownloadTask {

    /**
     * Codes accepted by describeNetworkError; any other value maps to the generic connectivity
     * message.
     */
    public static final int NET_OK = 1;
    public static final int NET_ERROR_NO_CONNECTION = 2;
    public static final int NET_ERROR_MOBILE_SIZE_LIMIT = 3;
    public static final int NET_ERROR_MOBILE_RECOMMENDED_LIMIT = 4;
    public static final int NET_ERROR_ROAMING = 5;
    public static final int NET_ERROR_NETWORK_TYPE_DISALLOWED = 6;
    public static final int NET_ERROR_BLOCKED = 7;

    /* status that was last dispatched to listeners */
    public int lastStatus;

    /* Database row data cursor reader */
    public static class TaskCursorReader {

	    private Context context;
	    private Cursor cursor;
	    public TaskCursorReader(Context context, Cursor cursor){
		    this.context = context;
		    this.cursor = cursor;
	    }

	    /**
	     * Builds a task bound to this reader's context and the given listener, then fills it from
	     * the cursor's current row, so the cursor must already be positioned on a row.
	     */
	    public DownloadTask readTask(DownloadListener downloadListener) {
	    	DownloadTask task = new DownloadTask(context, downloadListener);

		    fillTask(task);
		    return task;
	    }

	    /**
	     * Copies each column into the matching field; plus_info_1, 2 and 3 become tag, headId and
	     * extraInfo3, and empty text columns become null through readString.
	     */
	    public void fillTask(DownloadTask task)
	    {
		    task.rowId = this.readLong( "_id" );
		    task.taskId = this.readString( "task_id" );
		    task.taskUrl = this.readString( "task_url" );
		    task.priority = this.readInt( "task_priority" );
		    task.filePath = this.readString( "file_path" );
		    task.targetName = this.readString( "target_name" );
		    task.errorCode = this.readInt( "error_code" );
		    task.totalBytes = this.readLong( "total_bytes" );
		    task.downloadedBytes = this.readLong( "downloaded_bytes" );
		    task.fileName = this.readString( "task_filename" );
		    task.tag = this.readString( "plus_info_1" );
		    task.headId = this.readString( "plus_info_2" );
		    task.extraInfo3 = this.readString( "plus_info_3" );

		    synchronized (this)
		    {
			    task.status = this.readInt( "task_status" );
			    // paused follows only status 198; the other codes isPaused treats as paused (193,
			    // 196) leave it false here.
			    if ( task.status == 198 )
				    task.paused = true;
			    else
				    task.paused = false;
		    }

	    }

	    private String readString( String column )
	    {
		    // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the
		    // column, so every listed column must be in the query's projection.
		    int index = cursor.getColumnIndexOrThrow(column);
		    String result = this.cursor.getString(index);
		    // Null and empty strings both come back as null, so callers check only for null.
		    if( TextUtils.isEmpty(result) )
			    return null;
		    else
			    return result;
	    }

	    private Integer readInt( String column )
	    {
		    return this.cursor.getInt(cursor.getColumnIndexOrThrow(column));
	    }

	    private Long readLong( String column )
	    {
		    return this.cursor.getLong(cursor.getColumnIndexOrThrow(column));
	    }
    }

    public long rowId;//used to handle database

    /* task information */
    public String taskId;

    public String taskUrl;

    public String filePath;

    public String targetName;

    public String fileName;

    public int errorCode;

    public long totalBytes;

    public long downloadedBytes;

	public String tag;

	public String headId;

	public String extraInfo3;

    public int priority;

    public boolean paused = false;
    public volatile int status;

	public long createTime;
	public long lastUpdateTime;

	/*thread stuff*/
    private Handler handler;
    private Future<String> future;
    private ExecutorService executor;
    private DownloadWorker worker = null;
	public DownloadListener listener = null;
	private DownloadDatabase taskDatabase;
	private Context context;

    /**
     * Fetches the database instance for the given context; createEmpty passes a null context and
     * listener.
     */
    private DownloadTask(Context context, DownloadListener listener)
    {
    	this.context = context;
	    this.listener = listener;
	    taskDatabase = DownloadDatabase.getInstance(this.context);
    }

	/**
	 * Same write as saveCurrent, but stores -1 in place of the live status.
	 */
	public void saveNew(){
		this.taskDatabase = DownloadDatabase.getInstance(this.context);
		this.taskDatabase.save(this.taskId,
				this.totalBytes,
				this.downloadedBytes,
				this.errorCode,
				-1,
				this.filePath,
				this.targetName,
				this.fileName,
				this.lastUpdateTime);
	}
	public void saveCurrent(){
		this.taskDatabase = DownloadDatabase.getInstance(this.context);
		this.taskDatabase.save(this.taskId,
				this.totalBytes,
				this.downloadedBytes,
				this.errorCode,
				this.status,
				this.filePath,
				this.targetName,
				this.fileName,
				this.lastUpdateTime);
	}
    public static DownloadTask createEmpty(){
	    return new DownloadTask(null, null);
    }

    /**
     * Identity is the taskId alone; the other task's taskId must be non-null, or equals throws
     * NullPointerException.
     */
    @Override
    public boolean equals(Object other)
    {
        if(other instanceof DownloadTask)
        {
	        return ((DownloadTask)other).taskId.equals(this.taskId);
        }
        return false;
    }

	/**
	 * Only statuses 0, 190, 192 and 203 let startTask proceed.
	 */
	private synchronized boolean canStart(){
		switch (status){
			case 0:
			case 190:
			case 192:
			case 203:
				return true;
			default:
				return false;
		}
	}

	public synchronized boolean isDeleted(){
		if(197 != this.status){
			return false;
		}
		return false;
	}

	/**
	 * Maps a NET_* code to readable text; for example NET_ERROR_ROAMING (5) gives the roaming
	 * message.
	 */
	public String describeNetworkError(int error){
		switch (error){
			case NET_ERROR_BLOCKED:
				return "network is blocked for requesting application";
			case NET_ERROR_MOBILE_SIZE_LIMIT:
				return "download size exceeds limit for mobile network";
			case NET_ERROR_MOBILE_RECOMMENDED_LIMIT:
				return "download size exceeds recommended limit for mobile network";
			case NET_ERROR_NO_CONNECTION:
				return "no network connection available";
			case NET_ERROR_ROAMING:
				return "download cannot use the current network connection because it is roaming";
			case NET_ERROR_NETWORK_TYPE_DISALLOWED:
				return "download was requested to not use the current network type";
			default:
				return "unknown error with network connectivity";
		}
	}

    /**
     * The handler is passed to every DownloadWorker that submitWorker creates.
     */
    public void setExecutorHandler(ExecutorService newExecutor, Handler networkHandler){
        this.executor = newExecutor;
	    handler = networkHandler;
    }

    /**
     * A task counts as running while it has a future that is not done. An unstartable status is
     * pushed to any existing worker, and the task is removed from DownloadManager. A running task
     * only gets the status pushed to its worker. Otherwise the task is added to the manager, for
     * example status 192 with a finished future.
     */
    public void startTask(){
    	boolean running = future != null;
    	if(future != null && future.isDone()){
    		running = false;
	    }
	    if(!canStart()){
			if(worker != null){
				worker.setStatus(status);
			}
    		DownloadManager.getInstance().removeTask(this.taskId);
    		return;
	    }
	    if(running){
		    if(worker != null){
			    worker.setStatus(status);
		    }
		    return;
	    }
	    DownloadManager.getInstance().addTask(this);
	    this.notifyStatusChanged();
    }

	/**
	 * Unlike canStart, status 0 submits nothing here; each submission replaces worker and future
	 * with new ones.
	 */
	void submitWorker(){

		switch(status){
			case 190:
			case 192:
			case 203:
				this.worker = new DownloadWorker(this.context, this, handler);
				this.future = executor.submit(this.worker);
				return;
		}
	}

	/**
	 * Skips repeats and status 197. Because 197 never updates lastStatus, going from 192 to 197
	 * and back to 192 dispatches nothing.
	 */
	public void notifyStatusChanged(){
		if(lastStatus != status && status != 197){
			lastStatus = status;
			dispatchStatus();
		}
	}
	/**
	 * Copies the fields listeners need; taskId travels as urlIdentifier, and rowId and the
	 * timestamps are not included.
	 */
	DownloadEvent toSnapshot(){
		DownloadEvent snapshot = new DownloadEvent();
		snapshot.urlIdentifier = this.taskId;
		snapshot.taskUrl = this.taskUrl;
		snapshot.filePath = this.filePath;
		snapshot.priority = this.priority;
		snapshot.status = this.status;
		snapshot.totalSize = this.totalBytes;
		snapshot.downloadedBytes = this.downloadedBytes;
		snapshot.errorCode = this.errorCode;
		snapshot.fileName = this.fileName;
		snapshot.tag = this.tag;
		snapshot.headId = this.headId;
		snapshot.extraInfo3 = this.extraInfo3;
		return snapshot;
	}
	/**
	 * The listener is called before the callback, so a RemoteException from the listener also
	 * skips the callback; the exception is printed, not rethrown.
	 */
	private void dispatchStatus(){
		if(listener == null && CallbackHolder.getCallback() == null){
			return;
		}
		DownloadEvent snapshot = toSnapshot();

		try{
			if(listener != null ) listener.onEvent(snapshot);
			if(CallbackHolder.getCallback() != null) CallbackHolder.getCallback().onStatusChanged(snapshot);
		}catch (RemoteException ee){
			ee.printStackTrace();
		}
	}

    private boolean isPaused(){
    	switch (status){
		    case 193:
		    case 196:
		    case 198:
		    	return true;
		    default:
			   return false;
	    }
    }

	/**
	 * Re-reads this task's row by taskId and overwrites its fields. If no row matches, reading the
	 * unpositioned cursor throws, and the exception is printed. Fields copied before a failure
	 * keep their new values, and the cursor is always closed.
	 */
	public void reload()
	{
		try
		{
			Cursor c = taskDatabase.query(null, "task_id=?", new String[]{ this.taskId });
			if(c != null)
			{
				try
				{
					c.moveToFirst();
					TaskCursorReader reader = new TaskCursorReader(this.context, c);
					reader.fillTask(this);
				}finally
				{
					c.close();
				}
			}
		}catch (Exception ee){
			ee.printStackTrace();
		}
	}
}
