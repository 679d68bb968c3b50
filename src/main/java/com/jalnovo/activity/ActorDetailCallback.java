/*
 * Passes the raw JSON text of a successful actor-detail request straight to
 * NewActorDetailAct20160113.bindActorInfo, which does the parsing.
 */
package com.jalnovo.activity;

import com.jalnovo.manager.HttpManager;

/**
 * 明星详情的网络回调
 */
class ActorDetailCallback implements HttpManager.JsonResult {
    private NewActorDetailAct20160113 act;

    ActorDetailCallback(NewActorDetailAct20160113 act) {
        this.act = act;
    }

    @Override
    public void onSuccess(String result) {
        act.bindActorInfo(result);
    }
}
