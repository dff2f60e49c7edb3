/*
 * Reads the header of one replay file into player names, colors and location, and orders replays
 * for a TreeSet. getCharName maps a byte code to a name. compareTo keys on either P1 or P2 first,
 * depending on the class-wide sortType.
 */
import java.io.File;
import java.io.FileInputStream;

class ReplayProperty implements Comparable{
	public String p1Name;  //P1キャラ名
	public int    p1Color; //P1カラー
	public String p2Name;  //P2キャラ名
	public int    p2Color; //P2カラー
	public String fileName;//ファイル名
	public String filePath; 

	public    void setProperty(File readFile) {
		try{
			// Only the first 12 bytes are read.
			FileInputStream is = new FileInputStream(readFile.getPath());
			byte[] buf         = new byte[12];
			is.read(buf);
			is.close();
			// Bytes 0 and 2 are character codes; bytes 8 and 10 are colors stored from zero, so a
			// stored 0 becomes 1.
			p1Name  = getCharName(buf[0]);
			p2Name  = getCharName(buf[2]);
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
		// Codes without a case, such as negative bytes, return ？.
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
	 * Shared by all instances and must be set before sorting; values other than 0 or 1 make
	 * compareTo return 1 for every pair.
	 */
	public static int sortType= 0;

	/**
	 * Names compare by String.compareTo, so the order follows character codes rather than list
	 * order; color differences stay within ±255, so the subtraction cannot overflow.
	 */
	public int compareTo(Object o) {
		ReplayProperty replay= (ReplayProperty)o;
		int ret = 1;
		if(sortType == 0){
			ret  = this.p1Name.compareTo(replay.p1Name);
			if(ret != 0) return ret;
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
