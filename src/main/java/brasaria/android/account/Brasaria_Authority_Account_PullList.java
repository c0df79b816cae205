/*
 * A dialog that lists the saved accounts' user names. Tapping a row closes the dialog and passes
 * that row's position, name and password to the callback. Names are added in the users' order, so
 * position indexes both lists.
 */
package brasaria.android.account;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import brasaria.android.info.Brasaria_UserInfo;

/** The saved accounts to pick from; a tap hands the account's name and password back. */
public class Brasaria_Authority_Account_PullList extends Dialog {

	public interface PullList_Touch_callback {
		void onTouch(int position, String strAccount, String strPwd);
	}

	public Brasaria_Authority_Account_PullList(Context context, final PullList_Touch_callback callback, int theme) {
		super(context, theme);
		// Read once here, so accounts saved later appear only in a newly built dialog.
		final List<Brasaria_UserInfo> users = Brasaria_UserInfo.getUserInfoList(context, false, true);
		List<String> names = new ArrayList<String>();
		for (Brasaria_UserInfo u : users)
			names.add(u.getUserName());
		ListView list = new ListView(getContext());
		list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissed before the callback runs, so the callback may open other UI.
				dismiss();
				callback.onTouch(position, users.get(position).getUserName(), users.get(position).getUserPwd());
			}
		});
		setContentView(list);
		// Closing by an outside tap never calls the callback.
		setCanceledOnTouchOutside(true);
	}
}
