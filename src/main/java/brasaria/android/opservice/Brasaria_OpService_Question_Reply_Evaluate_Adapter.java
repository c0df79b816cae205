/*
 * Feeds the rating grid: each cell shows one caption string and a star image. Every cell up to and
 * including the selected index uses one drawable, and later cells use the "_p" variant. The dialog
 * supplies the captions with refreshData, moves the selection with setItemId and then calls
 * notifyDataSetChanged to redraw.
 */
package brasaria.android.opservice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import brasaria.android.pay.Brasaria_GetResId;

public class Brasaria_OpService_Question_Reply_Evaluate_Adapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<String> mObjects = new ArrayList<String>();
	/**
	 * Holds the index of the last selected cell; cells 0 through this index get the selected
	 * image.
	 */
	private int mSelectItem = 0;

	public Brasaria_OpService_Question_Reply_Evaluate_Adapter(Context context) {
		init(context);
	}

	public void refreshData(List<String> list, int selectItem){
		mObjects = list;
		// Clamps the selection into the list: a negative value becomes 0 and one too large becomes
		// the last index, so 7 with five entries gives 4. An empty list leaves it at -1, so no
		// cell counts as selected.
		mSelectItem = (selectItem < 0) ? (0) : selectItem;
		mSelectItem = (mSelectItem >= list.size()) ? (mObjects.size() - 1) : mSelectItem;
	}

	/**
	 * There is no range check here; the grid passes only positions of existing cells.
	 */
	public void setItemId(int id){
		mSelectItem = id;
	}

	private void init(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public String getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows keep their view holder in the tag, so findViewById runs only when a row is
		// first inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(Brasaria_GetResId.GetId(mContext,
					"brasaria_service_reply_evaluate_spiner_item", "layout"), null);
			holder = new ViewHolder();
			holder.mEvaluateTitle = (TextView) convertView.findViewById(Brasaria_GetResId.GetId(mContext, "service_evaluate_title", "id"));
			holder.mEvaluateImage = (ImageView) convertView.findViewById(Brasaria_GetResId.GetId(mContext, "service_evaluate_image", "id"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setEvaluateView(position, holder);
		return convertView;
	}

	private void setEvaluateView(int postion, ViewHolder holder){
		String text = getItem(postion);

		if (postion <= mSelectItem) {
			holder.mEvaluateImage.setImageResource(Brasaria_GetResId.GetId(Brasaria_OpService_Activity.mOpService_Activity,
					"brasaria_fb_evaluate_star", "drawable"));
		} else{
			holder.mEvaluateImage.setImageResource(Brasaria_GetResId.GetId(Brasaria_OpService_Activity.mOpService_Activity,
					"brasaria_fb_evaluate_star_p", "drawable"));			
		}
		holder.mEvaluateTitle.setText(text);
	}

	public static class ViewHolder {
		public TextView mEvaluateTitle;
		public ImageView mEvaluateImage;
	}
}
