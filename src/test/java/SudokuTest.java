/*
 * Drives the window as a player would: each test builds a Sudoku around a model read from a
 * temporary file or made empty, fires commands through actionPerformed, types through the
 * SudokuTable and reads the board back as nine strings. Each window gets its own Clock, which the
 * @After method stops. One test serves puzzle pages from a local HttpServer reached through the
 * sudoku.url system property.
 */
import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.swing.JComboBox;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The window's jobs, driven through Sudoku.actionPerformed and SudokuTable as Sudoku.main wires
 * them.
 */
public class SudokuTest {
	/**
	 * Rows as the board file holds them, a space for an empty cell; SOLUTION is the completion the
	 * hint and solve tests expect.
	 */
	static final String[] PUZZLE = { "9 4      ", "  3  27  ", "2    1 35", "5   4   6", "   5  24 ",
			" 896     ", "795  63  ", "8   5    ", "   3  6  " };
	static final String[] SOLUTION = { "914735862", "653482791", "278961435", "527143986", "361598247",
			"489627513", "795816324", "836254179", "142379658" };

	Sudoku sudoku;

	@After
	public void stopClock() {
		if (sudoku != null) {
			sudoku.timer.stop();
		}
	}

	/**
	 * Gives the window a new Clock that the test can start, pause and read, and that stopClock
	 * stops afterwards.
	 */
	Sudoku window(SudokuModel sm) {
		sudoku = new Sudoku(sm);
		sudoku.timer = new Clock();
		return sudoku;
	}

