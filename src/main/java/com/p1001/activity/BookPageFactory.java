/*
 * Turns one cached chapter file into pages for a fixed view size. openbook loads the bytes and
 * sets a start offset. breakLines splits paragraphs into screen-width lines, pageDown and pageUp
 * gather mLineCount lines between begin and end, and onDraw lays out lazily and paints m_lines.
 * Breaking is greedy from each line start, so re-breaking from any line start gives the same later
 * lines, and paging can resume mid-paragraph.
 */
package com.p1001.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 分页引擎：把缓存的章节文件按屏幕、字号和行距分成页，并把当前页画到画布上。
 * 所有位置（begin、end、len）都是 UTF-8 文件中的字节偏移。
 * 一行止于屏幕宽度或段尾（'\n'），段尾行的字节数含换行符，所以行首总在字符边界上。
 */
public class BookPageFactory {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private byte[] m_mbBuf = new byte[0];
	private int m_mbBufLen = 0;
	private int m_mbBufBegin = 0;
	private int m_mbBufEnd = 0;
	private List<String> m_lines = new ArrayList<String>();

	private int m_fontSize = 35;
	private int m_nLineSpaceing = 5;
	private int m_textColor = Color.rgb(21, 39, 13);
	private Bitmap m_book_bg = null;
	private final int mWidth;
	private final int mHeight;
	private final int marginWidth = 15;
	private final int marginHeight = 40;
	private int mLineCount;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private boolean m_isfirstPage, m_islastPage;
	// false：begin 由计算得来（进度、从末尾倒数），排版前先对齐到行首
	private boolean m_beginAtLineStart = true;

	public BookPageFactory(int w, int h) {
		mWidth = w;
		mHeight = h;
		setM_fontSize(m_fontSize);
	}

	/**
	 * 打开章节文件；start 为负时从末尾倒数（len+start），落在末页上。此处不排版，onDraw 时从 end 排版。
	 */
	public void openbook(String strFilePath, String title, int start) throws IOException {
		RandomAccessFile file = new RandomAccessFile(strFilePath, "r");
		byte[] buf = new byte[(int) file.length()];
		file.readFully(buf);
		file.close();
		m_mbBuf = buf;
		m_mbBufLen = buf.length;
		m_lines.clear();
		// Offsets from callers are taken as line starts. Call setCN(false) only after openbook,
		// because this line resets the flag.
		m_beginAtLineStart = true;
		// For a negative start, pageUp from the file end finds where the last page begins.
		// Example: for a 2000-byte file and start -600, the line containing byte 1400 is used, but
		// never an earlier offset than that last page's begin, so the page shown reaches the file
		// end.
		if (start < 0) {
			m_mbBufBegin = m_mbBufLen;
			pageUp();
			start = Math.max(lineStart(Math.max(0, m_mbBufLen + start)), m_mbBufBegin);
		}
		m_mbBufBegin = m_mbBufEnd = start;
	}

	/** 段尾（含 '\n'）的下一个位置 */
	private int paraEnd(int pos) {
		while (pos < m_mbBufLen && m_mbBuf[pos++] != '\n') ;
		return pos;
	}

	/** 止于 pos 的那一段（或段的前半部分）的起点 */
	private int paraStartBefore(int pos) {
		int i = pos - 1;
		if (i >= 0 && m_mbBuf[i] == '\n') i--;
		while (i >= 0 && m_mbBuf[i] != '\n') i--;
		return i + 1;
	}

	/** 把 [from, to) 按屏幕宽度分行，每行的字节数记入 sizes */
	private void breakLines(int from, int to, List<String> lines, List<Integer> sizes) {
		// Trailing CR/LF bytes leave the text but stay in rest, so the sizes always sum to to -
		// from.
		String text = new String(m_mbBuf, from, to - from, UTF8).replaceAll("[\r\n]+$", "");
		int rest = to - from;
		do {
			// At least one character goes on each line, so a glyph wider than the view still
			// advances. A blank paragraph gives one empty line that holds just its newline.
			int n = Math.min(text.length(), Math.max(1, mPaint.breakText(text, true, mWidth - marginWidth * 2, null)));
			String line = text.substring(0, n);
			text = text.substring(n);
			// Example: the paragraph 你好世界 plus a newline is 13 bytes. If three characters fit, the
			// lines are 你好世 (9 bytes) and 界 (4 bytes, newline included).
			int size = text.length() == 0 ? rest : line.getBytes(UTF8).length; // 段尾行含换行符
			lines.add(line);
			sizes.add(size);
			rest -= size;
		} while (text.length() > 0);
	}

	/** 含 pos 的那一行的行首 */
	private int lineStart(int pos) {
		pos = Math.min(pos, m_mbBufLen - 1);
		int i = pos - 1;
		while (i >= 0 && m_mbBuf[i] != '\n') i--;
		int s = i + 1;
		if (s >= pos) return Math.max(s, 0);
		List<Integer> sizes = new ArrayList<Integer>();
		breakLines(s, paraEnd(s), new ArrayList<String>(), sizes);
		for (int size : sizes) {
			// Walks lines until the next one would pass pos. With lines of 9 and 4 bytes starting
			// at 0, pos 10 gives 9.
			if (s + size > pos) break;
			s += size;
		}
		return s;
	}

