/*
 * Bridge activity that receives WeChat's callback intent, on first creation or on reuse. It passes
 * the intent to the WXAuthService instance for parsing and then closes itself at once.
 */
package com.hk.zenvenix.service.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hk.zenvenix.common.utils.HKLogger;
import com.hk.zenvenix.service.thridlogin.WXAuthService;

/**
 * 接收微信回调并转交给WXAuthService处理
 */
public class WXEntryActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            HKLogger.i("WXEntryActivity onCreate");
            Intent intent = getIntent();
            WXAuthService.getInstance().handleIntent(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        HKLogger.i("WXEntryActivity onNewIntent");
        // Keeps getIntent in step with the intent that was just handled.
        setIntent(intent);
        WXAuthService.getInstance().handleIntent(intent);
        finish();
    }

}
