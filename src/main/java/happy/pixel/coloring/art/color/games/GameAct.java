/*
 * Hosts the Cocos2d-x game screen: onCreate registers it with ActivityRegistry, starts the game
 * through ProjectLauncher and registers a photo-pick launcher, which onDestroy unregisters again;
 * activity results are passed on to MarketUtils.commentResult.
 */
package happy.pixel.coloring.art.color.games;

import android.content.Intent;
import android.os.Bundle;

import com.common.common.AppContext;
import com.common.common.act.v2.ActivityRegistry;
import com.common.common.utils.MarketUtils;
import com.common.common.utils.ProjectLauncher;

import org.cocos2dx.lib.Cocos2dxActivity;

import statistics.PhotoPickHelper;

/**
 * Cocos2d-x activity: the game screen. It registers as the game template and restores app state
 * when the process was restored.
 */
public class GameAct extends Cocos2dxActivity{


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.getInstance().registerGameAct(this);

		AppContext.curApp().isRestored();
		ProjectLauncher.executeGame(this);
		PhotoPickHelper.registerPickLauncher(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy runs, pairing with the registration made in
		// onCreate.
		PhotoPickHelper.unregisterPickLauncher(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result reaches commentResult, whatever its request or result code.
		MarketUtils.commentResult(requestCode, resultCode, data);
	}
}
