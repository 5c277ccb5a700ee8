// Stand-in for the bracelet's Bluetooth SDK (com.jaltania.bluetooth.zhjbluetoothsdk): there is no
// device here. The bracelet's state lives in a JSON file: the system property "bracelet.state"
// names it, else <filesDir>/bracelet.json of the context given to BluetoothLe.init. No file means
// an empty bracelet with default settings. Every command reads the file afresh, and what the app
// writes (alarms, long-sit, notices, device state, goal, heart switch, heart test, time sync,
// messages, find) is saved back to it.
package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.Alarm;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.AppNotice;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.DeviceState;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.Goal;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthActivity;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthHeartRate;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthHeartRateItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSleepItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSport;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSportItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.LongSit;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.TempInfo;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BraceletState {
    /** A bracelet in range: what a scan reports and what can be connected. */
    public static class Device {
        public String name;
        public String address;
        public int rssi;
    }

    /** A notification forwarded to the bracelet. */
    public static class Message {
        public int type;
        public String title;
        public String message;
    }

    /** The phone's Bluetooth switch. */
    public boolean bluetoothOpen = true;
    public List<Device> devices = new ArrayList<>();
    /** battery %, -1 while charging */
    public int power;
    public HealthSport sport = new HealthSport();
    public HealthHeartRate heartRate = new HealthHeartRate();
    public TempInfo temperature = new TempInfo();
    /** History by day ("yyyy-MM-dd"); the items' date is filled in from the key. */
    public Map<String, List<HealthSportItem>> stepHistory = new HashMap<>();
    public Map<String, List<HealthSleepItem>> sleepHistory = new HashMap<>();
    public Map<String, List<HealthHeartRateItem>> heartHistory = new HashMap<>();
    public List<HealthActivity> activities = new ArrayList<>();
    public DeviceState deviceState = new DeviceState();
    public AppNotice notice = new AppNotice();
    public List<Alarm> alarms = new ArrayList<>();
    public LongSit longSit = new LongSit();
    public Goal goal = new Goal();
    /** automatic heart monitoring */
    public boolean heartOpen;
    /** a manual heart test is running */
    public boolean heartTesting;
    /** phone time (epoch ms) last written to the bracelet */
    public long timeSynced;
    /** how often the bracelet was asked to signal ("find bracelet") */
    public int findCount;
    public List<Message> messages = new ArrayList<>();

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    static Context context;

    public static void setContext(Context context) {
        BraceletState.context = context.getApplicationContext();
    }

    static File file() {
        String path = System.getProperty("bracelet.state");
        if (path != null) {
            return new File(path);
        }
        return context == null ? null : new File(context.getFilesDir(), "bracelet.json");
    }

    public static synchronized BraceletState read() {
        File file = file();
        if (file == null || !file.exists()) {
            return new BraceletState();
        }
        try {
            BraceletState state = GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), BraceletState.class);
            return state == null ? new BraceletState() : state;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    /** Reads the state, lets change alter it and saves it. */
    public static synchronized void update(Change change) {
        BraceletState state = read();
        change.apply(state);
        File file = file();
        if (file == null) {
            return;
        }
        try {
            // Written aside and moved in, so a reader never sees half a file.
            File written = new File(file.getPath() + ".new");
            Files.write(written.toPath(), GSON.toJson(state).getBytes(StandardCharsets.UTF_8));
            Files.move(written.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }

    /** Callbacks reach the app on the main thread, as from the SDK. */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public interface Change {
        void apply(BraceletState state);
    }
}
