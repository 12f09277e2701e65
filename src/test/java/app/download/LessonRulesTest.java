/*
 * Checks the reading rules lesson pages rely on. XML tags become LineItemTagObject items, time
 * strings become seconds, and grammar JSON becomes groups in input order. The test screen is
 * expected to load a grammar sample of three groups.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.DORLAVIO.biaori.R;
import com.DORLAVIO.biaori.activity.TestActivity;
import com.DORLAVIO.biaori.bean.LineItemTagObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The rules the lesson pages read their content by. */
@RunWith(RobolectricTestRunner.class)
public class LessonRulesTest {

	@Test
	public void tagsBecomeItemsWithTheirAttributesAndText() throws Exception {
		// Each tag element becomes one item, with its name and header attributes and its text as
		// content. The unknown attribute makes the parse face an attribute it has no getter for.
		List<LineItemTagObject> tags = new XmlTagParser().parseTags(
				"<xml><tag name=\"tr\">李：</tag><tag name=\"common\" header=\"true\" unknown=\"x\">はじめまして。</tag></xml>");
		assertEquals(2, tags.size());
		assertEquals("tr", tags.get(0).getName());
		assertEquals("李：", tags.get(0).getContent());
		// A tag without a header attribute gives null, not an empty string.
		assertNull(tags.get(0).getHeader());
		assertEquals("common", tags.get(1).getName());
		assertEquals("true", tags.get(1).getHeader());
		assertEquals("はじめまして。", tags.get(1).getContent());
	}

	@Test
	public void timesAreSecondsWithOrWithoutMinutes() {
		assertEquals(1.25f, AppUtils.parseTime("1.25"), 0.001f);
		// The part before the colon counts minutes, so 1 × 60 + 2.5 = 62.5 s.
		assertEquals(62.5f, AppUtils.parseTime("01:02.5"), 0.001f);
	}

	@Test
	public void grammarListsTheConversationBeforeTheText() {
		GramDataParser parser = new GramDataParser();
		// Each firstgroup's secondcontent becomes one group, kept in the order given.
		parser.parse("{\"content\":[{\"firstgroup\":[{\"secondcontent\":\"a\",\"wordtype\":\"1\",\"data\":[]}]},"
				+ "{\"firstgroup\":[{\"secondcontent\":\"b\",\"wordtype\":\"1\",\"data\":[]}]}]}");
		assertEquals("a", parser.getGrams().get(0).getGroupContent());
		assertEquals("b", parser.getGrams().get(1).getGroupContent());
	}

	@Test
	public void testScreenReadsItsGrammarSample() throws Exception {
		TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
		// gramList is private, so it is read by reflection.
		java.lang.reflect.Field grams = TestActivity.class.getDeclaredField("gramList");
		grams.setAccessible(true);
		assertEquals(3, ((List<?>) grams.get(screen)).size());
		assertNotNull(screen.findViewById(R.id.listview_gram));
	}
}
