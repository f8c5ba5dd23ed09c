/*
 * Keeps the app's settings and sensor samples in shared static and instance state, and polls a
 * device server for new samples. On startup it creates the debug log, loads settings.json into the
 * static pref_ fields, and derives a per-user data directory from organisation and email. It then
 * fills sampleArray with an hour of demo samples and starts a handler loop on the main thread.
 * Each new wall-clock second, and only while no request is outstanding, the loop starts a
 * GetDataFromESP task. That task POSTs to the server and appends each HIST reply line as a sample,
 * which pages read through the synchronized data methods.
 */
package com.taltelix.homekit;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import com.taltelix.homekit.mylib.DebugFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MainApplication extends Application  {

    /**
     * Gates every debugFile call. debugFile is only created in onCreate when this is true, so it
     * must not be switched on afterwards.
     */
    static public  boolean DEBUG = true;
    static public  boolean TESTING = true;

    /**
     * onCreate compares Build.VERSION.SDK_INT with this value. On older platforms nothing is set
     * up: no settings, directories, samples or polling.
     */
    static public int applicationBuildVersion = 21;
    /**
     * Each of these is set to null when its directory neither exists nor can be created.
     */
    static public File dirMain,dirData;
    /**
     * After InitBasicThings this ends with a separator, so a file name such as hist.json can be
     * appended directly.
     */
    static public String dirDataFilename;
    static public int pageActivityInUse;
    static public DebugFile debugFile;
    static private MainApplication mApp = null;

    /**
     * Set by InitBasicThings. Both preference methods read it, so they only find the file after
     * that call.
     */
    static private String jsonFilePreferences = "";

    /**
     * Keys of settings.json. The writer and the reader use the same key for each field, so
     * renaming one makes the stored value fall back to the default below.
     */
    static private String PREF_USER_NAME = "UserName";
    static private String PREF_USER_STYLE = "UserStyle";
    static private String PREF_USER_EMAIL = "Email";
    static private String PREF_USER_PASSWORD = "Password";
    static private String PREF_USER_ORGANISATION = "Organisation";
    static private String PREF_USER_LANGUAGE = "UserLanguage";
    static private String PREF_USER_SHOWPAGESTART = "ShowPageStart";
    static private String PREF_CHART_INUSE = "ChartInUse";
    static private String PREF_MENU_CHANGINGTIME = "MenuChangingTime";
    static private String PREF_NETWORK_SERVERADDRESS = "NetworkServerAddress";
    /**
     * Defaults that stay in force when settings.json is missing or lacks a key. Organisation and
     * email also name the data directory.
     */
    static public String pref_user_name = "? ? ?";
    static public Integer pref_user_style = 0;
    static public String pref_user_email = "";
    static public String pref_user_password = "YOUR_DEFAULT_PASSWORD";
    static public String pref_user_organisation = "? ? ?";
    static public String pref_user_language = "--";
    static public Integer pref_user_ShowPageStart = 1;
    static public Integer pref_chart_InUse = 1;
    static public Integer pref_menu_ChangingTime= 3000;
    static private String  PREF_OLED_ECOON = "OledEcoOn";
    static private String  PREF_OLED_ECOTIME = "OledEcoTime";
    static public Boolean pref_oled_ecoOn=true;
    static public Integer pref_oled_ecoTime=60;
    /**
     * Base URL that the request path is appended to. It is persisted, so a stored value replaces
     * this default at startup.
     */
    static public String networkServerAddress = "http://192.168.178.49";
    static public String networkServerPort = "80";
    static public String networkSSID ="FRITZ!Box 7490-ext";
    static public String networkPass = "YOUR_WIFI_PASSWORD";
    /**
     * Number of sensor slots in each OneDataSample, and how many values every sample fills.
     */
    static public Integer HIST_MAX = 32;
    /**
     * Only grows. The demo fill in onCreate runs before the first poll can start, and later
     * appends come through the synchronized dataAddToArray.
     */
    ArrayList <OneDataSample> sampleArray = new ArrayList<OneDataSample>();


    /**
     * Created with the Application on the main thread, so every posted runnable, and the flag and
     * seconds fields it touches, run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Cleared before a task starts and set again in onPostExecute, so at most one request is in
     * flight at a time.
     */
    private boolean asyncTaskNotBusy = true;
    /**
     * Whole seconds. A request starts only when the second has advanced; with 400 ms ticks at
     * 10.0, 10.4, 10.8 and 11.2 s, requests can start at 10.0 and 11.2.
     */
    private long nowSeconds = 0;
    private long oldSeconds = 0;

    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= applicationBuildVersion) {
            if (DEBUG) {
                // Must exist before InitBasicThings, which writes to it.
                debugFile = new DebugFile(getApplicationContext());
            }
            // InitBasicThings posts the first poll 100 ms later. The demo fill below runs on the
            // same thread, so it finishes before that poll can run.
            InitBasicThings();
            dataCreateDemoArray();
        }
    }

    public void onTerminate() {
        super.onTerminate();

        }

    /**
     * Settings are loaded before the data directory is derived, because its name comes from the
     * loaded organisation and email.
     */
    public void InitBasicThings (){

        String myInternalDir = "/data/com.taltelix.homekit";


        // Appends the package path to the system data directory returned by Environment.
        dirMain = new File(Environment.getDataDirectory()+ myInternalDir);
        if (!dirMain.exists()) {
            if (!dirMain.mkdirs()) {
                // mkdirs also returns false when the directory appeared in the meantime, so
                // existence is checked again before giving up.
                if (!dirMain.exists()) {
                    dirMain = null;
                }
            }
        }

        jsonFilePreferences = dirMain+File.separator+"settings.json";
        if (DEBUG) {
            debugFile.write(getClass(), "jsonFilePreferences  = " + jsonFilePreferences);
        }

        getPreferencesFromMemory();


        String organisationUseremail = pref_user_organisation + pref_user_email;
        dirDataFilename = dirMain+File.separator+
                organisationUseremail.toLowerCase().replaceAll("[^0-9^a-z]","");

        dirData = new File(dirDataFilename);
        if (!dirData.exists()) {
            if (!dirData.mkdirs()) {
                if (!dirData.exists()) {
                    dirData = null;
                }
            }
        }
        dirDataFilename = dirDataFilename+File.separator;

        if (DEBUG) {
            debugFile.write(getClass(), "dirDataFilename  = " + dirDataFilename);
        }



        // Starts the polling loop; each run of the runnable re-posts a new one.
        handler.postDelayed(createRunnable(), 100);

    }

    /**
     * Builds one key per persisted field from the static values. If put throws, the object holds
     * only the keys added before the failure.
     */
    public JSONObject createJSONObjectFromSettings() {

        JSONObject jsonSettings = new JSONObject();

        try { jsonSettings.put(MainApplication.PREF_MENU_CHANGINGTIME,  MainApplication.pref_menu_ChangingTime);
            jsonSettings.put(MainApplication.PREF_OLED_ECOON,  MainApplication.pref_oled_ecoOn);
            jsonSettings.put(MainApplication.PREF_OLED_ECOTIME,  MainApplication.pref_oled_ecoTime);
            jsonSettings.put(MainApplication.PREF_USER_NAME,  MainApplication.pref_user_name);
            jsonSettings.put(MainApplication.PREF_USER_STYLE,  MainApplication.pref_user_style);
            jsonSettings.put(MainApplication.PREF_USER_EMAIL,  MainApplication.pref_user_email);
            jsonSettings.put(MainApplication.PREF_USER_PASSWORD,  MainApplication.pref_user_password);
            jsonSettings.put(MainApplication.PREF_USER_ORGANISATION, MainApplication.pref_user_organisation);
            jsonSettings.put(MainApplication.PREF_USER_LANGUAGE,  MainApplication.pref_user_language);
            jsonSettings.put(MainApplication.PREF_USER_SHOWPAGESTART,  MainApplication.pref_user_ShowPageStart);
            jsonSettings.put(MainApplication.PREF_CHART_INUSE,  MainApplication.pref_chart_InUse);
            jsonSettings.put(MainApplication.PREF_NETWORK_SERVERADDRESS,  MainApplication.networkServerAddress);
        } catch (JSONException e) {
        }
        return jsonSettings;
    }


    /**
     * Each key has its own try, so a missing, null or wrongly typed value leaves only that field
     * at its current value and the rest still load.
     */
    public void readJSONObjectIntoSettings (JSONObject settingsDetail) {

        try {if (!settingsDetail.isNull(MainApplication.PREF_MENU_CHANGINGTIME))
                {MainApplication.pref_menu_ChangingTime = settingsDetail.getInt(MainApplication.PREF_MENU_CHANGINGTIME);}}
        catch (JSONException e) {}
        try {if (!settingsDetail.isNull(MainApplication.PREF_OLED_ECOON))
                 {MainApplication.pref_oled_ecoOn = settingsDetail.getBoolean(MainApplication.PREF_OLED_ECOON);}}
        catch (JSONException e) {}
        try {if (!settingsDetail.isNull(MainApplication.PREF_OLED_ECOTIME))
                 {MainApplication.pref_oled_ecoTime = settingsDetail.getInt(MainApplication.PREF_OLED_ECOTIME);}}
        catch (JSONException e) {}
        try {if (!settingsDetail.isNull(MainApplication.PREF_USER_NAME))
                {MainApplication.pref_user_name = settingsDetail.getString(MainApplication.PREF_USER_NAME);}}
        catch (JSONException e) {}
        try {if (!settingsDetail.isNull(MainApplication.PREF_USER_STYLE))
                {MainApplication.pref_user_style = settingsDetail.getInt(MainApplication.PREF_USER_STYLE);}}
        catch (JSONException e) {}
        try {if (!settingsDetail.isNull(MainApplication.PREF_USER_EMAIL))
                {MainApplication.pref_user_email = settingsDetail.getString(MainApplication.PREF_USER_EMAIL);}}
        catch (JSONException e) {}
        try {if (!settingsDetail.isNull(MainApplication.PREF_USER_PASSWORD))
                {MainApplication.pref_user_password = settingsDetail.getString(MainApplication.PREF_USER_PASSWORD);}}
        catch (JSONException e) {}
        try {if (!settingsDetail.isNull(MainApplication.PREF_USER_ORGANISATION))
                {MainApplication.pref_user_organisation = settingsDetail.getString(MainApplication.PREF_USER_ORGANISATION);}}
        catch (JSONException e) {}
        try {if (!settingsDetail.isNull(MainApplication.PREF_USER_LANGUAGE))
                 {MainApplication.pref_user_language = settingsDetail.getString(MainApplication.PREF_USER_LANGUAGE);}}
        catch (JSONException e) {}
        try {if (!settingsDetail.isNull(MainApplication.PREF_USER_SHOWPAGESTART))
                 {MainApplication.pref_user_ShowPageStart = settingsDetail.getInt(MainApplication.PREF_USER_SHOWPAGESTART);}}
        catch (JSONException e) {}
        try {if (!settingsDetail.isNull(MainApplication.PREF_CHART_INUSE))
                {MainApplication.pref_chart_InUse = settingsDetail.getInt(MainApplication.PREF_CHART_INUSE);}}
        catch (JSONException e) {}
        try {if (!settingsDetail.isNull(MainApplication.PREF_NETWORK_SERVERADDRESS))
                {MainApplication.networkServerAddress = settingsDetail.getString(MainApplication.PREF_NETWORK_SERVERADDRESS);}}
        catch (JSONException e) {}
    }


    /**
     * Serialises all settings and overwrites the file. The JSON text is returned even when writing
     * fails, and the failure is only logged.
     */
    public String writePreferencesToMemory() {

            JSONObject jsonObj = createJSONObjectFromSettings();
            String json = jsonObj.toString();

            try {
                File file = new File(jsonFilePreferences);
                Writer output = new BufferedWriter(new FileWriter(file));
                output.write(json);
                output.flush();
                output.close();
            } catch (IOException e) {
                if (DEBUG) {
                    debugFile.write(getClass(), e.getMessage());
                }
            }

            return json;
        }


    /**
     * Takes the user from the result of LoginActivity, which every page opens, and saves the
     * settings. A missing "signingIn" extra counts as sign-in, because the default is true.
     */
    public void storeLoginResult(Intent data) {
        if (data.getBooleanExtra("signingIn", true)) {
            // A missing extra yields null for the field.
            pref_user_organisation = data.getStringExtra("signinOrganisation");
            pref_user_email        = data.getStringExtra("signinEmail");
            pref_user_password     = data.getStringExtra("signinPassword");
        } else {
            pref_user_organisation = data.getStringExtra("signupOrganisation");
            pref_user_email        = data.getStringExtra("signupEmail");
            pref_user_password     = data.getStringExtra("signupPassword");
        }
        // Persists at once. dirData is not derived again here, so new organisation or email values
        // only change the data directory at the next InitBasicThings.
        writePreferencesToMemory();
    }


    /**
     * Loads settings.json into the static fields and returns its text. A missing or unreadable
     * file leaves the text empty, the JSON parse then fails, and a fixed marker is appended while
     * all defaults stay.
     */
    public String getPreferencesFromMemory() {

        String json ="";

        try {
            File file = new File(jsonFilePreferences);
            FileInputStream input = new FileInputStream(file);

            // For a local file, available() gives the bytes left, which sizes the buffer; the
            // single read is taken to fill it.
            int size = input.available();
            byte[] buffer = new byte[size];
            input.read(buffer);
             input.close();

            json = new String(buffer, "UTF-8");

        }catch (IOException e) {
        }

        try {
            JSONObject obj = new JSONObject(json);
            readJSONObjectIntoSettings (obj);
        } catch (JSONException e) {
            json = json + "  foutje, bedankt";
        }

        if (DEBUG) {
            // the settings contain the user's password, so only the size is logged
            debugFile.write(getClass(), "getPreferencesFromMemory() JSON length = " + json.length());
        }

        return json;
    }

    /**
     * Adds one sample per second for the hour before now: 3600 samples timed now-3600 to now-1.
     */
    private void dataCreateDemoArray() {

        Calendar mCurrentDate = Calendar.getInstance();
        long unixTime = mCurrentDate.getTime().getTime()/1000;
        long nrSecs = 1 * 60 * 60L;
        for (long thisTime = unixTime - nrSecs; thisTime < unixTime; thisTime++) {
            // Logs the day number whenever a sample falls on a UTC midnight, that is, on a
            // multiple of 86400 seconds.
            if ((thisTime % 86400L) == 0) {
                if (DEBUG) {
                    debugFile.write(getClass(), "dataCreateDemoArray thisTime = " + thisTime / 86400L);
                }
            }
            OneDataSample sample = new OneDataSample(thisTime);
            for (int i = 0; i < MainApplication.HIST_MAX; i++) {
                sample.sensor[i] = ((thisTime - unixTime + nrSecs)*2 +7) * i;
            }

            Random r = new Random();
            for (int i = 0; i < MainApplication.HIST_MAX; i++) {
                // Sensor i gets a random value from 65+3i to 79+3i; for i = 2 that is 71 to 85.
                int noisyValue = r.nextInt(15) + 65 + i*3;
                sample.sensor[i] = noisyValue;
            }

            sampleArray.add(sample);
        }
    }


    private synchronized void dataAddToArray(String dataStr) {

        OneDataSample ds= new OneDataSample(dataStr);
        sampleArray.add(ds);
        int newSize = sampleArray.size();
        int memBuffer = 600;
        if ((newSize%memBuffer)==0){
            sampleArray.ensureCapacity (newSize+memBuffer+5);
        }
    }



    /**
     * Called from the background task for each HIST line, so it runs off the main thread; the
     * synchronized data methods keep the pages' reads on the main thread apart from it.
     */
    public synchronized void  dataAddToArray(JSONObject obj) {
        OneDataSample ds= new OneDataSample(obj);
        sampleArray.add(ds);
        int newSize = sampleArray.size();
        int memBuffer = 600;
        // At every 600th sample the capacity is raised ahead. For example, at size 1200 it becomes
        // at least 1805.
        if ((newSize%memBuffer)==0){
            sampleArray.ensureCapacity (newSize+memBuffer+5);
        }
    }


    public synchronized int  dataIndexOfLastSample() {
        // Gives -1 when the list is empty.
        return sampleArray.size()-1;
    }


    public synchronized long  dataGetTimeOfIndex(int index) {
        long timeIndex=0;
        // An index outside the list yields 0 instead of throwing.
        if ((index >= 0) && (index < sampleArray.size())) {
            timeIndex = sampleArray.get(index).unixTime;
        }
        return timeIndex;
    }

    /**
     * end is exclusive and may equal the list size. For example, start 10 and end 15 return the
     * values at indexes 10 to 14. An invalid range gives a one-element array holding 0. ch must
     * lie in 0..HIST_MAX-1.
     */
    public synchronized float[] dataGetSamplesOfSensor(int ch, int start, int end) {
        float[] flBuffer = new float[1];
        if ((start >= 0) && (start <= end) && (end <= sampleArray.size())) {

            int length = end-start;
            float[] samples = new float[length];
            for (int i = 0 ; i < samples.length ; i++) {
                samples[i] = sampleArray.get(start+i).sensor[ch];
            };
            if (DEBUG) {
                debugFile.write(getClass(), " dataGetSamplesOfSensor " + samples.length + " length");
            }
            flBuffer = samples;
        }
        return flBuffer;
    }



    /**
     * Returns inclusive [start, end] indexes, and needs a non-empty list because index 0 and the
     * last index are read directly. With times 100..109 at indexes 0..9, start 103 and end 106,
     * the forward scan stops at 6 and the backward scan at 3, giving [3, 6].
     */
    public synchronized int[] dataGetTimeIndexes(long timeStart, long timeEnd) {
        int[] indexResult = new int[2];

        long unixTimeEnd = 0;
        int i =0;
        int lastIndex = sampleArray.size()-1;
        if (DEBUG) {
            debugFile.write(getClass()," gettimeStart "+ sampleArray.get(0).unixTime + " index 0");
        }
        if (DEBUG) {
            debugFile.write(getClass()," gettimeEnd "+ sampleArray.get(lastIndex).unixTime + " index "+lastIndex);
        }

        // Moves forward to the first sample at or after timeEnd, or stops at the last index.
        while (i < lastIndex) {
            i += 1;
            if (sampleArray.get(i).unixTime >= timeEnd) {
                break;
            }
        };
        unixTimeEnd = sampleArray.get(i).unixTime;
        if (DEBUG) {
            debugFile.write(getClass()," unixTimeEnd "+unixTimeEnd + " endTime "+timeEnd);
        }
        indexResult[1] = i;

        // Moves back from the end index to the first sample at or before timeStart, or stops at
        // index 0.
        while (i > 0) {
            i -= 1;
            if (sampleArray.get(i).unixTime <= timeStart) {
                break;
            }
        };
        unixTimeEnd = sampleArray.get(i).unixTime;
        if (DEBUG) {
            debugFile.write(getClass()," unixTimeStart "+unixTimeEnd + " startTime "+timeStart);
        }
        indexResult[0] = i;

        return indexResult;
    }


    /**
     * Each run posts a fresh runnable 400 ms later, so the loop keeps going while the process
     * lives.
     */
    private Runnable createRunnable() {
        return new Runnable() {
            @Override
            public void run() {

                Date today = new Date();
                nowSeconds = today.getTime()/1000;

                if (oldSeconds < nowSeconds) {
                    oldSeconds = nowSeconds;
                    if (asyncTaskNotBusy ) {
                        asyncTaskNotBusy = false;

                        // A new task is needed each time because an AsyncTask runs only once. The
                        // thread-pool executor keeps it from queueing behind other serial
                        // AsyncTasks. The empty argument is ignored.
                        GetDataFromESP task = new GetDataFromESP ("/pageone");
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                    }
                }
                handler.postDelayed(createRunnable(), 400);
            }};}


    /**
     * Inner class, so the background work can append through dataAddToArray and read the shared
     * settings fields.
     */
    class GetDataFromESP extends AsyncTask<String, Void, String> {

        String theCommandToSend;
        InputStream inputStream;
        StringBuilder responseBuffer = new StringBuilder();
        HttpURLConnection connection = null;
        boolean errorStream = true;

        public GetDataFromESP(String cmd) {
            theCommandToSend = cmd;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {

            if (DEBUG) {
                debugFile.write(getClass(),"start sending Command in background\n");
            }

            StringBuilder sb;
            try{
                String uri = networkServerAddress + theCommandToSend;
                URL url = new URL(uri);
                connection = (HttpURLConnection)url.openConnection();
                if (DEBUG) {
                    debugFile.write(getClass(),"URL = " + uri +"\n");
                }
                // Output is enabled for the POST body, which is sent before the response code is
                // read.
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");

                // A timeout surfaces as an IOException caught below. onPostExecute still runs
                // after that, so polling resumes.
                connection.setConnectTimeout(6000);
                connection.setReadTimeout(6000);
                connection.connect();
                if (DEBUG) {
                    debugFile.write(getClass(), "connected\n");
                }

                // The body is a fixed text line ending in a carriage return.
                String cmdToSend = "mijn informatie";
                cmdToSend += "\r";
                OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream());
                osw.write(cmdToSend);
                osw.flush();
                osw.close();
                if (DEBUG) {
                    debugFile.write(getClass(), "command string has been send\n");
                }

                sb = new StringBuilder();
                sb.append("command to send => ");
                sb.append(cmdToSend + "\n");

                int responseCode=connection.getResponseCode();
                sb.append("HTTP responsecode = " + String.valueOf(responseCode) + "\n");
                // Codes of 400 and above are read from the error stream; other codes are read from
                // the normal input stream.
                if(responseCode >= 400){
                    sb.append("responseMessage = " + connection.getResponseMessage() + "\n");
                    errorStream = true;
                    inputStream = connection.getErrorStream();
                    // A reply without a body has no error stream; it is read as an empty one.
                    if (inputStream == null) {
                        inputStream = new ByteArrayInputStream(new byte[0]);
                    }
                } else {
                    errorStream = false;
                    inputStream = connection.getInputStream();
                }

                sb.append("server response =>\n");
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                String responseMsg;

                while ((responseMsg = br.readLine()) != null) {
                    if (DEBUG) {
                        debugFile.write(getClass(), responseMsg + "...\n");
                    }
                    // Takes lines containing "HIST" anywhere and removes its first occurrence. For
                    // example, HIST{"c1":5} becomes {"c1":5}.
                    if (responseMsg.contains("HIST")) {
                        String jsonResult = responseMsg.replaceFirst("HIST", "");
                        if (DEBUG) {
                            debugFile.write(getClass(), "json = " + jsonResult + "\n");
                        }

                        try {
                            JSONObject obj = new JSONObject(jsonResult);
                            // Runs on the background thread; the method is synchronized against
                            // reads from the pages.
                            dataAddToArray(obj);

                        } catch (JSONException e) {
                            // On a parse failure no sample is added, and the marked text is still
                            // written to hist.json below.
                            jsonResult = jsonResult + "  foutje, bedankt";
                        }

                        try {
                            // Overwritten for each HIST line, so the file holds only the last one.
                            File file = new File(dirDataFilename + "hist.json");
                            Writer output = new BufferedWriter(new FileWriter(file));
                            output.write(jsonResult);
                            output.flush();
                            output.close();
                        } catch (IOException e) {
                            if (DEBUG) {
                                debugFile.write(getClass(), "write hist.json error = " +e.getMessage() + "\n");
                            }
                        }


                    }
                    // Every line, HIST or not, goes into the log text.
                    sb.append(responseMsg+"\n");
                }
                br.close();

                if (errorStream) {
                }
                responseBuffer.append(sb);


            } catch(IOException e) {
                // On failure the returned text holds the exception and the URL that was requested.
                responseBuffer.append("IOexeption \n"+ e.toString());
                responseBuffer.append("\n"+ networkServerAddress + theCommandToSend);
            } finally {
                // Runs on success and failure alike, releasing the connection.
                if(connection != null) {
                    connection.disconnect();
                }
            }


            return responseBuffer.toString();

        }

        @Override
        protected void onPostExecute(String  s) {
            super.onPostExecute(s);
            if (DEBUG) {
                debugFile.write(getClass(), "Executing GetDataFromESP ...\n" + responseBuffer.toString());
            }
            asyncTaskNotBusy = true;
        }

    }

}
