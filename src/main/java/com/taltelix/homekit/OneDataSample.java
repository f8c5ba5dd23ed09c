/*
 * Holds one timestamp and HIST_MAX float sensor values. A sample is built from a time alone,
 * leaving all values at 0, or from comma-separated hex text whose first field is the time. It can
 * also be built from JSON with keys c1 onward, stamped with its arrival time.
 */
package com.taltelix.homekit;

import org.json.JSONException;
import org.json.JSONObject;

public class OneDataSample {

    public long unixTime = 0;
    /**
     * Sized when the sample is created, so later changes to HIST_MAX do not resize existing
     * samples.
     */
    public float sensor[] = new float[MainApplication.HIST_MAX];
    public String sampleEsp   = "00000000,12345678,12345678,12345678,12345678,12345678,12345678,12345678,12345678,12345678,12345678,12345678,12345678,12345678,12345678,12345678,";

    public OneDataSample(long time) {
        unixTime = time;
    }

    public OneDataSample(String samples) {
        sampleEsp = samples;
        convertStringToFloat();
    }

    /**
     * Samples built from JSON carry no time of their own: they are stamped with the time they arrive.
     */
    public OneDataSample(JSONObject obj) {
        unixTime = System.currentTimeMillis() / 1000;
        convertJsonToFloat (obj);
    }

    public String  getTimeMinSec() {
        // Shows the UTC time within the hour. For example, unixTime 3725 gives 125 seconds, which
        // is 02:05.
        String str = String.format("%02d:%02d", unixTime%3600/60 ,unixTime%60);
        return(str);
    }

    public String  getTimeHourMinSec() {
        // Shows the UTC time of day. For example, 90061 % 86400 = 3661, which is 01:01:01.
        String str = String.format("%02d:%02d:%02d", unixTime%86400/3600,unixTime%3600/60 ,unixTime%60);
        return(str);
    }

    /**
     * sensor[i] reads key "c" + (i+1), so sensor[0] comes from c1. getLong drops fractions, and a
     * missing or unreadable key gives 0.
     */
    public void convertJsonToFloat (JSONObject obj) {
        String label ;
        for (int i = 0; i < MainApplication.HIST_MAX; i++)
        {
            float myFloat = 0;
            try {label = "c" + String.valueOf(i+1);
                if (!obj.isNull(label)) { myFloat = obj.getLong (label);}}
            catch (JSONException e) { }
            sensor[i] = myFloat;
        }
    }


    /**
     * Field 0 becomes unixTime, so sensor[0] keeps its current value here. Fields 1, 3 and 4 are
     * divided by 100 and field 2 by 1000. For example, "5F,1F4," gives time 95 and sensor[1] 5.0.
     */
    public void convertStringToFloat () {

        if (MainApplication.DEBUG) {MainApplication.debugFile.write(getClass(), "start convertStringToFloat" );}

        int posStart = 0;
        int posEnd = 0;
        long data = 0;
        float newFloat;
        for (int i = 0; i < MainApplication.HIST_MAX; i++) {
            data = 0;
            posEnd = sampleEsp.indexOf(',', posStart);
            // An empty field or a missing comma leaves the value at 0 and does not advance, so
            // every later slot also gets 0.
            if (posEnd > posStart) {
                data = Long.valueOf(sampleEsp.substring(posStart, posEnd), 16);
                posStart = posEnd + 1;
            }
            if (i==0) {unixTime = data;}
            else {
                newFloat = data;
                if (i == 1) {newFloat = newFloat/100f;}
                if (i == 2) {newFloat = newFloat/1000f;}
                if (i == 3) {newFloat = newFloat/100f;}
                if (i == 4) {newFloat = newFloat/100f;}
                if (i == 9) {
                    // value packed as a 4-bit exponent and an 8-bit mantissa; exponent 0xF means no reading
                    long noise = 0x00F0L & data;
                    if (noise == 0x00F0L) {
                        newFloat = 0;
                    } else {
                        // For example, 0x0A53 gives exponent 5 and mantissa 0x3A = 58, so the
                        // value is 0.045 * 58 * 32 = 83.52.
                        long exponent = (0x00F0L & data) >> 4;
                        long mantisse = ((0x000FL & data) << 4) |
                                        ((0x0F00L & data) >> 8 & 0x0000000FL) ;
                        double newValue = 0.045 * mantisse * Math.pow(2, exponent);
                        newFloat = (float) newValue;
                    }
                }
                sensor[i] = newFloat;
           }
        }

        if (MainApplication.DEBUG) {MainApplication.debugFile.write(getClass(), "end convertStringToFloat" );}

    }


}
