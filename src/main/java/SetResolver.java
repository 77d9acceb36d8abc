/**
 * Same procedure on a bitmask array set through setBitVec, which is edited in place. It first
 * looks for an entry with exactly one bit. Otherwise it searches k entries whose combined bits
 * number exactly k, removes those bits from all positive entries, records any single-bit entry it
 * finds and halts.
 */
class SetResolver implements NCR.CombinationListener {

	public void setBitVec(int[] bitVec) {
		this.bitVec = bitVec;
		index = -1;
		number = -1;
	}

	public void resolve(int k) {
		index = -1;
		if (!findSingleBitIndex()) {
			NCR.ncr(bitVec.length, k, this);
		}
	}

	private boolean findSingleBitIndex() {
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
			findSingleBitIndex();
			return false;
		}
		return true;
	}

	// Instance data
	protected int[] bitVec;
	protected int index, number;
}
