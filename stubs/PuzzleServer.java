/*
 * Stand-in for the puzzle web site that SudokuModel.generateSudoku reads; that site cannot be
 * reached from here. Start it with "java stubs/PuzzleServer.java PORT" and point the program at
 * it with -Dsudoku.url=http://127.0.0.1:PORT/?level=
 * GET /?level=N answers a page whose puzzle table stands on one line: 81 INPUT tags in row-major
 * order, a given carrying VALUE="d". Each request makes a new puzzle: a random solved grid, then
 * up to 30 + 6 x level cells emptied in random order, each only while one solution remains.
 */
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

public class PuzzleServer {
	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			int level = Integer.parseInt(exchange.getRequestURI().getQuery().replaceAll(".*level=", ""));
			byte[] page = page(level).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, page.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(page);
			}
		});
		server.start();
		System.out.println("Puzzle server stand-in on http://127.0.0.1:" + args[0] + "/?level=");
	}

	static String page(int level) {
		int[] grid = new int[81];
		fill(grid, 0);
		// Empties cells in random order, each only while the puzzle keeps one solution.
		int emptied = 0;
		for (int i : shuffled(0, 81)) {
			if (emptied == 30 + 6 * level) {
				break;
			}
			int d = grid[i];
			grid[i] = 0;
			if (solutions(grid, 0) == 1) {
				emptied++;
			} else {
				grid[i] = d;
			}
		}
		StringBuilder html = new StringBuilder("<HTML><BODY>\n<TABLE CLASS=S0>");
		for (int i = 0; i < 81; i++) {
			html.append(i % 9 == 0 ? "<TR>" : "").append("<TD><INPUT");
			html.append(grid[i] == 0 ? "" : " VALUE=\"" + grid[i] + "\"").append("></TD>");
		}
		return html.append("</TABLE>\n</BODY></HTML>\n").toString();
	}

	// Fills the empty cells from p on with digits tried in random order; false when it can't.
	static boolean fill(int[] grid, int p) {
		if (p == 81) {
			return true;
		}
		for (int d : shuffled(1, 9)) {
			if (allowed(grid, p, d)) {
				grid[p] = d;
				if (fill(grid, p + 1)) {
					return true;
				}
			}
		}
		grid[p] = 0;
		return false;
	}

	// Counts the ways to complete the grid from cell p on, stopping at 2.
	static int solutions(int[] grid, int p) {
		while (p < 81 && grid[p] != 0) {
			p++;
		}
		if (p == 81) {
			return 1;
		}
		int count = 0;
		for (int d = 1; d <= 9 && count < 2; d++) {
			if (allowed(grid, p, d)) {
				grid[p] = d;
				count += solutions(grid, p + 1);
			}
		}
		grid[p] = 0;
		return count;
	}

	// True when digit d is in neither the row, the column nor the box of cell p.
	static boolean allowed(int[] grid, int p, int d) {
		int r = p / 9, c = p % 9;
		for (int i = 0; i < 9; i++) {
			if (grid[r * 9 + i] == d || grid[i * 9 + c] == d
					|| grid[(r / 3 * 3 + i / 3) * 9 + c / 3 * 3 + i % 3] == d) {
				return false;
			}
		}
		return true;
	}

	// The numbers from..from+count-1 in random order.
	static List<Integer> shuffled(int from, int count) {
		List<Integer> list = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			list.add(from + i);
		}
		Collections.shuffle(list);
		return list;
	}
}