	/** 从 end 起排一页 */
	private void pageDown() {
		m_lines.clear();
		List<String> lines = new ArrayList<String>();
		List<Integer> sizes = new ArrayList<Integer>();
		// Whole paragraphs are broken starting at end. A paragraph cut by the line limit leaves
		// end at a line start inside it.
		while (m_lines.size() < mLineCount && m_mbBufEnd < m_mbBufLen) {
			lines.clear();
			sizes.clear();
			breakLines(m_mbBufEnd, paraEnd(m_mbBufEnd), lines, sizes);
			for (int i = 0; i < lines.size() && m_lines.size() < mLineCount; i++) {
				m_lines.add(lines.get(i));
				m_mbBufEnd += sizes.get(i);
			}
		}
	}

	/** 把 begin 前移一页：新的 begin 起排的一页正好止于原 begin */
	private void pageUp() {
		List<Integer> sizes = new ArrayList<Integer>();
		int b = m_mbBufBegin;
		// Collects line sizes of earlier paragraphs, the nearest one only up to b, until there are
		// mLineCount lines or the file start is reached.
		while (sizes.size() < mLineCount && b > 0) {
			int s = paraStartBefore(b);
			List<Integer> para = new ArrayList<Integer>();
			breakLines(s, b, new ArrayList<String>(), para);
			sizes.addAll(0, para);
			b = s;
		}
		// Skips the surplus leading lines. Example: with 18 lines per page and 25 collected, the
		// first 7 sizes are added to b.
		for (int i = 0; i < sizes.size() - mLineCount; i++) {
			b += sizes.get(i);
		}
		m_mbBufBegin = b;
	}

	private void layout() {
		// A computed begin may fall inside a line or a multi-byte character. Snapping it with
		// lineStart lets breakLines decode from a character boundary.
		if (!m_beginAtLineStart) {
			m_mbBufBegin = lineStart(m_mbBufBegin);
			m_beginAtLineStart = true;
		}
		m_mbBufEnd = m_mbBufBegin;
		pageDown();
	}

	public void nextPage() throws IOException {
		m_islastPage = m_mbBufEnd >= m_mbBufLen;
		if (m_islastPage) return;
		m_mbBufBegin = m_mbBufEnd;
		pageDown();
	}

	public void prePage() throws IOException {
		m_isfirstPage = m_mbBufBegin <= 0;
		if (m_isfirstPage) return;
		pageUp();
		m_mbBufEnd = m_mbBufBegin;
		pageDown();
	}

	/** 按 begin 重新排当前页（跳转进度、更改字号等之后） */
	public void currentPage() throws IOException {
		layout();
	}

	public void onDraw(Canvas c) {
		if (m_lines.size() == 0) {
			layout();
		}
		if (m_book_bg == null) {
			c.drawColor(Color.WHITE);
		} else {
			c.drawBitmap(m_book_bg, 0, 0, null);
		}
		mPaint.setColor(m_textColor);
		int y = marginHeight;
		for (String line : m_lines) {
			y += m_fontSize + m_nLineSpaceing;
			c.drawText(line, marginWidth, y, mPaint);
		}
	}

	/** 约一页的字节数（每字按 3 字节计），用于从章末倒数一页 */
	public int getLastPageSize() {
		// Example: a width of 480 gives (480 - 30) / 35 = 12 characters per line, and 18 lines
		// make 18 × 12 × 3 = 648 bytes.
		return mLineCount * ((mWidth - marginWidth * 2) / m_fontSize) * 3;
	}

	public void setBgBitmap(Bitmap bg) {
		m_book_bg = bg == null ? null : Bitmap.createScaledBitmap(bg, mWidth, mHeight, true);
	}

	public void setCN(boolean atLineStart) {
		m_beginAtLineStart = atLineStart;
	}

	public boolean isfirstPage() {
		return m_isfirstPage;
	}

	public boolean islastPage() {
		return m_islastPage;
	}

	public int getM_mbBufBegin() {
		return m_mbBufBegin;
	}

	public void setM_mbBufBegin(int begin) {
		m_mbBufBegin = begin;
	}

	public void setM_mbBufEnd(int end) {
		m_mbBufEnd = end;
	}

	public int getM_mbBufLen() {
		return m_mbBufLen;
	}

	public int getM_fontSize() {
		return m_fontSize;
	}

	public void setM_fontSize(int size) {
		m_fontSize = size;
		mPaint.setTextSize(size);
		// The last line needs no spacing under it, hence the added spacing. Height 800 with the
		// defaults gives (800 - 80 + 5) / 40 = 18 lines. The current page is not laid out again
		// until currentPage is called.
		mLineCount = (mHeight - marginHeight * 2 + m_nLineSpaceing) / (m_fontSize + m_nLineSpaceing);
	}

	public void setM_nLineSpaceing(int space) {
		m_nLineSpaceing = space;
		setM_fontSize(m_fontSize);
	}

	public void setM_textColor(int color) {
		m_textColor = color;
	}
}
