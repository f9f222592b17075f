/*
 * Plays the platform's part for BlueLightFilterService and reads back what it shows. run() drains
 * the start and stop requests recorded on the application shadow into one ServiceController, which
 * holds the single live service between calls. overlay() and notificationText() then inspect the
 * window manager and the foreground notification, and drag() feeds a view a one-finger gesture.
 */
package com.fennero.bluelightfilter;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Does what Android does with the service intents that the app sends: one running service gets
 * each start command in turn and is destroyed when it is stopped.
 */
class ServiceRunner {
    /**
     * Null while no service is running; stop() clears it so that the next start creates a fresh
     * service.
     */
    ServiceController<BlueLightFilterService> controller;
    /**
     * Counts up over the runner's whole life and is not reset by stop().
     */
    int startId;

    BlueLightFilterService run() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            // Only the first pending start creates the service; later intents reach the same
            // instance as further start commands.
            if (controller == null) {
                controller = Robolectric.buildService(BlueLightFilterService.class, intent).create();
            }
            controller.withIntent(intent).startCommand(0, ++startId);
            // A service that called stopSelf during the command is destroyed right away, so a
            // later intent in the queue starts a new one.
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                stop();
            }
        }
        // Stop requests are drained after all starts, and any one of them destroys the service.
        while (app.getNextStoppedService() != null) {
            stop();
        }
        // Null when the queue ended with the service stopped.
        return service();
    }

    BlueLightFilterService service() {
        return controller == null ? null : controller.get();
    }

    void stop() {
        if (controller != null) {
            controller.destroy();
            controller = null;
        }
    }

    /**
     * The filter's overlay window, or null; never more than one.
     */
    static View overlay() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowWindowManagerImpl windowManager = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        View overlay = null;
        // Overlay windows are told apart from other added views by their TYPE_APPLICATION_OVERLAY
        // window type.
        for (View view : windowManager.getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                // Fails the test as soon as a second overlay turns up.
                assertNull("a second overlay", overlay);
                overlay = view;
            }
        }
        return overlay;
    }

    /**
     * The text of the ongoing notification's body, or null while the service shows none.
     */
    String notificationText() {
        BlueLightFilterService service = service();
        // A foreground notification that has been stopped counts as none.
        if (service == null || shadowOf(service).isForegroundStopped()
                || shadowOf(service).getLastForegroundNotification() == null) {
            return null;
        }
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The custom content view is inflated into a throwaway FrameLayout so that its text can be
        // read.
        View view = notification.contentView.apply(service, new FrameLayout(service));
        return ((TextView) view.findViewById(R.id.notification_info)).getText().toString();
    }

    /**
     * A finger put down at x, moved to toX and lifted.
     */
    static void drag(View view, float x, float toX) {
        float y = view.getHeight() / 2f;
        // All three events share one timestamp and a y at the view's vertical middle; only x
        // changes.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
