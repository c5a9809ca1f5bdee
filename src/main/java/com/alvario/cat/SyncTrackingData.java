package com.alvario.cat;

import android.app.IntentService;
import android.content.Intent;

import com.alvario.cat.globalvariable.Global;
import com.alvario.cat.json.JsonUtils;

public class SyncTrackingData extends IntentService {

	public SyncTrackingData() {
		super("Sync Tracker Online");
	}

	public SyncTrackingData(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Once the server answers with the test ID, deletes all stored questions, then calls
		// GetQuestion, on the service's worker thread.
		if (!JsonUtils.GetTestId().isEmpty()) {
			Global.getDataDatabaseHandler().DeleteAllQuestion();
			JsonUtils.GetQuestion();
		}
	}

}
