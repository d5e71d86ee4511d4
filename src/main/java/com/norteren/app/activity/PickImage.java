package com.norteren.app.activity;

import android.content.Intent;

import com.norteren.ab.easy.Easy;
import com.norteren.ab.easy.Scope;

import org.json.JSONObject;

public class PickImage extends Start {

    @Override
    public void init(JSONObject data) {
        super.init(data);
    }

    @Override
    public void setup(Easy easy) {
        super.setup(easy);
    }

    @Override
    public Intent getIntent(Scope scope) {
        Intent intent = super.getIntent(scope);
        // Values already set win; only a null action or a null type is replaced.
        if (intent.getAction()==null) {
            intent.setAction(Intent.ACTION_PICK);
        }
        if (intent.getType()==null) {
            intent.setType("image/*");
        }
        return intent;
    }

    @Override
    public boolean isForResult() {
        return true;
    }

    @Override
    public void handleResult(Intent intent) {
        Scope scope = makeNewScope();
        scope.put("data", intent.getData());
        scope.put("type", intent.getType());
        scope.put("intent", intent);
        runOnResult("PickImage.onResult", scope);
    }
}
