// Stand-in for the native game's settings: sets what getMessageStates() answers (on by default).
package game;

public class Game {
	static {
		System.loadLibrary("game");
	}

	public static native void setMessageStates(boolean on);
}
