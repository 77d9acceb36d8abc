/*
 * Holds a square Sudoku grid as a Swing table model: each cell is a nullable Integer, and a
 * parallel flag array marks the given clues. Boards come from a text file, a blank constructor, or
 * a web page that generateSudoku scans with regular expressions; newBoard swaps in the fetched
 * arrays and tells listeners everything changed. User edits go through setValueAt, which calls
 * accept to check the row, column and sub-board. solve loops over deduction passes and writes each
 * deduced value through the int setValue. The deduction helpers share the board and the static
 * bits table, and encode candidate sets as masks where bit x-1 stands for digit x.
 */
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.table.AbstractTableModel;

public class SudokuModel extends AbstractTableModel
{
	/**
	 * Indexed [row][column], always square; null marks an empty cell.
	 */
	protected Integer[][] board;
	/**
	 * True marks a clue cell; isCellEditable locks these unless level is 5.
	 */
	protected boolean[][] generated;
	
	/**
	 * Truncated square root of the side length, so 9 gives 3; the sub-board scans assume the side
	 * is its square.
	 */
	protected int subBoardSize;
	/**
	 * Sent as the level in generateSudoku's query; 5 means a custom puzzle: an empty board where
	 * every cell is editable.
	 */
	protected int level; 
	
	public SudokuModel(){
		this(9);
	}
	
