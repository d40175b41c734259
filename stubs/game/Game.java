/*
 * Stand-in for the game's side of GetMessage: libgame (stubs/native/game.c) sends each
 * native call here. It holds the reminder rows that the start or a test gives it and
 * counts the game's sdkLoginOK and updateAction calls.
 */
package game;

import java.util.ArrayList;
import java.util.List;

public class Game {
	public static int beginTime;
	public static int endTime;
	public static final List<Integer> seconds = new ArrayList<Integer>();
	public static final List<String> contents = new ArrayList<String>();
	public static volatile int loginOkCount;
	public static volatile int updateActionCount;

	/** Replaces the reminder rows: begin and end in minutes of the day, then delay/text pairs. */
	public static synchronized void setReminders(int begin, int end, Object... rows) {
		beginTime = begin;
		endTime = end;
		seconds.clear();
		contents.clear();
		for (int i = 0; i + 1 < rows.length; i += 2) {
			seconds.add((Integer) rows[i]);
			contents.add((String) rows[i + 1]);
		}
	}

	public static void sdkLoginOK() {
		loginOkCount++;
	}

	public static void updateAction() {
		updateActionCount++;
	}

	public static synchronized int getLocalCount() {
		return seconds.size();
	}

	public static synchronized String getLocalContents(int i) {
		return contents.get(i);
	}

	public static int getLocalBeginTime() {
		return beginTime;
	}

	public static int getLocalEndTime() {
		return endTime;
	}

	public static synchronized int getLocalSeconds(int i) {
		return seconds.get(i);
	}
}
