/*
 * Exercises the replay window end to end through its real Swing components. Each test writes small
 * replay headers into a temporary folder, loads them through the folder chooser, then filters,
 * sorts or copies them and checks the rows the table shows. Helpers find components by walking the
 * container tree, so combo box and table indices follow layout order. Every test gets a fresh
 * window from open and disposes it in close.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the real window as a user does: buttons by label, the four combo boxes, the shown table
 * and the folder chooser.
 */
public class ReplayAssortTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ReplayAssort frame;

	@Before
	public void open() {
		frame = new ReplayAssort();
	}

	@After
	public void close() {
		frame.dispose();
	}

	/** Writes a replay header: byte 0 and 2 the characters, byte 8 and 10 the colors from 0. */
	private File replay(String path, int p1, int p1Color, int p2, int p2Color) throws Exception {
		File f = new File(tmp.getRoot(), path);
		f.getParentFile().mkdirs();
		// Twelve zeroed bytes with only offsets 0, 2, 8 and 10 set; the expected rows show a color
		// byte of 0 as 1P and 5 as 6P.
		byte[] buf = new byte[12];
		buf[0] = (byte)p1; buf[2] = (byte)p2; buf[8] = (byte)p1Color; buf[10] = (byte)p2Color;
		Files.write(f.toPath(), buf);
		return f;
	}

	/**
	 * Walks children depth-first in component order, so a nested match is listed right after its
	 * parent container's own matches.
	 */
	private static <T> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) found.addAll(find((Container)child, type));
		}
		return found;
	}

	private void click(String label) {
		for (JButton b : find(frame, JButton.class)) {
			// The first button whose text equals the label is clicked; if none matches, the test
			// fails instead of passing silently.
			if (b.getText().equals(label)) { b.doClick(); return; }
		}
		fail("no button " + label);
	}

	/** Clicks a button that opens the folder chooser, then picks dir in it, or cancels when null. */
	private void choose(String label, File dir) throws Exception {
		// The click runs off the test thread because the button's handler may block while the
		// chooser is open, leaving this thread free to find and drive the dialog.
		Thread user = new Thread(() -> click(label));
		user.start();
		JFileChooser fc = null;
		// Polls up to 200 times at 50 ms, about ten seconds, for a showing window other than the
		// frame that holds a chooser.
		for (int i = 0; fc == null && i < 200; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w != frame && !find(w, JFileChooser.class).isEmpty()) {
					fc = find(w, JFileChooser.class).get(0);
				}
			}
		}
		assertNotNull("no folder chooser", fc);
		JFileChooser chooser = fc;
		// Selection runs on the event thread; approving or cancelling closes the chooser so the
		// click thread can finish, which join then waits for.
		SwingUtilities.invokeAndWait(() -> {
			if (dir == null) {
				chooser.cancelSelection();
			} else {
				chooser.setSelectedFile(dir);
				chooser.approveSelection();
			}
		});
		user.join();
	}

	private void filter(String p1Char, String p1Color, String p2Char, String p2Color) {
		// Indices 0 to 3 are the combo boxes in layout order: first side's character and color,
		// then the second side's.
		List<JComboBox> boxes = find(frame, JComboBox.class);
		boxes.get(0).setSelectedItem(p1Char);
		boxes.get(1).setSelectedItem(p1Color);
		boxes.get(2).setSelectedItem(p2Char);
		boxes.get(3).setSelectedItem(p2Color);
		click("検索");
	}

	private JTable table() {
		return find(frame, JTable.class).get(0);
	}

	private List<String> rows() {
		JTable t = table();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < t.getRowCount(); i++) {
			// Each row becomes its two column values joined by a space, the form the expected
			// strings use.
			rows.add(t.getValueAt(i, 0) + " " + t.getValueAt(i, 1));
		}
		return rows;
	}

	@Test
	public void startShowsEmptyTable() {
		assertTrue(frame.isShowing());
		assertEquals("ReplayAssort", frame.getTitle());
		assertEquals("プレイヤー１", table().getColumnName(0));
		assertEquals("プレイヤー２", table().getColumnName(1));
		assertEquals(0, table().getRowCount());
	}

	@Test
	public void loadListsRepFilesInSubfolders() throws Exception {
		replay("in/a.rep", 1, 0, 2, 2);
		replay("in/b.rep", 22, 5, 0, 1);
		replay("in/sub/c.rep", 10, 1, 1, 0);
		replay("in/x.REP", 3, 0, 3, 0);
		replay("in/notes.txt", 4, 0, 4, 0);
		choose("フォルダからリプレイを読み込み", new File(tmp.getRoot(), "in"));
		List<String> rows = rows();
		// Rows are sorted before comparing because load order follows the file walk; x.REP and
		// notes.txt add no row, while sub/c.rep does.
		rows.sort(null);
		assertEquals(Arrays.asList("あゆ(1P) 舞(3P)", "名雪(2P) あゆ(1P)", "？(6P) 七瀬(2P)"), rows);

		// Cancelling the chooser leaves the loaded rows in place.
		choose("フォルダからリプレイを読み込み", null);
		assertEquals(3, table().getRowCount());
	}

	@Test
	public void searchMatchesEitherSide() throws Exception {
		replay("in/1.rep", 1, 0, 2, 2);
		replay("in/2.rep", 10, 1, 1, 3);
		replay("in/3.rep", 2, 0, 3, 0);
		choose("フォルダからリプレイを読み込み", new File(tmp.getRoot(), "in"));

		filter("あゆ", "全", "全", "全");
		List<String> rows = rows();
		rows.sort(null);
		assertEquals(Arrays.asList("あゆ(1P) 舞(3P)", "名雪(2P) あゆ(4P)"), rows);
		// Only replay 2 has this character with color 4P, and there it sits on the second side, so
		// the first-side filter matches either side.
		filter("あゆ", "4P", "全", "全");
		assertEquals(Arrays.asList("名雪(2P) あゆ(4P)"), rows());
		filter("あゆ", "全", "真琴", "全");
		assertEquals(0, table().getRowCount());
	}

	@Test
	public void sortOrdersBySideAndKeepsSameMatchups() throws Exception {
		replay("in/1.rep", 2, 1, 1, 0);
		replay("in/2.rep", 1, 2, 2, 0);
		replay("in/3.rep", 1, 0, 10, 0);
		replay("in/4.rep", 1, 0, 10, 0);
		// A replay that cannot be opened is listed with unknown characters and still sorts.
		Files.createSymbolicLink(new File(tmp.getRoot(), "in/5.rep").toPath(), new File("missing").toPath());
		choose("フォルダからリプレイを読み込み", new File(tmp.getRoot(), "in"));

		click("1Pでソート");
		// The replay that cannot be opened stays last in both sort orders, and the two identical
		// matchups stay adjacent.
		assertEquals(Arrays.asList("あゆ(1P) 名雪(1P)", "あゆ(1P) 名雪(1P)", "あゆ(3P) 舞(1P)",
				"舞(2P) あゆ(1P)", "？(0P) ？(0P)"), rows());
		click("2Pでソート");
		assertEquals(Arrays.asList("舞(2P) あゆ(1P)", "あゆ(1P) 名雪(1P)", "あゆ(1P) 名雪(1P)",
				"あゆ(3P) 舞(1P)", "？(0P) ？(0P)"), rows());
	}

	@Test
	public void copyNamesSelectedReplaysInRowOrder() throws Exception {
		// Colors 1P..11P, so after sorting by 1P row i holds replay i.
		List<byte[]> data = new ArrayList<byte[]>();
		for (int i = 0; i < 11; i++) {
			data.add(Files.readAllBytes(replay("in/" + i + ".rep", 0, i, 1, 0).toPath()));
		}
		choose("フォルダからリプレイを読み込み", new File(tmp.getRoot(), "in"));
		click("1Pでソート");
		File none = new File(tmp.getRoot(), "none");
		choose("選択したリプレイをコピー", none);
		// File.list returns null for a missing folder, so this also requires the copy to create
		// the folder when nothing is selected.
		assertEquals(0, none.list().length);

		table().setRowSelectionInterval(1, 10);
		File out = new File(tmp.getRoot(), "out/new");
		choose("選択したリプレイをコピー", out);
		assertEquals(10, out.list().length);
		for (int i = 0; i < 10; i++) {
			// Names count in runs of nine: i=8 gives data1-9, i=9 gives data2-1, so rows 1 to 10
			// map to data1-1 through data2-1.
			File copied = new File(out, "data" + (i / 9 + 1) + "-" + (i % 9 + 1) + ".rep");
			assertArrayEquals(copied.getName(), data.get(i + 1), Files.readAllBytes(copied.toPath()));
		}

		// Copied back into its own folder under its own name, a replay keeps its bytes.
		choose("フォルダからリプレイを読み込み", out);
		click("1Pでソート");
		table().setRowSelectionInterval(0, 0);
		choose("選択したリプレイをコピー", out);
		// After sorting, row 0 is data1-1.rep, so the copy writes onto itself and must leave its
		// bytes unchanged.
		assertArrayEquals(data.get(1), Files.readAllBytes(new File(out, "data1-1.rep").toPath()));
	}
}
