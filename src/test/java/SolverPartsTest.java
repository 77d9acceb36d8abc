/*
 * Checks NCR's combination listing, SetResolver's search over candidate bit masks (bit k-1 for
 * digit k, as the test's own comment reads them) and what the two main methods print.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/**
 * The subset search under the solver, and the two standalone entry points.
 */
public class SolverPartsTest {
	@org.junit.Test
	public void ncrListsAscendingCombinationsAndStops() {
		List<String> seen = new ArrayList<>();
		// Combinations come 1-based in ascending order; C(5,3) = 10.
		NCR.ncr(5, 3, data -> seen.add(Arrays.toString(data)));
		assertEquals(10, seen.size());
		assertEquals("[1, 2, 3]", seen.get(0));
		assertEquals("[1, 2, 4]", seen.get(1));
		assertEquals("[3, 4, 5]", seen.get(9));
		seen.clear();
		// The callback returns false once a third combination is stored, and the enumeration must
		// stop there.
		NCR.ncr(5, 3, data -> seen.add(Arrays.toString(data)) && seen.size() < 3);
		assertEquals(3, seen.size());
	}

	@org.junit.Test
	public void setResolverFindsSingleAndNakedPair() {
		SetResolver sr = new SetResolver();
		// Masks 6, 0, 2 are {2,3}, {}, {2}: the lone candidate 2 in cell 2 is found.
		sr.setBitVec(new int[] { 6, 0, 2 });
		sr.resolve(2);
		assertEquals(2, sr.index);
		assertEquals(2, SudokuModel.bitNumber(sr.bitVec[sr.index]));

		// Cells 0 and 1 can hold only 1 or 2, so cell 3 must be 3.
		sr.setBitVec(new int[] { 3, 3, 0, 7 });
		sr.resolve(2);
		assertEquals(3, sr.index);
		assertEquals(3, SudokuModel.bitNumber(sr.bitVec[sr.index]));

		// The sets {1,2}, {2,3}, {1,3} hold no single and no pair confined to two cells, so index
		// stays -1.
		sr.setBitVec(new int[] { 3, 6, 5 });
		sr.resolve(2);
		assertEquals(-1, sr.index);
	}

	@org.junit.Test
	public void mainsPrint() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			NCR.main(new String[] { "4", "2" });
			// Carriage returns are dropped so the check passes with either line separator.
			assertEquals("1 2\n1 3\n1 4\n2 3\n2 4\n3 4\n", buf.toString().replace("\r", ""));
			buf.reset();
			Test.main(new String[0]);
			assertEquals("1", buf.toString().trim());
		} finally {
			System.setOut(out);
		}
	}
}
