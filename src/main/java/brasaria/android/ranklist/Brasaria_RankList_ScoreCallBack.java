package brasaria.android.ranklist;

/** The game's answer of a score change. */
public interface Brasaria_RankList_ScoreCallBack {
	void Brasaria_ScoreSuccess();

	void Brasaria_ScoreFail(int code);
}
