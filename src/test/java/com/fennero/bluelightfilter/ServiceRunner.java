package com.fennero.bluelightfilter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Does what Android does with the service intents that the app sends: one running service gets
 * each start command in turn and is destroyed when it is stopped.
 */
class ServiceRunner {
    ServiceController<BlueLightFilterService> controller;
    int startId;

    BlueLightFilterService run() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            if (controller == null) {
                controller = Robolectric.buildService(BlueLightFilterService.class, intent).create();
            }
            controller.withIntent(intent).startCommand(0, ++startId);
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                stop();
            }
        }
        while (app.getNextStoppedService() != null) {
            stop();
        }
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
}
