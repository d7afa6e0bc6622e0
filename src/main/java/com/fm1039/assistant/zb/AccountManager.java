package com.fm1039.assistant.zb;

import android.content.Context;
import android.content.SharedPreferences;

/** The default account (the last one logged in), used for the auto-login at start. */
public final class AccountManager {
	private final SharedPreferences sp;

	private AccountManager(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("account", Context.MODE_PRIVATE);
	}

	public static AccountManager getInstance(Context context) {
		return new AccountManager(context);
	}

	/** {name, password}, both "" when there is none. */
	public String[] getDefaultAccount() {
		return new String[] { sp.getString("username", ""), sp.getString("password", "") };
	}

	public void setDefaultAccount(String username, String password) {
		sp.edit().putString("username", username).putString("password", password).commit();
	}

	public void clearDefaultAccount() {
		sp.edit().clear().commit();
	}
}
