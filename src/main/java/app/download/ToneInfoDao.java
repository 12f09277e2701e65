/*
 * Reads rows of the SOUND_AND_PICTURE table through the db handle from SqliteHelperBase and turns
 * each row into a ToneInfo. queryAll returns a raw cursor over every row; getAllTones and
 * getTonesByType walk it, map each row with readTone and close it. A row holds a sound type, Rome
 * and SoundFile values, and two parallel sets of word, example, sound, gif, picture, translation
 * and Japanese columns.
 */
package app.download;

import android.content.Context;
import android.database.Cursor;

import com.DORLAVIO.biaori.bean.ToneInfo;

import java.util.ArrayList;
import java.util.List;

public class ToneInfoDao extends SqliteHelperBase
{

	/**
	 * 构造函数
	 */
	public ToneInfoDao(Context context)
	{
		super(context);
	}

	// 数据表名
	private static final String TABLE_NAME = "SOUND_AND_PICTURE";
	// 字段id
	private static final String ID = "Id";
	// 发音类型
	private static final String SOUND_TYPE = "SoundType";
	// rome
	private static final String ROME = "Rome";
	// 发音文件
	private static final String SOUND_FILE = "SoundFile";
	// 拼读
	private static final String WORD_PING = "Word_Ping";
	/**
	 * Columns ending in _Ping and those ending in _Pian form two matching sets, which readTone
	 * copies into the ToneInfo's Ping and Pian fields.
	 */
	private static final String EXAMPLE_PING = "Example_Ping";
	private static final String EXAMPLE_SOUND_FILE_PING = "ExampleSoundFile_Ping";
	private static final String SHOW_GIF_PING = "ShowGif_Ping";
	private static final String ORDER_PIC_PING = "OrderPic_Ping";
	private static final String EXAMPLE_TRANSLATE_PING = "ExampleTranslate_Ping";
	private static final String EXAMPLE_JAPANESE_PING = "ExampleJapanese_Ping";
	// 拼写
	private static final String WORD_PIAN = "Word_Pian";
	private static final String EXAMPLE_PIAN = "Example_Pian";
	private static final String EXAMPLE_SOUND_FILE_PIAN = "ExampleSoundFile_Pian";
	private static final String SHOW_GIF_PIAN = "ShowGif_Pian";
	private static final String ORDER_PIC_PIAN = "OrderPic_Pian";
	private static final String EXAMPLE_TRANSLATE_PIAN = "ExampleTranslate_Pian";
	private static final String EXAMPLE_JAPANESE_PIAN = "ExampleJapanese_Pian";

	/**
	 * 查询所有数据，返回游标对象
	 */
	public Cursor queryAll()
	{
		// Returns an open cursor; the caller owns it and must close it, as both methods below do.
		String sql = "SELECT * FROM " + TABLE_NAME + ";";
		return db.rawQuery(sql, null);
	}

	/**
	 * 获取（完整信息）所有音调
	 */
	public List<ToneInfo> getAllTones()
	{
		List<ToneInfo> list = new ArrayList<ToneInfo>();
		Cursor cursor = queryAll();
		logCursor(cursor);
		// moveToNext starts before the first row, so the loop visits each row once; an empty table
		// gives an empty list.
		while (cursor.moveToNext())
		{
			ToneInfo info = readTone(cursor);
			list.add(info);
		}
		cursor.close();
		return list;
	}

