package app.download;

import android.util.Xml;

import com.DORLAVIO.biaori.mid.bean.ItemTagObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Tag markup of the middle lessons ("<xml><tag name=.. header=..>text</tag>..</xml>") as a list of
 * ItemTagObject: each attribute goes to the setter of the same name, the text to content. The
 * ItemTagObject twin of XmlTagParser; also the parser the senior beans call TagXmlParser.
 */
public class ContentParser {

	/**
	 * Null input gives null; markup that does not parse gives the tags read before the fault.
	 */
	public ArrayList<ItemTagObject> parseTags(String xml) throws IOException {
		if (xml == null) {
			return null;
		}
		ArrayList<ItemTagObject> tags = new ArrayList<ItemTagObject>();
		// The bytes and the parser's input both use UTF-8, so text outside ASCII survives.
		ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes("UTF-8"));
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(in, "UTF-8");
			// Tags are collected at any depth, in document order.
			for (int evt = parser.getEventType(); evt != XmlPullParser.END_DOCUMENT; evt = parser.next()) {
				if (evt == XmlPullParser.START_TAG && "tag".equals(parser.getName())) {
					tags.add(parseTag(parser));
				}
			}
		} catch (XmlPullParserException e) {
			Logger.log("ContentParser: " + e);
		} finally {
			in.close();
		}
		return tags;
	}

	private static ItemTagObject parseTag(XmlPullParser parser) throws IOException, XmlPullParserException {
		ItemTagObject tag = new ItemTagObject();
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			String name = parser.getAttributeName(i);
			try {
				// An attribute "header" calls setHeader(String); an unknown attribute, or one
				// without a String setter, is logged and skipped.
				Method setter = ItemTagObject.class.getMethod(
						"set" + name.substring(0, 1).toUpperCase() + name.substring(1), String.class);
				setter.invoke(tag, parser.getAttributeValue(i));
			} catch (Exception e) {
				Logger.log("ContentParser: no attribute " + name);
			}
		}
		// nextText reads up to this tag's end; a tag with child elements throws here and ends the
		// parse.
		tag.setContent(parser.nextText());
		return tag;
	}
}
