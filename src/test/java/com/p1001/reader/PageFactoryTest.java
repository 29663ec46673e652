/*
 * Tests BookPageFactory's paging over a temporary chapter file written in the layout the reader
 * caches. writeChapter builds twelve paragraphs of one repeated sentence and records the file's
 * UTF-8 byte length. open sets the font size and line spacing before openbook and draws once on a
 * 480×800 canvas. pages walks forward, recording each page's start byte. The tests compare page
 * counts across settings, check that turning back retraces the forward starts, that negative
 * starts open near the end, and that an arbitrary byte offset is moved back onto a character
 * boundary.
 */
package com.p1001.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.p1001.activity.BookPageFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The page engine over a chapter file as the reader caches it ("#name#\n\t" + content). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured at its size
public class PageFactoryTest {

	private String path;
	/**
	 * The chapter's byte length, which getM_mbBufLen is expected to equal; it is reset before each
	 * test together with path.
	 */
	private int len;
	/**
	 * open's onDraw lays out the first page on this canvas.
	 */
	private final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));

	@Before
	public void writeChapter() throws Exception {
		StringBuilder text = new StringBuilder("#第一章 古洞奇缘#");
		for (int i = 0; i < 12; i++) {
			text.append("\n\t");
			// Paragraph i repeats the sentence i % 4 * 6 + 1 times, giving 1, 7, 13 or 19 repeats;
			// for example, i = 5 gives 5 % 4 * 6 = 6, so 7 repeats.
			for (int j = 0; j <= i % 4 * 6; j++) {
				text.append("他站在门口看了很久，才沿着小路往山下走。");
			}
			// The extra newline falls on i = 0, 3, 6 and 9.
			text.append(i % 3 == 0 ? "\n" : ""); // an empty paragraph now and then
		}
		File f = File.createTempFile("chapter", ".txt");
		byte[] bytes = text.toString().getBytes("UTF-8");
		Files.write(f.toPath(), bytes);
		path = f.getPath();
		len = bytes.length;
	}

	private BookPageFactory open(int size, int space, int start) throws Exception {
		BookPageFactory f = new BookPageFactory(480, 800);
		f.setM_fontSize(size);
		f.setM_nLineSpaceing(space);
		f.openbook(path, "第一章", start);
		// Draws once so the first page is computed before any turn or offset read.
		f.onDraw(canvas);
		return f;
	}

	/** Page begins from the first page to the last, turning forward. */
	private List<Integer> pages(BookPageFactory f) throws Exception {
		List<Integer> begins = new ArrayList<Integer>();
		// Each begin is recorded before the turn, and the loop stops as soon as a turn reports
		// islastPage.
		while (true) {
			begins.add(f.getM_mbBufBegin());
			f.nextPage();
			if (f.islastPage()) {
				return begins;
			}
		}
	}

	@Test
	public void pageBreaksFollowFontSizeAndLineSpacing() throws Exception {
		// A larger font or wider line spacing fits less text on a page, so it needs more pages; a
		// smaller font needs fewer.
		int normal = pages(open(35, 5, 0)).size();
		assertTrue(normal > 2);
		assertTrue(pages(open(50, 5, 0)).size() > normal);
		assertTrue(pages(open(20, 5, 0)).size() < normal);
		assertTrue(pages(open(35, 25, 0)).size() > normal);
	}

	@Test
	public void forwardThenBackReturnsTheSamePagesAndTheEndsAreFlagged() throws Exception {
		BookPageFactory f = open(35, 5, 0);
		List<Integer> begins = pages(f);
		// The buffer length equals the file's byte count, so every begin is a byte offset.
		assertEquals(len, f.getM_mbBufLen());
		int last = begins.get(begins.size() - 1);
		f.nextPage(); // stays on the last page
		assertTrue(f.islastPage());
		assertEquals(last, f.getM_mbBufBegin());
		// Turning back from the last page must reach each recorded begin in reverse, with
		// isfirstPage false until begin 0.
		for (int i = begins.size() - 2; i >= 0; i--) {
			f.prePage();
			assertFalse(f.isfirstPage());
			assertEquals((int) begins.get(i), f.getM_mbBufBegin());
		}
		f.prePage();
		assertTrue(f.isfirstPage());
		assertEquals(0, f.getM_mbBufBegin());
		f.nextPage();
		assertFalse(f.islastPage());
		assertEquals((int) begins.get(1), f.getM_mbBufBegin());
	}

	@Test
	public void negativeStartLandsOnTheLastPage() throws Exception {
		BookPageFactory reading = new BookPageFactory(480, 800);
		// The starts tried are minus a fresh factory's last-page size, -7, and minus twice the
		// length. Each must open past 0, and the next turn must be flagged last.
		for (int start : new int[] { -reading.getLastPageSize(), -7, -len * 2 }) {
			BookPageFactory f = open(35, 5, start);
			assertTrue(f.getM_mbBufBegin() > 0);
			f.nextPage();
			assertTrue(f.islastPage());
		}
	}

	@Test
	public void arithmeticBeginSnapsToALineStart() throws Exception {
		BookPageFactory f = open(35, 5, 0);
		byte[] bytes = Files.readAllBytes(new File(path).toPath());
		for (int seek = len / 3; seek < len / 3 + 3; seek++) { // one of these is inside a character
			// Begin and end are set to the same raw offset, and setCN(false) comes before
			// currentPage, which must move begin no later than seek and less than 100 bytes back.
			f.setM_mbBufBegin(seek);
			f.setM_mbBufEnd(seek);
			f.setCN(false);
			f.currentPage();
			int begin = f.getM_mbBufBegin();
			assertTrue(begin <= seek && seek - begin < 100);
			// A UTF-8 continuation byte has top bits 10, that is byte & 0xC0 == 0x80, so this
			// checks that begin is a character's first byte.
			assertNotEquals(0x80, bytes[begin] & 0xC0);
			// A turn forward and back must return to the adjusted begin.
			f.nextPage();
			f.prePage();
			assertEquals(begin, f.getM_mbBufBegin());
		}
	}
}
