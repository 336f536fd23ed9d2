/*
 * Lists remembered accounts in the order given. A tap decodes that entry's password with this
 * device's id, sends the account and password in a Bundle to the handler, and closes the dialog.
 * accounts is built in the order of histories, so a list position indexes histories directly.
 */
package com.daldara.game.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.sdk.data.bean.LoginHistory;
import com.daldara.game.sdk.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择记住的账号：选中后把账号和还原的密码发给 handler
 */
public class SelectHistoriesUserDialog extends Dialog {

	public SelectHistoriesUserDialog(Activity activity, Handler handler, List<LoginHistory> histories) {
		super(activity);
		setTitle("选择账号");
		List<String> accounts = new ArrayList<String>();
		for (LoginHistory history : histories) {
			accounts.add(history.getAccount());
		}
		ListView listView = new ListView(activity);
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, accounts));
		listView.setOnItemClickListener((parent, view, position, id) -> {
			LoginHistory history = histories.get(position);
			Bundle data = new Bundle();
			data.putString("account", history.getAccount());
			// This is the same key SDKActivity used to encode, so a password saved on this device
			// comes back as it was typed.
			data.putString("password", new MD5Decode().authcodeDecode(history.getPassword(), Utils.getInstance().getDeviceId(activity)));
			Message msg = handler.obtainMessage();
			msg.setData(data);
			// The message is queued, so the handler runs after this click returns.
			handler.sendMessage(msg);
			dismiss();
		});
		setContentView(listView);
	}
}
