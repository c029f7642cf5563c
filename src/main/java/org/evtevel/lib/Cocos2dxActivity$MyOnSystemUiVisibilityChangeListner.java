package org.evtevel.lib;

import android.view.View;

class Cocos2dxActivity$MyOnSystemUiVisibilityChangeListner implements View.OnSystemUiVisibilityChangeListener {

    private final Cocos2dxActivity activity;

    Cocos2dxActivity$MyOnSystemUiVisibilityChangeListner(Cocos2dxActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        Cocos2dxActivity.handler.post(new HideNavigationTask(this));
    }

}
