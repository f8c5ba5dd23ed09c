/*
 * Feeds fake accelerometer and magnetic-field readings to CompassSimpleActivity through
 * Robolectric's sensor manager. It checks the heading text and the rotation of the compass card,
 * then checks that pausing drops the listener.
 */
package com.taltelix.homekit.mylib.compasssimple;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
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
public class CompassSimpleActivityTest {
    private ShadowSensorManager sm;
    private Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

    /**
     * Sends one reading of sensor s to every listener registered for it.
     */
    private void feed(Sensor s, float... v) {
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, v).build(), s);
    }

    @Test
    public void headingFollowsNorthThenEast() {
        // Both sensors are added before the activity is built, so they exist when it asks for
        // them.
        sm = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sm.addSensor(acc);
        sm.addSensor(mag);
        ActivityController<CompassSimpleActivity> c = Robolectric.buildActivity(CompassSimpleActivity.class).setup();
        CompassSimpleActivity a = c.get();
        TextView heading = a.findViewById(R.id.compassHeading);

        // lying flat, top edge facing north: the field points along +y and down
        feed(acc, 0, 0, 9.81f);
        feed(mag, 0, 22, -40);
        assertEquals("0°", heading.getText().toString());
        // The card turns by minus the heading: 0 here, and -90 for east below.
        assertEquals(0, a.findViewById(R.id.compassCard).getRotation(), 0.01);

        // top edge facing east: north is to the left, along -x
        feed(mag, -22, 0, -40);
        assertEquals("90°", heading.getText().toString());
        assertEquals(-90, a.findViewById(R.id.compassCard).getRotation(), 0.01);

        c.pause();
        // Pausing must unregister the activity, so it gets no more readings.
        assertFalse(sm.hasListener(a));
    }
}
