/*
 * Turns a JSON grammar document into lists of LineGramObject. parse files the groups of the first
 * "content" entry under the conversation key, and those of every later entry into one text list.
 * getGroups and getGrams hand these lists back. The folder-sign methods read the same parsed JSON,
 * so they report no sign until parse has run.
 */
package app.download;

import android.util.Log;

import com.DORLAVIO.biaori.bean.LineGramDataObject;
import com.DORLAVIO.biaori.bean.LineGramObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GramDataParser {
	/**
	 * Holds at most the two keys CONVERSATION_CONTENT_KEY and TEXT_CONTENT_KEY, and is null until
	 * parse runs.
	 */
	private Map<String, ArrayList<LineGramObject>> groups;
	
	private JSONObject json;
	private Hashtable<Object, Object> dataMap;
	private int groupCount;
	
	private ArrayList<Map<String, String>> dataList;
	public static final String CONVERSATION_CONTENT_KEY = "CONVERSATION_CONTENT";
	public static final String TEXT_CONTENT_KEY = "TEXT_CONTENT";

	/**单本的Folder Sign。
	 * */
	private String cachedSign = "";

	/**
	 * Starts a new groups map on each call. For example, content entries holding 2, 1 and 2 groups
	 * give a conversation list of 2 and a text list of 3. Only JSONException is caught; a missing
	 * key such as "content" throws out of the method.
	 */
	public void parse(String gramStr) {
		try {
			json = new JSONObject(gramStr);
			dataMap = JsonHelper.parseHashtable(json);	
			
			groups = new HashMap<String, ArrayList<LineGramObject>>();
			ArrayList<Map<String, Object>> datas;
			datas = (ArrayList<Map<String, Object>>)dataMap.get("content");
			for(int i = 0; i < datas.size(); i++) {
				Map<String, Object> obj = datas.get(i);
				// Every entry after the first adds to the one text list.
				ArrayList<LineGramObject> data = i > 0 && groups.containsKey(TEXT_CONTENT_KEY)
						? groups.get(TEXT_CONTENT_KEY) : new ArrayList<LineGramObject>();
				ArrayList<Map<String, Object>> groupList;
				groupList = (ArrayList<Map<String, Object>>)obj.get("firstgroup");
				groupCount = groupList.size();
				
				for(int j = 0; j < groupCount; j++) {
					LineGramObject gram = new LineGramObject();
					String groupContent = groupList.get(j).get("secondcontent").toString();
					String wordtype = groupList.get(j).get("wordtype").toString();
					dataList = (ArrayList<Map<String, String>>)groupList.get(j).get("data");
					ArrayList<LineGramDataObject> dataContent = parseData(dataList);
					
					gram.setLinetype("");
					gram.setWordtype(wordtype);
					gram.setGroupContent(groupContent);
					gram.setData(dataContent);
					
					data.add(gram);
					
					String type;
					// 第一组为对话，其余为正文
					if(i == 0)
					{
						type = CONVERSATION_CONTENT_KEY;
					} else {
						type = TEXT_CONTENT_KEY;
					}
					// The put runs once per group, so an entry with an empty firstgroup adds no
					// key, and the next text entry then starts its own list.
					groups.put(type, data);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Copies the wordtype, linetype and content of each map, in order; an empty list gives an
	 * empty result.
	 */
	private ArrayList<LineGramDataObject> parseData(ArrayList<Map<String, String>> datas) {
		ArrayList<LineGramDataObject> result = new ArrayList<LineGramDataObject>();
		
		for(int i = 0; i < datas.size(); i++) {
			LineGramDataObject obj = new LineGramDataObject();
			Map<String, String> item;
			item = datas.get(i);
			
			String wordType = item.get("wordtype");
			String lineType = item.get("linetype");
			String content = item.get("content");
			
			obj.setWordtype(wordType);
			obj.setLinetype(lineType);
			obj.setContent(content);
			
			result.add(obj);
		}
		return result;
	}
	
	/**得到转换后的数据. 
	 * */
	public Map<String, ArrayList<LineGramObject>> getGroups()
	{
		return groups;
	}

	/** The conversation's grammar, then the text's. */
	public ArrayList<LineGramObject> getGrams() {
		// Builds a new list on each call, conversation groups before text groups; it is empty if
		// parse has not run.
		ArrayList<LineGramObject> grams = new ArrayList<LineGramObject>();
		if (groups != null) {
			for (String key : new String[] { CONVERSATION_CONTENT_KEY, TEXT_CONTENT_KEY }) {
				if (groups.containsKey(key)) {
					grams.addAll(groups.get(key));
				}
			}
		}
		return grams;
	}
	
	//得到单本ID.
	public String getCachedSign() {
		if("".equals(cachedSign) || cachedSign == null)
		{
			return null;
		}
		return cachedSign;
	}
	
	//如果数据里包含folder_sign则返回true,否则返回false.
	public boolean hasFolderSign()
	{
		// False before parse has run, or when the top-level JSON lacks folder_sign.
		boolean result = true;
		if(dataMap == null)
		{
			result = false;
		}
		else if(!dataMap.containsKey("folder_sign"))
		{
			result = false;
			Log.d("isNewResAndAvailable", "no key...");
		}
		return result;
	}
	
	public String getFolderSign()
	{
		String result = null;
		
		if(hasFolderSign())
		{
			try {
				// Read from json, not dataMap; the empty-string prefix turns any value, such as a
				// number, into text.
				result = "" + json.get("folder_sign");
			} catch (JSONException e) {
				e.printStackTrace();
				result = null;
			}
		}
		
		return result;
	}
}
