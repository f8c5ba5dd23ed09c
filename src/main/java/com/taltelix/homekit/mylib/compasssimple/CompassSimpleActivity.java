package com.taltelix.homekit.mylib.compasssimple;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltelix.homekit.R;

/**
 * Simple compass: heading from the accelerometer and the magnetic field, shown in degrees and by a turning card.
 */
public class CompassSimpleActivity extends AppCompatActivity implements SensorEventListener {
    private SensorManager sensorManager;
    private Sensor accelerometer, magnetometer;
    private float[] gravity, geomagnetic;
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];
    private TextView heading;
    private ImageView compassCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mylib_compasssimple_activity);

        heading = findViewById(R.id.compassHeading);
        compassCard = findViewById(R.id.compassCard);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravity = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values.clone();
        }
        // A heading needs one reading of each; getRotationMatrix fails in free fall or near a magnet.
        if (gravity == null || geomagnetic == null
                || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            return;
        }
        SensorManager.getOrientation(rotation, orientation);
        // Azimuth: -180 to 180 degrees, clockwise from magnetic north; shown as 0 to 359.
        int degrees = (int) (Math.round(Math.toDegrees(orientation[0])) + 360) % 360;
        heading.setText(degrees + "°");
        // The card turns the other way, so its north keeps pointing north.
        compassCard.setRotation(-degrees);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
