/*
 * Tilts a fake accelerometer under LevelTool and checks the degrees shown for each axis and how
 * far the bubble view moves. It then checks that pausing unregisters the activity. Each reading is
 * sent to the listeners, and the two labels are read back as one string.
 */
package com.taltelix.homekit.mylib.leveltool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.taltelix.homekit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class LevelToolTest {
    private ShadowSensorManager sm;
    private Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    private String feed(LevelTool a, float x, float y, float z) {
        // With no sensor argument, the event goes to every listener.
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{x, y, z}).build());
        return ((TextView) a.findViewById(R.id.levelTextX)).getText() + " " + ((TextView) a.findViewById(R.id.levelTextY)).getText();
    }

    @Test
    public void tiltMovesDegreesAndBubble() {
        sm = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sm.addSensor(acc);
        ActivityController<LevelTool> c = Robolectric.buildActivity(LevelTool.class).setup();
        LevelTool a = c.get();
        View bubble = a.findViewById(R.id.levelBubble);
        float s = 4.905f, k = 8.496f; // g sin 30, g cos 30

        // Lying flat, with gravity on z only, gives 0° on both axes and leaves the bubble centred.
        assertEquals("X: 0° Y: 0°", feed(a, 0, 0, 9.81f));
        assertEquals(0, bubble.getTranslationX(), 0.01);
        assertEquals(0, bubble.getTranslationY(), 0.01);

        // x = g sin 30 with z = g cos 30 reads as 30° on X and moves the bubble right by more than
        // 20 px, leaving Y untouched.
        assertEquals("X: 30° Y: 0°", feed(a, s, 0, k));
        assertTrue(bubble.getTranslationX() > 20);
        assertEquals(0, bubble.getTranslationY(), 0.01);

        // A negative y of the same size reads as -30°, yet moves the bubble down, to a positive
        // translationY.
        assertEquals("X: 0° Y: -30°", feed(a, 0, -s, k));
        assertEquals(0, bubble.getTranslationX(), 0.01);
        assertTrue(bubble.getTranslationY() > 20);

        c.pause();
        // After pause the activity no longer listens.
        assertFalse(sm.hasListener(a));
    }
}