	/**
	 * Each file line is one board row, and each character is one column; every non-space character
	 * becomes a clue. Any exception, such as a missing file or a line longer than the board, is
	 * swallowed, and the rows read so far are kept.
	 */
	public SudokuModel(String fname){
		this();
		try (BufferedReader br= new BufferedReader(new FileReader(fname))){
			String line = null;
			char c[];
			int i = 0, j;
			while ((line=br.readLine()) != null){
				c = line.toCharArray();
				for (j=0; j<c.length; j++)
					if (c[j]!=' '){
						// The digit comes from the character code, so '7' - '0' gives 7.
						board[i][j] = new Integer(c[j] -'0');
						generated[i][j] = true;
					}
				// i counts rows; j restarts for each line, so a cell's column is its character
				// position.
				i++;
			}
			
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Cells start as null and false by Java array defaults, so a new board is empty and has no
	 * clues.
	 */
	public SudokuModel(int size){
		board = new Integer[size][size];
		generated = new boolean[size][size];
		subBoardSize = (int)Math.sqrt(size);
	}
	
	/**
	 * Keeps the given arrays themselves, not copies; board must be square, since only its length
	 * sets the size.
	 */
	public SudokuModel(Integer board[][], boolean generated[][]){
		this.board = board;
		this.generated = generated;
		subBoardSize = (int)Math.sqrt(board.length);
	}
	
	/**
	 * Level 5 returns an empty board without any network access. Otherwise the page is read line
	 * by line. The first line holding a whole TABLE with CLASS=S0 is scanned for INPUT tags, which
	 * fill cells in row-major order. A tag with a digit VALUE becomes a clue; a tag without one
	 * leaves its cell empty. The method returns null after any exception, or when no line matches.
	 * The returned model's level stays 0.
	 */
	public static SudokuModel generateSudoku(int level){
		if (level == 5){ //custom
			return new SudokuModel();
		}
		// (?i) makes the match case-insensitive, and the greedy .* needs the opening and closing
		// table tags on the same line.
		String spec = "(?i)<TABLE.*CLASS=S0.*</TABLE>";
		String inspec = "(?i)<INPUT[^>]*>";
		// Group 1 captures exactly one digit, which becomes the clue value.
		String varspec = "VALUE=\"([0-9])\"";
		try{
			int i = 0, j =0;
			Pattern p;
			Matcher tablem, inputm, varm;
			p = Pattern.compile(spec);
			inputm = null;
			varm = null;
			Pattern inputp = Pattern.compile(inspec);
			Pattern varp = Pattern.compile(varspec);
			Integer board[][] = new Integer[9][9];
			boolean generated[][] = new boolean[9][9];
			// Repeats the array defaults, so every cell without a VALUE stays empty and editable.
			for (i=0; i<9 ; i++){
				for (j=0; j< 9; j++){
					board[i][j] = null;
					generated[i][j] = false;
				}
			}
			
			i = j = 0;
			// The system property sudoku.url replaces the base address, and the level is appended
			// as text, so level 3 ends the URL in "=3".
			URL url = new URL(System.getProperty("sudoku.url", "http://view.websudoku.com/?level=") + level);
			// The stream is closed when the reader that wraps it is closed at the end of the try
			// block.
			InputStream in = url.openStream();
			try (BufferedReader br = new BufferedReader(new InputStreamReader(in))){
				String line;
				while ((line=br.readLine()) != null){
					tablem = p.matcher(line);
					if (tablem.find()){
						inputm = inputp.matcher(line);
						// Every INPUT tag moves one cell to the right; after column 8 it wraps to
						// the next row. A 82nd tag would index past the last row and throw, so
						// null is returned.
						while(inputm.find()){
							varm = varp.matcher(inputm.group());
							if (varm.find()){
								generated[i][j] = true;
								board[i][j] = new Integer(varm.group(1));
							}
							if (++j == 9){
								i++;
								j = 0;
							}
						}
					
						// Returns after the first matching line even if it held fewer than 81
						// tags; the remaining cells stay empty.
						return new SudokuModel(board, generated);
					}
				}
			}
		}catch(Exception e){
			// The exception is printed and the method falls through to return null, which newBoard
			// reports as false.
			System.out.println(e);
		}
		return null;
	}
	
	public void setLevel(int level){
		this.level = level;
	}
	
	public int getLevel(){
		return level;
	}
	
	/**
	 * Rows and columns both use board.length because the grid is square.
	 */
	public int getRowCount(){
		return board.length;
	}

    public int getColumnCount(){
		return board.length;
	}
	
	/**
	 * Tells JTable to use its Integer renderer and editor for every column.
	 */
	public Class getColumnClass(int column){
		return Integer.class;
	}
	
    public Object getValueAt(int row, int column){
		return board[row][column];
	}
	
	/**
	 * A null always clears the cell. Any other value must be an Integer, or the cast throws, and
	 * it must pass accept; a rejected value is dropped with no event. accept also sees the cell's
	 * own current value, so typing 5 into a cell that already holds 5 is rejected, because rowHas
	 * finds it.
	 */
	public void setValueAt(Object value, int row, int column){
		if ((value == null) || accept(row, column, ((Integer)value).intValue())) 
			setValue(value, row, column);
		
	}
	
	/**
	 * Stores without validation; setValueAt calls it only for null or accepted values.
	 */
	protected void setValue(Object value, int row, int column){
		board[row][column] = (Integer)value;
		// The superclass setValueAt stores nothing and sends no event, so the change is sent here.
		super.setValueAt(value, row, column);
		fireTableCellUpdated(row, column);
	}
	
	/**
	 * Clue cells are read-only except at level 5, where every cell can be edited.
	 */
	public boolean isCellEditable(int row, int column){
		return !generated[row][column] || (level == 5);
	}
	
	public void setGenerated(int row, int col, boolean val){
		generated[row][col] = val;
	}
	
	public boolean isCellGenerated(int row, int col){
		return generated[row][col];
	}
	
	/**
	 * Only 1 through board.length can pass; 0 or 10 on a 9x9 board returns false at once. Then the
	 * row, column and sub-board are checked in turn, and the first one that already holds the
	 * value rejects it.
	 */
	public boolean accept(int row, int column, int value){
		if ((value > 0) && (value <= board.length)){
			if (rowHas(row, value))
				return false;
			if (columnHas(column, value))
				return false;
			if (subBoardHas(row, column, value))
				return false;
			return true;
		}
		return false;
	}
	
	/**
	 * First row of the sub-board band that holds row; with size 3, row 7 gives 7 - 1 = 6.
	 */
	protected final int subboardRow(int row){
		return row - (row % subBoardSize);
	}
	
	protected final int subboardCol(int col){
		return col - (col % subBoardSize);
	}

	public int getSubBoardSize(){
		return subBoardSize;
	}
	
	public void printBoard(){
		printBoard(System.out);
	}
	
	/**
	 * Writes one line per row, with digits side by side and a space for each empty cell. This is
	 * the same layout the String constructor reads, so a saved board can be loaded back with every
	 * value as a clue.
	 */
	public void printBoard(PrintStream ps){
		int i, j;
		for (i=0 ; i<board.length ; i++){
			for (j =0; j< board.length ; j++){
				if (board[i][j] == null){
					ps.print(" ");
				}else{
					ps.print(board[i][j]);
				}
			}
			ps.println();
		}
	}
	
	/**
	 * solve calls this int overload: it autoboxes the digit and fires a cell update, with no check
	 * and no superclass call.
	 */
	protected void setValue(int row, int col, int value){
		board[row][col] = value;
		fireTableCellUpdated(row, col);
	}
	
	protected SetResolver sr = new SetResolver();
	/**
	 * bits[i] equals 2 to the power i, so bits[x-1] is the mask for digit x; its length of 9
	 * limits masks to digits 1 through 9.
	 */
	protected static int[] bits = new int[9];
	static{
	    bits[0] = 1;
	    int i=0;
	    for (i=1 ; i<bits.length; i++){
	        bits[i] = 2*bits[i-1];
	    }
	 }
	
	/**
	 * Inverse of bits: returns the 1-based bit position of a mask with exactly one bit set, so 4
	 * gives 3. A mask of 0, or one with several bits, such as 6, gives -1.
	 */
	static int bitNumber(int k){
	    int i = 0;
	    for (i=0 ; i<bits.length ; i++){
	        if (bits[i] == k)
	            return i+1;
	    }
	    return -1;
	}
	
	static void clearArray(int arr[]){
	    int i;
	    for (i=0 ; i<arr.length; i++)
	        arr[i] = 0;
	}
	
	/**
	 * arr holds "has the value" flags for three blocks. The result is the index of the only block
	 * lacking it, so {true,false,true} gives 1. It is -1 when all three have it, and -2 when two
	 * or more lack it.
	 */
	private static int missingIndex(boolean[] arr){
    	int ret = -2;
    	if (arr[0] && arr[1] && !arr[2])
    		ret = 2;
    	else if (!arr[0] && arr[1] && arr[2])
    		ret = 0;
    	else if (arr[0] && !arr[1] && arr[2])
    		ret = 1;
    	else if (arr[0] && arr[1] && arr[2]){
    		ret = -1;
    	}
		return ret;
    }
	
	/**
	 * Clears from a every bit set in b. For non-negative inputs this equals a & ~b, so 13 (1101)
	 * minus 5 (0101) gives 8 (1000). The loop ends early once a reaches 0, or when the mask shifts
	 * into the sign bit.
	 */
	static int bitwisesubtract(int a, int b){
        int mask = 1;
        while (mask > 0 && b > 0 && a > 0){
            if (( b & mask) > 0)
                if (( a & mask) > 0){
                    a -= mask;
                }
            mask =mask << 1;
        }
        return a;
    }
	
	/**
	 * Counts set bits of a positive value, so 11 (1011) gives 3; zero or a negative value gives 0,
	 * because the loop needs c > 0.
	 */
	static int bitCount(int a){
        int c = a;
        int count = 0;
        
        while (c > 0){
            if ((c % 2) == 1)
                count++;
            c = c >> 1;
        }
        
        return count;
    }
	
	/**
	 * in[j] is the candidate mask for position j; out[k] gains bit j for each position where digit
	 * k+1 may go. So in[0] = 5 (digits 1 and 3) sets bit 0 in out[0] and out[2]. out is only ORed
	 * into, so callers clear it first.
	 */
	static void transpose(int[] in, int[] out){
        int j, k;
        
        for (j=0; j < in.length; j++){
            if (in[j] == 0)
                continue;
            for (k= 0; k< in.length; k++){
                if ((in[j] & bits[k]) > 0)
                    out[k] = out[k] | bits[j];
            }
        }
    }
	
	/**
	 * Each pass of the outer loop tries these strategies in order: band cross-hatching for each
	 * digit, a single cell for a digit in a row, in a column, then in a sub-board, and finally
	 * set-based checks over rows, columns and sub-boards. Any placement restarts the loop. With
	 * complete false, the method returns after the first value it places, which acts as a hint. A
	 * pass that places nothing ends the method, even if empty cells remain.
	 */
	public void solve(boolean complete){
	    int newr = 0; int newc = 0; 
	    int set = 0;
	    int i,j, k;
	    // One mask per position of the line or sub-board being examined; positions that hold a
	    // value keep mask 0.
	    int rset[] = new int[board.length], cset[] = new int[board.length];
	    
	    while (!isGameOver()){
	        // k runs from 0 to board.length. The pass with k = 0 finds nothing to place, since no
	        // cell holds 0. A band is taken as three sub-boards, as on a 9x9 board.
	        for (k=0; k< board.length+1; k++){
	            // Repeats the band scan for digit k until it places nothing, since each placement
	            // can make another cell forced.
	            do{
	                set = 0;
	                newr = -1; newc = -1;
	                for (i= 0; i< subBoardSize; i++){
	                    // For horizontal band i, missingIndex picks the one sub-board column (held
	                    // in newr) that lacks k while the other two sub-boards in the band have
	                    // it.
	                    if ((newr = missingIndex(new boolean[]{subBoardHas(i*subBoardSize, 0, k), subBoardHas(i*subBoardSize, subBoardSize, k), subBoardHas(i*subBoardSize, 2*subBoardSize, k)})) < 0)
	                        continue;
	                    // newc becomes the one inner row of the band that lacks k; if none or
	                    // several rows lack it, the band is skipped.
	                    if ((newc = missingIndex(new boolean[]{rowHas(i*subBoardSize, k), rowHas(i*subBoardSize+1, k), rowHas(i*subBoardSize+2, k)})) < 0)
	                        continue;
	                    
	                    // Within that row segment of the lacking sub-board, finds the only empty
	                    // cell whose column lacks k. For example, band 0 with newr 2 and newc 1
	                    // scans row 1, columns 6 to 8.
	                    if ((j=subBoardSingleFreeCellRow(i*subBoardSize, newr*subBoardSize, newc, k)) >= 0){
	                        if (board[i*subBoardSize + newc][newr*subBoardSize + j] == null){
	                            setValue(i*subBoardSize + newc, newr*subBoardSize + j, k);
	                            if (!complete)
	                                return;
	                            set = 1;
	                        }
	                        
	                    }
	                }
	                
	                // Same cross-hatching down vertical bands: here newr is the sub-board row
	                // lacking k and newc is the inner column.
	                newr = -1; newc = -1; j = -1;
	                for (i= 0; i< subBoardSize; i++){
	                    if ((newr = missingIndex(new boolean[]{subBoardHas(0, i*subBoardSize, k), subBoardHas(subBoardSize, i*subBoardSize, k), subBoardHas(2*subBoardSize, i*subBoardSize, k)})) < 0)
	                        continue;
	                    if ((newc = missingIndex(new boolean[]{columnHas(i*subBoardSize, k), columnHas(i*subBoardSize + 1, k), columnHas(i*subBoardSize +2, k)})) < 0)
	                        continue;
	                    
	                    if ((j = subBoardSingleFreeCellCol(newr*subBoardSize, i*subBoardSize, newc, k)) >= 0){
	                        if (board[newr*subBoardSize + j][ i*subBoardSize + newc] == null){
	                            setValue(newr*subBoardSize + j, i*subBoardSize + newc, k);
	                            if (!complete)
	                                return;
	                            set = 1;
	                        }
	                        
	                    }
	                }
	                
	            }while (set > 0);
	        }
	        
	        // From here on, newr is a flag: 1 once this pass has placed a value, which ends the
	        // remaining strategies.
	        newr = 0;
	        for (i=0; i<board.length; i++){
	            // For each digit missing from a row, singleFreeCellRow returns the column only
	            // when exactly one cell qualifies.
	            for (k= 1; k<=board.length; k++){
	                if (rowHas(i, k))
	                    continue;
	                if ((j = singleFreeCellRow(i, k)) >= 0){
	                    setValue(i, j, k);
	                    if (!complete)
	                        return;
	                    newr = 1;
	                    break;
	                    
	                }
	            }
	            if (newr > 0)
	                break;
	        }
            
            // Column version, tried only when no row placement was made.
            if (newr == 0){
                for (i=0; i<board.length; i++){
                    for (k= 1; k<= board.length; k++){
                        if (columnHas(i, k))
                            continue;
                        if ((j = singleFreeCellCol(i, k)) >= 0){
                            setValue(j, i, k);
                            if (!complete)
                                return;
                            newr= 1;
                            break;
                        }
                    }
                    if (newr > 0)
                        break;
                }
            }
            
	       
	       // Sub-board version: singleFreeCellSubBoard writes the only candidate cell into
	       // sqCoord, or -1 when there is none or more than one.
	       if (newr == 0){
                int[] sqCoord = {-1, -1};
                for (i = 0; i<subBoardSize; i++){
                    for (j=0; j< subBoardSize; j++){
                        for (k= 1; k<= board.length; k++){
                            if (subBoardHas(i*subBoardSize, j*subBoardSize, k)){
                                continue;
                            }
                            singleFreeCellSubBoard(i,j,k, sqCoord);
                            if (sqCoord[0] < 0)
                                continue;
                            setValue(sqCoord[0], sqCoord[1], k);
                            if (!complete)
                                return;
                            newr = 1;
                            break;
                        }
                        
                        if (newr > 0)
                            break;
                            
                    }
                    if (newr > 0)
                        break;
                }
            }
                
            //set theory solver
            
            k=0;
            // Set-based pass over rows: rset[i] gets possibleNumbers for each empty cell of row j,
            // and k counts those cells.
            if (newr == 0){
                for (j=0 ; j < board.length; j++){
                    clearArray(rset);
                    k=0;
		            for (i =0; i< board.length; i++){
                        if (board[j][i] == null){
                            rset[i] = possibleNumbers(j, i);
                            k++;
                        }
                    }
                    if (k <=0 )
                        continue;
                    // The code reads sr.index as a column and sr.bitVec at that index as a
                    // one-digit mask, which bitNumber turns into the digit. Subset sizes run from
                    // 2 up to k-1, so a row with two or fewer empty cells runs no iteration.
                    sr.setBitVec(rset);
                    for (i=2; i<k; i++){
                        sr.resolve(i);
                        if (sr.index < 0)
                            continue;
                        setValue(j, sr.index, bitNumber(sr.bitVec[sr.index]));
                        if (!complete)
                            return;
                        newr = 1;
                        break;
                    }// i<k
                    if (newr == 0){
                        clearArray(cset);
                        // In the transposed masks the index is digit-1 and the bit is the column.
                        // For example, index 4 with mask 8 places 5 in column 3.
                        transpose(rset, cset);
                        sr.setBitVec(cset);
                        for(i=2; i<k; i++){
                            sr.resolve(i);
                            if (sr.index < 0)
                                continue;
                            setValue(j, bitNumber(sr.bitVec[sr.index])-1, sr.index+1);
                            if (!complete)
                                return;
                            newr = 1;
                            break;
                        }
                    }
                    
                    if (newr > 0)
                        break;
                
                }
            }
	        
	        // Same set-based pass over columns; rset is indexed by row here.
	        if (newr == 0){
                for (j=0 ; j < board.length; j++){
                    clearArray(rset);
                    k=0;
                    for (i =0; i< board.length; i++){
                        if (board[i][j] == null){
                            rset[i] = possibleNumbers(i, j);
                            k++;
                        }
                    }
                    if (k <=0 )
                        continue;
                    sr.setBitVec(rset);
                    for (i=2; i<k; i++){
                        sr.resolve(i);
                        if (sr.index < 0)
                            continue;
                        setValue(sr.index, j, bitNumber(sr.bitVec[sr.index]));
                        if (!complete)
                            return;
                        newr = 1;
                        break;
                    }// i<k
                    
                    if (newr == 0){
                        clearArray(cset);
                        transpose(rset, cset);
                        sr.setBitVec(cset);
                        for(i=2; i<k; i++){
                            sr.resolve(i);
                            if (sr.index < 0)
                                continue;
                            
                            setValue(bitNumber(sr.bitVec[sr.index])-1, j, sr.index+1);
                            if (!complete)
                                return;
                            newr = 1;
                            break;
                        }
                    }
                    
                    if (newr > 0)
                        break;
                
                }
            }
	        
	        //n^2 subsquares
	        if (newr == 0){
                // Same pass over each sub-board, which is read row by row into positions 0 to
                // board.length-1.
                for (i=0 ; i<subBoardSize; i++){
                    for (j= 0; j< subBoardSize; j++){
                        clearArray(rset);
                        k= 0;
                        
                        for (int a=0; a<board.length; a++){
                            int r, c;
                            // Position a maps to an offset inside the sub-board; with size 3, a =
                            // 5 gives row offset 1 and column offset 2.
                            r = (i*subBoardSize) + (a/subBoardSize);//a/subBoardSize gives distance from top
                            c = (j*subBoardSize) + (a%subBoardSize); //a%subBoardSize gives distance from left
                            if (board[r][c] == null){
                                rset[a] = possibleNumbers(r, c);
                                k++;
                            }
                        }
                        
                        if (k<=0)
                            continue;
                        sr.setBitVec(rset);
                        for (int a = 2; a<k; a++){
                            sr.resolve(a);
                            if (sr.index < 0)
                                continue;
                            setValue(i*subBoardSize + sr.index/subBoardSize, j*subBoardSize + sr.index%subBoardSize, bitNumber(sr.bitVec[sr.index]));
                            if (!complete)
                                return;
                            
                            newr = 1;
                            break;
                        }
                        if (newr == 0){
                            clearArray(cset);
                            transpose(rset, cset);
                            sr.setBitVec(cset);
                            for (int a=2; a< k; a++){
                                sr.resolve(a);
                                if (sr.index < 0)
                                    continue;
                                // Here the position comes from sr.number-1 and the digit from
                                // sr.index+1, decoded into row and column offsets like a above.
                                setValue(i*subBoardSize + (sr.number-1)/subBoardSize, j*subBoardSize + (sr.number-1)%subBoardSize, sr.index+1);
                                if (!complete)
                                    return;
                                
                                newr = 1;
                                break;
                            }
                        }
                        
                        if (newr > 0)
                            break;
                    }
                    if (newr > 0)
                        break;
                }
            }

            // No strategy placed a value in this pass, so nothing more can be deduced; the board
            // stays partly filled.
            if (newr == 0)
                return;
	    }
	}
	
	/**
	 * Solves as far as the strategies reach, not just one step.
	 */
	public void solve(){
	    solve(true);
	}
	
	/**
	 * Reports only that no cell is empty; it does not check that the values obey the rules.
	 */
	public boolean isGameOver(){
		int i, j;

		for (i=0 ; i<board.length ; i++){
			for (j=0 ; j<board.length ; j++){
				if (board[i][j] == null)
					return false;
			}
		}
		return true;
	}
	
	/**
	 * Empty cells are skipped; the row is searched across all columns.
	 */
	protected boolean rowHas(int row, int value){
		int i;
		for (i=0 ; i<board.length ; i++){
			if (board[row][i] != null)
				if (board[row][i].intValue() == value)
					return true;
		}
		return false;
	}
	
	protected boolean columnHas(int col, int value){
		int i;
		for (i=0 ; i<board.length ; i++){
			if (board[i][col] != null)
				if (board[i][col].intValue() == value)
					return true;
		}
		return false;
	}
	
	/**
	 * Any cell works as input, because the sub-board's corner is recomputed from it.
	 */
	protected boolean subBoardHas(int row, int col, int value){
		int r = subboardRow(row);
		int c = subboardCol(col);
		int i, j;
		for (i=r ; i<r+subBoardSize ; i++){
			for (j=c; j<c+subBoardSize ; j++){
				if (board[i][j] != null){
					if (board[i][j].intValue() == value)
						return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Inside the sub-board row at row+rowOffset, counts empty cells whose column lacks value.
	 * Returns the offset from col only when there is exactly one such cell.
	 */
	protected int subBoardSingleFreeCellRow(int row, int col, int rowOffset, int value){
		int free = 0;
		int ret = -1;
		int j;
		
		// col should be a sub-board's first column, since exactly subBoardSize cells are scanned
		// from it.
		for (j=col ; j<col +subBoardSize; j++){
			if (board[row+rowOffset][j] == null){
				if (!columnHas(j, value)){
					free++;
					ret = j-col;
				}
			}
		}
		if (free == 1)
			return ret;
		return -1;
	}
	
	/**
	 * Column twin of the method above: scans column col+colOffset for subBoardSize rows from row,
	 * and returns the offset from row of the only empty cell whose row lacks value, else -1.
	 */
	protected int subBoardSingleFreeCellCol(int row, int col, int colOffset, int value){
		int free = 0;
		int ret = -1;
		int i;
		
		for (i=row ; i<row +subBoardSize; i++){
			if (board[i][col+colOffset] == null){
				if (!rowHas(i, value)){
					free++;
					ret = i-row;
				}
			}
		}
		if (free == 1)
			return ret;
		return -1;
	}
	
	/* given a row and a value, finds a single free position satisfying the 2 subsquare rule
		or -1.*/
	protected int singleFreeCellRow(int row, int value){
		int r, r0, c0, free = 0;
		int ret = -1;
		
		// r0 is the index of the horizontal band that contains row.
		r0 = row/subBoardSize;
		
		for (c0 = 0 ; c0 < board.length; c0++)
		{
			if (board[row][c0] == null)
			{
				if (!columnHas(c0, value))
				{
					if (!subBoardHas(row, c0, value))
					{
						//need to check if 2 subsquare is there... and then take it
						r = singleColSubBoardPosition(r0, c0/subBoardSize, value);
						// With no forced column here, the cell is ruled out if a sub-board in
						// another band of the same stack forces value into the same inner column.
						if (r < 0){
							
							boolean blocked = false;
							for (int k=0; k< subBoardSize; k++){
								if (k == r0)
									continue;
								r = singleColSubBoardPosition(k, c0/subBoardSize, value);
								if (r < 0)
									continue;
								if (r == c0%subBoardSize){
									blocked = true;
									break;
								}
							}
							
							if (blocked)
							{
								continue;
							}
						}
						else
						{
							// A forced column other than c0 rules this cell out. When it is c0 and
							// the sub-board segment of that column has only one free spot, c0 is
							// returned at once.
							if (r+((c0/subBoardSize)*subBoardSize) != c0)
								continue;
							
							if (freeCountSubBoardCol(r0, c0, value) == 1)
							{
								return c0;
							}
						}
						// Otherwise the cell stays a candidate, and a result comes back only if it
						// is the sole one in the row.
						free++;
						ret = c0;
					}
					
				}
			}
		}
		if (free == 1)
			return ret;
		return -1;
	}
	
	/* given a column and a value, finds a single free position satisfying the 2 subsquare rule
		or -1.*/
	protected int singleFreeCellCol(int col, int value){
		int r0, c0, free = 0, c;
		int ret = -1;
		
		// c0 is the index of the vertical stack that contains col.
		c0 = col/subBoardSize;
		
		for (r0 = 0 ; r0 < board.length; r0++)
		{
			if (board[r0][col] == null)
			{
				if (!rowHas(r0, value))
				{
					if (!subBoardHas(r0, col, value))
					{
						//need to check if 2 subsquare is there... and then take it
						c = singleRowSubBoardPosition(r0/subBoardSize, c0, value);
						if (c < 0){
							
							boolean blocked = false;
							for (int k=0; k< subBoardSize; k++){
								if (k == c0)
									continue;
								c = singleRowSubBoardPosition(r0/subBoardSize, k, value);
								if (c < 0)
									continue;
								if (c == r0%subBoardSize){
									blocked = true;
									break;
								}
							}
							if (blocked)
								continue;
						}
						else
						{
							if (c+((r0/subBoardSize)*subBoardSize) != r0){
								continue;
							}
							
							if (freeCountSubBoardRow(r0, c0, value) == 1)
							{
								return r0;
							}
						}
						
						free++;
						ret = r0;
					}
					
				}
			}
		}
		if (free == 1)
			return ret;
		return -1;
	}
	
	/**
	 * sqr and sqc are sub-board indices, not cell coordinates. Finds the only empty cell of that
	 * sub-board whose row and column both lack value, and returns it through coord; -1,-1 means
	 * none or several. The caller checks first that the sub-board lacks value.
	 */
	protected void singleFreeCellSubBoard(int sqr, int sqc, int value, int[] coord){
		int i, j, count;
		
		count = 0;
		coord[0] = -1; coord[1] = -1;
		for (i=sqr*subBoardSize; i<(sqr+1)*subBoardSize; i++){
			for (j=sqc*subBoardSize; j<(sqc+1)*subBoardSize; j++){
				if (board[i][j]!=null){
					continue;
				}
				if (rowHas(i, value))
					continue;
				if (columnHas(j, value))
					continue;
				coord[0] = i;
				coord[1] = j;
				count++;
			}
		}
		if (count != 1){
			coord[0] = -1;
			coord[1] = -1;
			return ;
		}
	}
	
	/**
	 * r is an absolute row and c a sub-board column index. Counts the empty cells of that row
	 * segment whose column lacks value.
	 */
	protected int freeCountSubBoardRow(int r, int c, int value){
		int count = 0;
		int j;
		for (j=c*subBoardSize; j<(c+1)*subBoardSize; j++){
			if (board[r][j]!=null)
				continue;
			if (columnHas(j, value))
				continue;
			count++;
		}
		return count;
	}
	
	/**
	 * r is a sub-board row index and c an absolute column. Counts the empty cells of that column
	 * segment whose row lacks value.
	 */
	protected int freeCountSubBoardCol(int r, int c, int value){
		int count = 0;
		int i;
		for (i=r*subBoardSize; i<(r+1)*subBoardSize; i++){
			if (board[i][c]!=null)
				continue;
			if (rowHas(i, value))
				continue;
			count++;
		}
		return count;
	}
	
	/**
	 * Builds a candidate mask with bit x-1 set for each digit x still possible in the cell. A
	 * result of 18 (10010) means digits 2 and 5. A digit is dropped if the row, column or
	 * sub-board holds it. It is also dropped if a neighbouring sub-board forces it into this
	 * cell's row or column, or if possibleRow or possibleCol place it elsewhere in this sub-board.
	 */
	protected int possibleNumbers(int row, int col){
	    int x;
	    int ret = 0;
	    int s1, s2;
	    boolean blocked=false;
	    
	    s1 = row/subBoardSize;
	    s2 = col/subBoardSize;
	    for (x = 1; x<=board.length; x++){
            if (subBoardHas(row, col, x) || rowHas(row, x) || columnHas(col, x))
                continue;
            
            blocked = false;
            for (int i =0 ; i< subBoardSize; i++){
                if (i==s2)
                    continue;
                // Another sub-board in the same band forcing x into this cell's inner row means
                // the row gets x there, so this cell cannot take it.
                blocked = singleRowSubBoardPosition(s1, i, x) == row-(s1*subBoardSize) ? true : blocked;
                if (blocked)
                    break;
            }
           
            for (int i =0 ; i< subBoardSize && !blocked; i++){
                if (i==s1)
                    continue;
                blocked = singleColSubBoardPosition(i, s2, x) == col -(s2*subBoardSize) ? true : blocked;
                if (blocked )
                    break;
            }
            if (blocked) //if row or col is there in another subsquare
                continue;
            // possibleRow names the one inner row where x must go in this sub-board; a cell in any
            // other row is excluded.
            int pos = possibleRow(s1, s2, x);
            if (pos >= 0)
                if (s1*subBoardSize+pos != row) /*subsquare row and col has it*/
                    continue; 
                
            pos = possibleCol(s1, s2, x);
            if (pos >= 0)
                if (s2*subBoardSize+pos != col) /*subsquare row and col has it*/
                    continue; 
            if (!blocked)
                ret = ret | bits[x-1];
        }
	    
	    return ret;
	}
	
	/**
	 * row and col are sub-board indices. Returns a mask of inner rows that could hold x: the bit
	 * of its row if x is already placed, otherwise one bit per row with an empty cell whose row
	 * and column lack x. Setting j to subBoardSize ends that row's scan at the first such cell.
	 */
	protected int possibleRows(int row, int col, int x)
	{
	    int r = 0, i, j;
	    int k, m;
	    
	    for (i=0; i< subBoardSize; i++){
	        for (j=0; j< subBoardSize; j++){
	            m = row*subBoardSize + i;
	            k = col*subBoardSize + j;
	            if (board[m][k] == null){
	                if (columnHas(k, x) || rowHas(m, x))
	                    continue;
	                else{
	                    r = r | bits[i];
	                    j=subBoardSize;
	                }
	            }else if (board[m][k].intValue() == x)
	                return bits[i];
	        }
	    }
	    
	    return r;
	}
	
	/**
	 * Column twin of possibleRows: the mask bits are inner columns of sub-board (row, col).
	 */
	protected int possibleCols(int row, int col, int x)
	{
	    int r = 0, i, j;
	    int k, m;
	    
	    for (i=0; i< subBoardSize; i++){
	        for (j=0; j< subBoardSize; j++){
	            k = col*subBoardSize + i;
	            m = row*subBoardSize + j;
	            if (board[m][k] == null){
	                if ( rowHas(m, x) || columnHas(k, x))
	                    continue;
	                else{
	                    r = r | bits[i];
	                    j=subBoardSize;
	                }
	            }else if (board[m][k].intValue() == x)
	                return bits[i];
	        }
	    }
	    return r;
	}
	
	/**
	 * If the sub-board allows x in only one inner row, that row is returned. Otherwise the rows
	 * open to the other sub-boards of the band are ORed together. If they cover 1 and 2 (r = 3),
	 * only row 2 is uncovered, so 2 is returned; two or more uncovered rows give -1, and none
	 * gives -1.
	 */
	protected int possibleRow(int row, int col, int x)
	{
	    int i, r =0, y;
	    y = bitNumber(possibleRows(row, col, x))-1;
	    if (y>= 0)
	        return y;
	    //otherwise the single row left free by the other subboards, or -1
	    for (i = 0; i< subBoardSize; i++){
	        if (i!=col)
	            r = r | possibleRows(row, i, x);
	    }
	    
	    y = -1;
	    for (i = 0; i< subBoardSize; i++){
	        if ((r & bits[i]) == 0){
	            if (y  >= 0)
	                return -1;
	            y = i;
	        }
	    }
	    return y;
	}
	
	/**
	 * Same as possibleRow over the sub-boards of one stack, returning an inner column or -1.
	 */
	protected int possibleCol(int row, int col, int x)
	{
	    int i, r =0, y;
	    y = bitNumber(possibleCols(row, col, x))-1;
	    if (y>= 0)
	        return y;
	    //otherwise the single column left free by the other subboards, or -1
	    for (i = 0; i< subBoardSize; i++){
	        if (i!=row)
	            r = r | possibleCols(i, col, x);
	    }
	    
	    y = -1;
	    for (i = 0; i< subBoardSize; i++){
	        if ((r & bits[i]) == 0){
	            if (y  >= 0)
	                return -1;
	            y = i;
	        }
	    }
	    return y;
	}
	
	/*returns the row inside subboard row `row' where the number x has to appear
	 *in the subboard col specified, or -1*/
	protected int singleRowSubBoardPosition(int row, int col, int x)
	{
	    // r starts as 7, with bits for inner rows 0, 1 and 2. Each other sub-board in the band
	    // that holds x, or has just one possible row, XORs its row out of r. The method returns
	    // the row whose single bit is left. For example, target col 2, where sub-board 0 holds x
	    // in row 0 (r = 6) and sub-board 1 can only use row 1 (r = 4), gives 2.
	    int r=7, pos, freeCount=0, rows;
	    boolean placed;
	    for (pos=0; pos< subBoardSize; pos++)
	    {
	        placed = false;
	        freeCount = 0;
	        rows = 0;
	        // Per-sub-board counting: freeCount is the number of inner rows with a free spot, and
	        // placed means x is already in this sub-board.
	        outer : for (int k = row*subBoardSize; k< (row+1)*subBoardSize; k++){
	            inner : for (int i = pos*subBoardSize; i <(pos+1)*subBoardSize; i++){
		            if (board[k][i] != null){
		                if (board[k][i].intValue() != x){
		                    continue ;
                        }else{
                            // if its there on a row, then all positions of `it' in the other 
                            // blocks negates the row
                            placed=true;
		                    rows = bits[k-row*subBoardSize];
		                    freeCount = 1;
		                    break inner;
		                }
		            }

		            
		            if (columnHas(i, x) || rowHas(k, x))
		                continue;
		            
		            
		            //in col then add 'not set val' to the subset of positions possible
	                rows = rows | bits[k-row*subBoardSize];
	                freeCount++;
	                break inner;
		        }
		        if (placed)
                    break outer;
	            
	        }
	        // In the target sub-board itself, one possible row, or x already placed, is the answer
	        // directly.
	        if (freeCount == 1 && pos == col){ //if its singly existent in the block, this is valid
	            r = rows;
	            break;
	        }
	        
	        if (placed || freeCount == 1) //that row is taken by this block
                r = r^rows; 
	    }
	    //look for r in the bits matrix
	    for (pos =0 ; pos< subBoardSize; pos++)
	    {
	        if (bits[pos] == r)
	            return  pos;
	    }
	    return -1;
	}
	
	/*returns the column inside subboard col `col' where the number x has to appear
	 *in the subboard row specified, or -1*/
	protected int singleColSubBoardPosition(int row, int col, int x)
	{
	    // Column twin of singleRowSubBoardPosition: r starts with bits for inner columns 0 to 2,
	    // and the other sub-boards of the stack remove the columns they take.
	    int r=7, pos, freeCount=0, cols;
	    boolean placed;
	    for (pos=0; pos< subBoardSize; pos++)
	    {
	        placed = false;
	        freeCount = 0;
	        cols = 0;
	        outer : for (int k = col*subBoardSize; k< (col+1)*subBoardSize; k++){
	            inner : for (int i = pos*subBoardSize; i <(pos+1)*subBoardSize; i++){
		            if (board[i][k] != null){
		                if (board[i][k].intValue() != x){
		                    continue ;
                        }else{
                            // if its there on a col, then all positions of `it' in the other 
                            // blocks negates the col
                            placed=true;
		                    cols = bits[k-col*subBoardSize];
		                    freeCount = 1;
		                    break inner;
		                }
		            }

		            
		            if (columnHas(k, x) || rowHas(i, x))
		                continue;
		            
		            
		            //in col then add 'not set val' to the subset of positions possible
	                cols = cols | bits[k-col*subBoardSize];
	                freeCount++;
	                break inner;
		        }
		        if (placed)
                    break outer;
	            
	        }
	        if (freeCount == 1 && pos == row){ //if its singly existent in the block, this is valid
	            r = cols;
	            break;
	        }
	        
	        if (placed || freeCount == 1) //that column is taken by this block
                r = r^cols; 
	    }
	    //look for r in the bits matrix
	    for (pos =0 ; pos< subBoardSize; pos++)
	    {
	        if (bits[pos] == r)
	            return  pos;
	    }
	    return -1;
	}
	
	public boolean newBoard(){
		// Fetches with this model's level and copies only the arrays, so the level is kept; on
		// failure the board is unchanged and false is returned.
		SudokuModel mod = generateSudoku(level);
		if (mod != null){
			board = mod.board;
			generated = mod.generated;
			fireTableDataChanged();
			return true;
		}	
		return false;
	}
	
	/**
	 * Clears every non-clue cell; a null always passes setValueAt, and each clear fires its own
	 * cell event before the full refresh.
	 */
	public void reset(){
	    int i, j;
	    for (i = 0; i<board.length; i++){
	        for (j=0; j<board.length; j++){
	            if (!generated[i][j])
	                setValueAt(null, i,j);
	        }
	    }
		fireTableDataChanged();
	}
	
	/**
	 * Writes the printBoard layout to sudoku.txt in the working directory; any error is ignored,
	 * and the stream is closed if it was opened.
	 */
	public void save(){
	    PrintStream ps= null;
	    try{
	        ps = new PrintStream(new FileOutputStream("sudoku.txt"));
	        printBoard(ps);
	    }catch(Exception e){
	    
	    }finally{
	        if (ps != null)
	            try{ps.close();}catch(Exception e){}
	    }
	}
}
