/*
 * Turns an XML string into LineItemTagObject items, one per <tag> element in document order.
 * parseTags walks the pull-parser events and hands each tag start to parseTag. parseTag sets every
 * attribute that matches a declared field through that object's set<Name>(String) method, and
 * stores the element's text as content.
 */
package app.download;

import android.text.TextUtils;
import android.util.Xml;

import com.DORLAVIO.biaori.bean.LineItemTagObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlTagParser {

	private ByteArrayInputStream inputStream = null;

	public XmlTagParser() {
		inputStream = null;
	}
	
	public  ArrayList<LineItemTagObject> parseTags(String xmlTagsContent)
	throws IOException {
		ArrayList<LineItemTagObject> tagsList = new ArrayList<LineItemTagObject>();
		Logger.log("xmlContent:" + xmlTagsContent);
		// Null input returns null rather than an empty list.
		if (xmlTagsContent == null && TextUtils.isEmpty(xmlTagsContent)) {
			return null;
		}
		
		// getBytes uses the platform default charset while the parser is told UTF-8; on Android
		// the default is UTF-8.
		inputStream = new ByteArrayInputStream(xmlTagsContent.getBytes());
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					String tag = xmlParser.getName();
					Logger.log("START_DOCUMENT--XmlParseUtils:" + tag);
					if (tag.equals("tag")) {
						tagsList.add(parseTag(xmlParser));
					}
					break;
				case XmlPullParser.END_TAG:
					String tag2 = xmlParser.getName();
					Logger.log("END_DOCUMENT--XmlParseUtils:" + tag2);
					if (tag2.equals("tag")) {
					}
					break;
				}
				evtType = xmlParser.next();
			}
			inputStream.close();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}

		inputStream = null;
		return tagsList;
	}
	
	private static LineItemTagObject parseTag(XmlPullParser xmlParser)
			throws IOException, XmlPullParserException {
		LineItemTagObject lineTagItem = new LineItemTagObject();
		int count = xmlParser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String name = xmlParser.getAttributeName(i);
			String value = xmlParser.getAttributeValue(i);
			Field[] field = lineTagItem.getClass().getDeclaredFields();
			Logger.log("field.length:" + field.length);
			for (int j = 0; j < field.length; j++) {
				String key = field[j].getName();
				Logger.log("name:" + key);
				if (key.contains("serialVersionUID")) {
					continue;
				}
				if (key != null && name.equals(key)) {
					StringBuilder builder = new StringBuilder(key);
					// The first letter is capitalised to form the setter name, so the attribute
					// "time" calls setTime(value).
					String firstLetter = builder.substring(0, 1).toUpperCase();
					String letters = builder.substring(1, key.length());
					key = firstLetter + letters;
					try {
						Method method = lineTagItem.getClass().getMethod(
								"set" + key, String.class);
						method.invoke(lineTagItem, value);
					} catch (Exception e) {
						// A missing or failing setter is printed and that attribute is dropped;
						// parsing continues.
						e.printStackTrace();
					}
					break;
				}
			}
		}
		// nextText reads the element's text and leaves the parser on its end tag, so the caller's
		// next() moves past it.
		String content = xmlParser.nextText();
		lineTagItem.setContent(content);
		Logger.log("lineTagItem:" + lineTagItem.toString());
		return lineTagItem;
	}

}
