/*
 * Shows a rating dialog for one question: a grid of five levels, each labelled from a string
 * resource, with the fifth preselected. Tapping a cell moves the selection and updates both the
 * caption and the level to send. The submit button posts that level for the question and shows a
 * loading indicator. Whatever the server answers, the dialog then stops loading and dismisses
 * itself. It also closes the reply dialog through the shared entry object and reloads the web view
 * with the given URL.
 */
package brasaria.android.opservice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

/**
 * 评论界面
 */
public class Brasaria_OpService_Question_Reply_Evaluate extends Dialog implements android.view.View.OnClickListener {
    private static final String Log_Tag = "Reply_Evaluate ==>";
    private Button mClose_btn;
    private GridView mGridView;
    private TextView mEvaluateContent;
    private Context mContext;
    private String mQId;
    private String mReloadUrl;
    /**
     * This is the level sent to the server, from 1 to 5; it starts at 5 to match the preselected
     * last cell.
     */
    private int mValuateStarsLevel = 5;

    private List<String> mEvaluateList = new ArrayList<String>();
    private Brasaria_OpService_Question_Reply_Evaluate_Adapter mEvaluteAdapter;

    /**
     * The order of these names fixes the grid order, and position + 1 gives the level.
     */
    private String[] imagesName = {
            "brasaria_service_evaluate_level_1",
            "brasaria_service_evaluate_level_2",
            "brasaria_service_evaluate_level_3",
            "brasaria_service_evaluate_level_4",
            "brasaria_service_evaluate_level_5"
    };

    public Brasaria_OpService_Question_Reply_Evaluate(Context context, int style, String pQId, String reloadUrl) {
        super(context, style);
        mQId = pQId;
        mContext = context;
        mReloadUrl = reloadUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logs.i("info", Log_Tag + "onCreate");
        setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_evaluate", "layout"));
        // Touching outside cancels the dialog without sending any rating.
        setCanceledOnTouchOutside(true);

        mEvaluateContent = (TextView) findViewById(Brasaria_GetResId.GetId(mContext,
                "brasaria_service_evaluate_content_text", "id"));
        mClose_btn = (Button) findViewById(Brasaria_GetResId.GetId(mContext,
                "brasaria_service_evaluate_submit_btn", "id"));

        mGridView = (GridView) findViewById(Brasaria_GetResId.GetId(mContext,
                "brasaria_service_evaluate_gridview", "id"));
        mEvaluteAdapter = new Brasaria_OpService_Question_Reply_Evaluate_Adapter(mContext);
        mGridView.setAdapter(mEvaluteAdapter);
        int amount = imagesName.length;
        if (amount > 0) {
            for (int i = 0; i < amount; i++) {
                mEvaluateList.add(Brasaria_GetResId.GetString(mContext, imagesName[i]));
            }
            // Index 4 selects the last of the five entries, so at first every cell uses the
            // selected-star image.
            mEvaluteAdapter.refreshData(mEvaluateList, 4);
        }
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping the third cell (position 2) marks cells 0 to 2 as selected,
                // shows the third caption and sets the level to 3.
                mEvaluteAdapter.setItemId(position);
                mEvaluteAdapter.notifyDataSetChanged();
                mEvaluateContent.setText(Brasaria_GetResId.GetString(mContext, imagesName[position]));
                mValuateStarsLevel = position + 1;
                Logs.i("info", "in listener position=" + position + " id=" + id);
            }
        });
        mClose_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The request starts before the loading indicator is shown; both callbacks end in
        // closeQuestionDialog, which stops it again.
        Brasaria_OpService_Net.getInstance(Brasaria_OpService_Activity.mOpService_Activity).
                submitQuestionEvaluate(mQId, Integer.toString(mValuateStarsLevel), new Brasaria_OpServiceCallBack() {
                    @Override
                    public void Brasaria_Success(JSONObject mJsonObject) {
                        Logs.i("info", "submitQuestionEvaluate Success");
                        closeQuestionDialog();
                    }

                    @Override
                    public void Brasaria_Fail(JSONObject mJsonObject) {
                        Logs.i("info", "submitQuestionEvaluate fail");
                        // On failure, a toast shows the server's "reset" text inside the netlink
                        // error message. If that field is missing, the JSONException is only
                        // printed and the dialog still closes.
                        if (mJsonObject != null) {
                            try {
                                String messageString = mJsonObject.getString("reset");
                                if (messageString != null) {
                                    String maseage = String.format(Brasaria_GetResId.GetString(
                                            Brasaria_OpService_Activity.mOpService_Activity,
                                            "brasaria_service_netlink_error_message"), messageString);
                                    Brasaria_Toast.makeText(mContext, maseage, Toast.LENGTH_SHORT);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        closeQuestionDialog();
                    }
                });
        showLoading();
    }

    /**
     * Stops the loading indicator and dismisses this dialog. It then dismisses the reply dialog
     * through the shared entry object and reloads the web view with the URL given at construction.
     */
    private void closeQuestionDialog() {
        CloseLoading();
        this.dismiss();
        Brasaria_OpService_Entry.getInstance().hideReplyDialog();
        Brasaria_OpService_Entry.getInstance().reloadWebView(mReloadUrl);
    }

    private void showLoading() {
        Brasaria_Loading.show_Loading(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_tip_loading"), false);
    }

    private void CloseLoading() {
        Brasaria_Loading.stop_Loading();
    }
}
