package happy.pixel.coloring.art.color.games;

import android.os.Bundle;

import com.pdragon.common.UserApp;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Cocos2d-x activity whose only addition is a UserApp call after the superclass creation step.
 */
public class GameAct extends Cocos2dxActivity{


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UserApp.curApp().isRestored();
	}
}