	/**
	 * 根据音标类型获得图片、音调等信息
	 * @param type 音标类型
	 */
	public List<ToneInfo> getTonesByType(int type)
	{
		// 返回数组
		List<ToneInfo> list = new ArrayList<ToneInfo>();
		// 临时音调
		ToneInfo temp;
		// 查询全部
		Cursor cursor = queryAll();
		logCursor(cursor);
		Logger.debug("-----------");
		// Filtering by SoundType happens here in Java over every row, not in SQL; a type with no
		// rows gives an empty list.
		while (cursor.moveToNext())
		{
			Logger.debug(cursor.getString(cursor.getColumnIndex(WORD_PING)));
			if (cursor.getInt(cursor.getColumnIndex(SOUND_TYPE)) == type)
			{
				temp = readTone(cursor);
				list.add(temp);
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * Maps the row at the cursor's current position, finding columns by name, so their order in
	 * the table does not matter. Rome and SoundFile go to setRamon and setRamonSound, the _Ping
	 * columns to the setPing setters and the _Pian columns to the setPian setters.
	 */
	private ToneInfo readTone(Cursor cursor)
	{
		ToneInfo info = new ToneInfo();
		int idIdx = cursor.getColumnIndex(ID);
		int id = cursor.getInt(idIdx);
		info.setId(id);
		int soundTypeIdx = cursor.getColumnIndex(SOUND_TYPE);
		int soundType = cursor.getInt(soundTypeIdx);
		info.setSoundType(soundType);
		int romeIdx = cursor.getColumnIndex(ROME);
		String rome = cursor.getString(romeIdx);
		info.setRamon(rome);
		int soundFileIdx = cursor.getColumnIndex(SOUND_FILE);
		String soundFile = cursor.getString(soundFileIdx);
		info.setRamonSound(soundFile);

		int wordPingIdx = cursor.getColumnIndex(WORD_PING);
		String wordPing = cursor.getString(wordPingIdx);
		info.setPingWord(wordPing);
		int exmTextIdx = cursor.getColumnIndex(EXAMPLE_PING);
		String exm = cursor.getString(exmTextIdx);
		info.setPingExmText(exm);
		int exmIdx = cursor.getColumnIndex(EXAMPLE_SOUND_FILE_PING);
		String sound = cursor.getString(exmIdx);
		info.setPingExmSound(sound);
		int gifIdx = cursor.getColumnIndex(SHOW_GIF_PING);
		String gif = cursor.getString(gifIdx);
		info.setPingGif(gif);
		int picIdx = cursor.getColumnIndex(ORDER_PIC_PING);
		String pic = cursor.getString(picIdx);
		info.setPingPic(pic);
		int exmTranslaateIdx = cursor.getColumnIndex(EXAMPLE_TRANSLATE_PING);
		String translate = cursor.getString(exmTranslaateIdx);
		info.setPingExmTranslate(translate);
		int japaneaseIdx = cursor.getColumnIndex(EXAMPLE_JAPANESE_PING);
		String japanease = cursor.getString(japaneaseIdx);
		info.setPingExmJapanese(japanease);

		int wordPianIdx = cursor.getColumnIndex(WORD_PIAN);
		String wordPian = cursor.getString(wordPianIdx);
		info.setPianWord(wordPian);
		int exmPianIdx = cursor.getColumnIndex(EXAMPLE_PIAN);
		String examplePian = cursor.getString(exmPianIdx);
		info.setPianExmText(examplePian);
		int soundPianIdx = cursor.getColumnIndex(EXAMPLE_SOUND_FILE_PIAN);
		String soundPian = cursor.getString(soundPianIdx);
		info.setPianExmSound(soundPian);
		int gifPianIdx = cursor.getColumnIndex(SHOW_GIF_PIAN);
		String gifPian = cursor.getString(gifPianIdx);
		info.setPianGif(gifPian);
		int picPianIdx = cursor.getColumnIndex(ORDER_PIC_PIAN);
		String picPian = cursor.getString(picPianIdx);
		info.setPianPic(picPian);
		int exmTranslatePianIdx = cursor.getColumnIndex(EXAMPLE_TRANSLATE_PIAN);
		String translatePian = cursor.getString(exmTranslatePianIdx);
		info.setPianExmTranslate(translatePian);
		int japanesePianIdx = cursor.getColumnIndex(EXAMPLE_JAPANESE_PIAN);
		String japanesePian = cursor.getString(japanesePianIdx);
		info.setPianExmJapanese(japanesePian);
		return info;
	}

}
