/*
 * Builds a Swing window that scans a chosen folder tree for .rep files, reads each file's header
 * into a ReplayProperty, and lists the characters and colors of both players in a two-column
 * table. orgReplay holds every loaded replay, while replay holds the list currently shown.
 * search() rebuilds replay from orgReplay using the four combo boxes, and sort() reorders replay.
 * Each of these must be followed by paintTable() so that table rows stay aligned with replay
 * indexes. copyDialog() uses the selected row numbers as indexes into replay and copies those
 * files into a chosen folder under sequential names.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.apache.commons.io.CopyUtils;

/**
 * リプレイを仕分けるツール
 */
public class ReplayAssort extends JFrame {
	/**
	 * Replays currently displayed, in table row order: row i of listTable is element i here.
	 */
	private Vector replay     = new Vector(); // リプレイ
	/**
	 * Every replay from the last load, kept unchanged so that each search filters the full set
	 * rather than the previous result.
	 */
	private Vector orgReplay  = new Vector(); // オリジナルリプレイ
	private JScrollPane   listScroll = null; // 一覧スクロール
	private JTable        listTable  = null; // 一覧テーブル
	private JPanel        mainPanel  = new JPanel(); // メインパネル
	private JPanel        listPanel  = new JPanel(); // 一覧パネル

	private JTextField    inputFolder = new JTextField(20); // 入力フォルダ
	private JTextField    outputFolder= new JTextField(20); // 出力フォルダ
	private JComboBox     p1CharBox   = null; // P1キャラ
	private JComboBox     p1ColorBox  = null; // P1カラー
	private JComboBox     p2CharBox   = null; // P2キャラ
	private JComboBox     p2ColorBox  = null; // P2カラー

