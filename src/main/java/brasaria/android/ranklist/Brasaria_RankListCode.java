/*
 * Score operation codes and the flag blocking overlapping score requests.
 */
package brasaria.android.ranklist;

public class Brasaria_RankListCode {
	/**
	 * 加
	 */
	public final static String PLUS = "0";
	/**
	 * 减
	 */
	public final static String JIAN = "1";
	
	public static boolean isScore = false;
}
