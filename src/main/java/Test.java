/**
 * Prints the number 1 to standard output and exits.
 */
public class Test {
    public static void main(String args[]) {
    	System.out.println(1);
    }
}
