package com.taltelix.homekit.mylib.leveltool;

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
 * Spirit level: shows the tilt on both axes in degrees and moves a bubble towards the higher side.
 */
public class LevelTool extends AppCompatActivity implements SensorEventListener {
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private TextView textX, textY;
    private ImageView bubble;
    private float range;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mylib_leveltool_activity);

        textX = findViewById(R.id.levelTextX);
        textY = findViewById(R.id.levelTextY);
        bubble = findViewById(R.id.levelBubble);
        range = getResources().getDimension(R.dimen.mylib_leveltool_range);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // Tilt of each axis against the horizontal, -90 to 90 degrees; positive when that axis points up.
        double angleX = Math.toDegrees(Math.atan2(x, Math.sqrt(y * y + z * z)));
        double angleY = Math.toDegrees(Math.atan2(y, Math.sqrt(x * x + z * z)));
        textX.setText("X: " + Math.round(angleX) + "°");
        textY.setText("Y: " + Math.round(angleY) + "°");
        // The bubble rises to the higher side: right for +x, up (smaller screen y) for +y.
        bubble.setTranslationX((float) (angleX / 90 * range));
        bubble.setTranslationY((float) (-angleY / 90 * range));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
