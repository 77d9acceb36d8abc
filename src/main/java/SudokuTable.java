import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

class SudokuTable extends JTable {

	/**
	 * constructor ()
	 * 
	 * @param sudoku
	 */
	public SudokuTable(Sudoku sudoku) {
		super(sudoku.sm);
		this.sudoku = sudoku;
		// Doubles the row height and sizes the font to 80% of it, e.g. 16 px rows become 32 px
		// with a 25.6 pt font.
		this.setRowHeight(getRowHeight() * 2);
		this.setFont(getFont().deriveFont(0.8f * this.getRowHeight()));
	}

	// Override getValueAt
	@Override
	public Object getValueAt(int row, int col) {
		// While paused, every cell reads as 0, which hides the board.
		if (this.sudoku.timer.isPaused()) {
			return 0;
		}
		return super.getValueAt(row, col);
	}
	
    // Override setValueAt: call the superclass method, mark the cell as
    // generated while the timer is not running, and stop the timer once
    // the game is over.
    public void setValueAt( Object value, int row, int col ) {
    	super.setValueAt(value, row, col);
    	// Entries made while the clock is stopped are marked generated and drawn blue. The mark
    	// follows what the model kept, so a refused digit leaves an empty cell editable.
    	if(!this.sudoku.timer.isRunning()) {
    		sudoku.sm.setGenerated(row, col, sudoku.sm.getValueAt(row, col) != null);
    	}
		if(sudoku.sm.isGameOver()) {
			sudoku.timer.stop();
		}
    }

	// Override preparerenderer
	public Component prepareRenderer(TableCellRenderer tcr, int row, int col) {
		Component c = super.prepareRenderer(tcr, row, col);
		if (this.sudoku.sm.isCellGenerated(row, col)) {
			c.setForeground(Color.blue);
		} else {
			c.setForeground(Color.black);
		}
		return c;
	}

	// Override preparereditor
	public Component prepareEditor(TableCellEditor tce, int row, int col) {
		// The editor gets the enlarged table font so typed digits match the rendered ones.
		Component c = super.prepareEditor(tce, row, col);
		c.setFont(getFont());
		return c;
	}

	// Override paint
	public void paint(Graphics g) {
		// The background is chosen before super.paint, so the fill turns green once the game is
		// over.
		if (sudoku.sm.isGameOver()) {
			setBackground(Color.green);
		} else {
			setBackground(Color.white);
		}
		super.paint(g);
		int subBoardSize = this.sudoku.sm.getSubBoardSize();
		// paint vertical lines between sub-board columns
		for (int col = subBoardSize; col < getRowCount(); col += subBoardSize) {
			Rectangle r1 = getCellRect(0, col, false);
			Rectangle r2 = getCellRect(getRowCount() - 1, col, false);
			g.drawLine(r1.x, r1.y, r2.x, r2.y + r2.height);
		}
		// paint horizontal lines between sub-board rows
		for (int row = subBoardSize; row < getRowCount(); row += subBoardSize) {
			Rectangle r1 = getCellRect(row, 0, false);
			Rectangle r2 = getCellRect(row, getColumnCount() - 1, false);
			g.drawLine(r1.x, r1.y, r2.x + r2.width, r2.y);
		}
	}

	// Instance data
	protected Sudoku sudoku;
}
