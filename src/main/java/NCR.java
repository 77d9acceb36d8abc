/**
 * Enumerates every k-element combination of 1..n in lexicographic order by recursion, filling one
 * shared array and passing it to a listener after each combination. A listener that returns false
 * stops the whole enumeration.
 */
public class NCR {
	public static void ncr(int n, int k,
			CombinationListener listener) {
		ncrImpl(n, k, listener, new int[k], 0, 0);
	}

	private static boolean ncrImpl(int n, int k,
			CombinationListener listener, int[] temp, int p, int i) {
		if (i == k) {
			return listener.combination(temp);
		} else {
			// The bound n-k+1+i leaves enough larger values for the remaining slots. For n=5, k=3
			// and i=0, j runs only up to 3.
			for (int j = p + 1; j <= n - k + 1 + i; j++) {
				temp[i] = j;
				if (!ncrImpl(n, k, listener, temp, j, i + 1)) {
					return false;
				}
			}
		}
		return true;
	}

	public interface CombinationListener {
		boolean combination(int[] data);
	}

	static class DefaultCombinationListener implements CombinationListener {
		public boolean combination(int[] data) {
			System.out.print(data[0]);
			for (int i = 1; i < data.length; i++) {
				System.out.print(" ");
				System.out.print(data[i]);
			}
			System.out.println();
			return true;
		}
	}

	public static void main(String[] args) {
		ncr(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
				new DefaultCombinationListener());
	}
}
