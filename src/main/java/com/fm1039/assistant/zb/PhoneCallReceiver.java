package com.fm1039.assistant.zb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.bramelia.MmsPlayerActivity;

/** A ringing or answered call stops the radio while it plays, as the 停止 button does. */
public class PhoneCallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		MmsPlayerActivity main = MmsPlayerActivity.INSTANCE;
		if ((TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state))
				&& main != null && main.player.getStatus() == 1) {
			main.findViewById(R.id.button_player_stop).performClick();
		}
	}
}
