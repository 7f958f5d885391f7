/*
 * Turns a numeric license error code into the title, message, layout and cancel flag for an alert.
 * forErrorCode fills these from string resources and builds an instance, and callers read them
 * back through the getters. Codes with no alert layout get a layoutId of 0. Codes in the 300–320
 * and 350–399 ranges that have no case of their own get a general message with the code appended.
 * Codes from 400 to 599 get a server message.
 */
package com.zendezo.slideit.access;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.zendezo.slideit.vt.lite.R;

/**
 * No method here changes the fields after construction. errorCode is stored but no getter returns
 * it.
 */
public class LicenseAlert {

  // Error code for alert.
  private int       errorCode       = 0;
  // Layout to display when viewing the alert.
  private int       layoutId        = 0;

  // Displayed message.
  private String    message         = null;
  // Displayed title.
  private String    title           = null;
  // True if we can send the user outside this alert, false if not.
  private boolean   cancelable      = false;

  // ======= Constructors ======= //

  public LicenseAlert(int errorCode, int layoutId, String message,
      String title, boolean cancelable) {
    this.errorCode = errorCode;
    this.layoutId = layoutId;
    this.message = message;
    this.title = title;
    this.cancelable = cancelable;
  }

  // ======= Interface ======= //

  public static LicenseAlert forErrorCode(Context context, int err) {

    // These are the defaults that any case which does not override them keeps. For example, codes
    // 44, 48 and 301 keep the trial layout and stay not cancelable.
    int layoutId = R.layout.viewalert_trial;
    String message = "";
    String title = "";
    boolean cancelable = false;

    // Only the 43/316 case reads this, to add an optional extra line to the message.
    String slidefeatureend = "";

    Resources r = context.getResources();

    switch(err) {

    // These codes, like 42/47, 46, 303–305, 309, 312 and 317, set layoutId to 0 and leave title
    // and message as empty strings.
    case 3:
      cancelable = false;
      layoutId = 0;
      break;

    case 42:
    case 47:
      cancelable = false;
      layoutId = 0;
      break;

    case 43:
    case 316: {
      // Ask the user to buy the full version.
      cancelable = false;
      layoutId = R.layout.viewalert_buy;

      title = r.getString(R.string.alert_trialdemo_title);
      message = r.getString(R.string.alert_trialdemoend_body);

      slidefeatureend = r.getString(R.string.alert_slidefeature_end);

      // The extra line is added only when the resource text is not empty. A body "A" and an end
      // text "B" give "A\nB".
      if (!TextUtils.isEmpty(slidefeatureend)) {
        message += "\n" + slidefeatureend;
      }
    }
    break;

    case 44:
    case 49:
      cancelable = false;
      title = r.getString(R.string.app_name);
      message = r.getString(R.string.licensedemo_not_found);

      // 44 and 49 share the title and the trial layout. 49 then replaces the not-found message
      // with the update message.
      if (err == 49) {
        message = r.getString(R.string.licensedemo_update);
      }
      break;

    case 45:
      cancelable = false;
      title = r.getString(R.string.app_name);
      message = r.getString(R.string.licensedemo_firstnot_found);
      // Code 45 sets a title and message but still sets layoutId to 0.
      layoutId = 0;
      break;

    case 46:
      cancelable = false;
      layoutId = 0;
      break;

    case 48:
      cancelable = false;
      title = r.getString(R.string.app_name);
      message = r.getString(R.string.license_err_timechanged);
      break;

    case 301:
      cancelable = false;
      title = r.getString(R.string.app_name);
      message = r.getString(R.string.license_err_general);
      break;

    case 303:
    case 304:
    case 305:
      cancelable = false;
      layoutId = 0;
      break;

    case 306:
      cancelable = false;
      title = r.getString(R.string.app_name);
      message = r.getString(R.string.license_err_306);
      break;

    case 308:
      cancelable = false;
      title = r.getString(R.string.app_name);
      message = r.getString(R.string.license_err_308);
      break;

    case 309:
      cancelable = false;
      layoutId = 0;
      break;

    case 311:
      cancelable = false;
      title = r.getString(R.string.app_name);
      message = r.getString(R.string.license_err_usedemo);
      break;

    case 312:
      cancelable = false;
      layoutId = 0;
      break;

    case 317:
      cancelable = false;
      layoutId = 0;
      break;

    case 351:
      cancelable = false;
      title = r.getString(R.string.app_name);
      message = r.getString(R.string.license_err_missingdata);
      break;

    case 352:
      cancelable = false;
      title = r.getString(R.string.app_name);
      message = r.getString(R.string.license_err_get);
      break;

    case 353:
      cancelable = false;
      title = r.getString(R.string.app_name);
      message = r.getString(R.string.license_err_getdata);
      break;

    case 355:
      cancelable = false;
      title = r.getString(R.string.app_name);
      message = r.getString(R.string.license_err_verify);
      break;

    case 359:
      // This case never assigns cancelable, so it keeps the default of false.
      title = r.getString(R.string.app_name);
      message = r.getString(R.string.license_fail_verify);
      break;

    case 363:
      cancelable = false;
      title = r.getString(R.string.app_name);
      message = r.getString(R.string.license_err_deviceid);
      break;

    case 370:
    case 371:
      // Error communicating, forward the error to the user.
      cancelable = false;
      title = r.getString(R.string.app_name);
      message = r.getString(R.string.license_err_internet);
      break;

    default:
      // This covers unlisted codes in the two license ranges. For example, 315 gives the general
      // message followed by "\n(Error 315)" and uses the trial layout. Any other code falls into
      // the else branch with layoutId 0.
      if ((err >= 350 && err < 400) || (err >= 300 && err <= 320)) {

        title = r.getString(R.string.app_name);
        message = r.getString(R.string.license_err_general);
        message += "\n(Error " + Integer.toString(err) + ")";
        layoutId = R.layout.viewalert_trial;

      } else {
        // Unknown codes show no alert layout.
        layoutId = 0;
      }

      // Codes from 400 to 599 first take the else branch above (layout 0), and this block then
      // overwrites that. For example, 503 gives the server message with "\n(Error 503)" and the
      // trial layout. A code such as 700 keeps layout 0 with an empty title and message.
      if ((err >= 400 && err <= 499) || (err >= 500 && err <= 599)) {

        title = r.getString(R.string.app_name);
        message = r.getString(R.string.license_err_server);
        message += "\n(Error " + Integer.toString(err) + ")";
        layoutId = R.layout.viewalert_trial;

      }

      break;
    }

    return new LicenseAlert(err, layoutId, message, title, cancelable);

  }

  // ======= Getter/Setter ======= //

  public int getLayoutId() {
    return layoutId;
  }

  public String getMessage() {
    return message;
  }

  public String getTitle() {
    return title;
  }

  public boolean isCancelable() {
    return cancelable;
  }
}
