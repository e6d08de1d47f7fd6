/*
 * Shows a paged, word-wrapped text picked by mode, with an alignment and an optional icon. The
 * constructor wraps the text once. getNextState then runs a frame loop that advances an animation
 * tick, clears the redraw flags each frame and passes key presses to handleInput, which pages
 * scrollIndex or sets done to end the loop. render draws nothing until getNextState has set
 * running, and draws the text lines only on frames where handleInput set dirty.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextScreen extends GameApp {
	public final int lineHeight;
	public final int linesPerPage;
	private int mode;
	private volatile int done;
	private int tick;
	private boolean dirty;
	private boolean showFrame;
	private String[] lines;
	public int scrollIndex;
	private int align;
	private int iconIndex;
	private boolean running;

	public TextScreen(int mode) {
		// Two pixels of spacing are added to the font height.
		this.lineHeight = GameApp.defaultFont.getHeight() + 0 + 2;
		// Integer division: with a font height of 14, lineHeight is 16 and 120 / 16 gives 7 lines
		// per page.
		this.linesPerPage = 120 / this.lineHeight;
		this.iconIndex = -1;
		this.running = false;
		this.tick = 0;
		this.showFrame = true;
		this.mode = mode;
		int n = 0;
		// Modes 0 to 5 select text mode + 1; any other mode leaves text 0 and left alignment. Only
		// modes 0 and 1 get an icon.
		switch (this.mode) {
		case 0: {
			n = 1;
			this.align = 0;
			this.iconIndex = 2;
			break;
		}
		case 1: {
			n = 2;
			this.align = 1;
			this.iconIndex = 5;
			break;
		}
		case 2: {
			n = 3;
			this.align = 1;
			break;
		}
		case 3: {
			n = 4;
			this.align = 0;
			break;
		}
		case 4: {
			n = 5;
			this.align = 0;
			break;
		}
		case 5: {
			n = 6;
			this.align = 0;
			break;
		}
		}
		this.lines = wrapText(GameWorld.texts[n]);
	}

	public final void render(final Graphics graphics) {
		if (!this.running) {
			return;
		}
		if (this.showFrame) {
			GameWorld.sprites[11].drawFrame(graphics, 0, GameWorld.offsetX - 8, GameWorld.offsetY + 0);
		}
		// The up marker shows once at least one page has been scrolled past, and the down marker
		// shows while lines remain below the current page.
		GameWorld.drawPanel(graphics, (this.mode == 2) ? 3 : 1, this.tick, this.scrollIndex >= this.linesPerPage, this.scrollIndex + this.linesPerPage < this.lines.length,
				this.iconIndex != -1, this.showFrame);
		if (this.showFrame && this.iconIndex != -1) {
			GameWorld.sprites[14].drawFrame(graphics, this.iconIndex, GameWorld.offsetX + 48, GameWorld.offsetY + 16);
		}
		if (this.dirty) {
			this.drawLines(graphics, this.lines);
		}
		if (this.showFrame) {
			GameWorld.drawFrame(graphics);
		}
	}

	/**
	 * Splits the text into lines of at most 120 pixels, breaking after spaces and
	 * punctuation; a '*' forces a line break.
	 */
	private static String[] wrapText(final String s) {
		String[] array = null;
		if (s != null) {
			final StringBuffer sb = new StringBuffer();
			final Vector vector = new Vector();
			final int length = s.length() - 1;
			int n = 0;
			int start = 0;
			int i = 0;
			while (i <= length) {
				final char char1 = s.charAt(i);
				// A chunk ends at the last character, at any character of code 256 or more (each
				// such character is a chunk of its own), at '*', at a space or at punctuation.
				if (i != length && char1 < '\u0100' && char1 != '*' && char1 != ' ' && char1 != '-' && char1 != ',' && char1 != '.' && char1 != '?' && char1 != '!'
						&& char1 != ':' && char1 != ';') {
					++i;
				} else {
					// A space or '*' is left out of the chunk, while punctuation stays in it.
					final String substring = s.substring(start, i + ((char1 == '*' || char1 == ' ') ? 0 : 1));
					final int width = GameApp.stringWidth(GameApp.getDefaultFont(), substring);
					final int n2 = n + width;
					// If the chunk would push the line past 120 pixels, the line built so far is
					// stored and the chunk starts a new line.
					if (n2 > 120) {
						n = width;
						vector.addElement(sb.toString());
						sb.setLength(0);
					} else {
						n = n2;
					}
					sb.append(substring);
					// The space is appended and counted, so the next chunk's width check includes
					// it.
					if (char1 == ' ') {
						n += GameApp.defaultFont.charWidth(' ');
						sb.append(' ');
					}
					if (char1 == '*') {
						n = 0;
						vector.addElement(sb.toString());
						sb.setLength(0);
					}
					++i;
					start = i;
				}
			}
			// The last line is always added, so text ending in '*' gives an empty final line.
			vector.addElement(sb.toString());
			sb.setLength(0);
			final int size = vector.size();
			array = new String[size];
			for (int n3 = 0; n3 < size; ++n3) {
				array[n3] = (String) vector.elementAt(n3);
			}
		}
		return array;
	}

	private void drawLines(final Graphics graphics, final String[] array) {
		GameApp.setClipToScreen(graphics);
		for (int i = 0; i < this.linesPerPage; ++i) {
			if (this.scrollIndex + i < array.length) {
				// Align 0 draws lines at a fixed left margin, and any other value centres each
				// line on the screen width.
				GameWorld.drawOutlinedText(graphics, array[this.scrollIndex + i], (this.align == 0) ? (GameWorld.offsetX + 20)
						: ((GameApp.getScreenWidth() - GameApp.stringWidth(GameApp.getDefaultFont(), array[this.scrollIndex + i])) / 2), GameWorld.offsetY + 40 + i * this.lineHeight, 3223894, 7122943);
			}
		}
	}

	private void handleInput() {
		// Key code -7 closes the screen whatever the game action is.
		if (GameApp.keyCode != -7) {
			switch (GameApp.gameAction) {
			case 1:
			case 2: {
				// With 7 lines per page, scrollIndex 14 goes back to 7, while 7 goes to 0.
				if (this.scrollIndex > this.linesPerPage) {
					this.scrollIndex -= this.linesPerPage;
				} else {
					this.scrollIndex = 0;
				}
				this.dirty = true;
				this.showFrame = true;
				break;
			}
			case 5:
			case 6: {
				// With 10 lines and 7 per page, the index moves from 0 to 7 and then stays, since
				// 14 is not below 10.
				if (this.scrollIndex + this.linesPerPage < this.lines.length) {
					this.scrollIndex += this.linesPerPage;
				}
				this.dirty = true;
				this.showFrame = true;
				break;
			}
			case 8:
				this.done = 1;
				break;
			}
		} else {
			this.done = 1;
		}
		GameApp.clearKeys();
	}

	public final GameApp getNextState() throws Exception {
		this.setSoftkeys("", GameWorld.texts[(this.mode == 2) ? 11 : 8]);
		GameWorld.loadSprite(9, null);
		this.running = true;
		this.scrollIndex = 0;
		GameWorld.fadeTo(true);
		super.backgroundColor = -1;
		this.dirty = true;
		this.done = 0;
		while (this.done != 1) {
			// The tick wraps at 96.
			this.tick = (this.tick + 1) % 96;
			GameApp.waitNextFrame(200L);
			// Both flags are cleared each frame, so render redraws text and frame only after input
			// sets them again.
			this.dirty = false;
			this.showFrame = false;
			if (GameApp.gameAction != 0 || GameApp.keyCode != 0) {
				this.handleInput();
			}
			// mode 2 closes by itself after a short time
			if (this.mode == 2 && this.tick > 20) {
				break;
			}
		}
		this.showFrame = true;
		this.dirty = false;
		GameWorld.fadeTo(false);
		// It always returns null once the loop ends.
		return null;
	}

}
