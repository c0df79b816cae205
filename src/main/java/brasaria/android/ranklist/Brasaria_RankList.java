/*
 * Exposes the rank-list entry points a game calls: changing a player's score, asking whether a
 * campaign is running, and opening the ranking page either as a fullscreen web view or as a dialog
 * that reports back. Every method reads the context last passed to getInstance from a static
 * field, builds a fresh Brasaria_RankList_Util, and turns that helper's private success or failure
 * callback into the caller's public callback. Score changes share the static busy flag in
 * Brasaria_RankListCode with the helper, which clears it when the request ends.
 */
package brasaria.android.ranklist;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

public class Brasaria_RankList {
	/**
	 * Shared by all instances and replaced on every getInstance call; the two open methods cast it
	 * to Activity for runOnUiThread, so for them it must be one.
	 */
	private static Context mContext = null;
	private static Brasaria_RankList brasaria_RankList = null;
	
	private Brasaria_RankList(){};
	public static Brasaria_RankList getInstance(Context context){
		// The latest call decides which context every later request and dialog uses.
		mContext = context;
		return brasaria_RankList == null?new Brasaria_RankList():brasaria_RankList;
	}
	
	/**
	 *  积分操作
	 * @param score 分数
	 * @param type 0 加, 1 减
	 * @param score_callBack 结果回调
	 */
	public void Brasaria_OperatScore(int score, int type, final Brasaria_RankList_ScoreCallBack score_callBack){
		if(mContext == null){
			Logs.i("info", "score_callBack mContext is null!");
			return;
		}
		
		if(score_callBack == null){
			Logs.i("info", "score_callBack err Parameters!");
			return;
		}
		
		// Only 0 (add) and 1 (subtract) pass; any other value is logged and the callback is never
		// called.
		if(type != 1 && type != 0){
			Logs.i("info", "rankList score type is err!" + type);
			return;
		}
		// only one score operation at a time
		if(Brasaria_RankListCode.isScore){
			Logs.i("info", "randlist isScore = " + Brasaria_RankListCode.isScore);
			return;
		}else{
			// Set here and cleared by Brasaria_RankList_Util when the request finishes or fails
			// before sending; a second call while it is true returns without calling its callback.
			Brasaria_RankListCode.isScore = true;
		}
		
		Brasaria_RankList_Util rank_Util = new Brasaria_RankList_Util(mContext);
		// String.valueOf turns the type into "0" or "1", the same text as
		// Brasaria_RankListCode.PLUS and JIAN.
		rank_Util.operateScore(score,String.valueOf(type),new Brasaria_RankList_PrivateCallBack(){
			
			@Override
			public void GetSuccess(JSONObject obj) {
				try {
					// The helper only forwards success for a string status of "0", so this check
					// passes for what it sends here; every failure reaches the caller as code -1.
					if(obj.get("status") == null || !obj.get("status").equals("0")){
						score_callBack.Brasaria_ScoreFail(-1);
					}else{
						score_callBack.Brasaria_ScoreSuccess();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					score_callBack.Brasaria_ScoreFail(-1);
					return;
				}
			}

			@Override
			public void GetFail(JSONObject obj) {
				score_callBack.Brasaria_ScoreFail(-1);
			}
		});
	}
	
	/**
	 * Checks whether a campaign is running.
	 * @param rankList_callBack receives actId and actName via Brasaria_WithCampaign, or -1 via Brasaria_Withoutcampaign
	 */
	public void Brasaria_IsOperat(final Brasaria_RankList_CallBack rankList_callBack){
		if(mContext == null){
			Logs.i("info", "rankList mContext is null!");
			return;
		}
		
		Brasaria_RankList_Util rank_Util = new Brasaria_RankList_Util(mContext);
		rank_Util.getData(new Brasaria_RankList_PrivateCallBack(){
			@Override
			public void GetSuccess(JSONObject obj) {
				try {
					Logs.i("info", "str=" + obj);
					// getInt accepts the string "1" the helper requires; activityInfo is read as a
					// string and parsed again, so it must hold JSON text, and the caller gets a
					// new object with just actId and actName.
					if(1 == obj.getInt("actFlag")){
						JSONObject actInfoObj = new JSONObject(obj.getString("activityInfo"));
						
						JSONObject jsonStr = new JSONObject();
						jsonStr.put("actId", actInfoObj.getString("actId"));
						jsonStr.put("actName", actInfoObj.getString("actName"));
						
						rankList_callBack.Brasaria_WithCampaign(jsonStr);
					}else{
						rankList_callBack.Brasaria_Withoutcampaign(-1);
					}
				} catch (JSONException e) {
					// A missing key or malformed activityInfo is reported the same way as no
					// campaign.
					rankList_callBack.Brasaria_Withoutcampaign(-1);
				}
			}

			@Override
			public void GetFail(JSONObject obj) {
				rankList_callBack.Brasaria_Withoutcampaign(-1);
			}
		});
		
	}
	
	/**
	 * 弹出排行榜
	 */
	public void Brasaria_OpenRankList(){
		if(mContext == null){
			Logs.i("info", "rankList mContext is null!");
			return;
		}
		// The indicator is stopped by the callbacks below once they fail or reach the url1 check.
		Brasaria_Loading.show_Loading(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_loading", "string")), false);
		Brasaria_RankList_Util rank_Util = new Brasaria_RankList_Util(mContext);
		rank_Util.getData(new Brasaria_RankList_PrivateCallBack(){
			@Override
			public void GetSuccess(JSONObject obj) {
				try {
					
					if(1 == obj.getInt("actFlag")){
						JSONObject actInfoObj = new JSONObject(obj.getString("activityInfo"));
						// url1 is the page for this fullscreen view; Brasaria_OpenRankListActivity
						// uses url2 instead.
						final String strUrl = actInfoObj.getString("url1");
						if(!TextUtils.isEmpty(strUrl)){
							Brasaria_Loading.stop_Loading();
							// The web view is built in the callback but shown through
							// runOnUiThread, which needs mContext to be an Activity.
							final Brasaria_RankList_Webview rank_Webview = new Brasaria_RankList_Webview(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
							((Activity)mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									rank_Webview.show_webview(strUrl);
								}
							});
						}else{
							Brasaria_Loading.stop_Loading();
							Logs.i("info", "Brasaria_RankList url null!! ");
						}
						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					Brasaria_Loading.stop_Loading();
					Logs.i("info", "Brasaria_RankList is err!! ");
				}
			}

			@Override
			public void GetFail(JSONObject obj) {
				Brasaria_Loading.stop_Loading();
				Logs.i("info", "Brasaria_RankList is err!!");
				
			}
		});
	}
	
	/**
	 * 弹出排行榜 
	 */
	public void Brasaria_OpenRankListActivity(final Brasaria_RankList_ActivityCallBack activityCallBack){
		if(mContext == null){
			Logs.i("info", "rankList mContext is null!");
			return;
		}
		
		if(activityCallBack == null){
			Logs.i("info", "rankList_CallBack is null!");
			return;
		}
		
		Brasaria_Loading.show_Loading(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_loading", "string")), false);
		Brasaria_RankList_Util rank_Util = new Brasaria_RankList_Util(mContext);
		rank_Util.getData(new Brasaria_RankList_PrivateCallBack(){
			@Override
			public void GetSuccess(JSONObject obj) {
				try {
					// Unlike Brasaria_OpenRankList, a missing campaign is reported to the caller
					// as failure -1.
					if(1 != obj.getInt("actFlag")){
						Logs.i("info", "Brasaria_RankList Activity actFlag is err!! ");
						Brasaria_Loading.stop_Loading();
						activityCallBack.Brasaria_ActivityFail(-1);
						return;
					}
					
					JSONObject actInfoObj = new JSONObject(obj.getString("activityInfo"));
					final String strUrl = actInfoObj.getString("url2");
					// The campaign identity is captured now and handed to the caller only when the
					// dialog reports success.
					JSONObject brasariaStr = new JSONObject();
					brasariaStr.put("actId", actInfoObj.getString("actId"));
					brasariaStr.put("actName", actInfoObj.getString("actName"));
					Brasaria_Loading.stop_Loading();
					
					if(TextUtils.isEmpty(strUrl)){
						Logs.i("info", "Brasaria_RankList Activity url is null!! ");
						Brasaria_Loading.stop_Loading();
						activityCallBack.Brasaria_ActivityFail(-1);
						return;
					}
					
					// The dialog reports GetSuccess from its close button and GetFail from the
					// back key or an SSL error; both paths stop the indicator before calling the
					// caller.
					final Brasaria_RankList_Activity brasaria_RankList_Activity = new Brasaria_RankList_Activity(mContext,Brasaria_GetResId.GetId(mContext, "brasaria_LoginDialog", "style"), strUrl, new Brasaria_RankList_PrivateCallBack(){
						@Override
						public void GetSuccess(JSONObject obj) {
							Brasaria_Loading.stop_Loading();
							activityCallBack.Brasaria_ActivitySuccess(brasariaStr);
						}

						@Override
						public void GetFail(JSONObject obj) {
							Brasaria_Loading.stop_Loading();
							activityCallBack.Brasaria_ActivityFail(-1);
						}
					});
					
					((Activity)mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							brasaria_RankList_Activity.show();
						}
					});
					
				} catch (JSONException e) {
					e.printStackTrace();
					Logs.i("info", "Brasaria_RankList Activity Json err!! ");
					Brasaria_Loading.stop_Loading();
					activityCallBack.Brasaria_ActivityFail(-1);
				}
			}

			@Override
			public void GetFail(JSONObject obj) {
				Brasaria_Loading.stop_Loading();
				Logs.i("info", "Brasaria_RankList is err!!");
				activityCallBack.Brasaria_ActivityFail(-1);
			}
		});
			
	}
	
}
