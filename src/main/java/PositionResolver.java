/**
 * Works on a shared array of candidate bitmasks, one per cell, and changes it in place. resolve
 * first looks for a cell with exactly one bit. If there is none, it tries k-subsets of cells, and
 * when the union of k nonzero masks has exactly k bits, it strips those bits from every positive
 * mask. It then rescans for a single-bit cell and stops the enumeration. index stays -1 when
 * nothing is found.
 */
class PositionResolver implements NCR.CombinationListener {
	public PositionResolver() {
	}

	public PositionResolver(int[] bitVec) {
		setFreeNumbers(bitVec);
	}

	public void setFreeNumbers(int[] bitVec) {
		this.bitVec = bitVec;
		index = -1;
		number = -1;
	}

	public void resolve(int k) {
		index = -1;
		if (!findSingleNumberCell()) {
			NCR.ncr(bitVec.length, k, this);
		}
	}
	
	private boolean findSingleNumberCell() {
		for (int i = 0; i < bitVec.length; i++) {
			if (SudokuModel.bitCount(bitVec[i]) == 1) {
				index = i;
				number = bitVec[i];
				return true;
			}
		}
		return false;
	}

	public boolean combination(int[] a) {
		int bits = 0;
		for (int i = 0; i < a.length; i++) {
			int bv = bitVec[a[i] - 1];
			if (bv == 0) {
				return true;
			}
			bits |= bv;
		}
		if (SudokuModel.bitCount(bits) == a.length) {
			for (int i = 0; i < bitVec.length; i++) {
				if (bitVec[i] > 0) {
					bitVec[i] = SudokuModel.bitwisesubtract(bitVec[i], bits);
				}
			}
			findSingleNumberCell();
			return false;
		}
		return true;
	}

	// Instance data
	protected int[] bitVec;
	protected int index, number;
}
