/*
 * Lists the saved accounts so the user can switch to one, log out to add another, or delete one
 * with a long press. The adapter and this activity share the same List from getAccountList, so
 * removing an entry and calling notifyDataSetChanged keeps the rows in step. Logging out and
 * switching both close every activity through AppManager and then open the login activity
 * configured in BbgConfigCommon.
 */
package com.seldevan.common.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.seldevan.common.R;
import com.seldevan.common.activity.AppManager;
import com.seldevan.common.activity.BaseActLv;
import com.seldevan.common.util.BbgConfigCommon;

import java.util.List;

/**
 * 切换账号
 */
public final class ActSwitchAccount extends BaseActLv {
	private BbgConfigCommon _config=BbgConfigCommon.getIns();

	private AdapterAccount _adapterAccount;
	private List<BeanAccount> _listAccount;

	@Override
	protected void init() {
		wtb.setText(_config.getMainName());

		// The right-hand title action clears the current login, closes all open activities and
		// opens the login screen so a different account can sign in.
		wtb.setTextRight(R.string.account_new, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_config.loginOut(ActSwitchAccount.this);
				AppManager.getAppManager().finishAllActivity();
				Toast.makeText(ActSwitchAccount.this, R.string.setting_t_logout, Toast.LENGTH_SHORT).show();
				startActivity(new Intent(ActSwitchAccount.this, BbgConfigCommon.getIns().getActLogin()));
			}
		});

		_listAccount = _config.getAccountList();
		_adapterAccount = new AdapterAccount(this, _listAccount);
		lv.setAdapter(_adapterAccount);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BeanAccount info=_listAccount.get(position);
				// Tapping the account already in use only closes this screen. Any other account is
				// switched to, and the app restarts from the login screen.
				if(info.getWidloc() != _config.getWidloc()){
					BbgConfigCommon.getIns().switchAccount(info.getWidloc(), info.getAccount());
					AppManager.getAppManager().finishAllActivity();
					startActivity(new Intent(ActSwitchAccount.this, BbgConfigCommon.getIns().getActLogin()));
				}

				finish();
			}
		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showDialogDel(position);
				return true;
			}
		});
	}

	/**
	 * An entry whose widloc matches the main account's is ignored, so the account in use cannot be
	 * deleted. Any other entry gets a confirm dialog.
	 */
	private void showDialogDel(final int position) {
		BeanAccount info=_listAccount.get(position);
		if(info.getWidloc() == _config.getMainDO().getWidloc()){
			return;
		}

		new AlertDialog.Builder(this)
			.setNegativeButton(R.string.cancel, null)
			.setPositiveButton(R.string.account_del, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The row is removed from the shared list and the adapter refreshed first. The
					// stored account is then deleted by its widloc.
					BeanAccount info = _listAccount.remove(position);
					_adapterAccount.notifyDataSetChanged();

					_config.delAccount(info.getWidloc());
				}
			})
			.create().show();
	}
}
