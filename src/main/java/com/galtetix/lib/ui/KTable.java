package com.galtetix.lib.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;

/**
 * A JTable over a KTableModel that copies and pastes cells as tab-separated text, exports and
 * prints itself, and can keep its selection across model changes.
 */
public class KTable extends JTable {
	static final int PRINT_MARGIN = 36; // half an inch at 72 dpi

	boolean _preserveSelection;

	public KTable(KTableModel model) {
		super(model);
	}

	/** While on, a model change keeps the selected rows and columns. */
	public void setPreserveSelection(boolean preserve) {
		_preserveSelection = preserve;
	}

	public void tableChanged(TableModelEvent e) {
		if (!_preserveSelection) {
			super.tableChanged(e);
			return;
		}
		// Read before super.tableChanged, which may clear the selection.
		int[] rows = getSelectedRows();
		int[] cols = getSelectedColumns();
		super.tableChanged(e);
		ListSelectionModel rsm = getSelectionModel();
		ListSelectionModel csm = getColumnModel().getSelectionModel();
		// Listeners see one change when adjusting ends, not one per restored row.
		rsm.setValueIsAdjusting(true);
		csm.setValueIsAdjusting(true);
		for (int i = 0; i < rows.length; i++)
			if (rows[i] < getRowCount())
				rsm.addSelectionInterval(rows[i], rows[i]);
		for (int i = 0; i < cols.length; i++)
			if (cols[i] < getColumnCount())
				csm.addSelectionInterval(cols[i], cols[i]);
		rsm.setValueIsAdjusting(false);
		csm.setValueIsAdjusting(false);
	}

	/** Copies the selected cells to the system clipboard, tab between cells, a line per row. */
	public void copy() {
		int[] rows = getSelectedRows();
		if (rows.length == 0)
			return;
		int[] cols = getSelectedColumns();
		// Without column selection, or with no column selected, whole rows are copied.
		if (!getColumnSelectionAllowed() || cols.length == 0) { // whole rows
			cols = new int[getColumnCount()];
			for (int i = 0; i < cols.length; i++)
				cols[i] = i;
		}
		StringBuffer sb = new StringBuffer();
		for (int r = 0; r < rows.length; r++) {
			for (int c = 0; c < cols.length; c++) {
				if (c > 0)
					sb.append('\t');
				sb.append(cellText(rows[r], cols[c]));
			}
			sb.append('\n');
		}
		StringSelection sel = new StringSelection(sb.toString());
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, sel);
	}

	/**
	 * Pastes tab-separated text from the system clipboard into the editable cells, starting at the
	 * first selected cell. Cells outside the table or read-only are skipped.
	 */
	public void paste() {
		KTableModel model = (KTableModel) getModel();
		int row0 = getSelectedRow();
		// In row selection, pasting starts at column 0.
		int col0 = getColumnSelectionAllowed() ? getSelectedColumn() : 0;
		if (row0 < 0 || col0 < 0) {
			Util.errorMessage(model._errorComponent, "Select the cell to paste into.");
			return;
		}
		String text;
		try {
			Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
			Transferable t = cb.getContents(this);
			if (t == null || !t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				Util.errorMessage(model._errorComponent, "The clipboard holds no text.");
				return;
			}
			text = (String) t.getTransferData(DataFlavor.stringFlavor);
		} catch (Exception ex) {
			Util.errorMessage(model._errorComponent, "Cannot read the clipboard: " + ex.getMessage());
			return;
		}
		// Stopped first, so a running edit cannot overwrite the pasted values when it commits.
		if (isEditing())
			getCellEditor().stopCellEditing();
		// Takes LF or CRLF; trailing empty lines are dropped, so a final newline adds no row.
		String[] lines = text.split("\r?\n");
		int pasted = 0;
		for (int i = 0; i < lines.length && row0 + i < getRowCount(); i++) {
			// Limit -1 keeps trailing empty cells, so "a\t" also pastes "" into the next cell.
			String[] cells = lines[i].split("\t", -1);
			for (int j = 0; j < cells.length && col0 + j < getColumnCount(); j++)
				if (isCellEditable(row0 + i, col0 + j)) {
					setValueAt(cells[j], row0 + i, col0 + j);
					pasted++;
				}
		}
		if (pasted == 0)
			Util.errorMessage(model._errorComponent, "No editable cell to paste into.");
	}

	/** Writes the headers and all rows to the file, tab between cells, a line per row. */
	public void export(String file) throws IOException {
		PrintWriter out = new PrintWriter(new FileWriter(file));
		try {
			for (int c = 0; c < getColumnCount(); c++) {
				if (c > 0)
					out.print('\t');
				out.print(getColumnName(c));
			}
			out.println();
			for (int r = 0; r < getRowCount(); r++) {
				for (int c = 0; c < getColumnCount(); c++) {
					if (c > 0)
						out.print('\t');
					out.print(cellText(r, c));
				}
				out.println();
			}
		} finally {
			out.close();
		}
		// PrintWriter keeps write errors to itself; checkError reports any, including those from
		// close.
		if (out.checkError())
			throw new IOException("Error writing " + file);
	}

	/**
	 * Prints the header and the rows as shown, as many whole rows per page as fit, scaled down when
	 * the table is wider than the page.
	 */
	public void print(PrintJob job) {
		Graphics g = job.getGraphics();
		if (g == null)
			return;
		Dimension page = job.getPageDimension();
		double scale = 1.0;
		if (g instanceof Graphics2D && getWidth() > page.width - 2 * PRINT_MARGIN)
			scale = (double) (page.width - 2 * PRINT_MARGIN) / getWidth();
		// The printable area in table units: a page 612 wide with margins of 36 and a table 1080
		// wide give scale 0.5 and width 1080.
		int width = (int) ((page.width - 2 * PRINT_MARGIN) / scale);
		int height = (int) ((page.height - 2 * PRINT_MARGIN) / scale);
		JTableHeader header = getTableHeader();
		int headerHeight = header == null ? 0 : header.getHeight();
		int rowHeight = getRowHeight();
		// Whole rows per page, at least one, taking every row as getRowHeight() high: height 720,
		// header 20 and rows 16 give 43 rows.
		int bodyHeight = Math.max(1, (height - headerHeight) / rowHeight) * rowHeight;
		int tableHeight = getRowCount() * rowHeight;
		// Runs at least once, so an empty table still prints one page with its header.
		for (int top = 0;;) {
			// Each page's Graphics is new, so the margin and scale are applied again.
			g.translate(PRINT_MARGIN, PRINT_MARGIN);
			if (scale < 1.0)
				((Graphics2D) g).scale(scale, scale);
			if (header != null) {
				Graphics hg = g.create(0, 0, width, headerHeight);
				header.printAll(hg);
				hg.dispose();
			}
			Graphics bg = g.create(0, headerHeight, width, bodyHeight);
			// Moves the table up so the rows from top fill the clip.
			bg.translate(0, -top);
			printAll(bg);
			bg.dispose();
			g.dispose(); // ends the page
			top += bodyHeight;
			if (top >= tableHeight)
				return;
			g = job.getGraphics();
			if (g == null)
				return;
		}
	}

	String cellText(int row, int col) {
		Object v = getValueAt(row, col);
		return v == null ? "" : v.toString();
	}
}
