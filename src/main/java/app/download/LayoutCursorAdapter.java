/*
 * Cursor adapter whose newView and newDropDownView inflate a layout resource into the parent
 * without attaching it. Every constructor sets both layouts to the same id, and setLayout or
 * setDropDownLayout can later split them.
 */
package app.download;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LayoutCursorAdapter extends BaseCursorAdapter
{
	private int dropDownLayout;
	private int layout;
	private LayoutInflater inflater;
	
	@Deprecated
	public LayoutCursorAdapter(Context context, int layout, Cursor c)
	{
		super(context,c);
		this.layout=this.dropDownLayout=layout;
		this.inflater=(LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
	}

	public LayoutCursorAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		this.layout=this.dropDownLayout=layout;
		this.inflater=(LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
	}

	public LayoutCursorAdapter(Context context, int layout, Cursor c, int flags) {
		super(context, c, flags);
		this.layout=this.dropDownLayout=layout;
		this.inflater=(LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		return inflater.inflate(layout, parent,false);
	}
	
	@Override
	public View newDropDownView(Context context, Cursor cursor, ViewGroup parent)
	{
		return inflater.inflate(dropDownLayout, parent,false);
	}

	/**
	 * Affects only views inflated after the call, since newView reads the field each time it runs.
	 */
	public void setLayout(int layout)
	{
		this.layout=layout;
	}

	public void setDropDownLayout(int dropDownLayout)
	{
		this.dropDownLayout=dropDownLayout;
	}

}
