/*
 * Extension-function service that supports a single method name, "TapTapShare". callFunction reads
 * the share fields from the params map, builds a TapTapShareBuilder and shares through the
 * activity, then reports success to the listener or shows a toast when sharing returns a non-zero
 * code. getUriFromFile is a static helper that turns a file into a shareable Uri.
 */
package com.hk.zenvenix.channel.tap;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.hk.zenvenix.common.utils.HKLogger;
import com.hk.zenvenix.listeners.ExtFunctionListener;
import com.hk.zenvenix.service.impl.DefaultExtFunctionService;
import com.taptapshare.TapTapShareBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * TapTapShare 扩展功能实现
 */
public class TapExtService extends DefaultExtFunctionService {

  // tap分享方法名
  private static final String TAP_SHARE = "TapTapShare";

  @Override
  public boolean isSupported(String method) {
    return TAP_SHARE.equals(method);
  }

  @Override
  public void callFunction(Activity activity, String method, Map<String, Object> params,
      ExtFunctionListener listener) {
    HKLogger.i("channel callFunction " + method);
    if (!isSupported(method)) {
      listener.onFailed(-2, "not support");
      return;
    }

    try {
      // optString returns "" for missing or non-string values, so appId must be a non-empty String
      // or the call fails with -1.
      String appId = optString(params, "appId");
      if (TextUtils.isEmpty(appId)) {
        listener.onFailed(-1, "appId is empty");
        return;
      }
      TapTapShareBuilder builder = new TapTapShareBuilder()
          .addAppId(appId)
          .addTitle(optString(params, "title"))
          .addContents(optString(params, "contents"))
          .addHashtagIds(optString(params, "hashtagIds"))
          .addGroupLabelId(optString(params, "groupLabelId"));

      String failUrl = optString(params, "failUrl");
      if (!TextUtils.isEmpty(failUrl)) {
        builder.addFailUrl(failUrl);
      }

      // Image URLs are used only when the value is an ArrayList; other list types are skipped.
      if (params.containsKey("footerImageUrls")) {
        Object obj = params.get("footerImageUrls");
        if (obj instanceof ArrayList) {
          builder.addFooterImageUrls((ArrayList<String>) obj);
        }
      }

      // Code 0 gives success with an empty result map; -1 shows the install prompt and any other
      // code shows the not-supported toast, and neither non-zero path calls the listener.
      int resultCode = builder.build().share(activity);
      HKLogger.i("resultCode " + resultCode);
      if (resultCode == 0) {
        listener.onSuccess(new HashMap<String, Object>());
      } else {
        // No toast is shown for an activity that is finishing.
        if (activity.isFinishing()) {
          return;
        }
        Toast.makeText(activity,
            resultCode == -1 ? "请安装TapTap后再进行分享" : "暂不支持分享",
            Toast.LENGTH_SHORT).show();
      }
    } catch (Exception e) {
      // Any exception thrown while building or sharing is reported with -2 and its message.
      listener.onFailed(-2, e.getMessage());
    }
  }

  private String optString(final Map<String, Object> map, String key) {
    Object value = map.get(key);
    if (value instanceof String) {
      return (String) value;
    }
    return "";
  }

  public static Uri getUriFromFile(Context context, File file) {
    if (file != null && file.exists()) {
      // From API 24 a FileProvider content Uri is used, under the authority formed from the
      // package name plus ".share_provider"; older versions use a plain file Uri. A null or
      // missing file gives null.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        return FileProvider
            .getUriForFile(context, context.getPackageName() + ".share_provider", file);
      } else {
        return Uri.fromFile(file);
      }
    }
    return null;
  }

}
