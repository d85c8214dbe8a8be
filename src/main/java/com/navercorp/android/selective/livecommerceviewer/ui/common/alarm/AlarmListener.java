/*
 * Declares the callbacks an alarm component receives: toast commands, channel-open events, dismiss
 * and reset signals, an enabled switch, plain messages, modal web view requests and three status
 * flags.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.alarm;

import com.navercorp.android.selective.livecommerceviewer.data.common.model.ChannelOpenRequest;
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ToastMessage;
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo;

import androidx.annotation.NonNull;

public interface AlarmListener {
    void applyCommand(@NonNull ToastMessage command);

    void clear();

    void handleEvent(@NonNull ChannelOpenRequest event);

    void onDismiss();

    void onReset();

    void setEnabled(boolean isEnabled);

    void showMessage(@NonNull String str);

    void showWebView(@NonNull ModalWebViewRequestInfo modalWebViewRequestInfo);

    void updateFlags(boolean isStatus, boolean isLink, boolean isProduct);

    /**
     * Static fallbacks for clear and setEnabled have empty bodies, so an implementation delegating
     * to them ignores the call and the flag.
     */
    final class AlarmListenerDefaults {
        public static void clearDefault(@NonNull AlarmListener alarmListener) {}

        public static void setEnabledDefault(@NonNull AlarmListener alarmListener, boolean isEnabled) {}
    }
}