	/**
	 * コンストラクタ
	 */
	public ReplayAssort() {
		super("ReplayAssort");
		// pack() later resizes the frame to its preferred size, so only the location set here
		// lasts.
		setBounds(30,0,100,200);
		Container  container  = getContentPane();

		// パネル
		mainPanel  = new JPanel();
		// GridLayout ignores the constraint strings used below, so panels fill the two columns in
		// add order, with the list on the left and the options on the right.
		mainPanel.setLayout(new GridLayout(1,2,0,0));
		container.add("Center",mainPanel);

		// 一覧パネル
		listPanel  = new JPanel();
		listPanel.setPreferredSize(new Dimension(300,400));
		mainPanel.add("Center",listPanel);

		// Four stacked rows, filled in add order: load button, copy button, search controls, sort
		// buttons.
		JPanel        optionPanel= new JPanel(); // オプション

		// オプションパネル
		optionPanel.setLayout(new GridLayout(4,1,0,0));
		mainPanel.add("North",optionPanel);

		// パネル
		JPanel        folderPanel= new JPanel();
		JPanel        copyPanel  = new JPanel();
		optionPanel.add(folderPanel);
		optionPanel.add(copyPanel);

		// ボタン
		JButton loadButton = new JButton("フォルダからリプレイを読み込み");
		JButton copyButton = new JButton("選択したリプレイをコピー");
		folderPanel.add(loadButton);
		copyPanel.add(copyButton);
		loadButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				loadDialog();
			}
		});
		copyButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				copyDialog();
			}
		});

		// パネル
		JPanel searchPanel = new JPanel();
		optionPanel.add(searchPanel);

		// キャラ・コンボボックス
		p1CharBox    = new JComboBox();
		// Item texts must match getCharName's names exactly, because search() compares the
		// selected string with each replay's name; 全 matches any name.
		p1CharBox.addItem("全");
		p1CharBox.addItem("七瀬");
		p1CharBox.addItem("あゆ");
		p1CharBox.addItem("舞");
		p1CharBox.addItem("真琴");
		p1CharBox.addItem("茜");
		p1CharBox.addItem("繭");
		p1CharBox.addItem("瑞佳");
		p1CharBox.addItem("みさき");
		p1CharBox.addItem("栞");
		p1CharBox.addItem("佐祐理");
		p1CharBox.addItem("名雪");
		p1CharBox.addItem("澪");
		p1CharBox.addItem("ドッペル七瀬");
		p1CharBox.addItem("香里");
		p1CharBox.addItem("郁未");
		p1CharBox.addItem("美汐");
		p1CharBox.addItem("秋子");
		p1CharBox.addItem("名雪(起)");
		p1CharBox.addItem("EXみずか");
		p1CharBox.addItem("神奈");
		p1CharBox.addItem("佳乃");
		p1CharBox.addItem("美凪");
		p1CharBox.addItem("観鈴");

		p1ColorBox   = new JComboBox();
		// Entries are compared with the stored color plus the suffix P, so a color value of 3
		// matches 3P.
		p1ColorBox.addItem("全");
		p1ColorBox.addItem("1P");
		p1ColorBox.addItem("2P");
		p1ColorBox.addItem("3P");
		p1ColorBox.addItem("4P");
		p1ColorBox.addItem("5P");
		p1ColorBox.addItem("6P");

		// Same list as P1, so either side can be filtered by any character.
		p2CharBox    = new JComboBox();
		p2CharBox.addItem("全");
		p2CharBox.addItem("七瀬");
		p2CharBox.addItem("あゆ");
		p2CharBox.addItem("舞");
		p2CharBox.addItem("真琴");
		p2CharBox.addItem("茜");
		p2CharBox.addItem("繭");
		p2CharBox.addItem("瑞佳");
		p2CharBox.addItem("みさき");
		p2CharBox.addItem("栞");
		p2CharBox.addItem("佐祐理");
		p2CharBox.addItem("名雪");
		p2CharBox.addItem("澪");
		p2CharBox.addItem("ドッペル七瀬");
		p2CharBox.addItem("香里");
		p2CharBox.addItem("郁未");
		p2CharBox.addItem("美汐");
		p2CharBox.addItem("秋子");
		p2CharBox.addItem("名雪(起)");
		p2CharBox.addItem("EXみずか");
		p2CharBox.addItem("神奈");
		p2CharBox.addItem("佳乃");
		p2CharBox.addItem("美凪");
		p2CharBox.addItem("観鈴");

		p2ColorBox   = new JComboBox();
		p2ColorBox.addItem("全");
		p2ColorBox.addItem("1P");
		p2ColorBox.addItem("2P");
		p2ColorBox.addItem("3P");
		p2ColorBox.addItem("4P");
		p2ColorBox.addItem("5P");
		p2ColorBox.addItem("6P");

		searchPanel.add(p1CharBox);
		searchPanel.add(p1ColorBox);
		searchPanel.add(new JLabel("VS"));
		searchPanel.add(p2CharBox);
		searchPanel.add(p2ColorBox);

		JButton    searchButton = new JButton("検索");
		searchPanel.add(searchButton);
		searchButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				ReplayProperty.sortType = 0;
				// Rebuilds replay from orgReplay, then paintTable() redraws so that row indexes
				// match the new list.
				search();
				paintTable();
			}
		});
		JPanel        sortPanel  = new JPanel();
		optionPanel.add(sortPanel);

		JButton    sort1pButton = new JButton("1Pでソート");
		JButton    sort2pButton = new JButton("2Pでソート");
		sortPanel.add(sort1pButton);
		sortPanel.add(sort2pButton);
		sort1pButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				// sortType selects which player's name and color compareTo() keys on first; it
				// must be set before sort() builds its TreeSet.
				ReplayProperty.sortType = 0;
				sort();
				paintTable();
			}
		});
		sort2pButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event) {
				ReplayProperty.sortType = 1;
				sort();
				paintTable();
			}
		});

		// Closing the window ends the whole process through System.exit.
		addWindowListener(new WindowCloseListener(this));
		// Draws a table with only the headers, since no replays are loaded yet.
		paintTable();
		pack();
		setVisible(true);
	}
	/**
	 * リプレイのプロパティを保持するクラス
	 */
	class ReplayProperty implements Comparable{
		/**
		 * Filled only by setProperty; search() and paintTable() read these fields directly.
		 */
		public String p1Name;  //P1キャラ名
		public int    p1Color; //P1カラー
		public String p2Name;  //P2キャラ名
		public int    p2Color; //P2カラー
		public String fileName;//ファイル名
		/**
		 * Parent directory of the file; copyDialog() joins it with fileName using a slash.
		 */
		public String filePath; 

		public    void setProperty(File readFile) {
			try{
				// Bytes 0 and 2 hold the character codes, and bytes 8 and 10 hold the colors
				// counted from zero.
				FileInputStream is = new FileInputStream(readFile.getPath());
				byte[] buf         = new byte[12];
				is.read(buf);
				is.close();
				p1Name  = getCharName(buf[0]);
				p2Name  = getCharName(buf[2]);
				// Adds one so that a stored 0 shows as 1P, matching the combo box items.
				p1Color = buf[8]  + 1;
				p2Color = buf[10] + 1;
			}catch(Exception e){
				// An unreadable file shows and sorts as unknown characters with color 0.
				p1Name  = "？";
				p2Name  = "？";
			}
			fileName = readFile.getName();
			filePath = readFile.getParent();
		}

		public        String getCharName(byte type) {
			// Codes without a case, such as negative bytes, keep the ？ default.
			String ret = "？";
			switch(type) {
				case 0:	 ret = "七瀬";	 break;
				case 1:	 ret = "あゆ";	 break;
				case 2:	 ret = "舞";	 break;
				case 3:	 ret = "真琴";	 break;
				case 4:	 ret = "茜";	 break;
				case 5:	 ret = "繭";	 break;
				case 6:	 ret = "瑞佳";	 break;
				case 7:	 ret = "みさき";break;
				case 8:	 ret = "栞";	 break;
				case 9:	 ret = "佐祐理";break;
				case 10: ret = "名雪";	 break;
				case 11: ret = "澪";	 break;
				case 12: ret = "ドッペル七瀬";	 break;
				case 13: ret = "香里";	 break;
				case 14: ret = "郁未";	 break;
				case 15: ret = "美汐";	 break;
				case 16: ret = "秋子";	 break;
				case 17: ret = "名雪(起)";break;
				case 18: ret = "EXみずか";		 break;
				case 19: ret = "神奈";	 break;
				case 20: ret = "佳乃";	 break;
				case 21: ret = "美凪";	 break;
				case 23: ret = "観鈴";	 break;
			}
			return ret;
		}

		/**
		 * Shared by every instance, so one TreeSet sees a single ordering for all its comparisons.
		 */
		private static int sortType= 0;

		/**
		 * Orders by P1 name, P1 color, P2 name, P2 color, or with the players swapped when
		 * sortType is 1. Any other sortType returns 1 for every pair. Names use String.compareTo,
		 * so the order follows character codes, not combo box order.
		 */
		public int compareTo(Object o) {
			ReplayProperty replay= (ReplayProperty)o;
			int ret = 1;
			if(sortType == 0){
				ret  = this.p1Name.compareTo(replay.p1Name);
				if(ret != 0) return ret;
				// Colors are one byte plus one, so the difference stays within ±255 and cannot
				// overflow.
				ret  = this.p1Color - replay.p1Color;
				if(ret != 0) return ret;
				ret  = this.p2Name.compareTo(replay.p2Name);
				if(ret != 0) return ret;
				ret  = this.p2Color - replay.p2Color;
				// 同じ組み合わせでも重複として除かれないよう1を返す
				if(ret == 0) ret = 1;
			} else if(sortType == 1){
				ret  = this.p2Name.compareTo(replay.p2Name);
				if(ret != 0) return ret;
				ret  = this.p2Color - replay.p2Color;
				if(ret != 0) return ret;
				ret  = this.p1Name.compareTo(replay.p1Name);
				if(ret != 0) return ret;
				ret  = this.p1Color - replay.p1Color;
				// 同じ組み合わせでも重複として除かれないよう1を返す
				if(ret == 0) ret = 1;
			}
			return ret;
		}
	}

	/**
	 * 検索
	 */
	public void search() {
		// The combo boxes hold Strings, so these casts hold; 全 acts as a wildcard for its field.
		String  p1Char = (String)p1CharBox.getSelectedItem();
		String  p1Col  = (String)p1ColorBox.getSelectedItem();
		String  p2Char = (String)p2CharBox.getSelectedItem();
		String  p2Col  = (String)p2ColorBox.getSelectedItem();
		replay= new Vector();
		for(int i=0;i<orgReplay.size();i++){
			ReplayProperty prop = (ReplayProperty)orgReplay.elementAt(i);
			boolean        isMatch     = false;
			// Direct match: the P1 filters test the replay's first player and the P2 filters test
			// its second.
			if((p1Char.equals("全") || p1Char.equals(prop.p1Name)) 
			&& (p1Col.equals ("全") || p1Col.equals (prop.p1Color+"P")) 
			&& (p2Char.equals("全") || p2Char.equals(prop.p2Name)) 
			&& (p2Col.equals ("全") || p2Col.equals (prop.p2Color+"P"))){
				isMatch = true;
			}
			// The swapped test lets a search for A vs B also find replays recorded as B vs A.
			boolean isSwappedMatch = false;
			if((p1Char.equals("全") || p1Char.equals(prop.p2Name)) 
			&& (p1Col.equals ("全") || p1Col.equals (prop.p2Color+"P")) 
			&& (p2Char.equals("全") || p2Char.equals(prop.p1Name)) 
			&& (p2Col.equals ("全") || p2Col.equals (prop.p1Color+"P"))){
				isSwappedMatch = true;
			}
			if (isMatch || isSwappedMatch){
				replay.add(prop);
			}
		}
	}


	/**
	 * ソート
	 */
	public void sort() {
		// The TreeSet orders by compareTo under the current sortType; since compareTo never
		// returns 0, no replay is dropped as a duplicate.
		TreeSet set = new TreeSet();
		for(int i=0;i<replay.size();i++){
			set.add(replay.elementAt(i));
		}
		Vector list = new Vector();
		// Copies the entries out in ascending order and replaces replay; the caller must repaint
		// the table afterwards.
		list.addAll(set);
		replay = list;
	}

	/**
	 * 読み込みダイアログ
	 */
	public void loadDialog() {
		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// Returns without changes when the dialog is cancelled or closed.
		int       selected = fc.showDialog(this,"読み込み");
		if (selected != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = fc.getSelectedFile();

		if(file.exists()){
			// Both lists are cleared first, so a new load replaces the previous folder's replays
			// instead of adding to them.
			orgReplay = new Vector();
			replay    = new Vector();
			load(file);
			paintTable();
		}
	}

	/**
	 * フォルダからリプレイを読み込み
	 */
	public void load(File folder) {
		// listFiles returns null when the path is not a readable directory.
		File[] listFiles = folder.listFiles();
		if(listFiles == null) {
			// A folder that cannot be listed is skipped.
			return;
		}
		for(int i = 0; i < listFiles.length; i++){
			// Subfolders are read recursively into the same lists, so the result covers the whole
			// tree in the order listFiles returns entries.
			if(listFiles[i].isDirectory()){
				// Prints each subfolder path to standard output as it is entered.
				System.out.println(listFiles[i].getPath()+" ");
				load(listFiles[i]);
			} else if(listFiles[i].getName().endsWith(".rep")){
				ReplayProperty prop = new ReplayProperty();
				prop.setProperty(listFiles[i]);
				// Added to both lists so that the table shows everything loaded before any search.
				orgReplay.add(prop);
				replay.add(prop);
			}
		}
	}


	/**
	 * リプレイコピーダイアログ
	 */
	public void copyDialog() {
		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		int       selected = fc.showDialog(this,"コピー");
		if (selected != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = fc.getSelectedFile();

		if(listTable != null){
			// Creates the destination folder and any missing parents before copying.
			file.mkdirs();
			// Row numbers are used directly as replay indexes, which holds only while the table
			// was built from the current replay list.
			int[] selectedList= listTable.getSelectedRows();
			int listNum   = 1;
			int fileNum   = 1;
			for(int i=0;i<selectedList.length;i++){
				ReplayProperty rep = (ReplayProperty)replay.elementAt(selectedList[i]);
				// Targets are named data<listNum>-<fileNum>.rep with fileNum running 1 to 9, so
				// eleven selected rows give data1-1 to data1-9, then data2-1 and data2-2. Existing
				// files with those names are overwritten.
				fileCopy(rep.filePath + "/" + rep.fileName , file.getPath() + "/data" + listNum + "-" + fileNum + ".rep");
				fileNum ++;
				if(fileNum == 10) {
					fileNum = 1;
					listNum ++;
				}
			}
		}
	}

	/**
	 * 一覧テーブル表示
	 */
	public void paintTable() {
		// Sets BorderLayout on every call so that the scroll pane can be placed in the center.
		listPanel.setLayout(new BorderLayout());
		String[][] data = new String[replay.size()][2];
		String[] head   = new String[2];
		head[0]         = "プレイヤー１";
		head[1]         = "プレイヤー２";
		for(int i=0;i<replay.size();i++){
			ReplayProperty rep = (ReplayProperty)replay.elementAt(i);
			// Each cell shows the name followed by the color, so a color of 2 appears as name(2P).
			data[i][0] = rep.p1Name+"("+rep.p1Color+"P)";
			data[i][1] = rep.p2Name+"("+rep.p2Color+"P)";
		}

		// The old scroll pane is removed first; otherwise each repaint would add another table to
		// the panel.
		if(listScroll != null){
			listPanel.remove(listScroll);
		}
		listTable  = new JTable(data,head);
		listScroll = new JScrollPane(listTable);
		// Sizes the viewport to the panel's current size, which is zero until the panel has been
		// laid out.
		listTable.setPreferredScrollableViewportSize(listPanel.getSize());
		listTable.setVisible(true);
		listPanel.add(listScroll, "Center");
		// Lays out the panel's children again so the new table takes the old one's place.
		listPanel.doLayout();
	}

	/**
	 * ファイルコピー
	 */
	public void fileCopy(String from, String to) {
		// Compares absolute paths, so a relative and an absolute name for the same location are
		// both caught.
		if(new File(from).getAbsoluteFile().equals(new File(to).getAbsoluteFile())) {
			// Opening the target would empty the replay, which is already in place.
			return;
		}
		// Try-with-resources closes both streams even when the copy fails.
		try (
		FileInputStream  in  = new FileInputStream(from);
		FileOutputStream out = new FileOutputStream(to)) {
		CopyUtils.copy(in,out);
		} catch(Exception e) {
			// A failure is reported for each file, and the caller's loop continues with the next
			// selection.
			JOptionPane.showMessageDialog(this, "コピーに失敗しました: " + to + "\n" + e.getMessage());
		}
	}

	public void paint(Graphics g) {
		super.paint(g);
	}

	/**
	 * 起動
	 */
	public static void main(String[] args) {
		// The constructor builds, packs and shows the frame itself, so nothing more is needed
		// here.
		new ReplayAssort();
	}
}
