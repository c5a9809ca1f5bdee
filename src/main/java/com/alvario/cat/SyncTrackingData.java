package com.alvario.cat;

import android.app.IntentService;
import android.content.Intent;

import com.alvario.cat.globalvariable.Global;
import com.alvario.cat.json.JsonUtils;

public class SyncTrackingData extends IntentService {

	public SyncTrackingData() {
		super("Sync Tracker Online");
	}

	public SyncTrackingData(String paramString) {
		super(paramString);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Deletes all stored questions first, then calls GetQuestion, on the service's worker
		// thread.
		Global.getDataDatabaseHandler().DeleteAllQuestion();
		JsonUtils.GetQuestion();
	}

}