	static void press(Sudoku s, Object source, String command) {
		s.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, command));
	}

	/**
	 * The file is deleted as soon as the constructor returns, so the model must have read it fully
	 * there.
	 */
	static SudokuModel load(String... rows) throws Exception {
		File f = File.createTempFile("board", ".txt");
		try (FileWriter w = new FileWriter(f)) {
			w.write(String.join("\n", rows) + "\n");
		}
		SudokuModel sm = new SudokuModel(f.getPath());
		f.delete();
		return sm;
	}

	static String[] rows(SudokuModel sm) {
		String[] rows = new String[9];
		for (int i = 0; i < 9; i++) {
			rows[i] = "";
			for (int j = 0; j < 9; j++) {
				rows[i] += sm.board[i][j] == null ? " " : sm.board[i][j].toString();
			}
		}
		return rows;
	}

	@Test
	public void openAndSaveBoard() throws Exception {
		Sudoku s = window(load(PUZZLE));
		assertArrayEquals(PUZZLE, rows(s.sm));
		assertTrue(s.sm.isCellGenerated(0, 2));
		assertFalse(s.sm.isCellGenerated(0, 1));
		assertFalse(s.sm.isCellEditable(0, 2));
		s.sm.setValueAt(1, 0, 1);
		// SAVE writes sudoku.txt in the working directory; the finally block removes it so reruns
		// start clean.
		press(s, s, "SAVE");
		File saved = new File("sudoku.txt");
		try {
			assertEquals('1', rows(new SudokuModel(saved.getPath()))[0].charAt(1));
			assertArrayEquals(rows(s.sm), rows(new SudokuModel(saved.getPath())));
		} finally {
			saved.delete();
		}
	}

	@Test
	public void typedDigitsFollowTheRules() {
		Sudoku s = window(new SudokuModel());
		SudokuModel sm = s.sm;
		sm.setValueAt(5, 0, 0);
		// Each clash shares the 5's row, column or box, and the model is expected to refuse it.
		for (int[] clash : new int[][] { { 0, 8 }, { 8, 0 }, { 1, 1 } }) {
			sm.setValueAt(5, clash[0], clash[1]);
			assertNull(sm.getValueAt(clash[0], clash[1]));
		}
		// 0 and 10 lie outside 1 to 9 and leave the cell empty.
		sm.setValueAt(0, 4, 4);
		sm.setValueAt(10, 4, 4);
		assertNull(sm.getValueAt(4, 4));
		sm.setValueAt(5, 4, 4);
		assertEquals(5, sm.getValueAt(4, 4));
		sm.setValueAt(null, 4, 4);
		assertNull(sm.getValueAt(4, 4));

		// With the clock stopped an entry becomes a given; a refused one leaves the cell open.
		s.stable.setValueAt(5, 0, 0);
		s.stable.setValueAt(5, 0, 1);
		assertTrue(sm.isCellGenerated(0, 0));
		assertFalse(sm.isCellGenerated(0, 1));
		assertTrue(sm.isCellEditable(0, 1));
	}

	@Test
	public void lastEntryEndsGameAndPauseHidesBoard() throws Exception {
		String[] almost = SOLUTION.clone();
		// Only the last cell is open; the right digit there is 8.
		almost[8] = "14237965 ";
		Sudoku s = window(load(almost));
		s.timer.start();
		// Pausing hides the board, so cells read 0 until a second pause resumes.
		assertTrue(s.timer.pause());
		assertEquals(0, s.stable.getValueAt(0, 0));
		assertTrue(s.timer.pause());
		assertEquals(9, s.stable.getValueAt(0, 0));
		// A wrong digit doesn't end the game; the right one stops the clock, and a digit typed
		// while it runs is not a given.
		s.stable.setValueAt(7, 8, 8);
		assertTrue(s.timer.isRunning());
		s.stable.setValueAt(8, 8, 8);
		assertTrue(s.sm.isGameOver());
		assertFalse(s.timer.isRunning());
		assertFalse(s.sm.isCellGenerated(8, 8));
	}

	@Test
	public void hintPlacesOneRightDigitAndSolveFinishes() throws Exception {
		Sudoku s = window(load(PUZZLE));
		s.timer.start();
		press(s, s, "HINT");
		int placed = 0;
		String[] after = rows(s.sm);
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				if (after[i].charAt(j) != PUZZLE[i].charAt(j)) {
					placed++;
					// Any cell that changed must hold the solution's digit, and exactly one may
					// change.
					assertEquals(SOLUTION[i].charAt(j), after[i].charAt(j));
				}
			}
		}
		assertEquals(1, placed);
		assertTrue(s.timer.isRunning());
		press(s, s, "SOLVE");
		assertArrayEquals(SOLUTION, rows(s.sm));
		assertFalse(s.timer.isRunning());
	}

	@Test
	public void resetClearsOnlyPlayersCells() throws Exception {
		Sudoku s = window(load(PUZZLE));
		s.sm.setValueAt(1, 0, 1);
		// RESET puts back the givens only, sets the seconds to 0 and leaves the clock running.
		s.timer.seconds = 50;
		press(s, s, "RESET");
		assertArrayEquals(PUZZLE, rows(s.sm));
		assertTrue(s.timer.isRunning());
		assertEquals(0, s.timer.seconds);
	}

	@Test
	public void levelListAndCustomNewBoard() throws Exception {
		Sudoku s = window(load(PUZZLE));
		JComboBox<String> levels = new JComboBox<>(new String[] { "Easy", "Medium", "Hard", "Evil", "Custom" });
		// Index 4, Custom, maps to level 5, and the loaded givens become editable.
		levels.setSelectedIndex(4);
		press(s, levels, "LEVEL");
		assertEquals(5, s.sm.getLevel());
		assertTrue(s.sm.isCellEditable(0, 0));
		s.timer.start();
		press(s, s, "NEW");
		// At the Custom level NEW yields the empty board of new SudokuModel(), with the clock
		// stopped and its text blank.
		assertArrayEquals(rows(new SudokuModel()), rows(s.sm));
		assertFalse(s.timer.isRunning());
		assertEquals("", s.timer.getText());
	}

	@Test
	public void clockFormatsAndToggles() {
		Clock clock = new Clock();
		// 3725 s is 1 h, 2 min, 5 s; fields are not zero-padded.
		assertEquals("1:2:5", clock.toString(3725));
		// pause returns false on a clock never started, and true each time it toggles a running
		// one.
		assertFalse(clock.pause());
		clock.start();
		assertTrue(clock.pause());
		assertTrue(clock.isPaused());
		assertFalse(clock.isRunning());
		assertTrue(clock.pause());
		assertFalse(clock.isPaused());
		assertTrue(clock.isRunning());
		clock.stop();
	}

	@Test
	public void levelFetchesPuzzleFromServer() throws Exception {
		StringBuilder page = new StringBuilder("<html>\n<TABLE id=grid CLASS=s0>");
		for (int i = 0; i < 81; i++) {
			// Cell 10 is row 1, column 1, and gives 7; the last cell's tag, lowercase with an
			// attribute before value, must yield no digit.
			page.append(i == 10 ? "<INPUT VALUE=\"7\">" : i == 80 ? "<input class=x value=\"3\">" : "<INPUT NAME=c>");
		}
		byte[] body = page.append("</TABLE>\n</html>\n").toString().getBytes("UTF-8");
		String[] query = new String[1];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			query[0] = exchange.getRequestURI().getQuery();
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// The level number is appended to this base, giving the query level=2.
		System.setProperty("sudoku.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/?level=");
		try {
			SudokuModel sm = SudokuModel.generateSudoku(2);
			assertEquals("level=2", query[0]);
			assertEquals(7, sm.getValueAt(1, 1));
			assertTrue(sm.isCellGenerated(1, 1));
			assertNull(sm.getValueAt(8, 8));
			assertNull(sm.getValueAt(0, 0));
			assertFalse(sm.isCellGenerated(0, 0));

			Sudoku s = window(load(PUZZLE));
			s.sm.setLevel(2);
			s.timer.seconds = 50;
			press(s, s, "NEW");
			assertEquals(7, s.sm.getValueAt(1, 1));
			assertNull(s.sm.getValueAt(0, 0));
			assertEquals(0, s.timer.seconds);
			assertTrue(s.timer.isRunning());

			// With the server gone NEW can't fetch, and the board and the clock's 50 seconds stay
			// as they were.
			server.stop(0);
			s.timer.seconds = 50;
			press(s, s, "NEW");
			assertEquals(7, s.sm.getValueAt(1, 1));
			assertEquals(50, s.timer.seconds);
		} finally {
			// Stops the server and clears the property even when an assertion fails, so later
			// tests don't use this URL.
			server.stop(0);
			System.clearProperty("sudoku.url");
		}
	}
}
