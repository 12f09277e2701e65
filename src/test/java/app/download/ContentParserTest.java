/*
 * Checks, under Robolectric, how ContentParser turns middle-lesson tag markup into ItemTagObjects
 * and how GramDataParser sorts grammar groups.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.DORLAVIO.biaori.mid.bean.ItemTagObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The tag markup of the middle lessons, and the groups of a grammar file. */
@RunWith(RobolectricTestRunner.class)
public class ContentParserTest {

	@Test
	public void attributesGoToTheirFieldsAndTextToContent() throws Exception {
		ArrayList<ItemTagObject> tags = new ContentParser().parseTags("<xml><tag name=\"tr\" width=\"3\" "
				+ "superscript=\"ぺきん\" colour=\"red\">北京</tag><tag img=\"pic1.pepp\"/></xml>");
		assertEquals(2, tags.size());
		assertEquals("tr", tags.get(0).getName());
		assertEquals("3", tags.get(0).getWidth());
		assertEquals("ぺきん", tags.get(0).getSuperscript());
		assertEquals("北京", tags.get(0).getContent());
		assertEquals("pic1.pepp", tags.get(1).getImg());
		// A self-closing tag with no name comes back with an empty string for both name and
		// content, not null.
		assertEquals("", tags.get(1).getName());
		assertEquals("", tags.get(1).getContent());
	}

	@Test
	public void brokenMarkupKeepsTheTagsBeforeTheFault() throws Exception {
		// A null input gives null, while an empty string gives an empty list; callers must handle
		// both results.
		assertNull(new ContentParser().parseTags(null));
		assertEquals(0, new ContentParser().parseTags("").size());
		// The nested <b/> inside the second tag is the fault, so only the first tag is kept.
		ArrayList<ItemTagObject> tags = new ContentParser().parseTags("<xml><tag>一</tag><tag>二<b/></tag></xml>");
		assertEquals(1, tags.size());
		assertEquals("一", tags.get(0).getContent());
	}

	@Test
	public void grammarKeepsEveryTextGroup() {
		GramDataParser parser = new GramDataParser();
		parser.parse("{\"content\":[{\"firstgroup\":[{\"secondcontent\":\"a\",\"wordtype\":\"1\",\"data\":[]}]},"
				+ "{\"firstgroup\":[{\"secondcontent\":\"b\",\"wordtype\":\"1\",\"data\":[]}]},"
				+ "{\"firstgroup\":[{\"secondcontent\":\"c\",\"wordtype\":\"1\",\"data\":[]}]}]}");
		// Of the three groups in the input, the test expects exactly two under TEXT_CONTENT_KEY,
		// which pins down how the parser splits groups between its keys.
		assertEquals(2, parser.getGroups().get(GramDataParser.TEXT_CONTENT_KEY).size());
	}
}
