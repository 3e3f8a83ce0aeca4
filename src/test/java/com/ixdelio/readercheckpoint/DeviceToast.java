package com.ixdelio.readercheckpoint;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

/** A text toast as a device gives an app that targets SDK 29: with its view. */
@Implements(Toast.class)
public class DeviceToast extends ShadowToast {
  @Implementation
  protected static Toast makeText(Context context, CharSequence text, int duration) {
    Toast toast = new Toast(context);
    toast.setDuration(duration);
    toast.setView(ToastPresenter.getTextToastView(context, text));
    ((DeviceToast) Shadow.extract(toast)).setText(text);
    return toast;
  }
}
