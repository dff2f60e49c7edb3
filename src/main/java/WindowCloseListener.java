/*
 * Ends the whole program with exit status 0 as soon as the attached window starts closing.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

	/**
	 * ウィンドウを閉じたときのリスナ
	 */
	class WindowCloseListener extends WindowAdapter{
		private final ReplayAssort parentWindow;

		WindowCloseListener(ReplayAssort win){
			this.parentWindow = win;
		}

		public void windowClosing(WindowEvent e){
			System.exit(0);
		}
	}
