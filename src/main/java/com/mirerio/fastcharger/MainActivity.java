/*
 * Shows one toggle button bound to the "status" flag in the private "fastCharger" preferences.
 * Each flip saves the flag and broadcasts a custom power connected or disconnected action.
 */
package com.mirerio.fastcharger;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

public class MainActivity extends Activity implements CompoundButton.OnCheckedChangeListener{
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("fastCharger", MODE_PRIVATE);
		ToggleButton toggle = new ToggleButton(this);
		toggle.setChecked(prefs.getBoolean("status", false));
		toggle.setOnCheckedChangeListener(this);
		setContentView(toggle);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// commit writes synchronously, so the new status is stored before the broadcast goes out.
		prefs.edit().putBoolean("status", isChecked).commit();
		sendBroadcast(new Intent("com.puzzlemania.fastcharger.ACTION_POWER_" + (isChecked ? "CONNECTED" : "DISCONNECTED")));
	}
}
