// Stand-in for the bracelet's Bluetooth SDK (com.jaltania.bluetooth.zhjbluetoothsdk): no device here.
// Each command answers from the state file (BraceletState) with one complete packet on the main
// thread; writes are saved to it. Without a linked bracelet or with Bluetooth off, onFailed.
package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.Alarm;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.AppNotice;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.DeviceState;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.Goal;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthHeartRateItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSleepItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSportItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.LongSit;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.BluetoothLe;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.OnLeWriteCharacteristicListener;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.WriteBleException;
import com.jaltania.bluetooth.zhjbluetoothsdk.util.SPHelper;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * No packet goes out over Bluetooth: each command reads the JSON state afresh, fails when the
 * connected flag is false or the file's Bluetooth switch is off, and otherwise posts one answer to
 * the main thread. Setters pass through the same check before saving, so a command that fails
 * saves nothing. getDeviceInfo answers with the bound device kept by SPHelper, not with anything
 * asked of a bracelet.
 */
public class BleSdkWrapper {
    private interface Answer {
        HandlerBleDataResult from(BraceletState state);
    }

    /** Answers from the state, or fails when no bracelet can be reached. */
    private static void read(OnLeWriteCharacteristicListener listener, Answer answer) {
        BraceletState state = BraceletState.read();
        if (!BluetoothLe.getDefault().connected || !state.bluetoothOpen) {
            BraceletState.post(() -> listener.onFailed(new WriteBleException("no bracelet connected")));
            return;
        }
        HandlerBleDataResult result = answer.from(state);
        BraceletState.post(() -> listener.onSuccess(result));
    }

    /** Saves the change to the state and answers with an empty packet. */
    private static void write(OnLeWriteCharacteristicListener listener, BraceletState.Change change) {
        read(listener, state -> {
            BraceletState.update(change);
            return new HandlerBleDataResult(null);
        });
    }

    public static void getDeviceInfo(OnLeWriteCharacteristicListener l) {
        read(l, s -> new HandlerBleDataResult(SPHelper.getBindBLEDevice(BraceletState.context)));
    }

    public static void getCurrentStep(OnLeWriteCharacteristicListener l) {
        read(l, s -> new HandlerBleDataResult(s.sport));
    }

    public static void getPower(OnLeWriteCharacteristicListener l) {
        read(l, s -> new HandlerBleDataResult(s.power));
    }

    public static void getHeartRate(OnLeWriteCharacteristicListener l) {
        read(l, s -> new HandlerBleDataResult(s.heartRate));
    }

    public static void getCurrentTmp(OnLeWriteCharacteristicListener l) {
        read(l, s -> new HandlerBleDataResult(s.temperature));
    }

    /** All sessions in one page. */
    public static void getActivity(OnLeWriteCharacteristicListener l) {
        read(l, s -> new HandlerBleDataResult(s.activities));
    }

    public static void getHistoryHeartRateData(int year, int month, int day, OnLeWriteCharacteristicListener l) {
        read(l, s -> {
            HandlerBleDataResult result = new HandlerBleDataResult(day(s.heartHistory, year, month, day));
            result.hasNext = hasHistory(s.heartHistory, year, month, day);
            return result;
        });
    }

    /** The day's step and sleep items in data; its sleep items also in sleepItems. */
    public static void getStepOrSleepHistory(int year, int month, int day, OnLeWriteCharacteristicListener l) {
        read(l, s -> {
            List<HealthSleepItem> sleep = day(s.sleepHistory, year, month, day);
            List<Object> items = new ArrayList<>(day(s.stepHistory, year, month, day));
            items.addAll(sleep);
            HandlerBleDataResult result = new HandlerBleDataResult(items);
            result.sleepItems = sleep;
            result.hasNext = hasHistory(s.stepHistory, year, month, day) || hasHistory(s.sleepHistory, year, month, day);
            return result;
        });
    }

    private static String key(int year, int month, int day) {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    /** The items kept for the day, each dated that day's midnight. */
    private static <T> List<T> day(Map<String, List<T>> history, int year, int month, int day) {
        List<T> items = history.get(key(year, month, day));
        if (items == null) {
            return Collections.emptyList();
        }
        long midnight = new GregorianCalendar(year, month - 1, day).getTimeInMillis();
        for (T item : items) {
            if (item instanceof HealthSportItem) ((HealthSportItem) item).date = midnight;
            if (item instanceof HealthSleepItem) ((HealthSleepItem) item).date = midnight;
            if (item instanceof HealthHeartRateItem) ((HealthHeartRateItem) item).date = midnight;
        }
        return items;
    }

    /** hasNext of a history answer: the bracelet holds history of this day or an earlier one. */
    private static boolean hasHistory(Map<String, ? extends List<?>> history, int year, int month, int day) {
        String asked = key(year, month, day);
        for (Map.Entry<String, ? extends List<?>> entry : history.entrySet()) {
            // No bracelet memory is paged here: hasNext is only whether some stored day with items
            // sorts at or before the asked one. The zero-padded yyyy-MM-dd keys make string order
            // match date order, so month 09 sorts before month 10.
            if (entry.getKey().compareTo(asked) <= 0 && !entry.getValue().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public static void getTarget(OnLeWriteCharacteristicListener l) {
        read(l, s -> new HandlerBleDataResult(s.goal));
    }

    public static void setTarget(Goal goal, OnLeWriteCharacteristicListener l) {
        write(l, s -> s.goal = goal);
    }

    public static void getHeartOpen(OnLeWriteCharacteristicListener l) {
        read(l, s -> new HandlerBleDataResult(s.heartOpen));
    }

    public static void setHeartTest(boolean open, OnLeWriteCharacteristicListener l) {
        write(l, s -> s.heartOpen = open);
    }

    public static void getNotice(OnLeWriteCharacteristicListener l) {
        read(l, s -> new HandlerBleDataResult(s.notice));
    }

    public static void setNotice(AppNotice notice, OnLeWriteCharacteristicListener l) {
        write(l, s -> s.notice = notice);
    }

    public static void getAlarmList(OnLeWriteCharacteristicListener l) {
        read(l, s -> new HandlerBleDataResult(s.alarms));
    }

    public static void setAlarm(List<Alarm> alarms, OnLeWriteCharacteristicListener l) {
        write(l, s -> s.alarms = new ArrayList<>(alarms));
    }

    public static void getLongSit(OnLeWriteCharacteristicListener l) {
        read(l, s -> new HandlerBleDataResult(s.longSit));
    }

    public static void setLongSit(LongSit longSit, OnLeWriteCharacteristicListener l) {
        write(l, s -> s.longSit = longSit);
    }

    public static void getDeviceState(OnLeWriteCharacteristicListener l) {
        read(l, s -> new HandlerBleDataResult(s.deviceState));
    }

    public static void setDeviceState(DeviceState deviceState, OnLeWriteCharacteristicListener l) {
        write(l, s -> s.deviceState = deviceState);
    }

    /** Forwards a phone notification (0 call, 1 SMS, 2 WeChat, 3 QQ, 4 Facebook). */
    public static void setMessage(int type, String title, String message, OnLeWriteCharacteristicListener l) {
        write(l, s -> {
            BraceletState.Message sent = new BraceletState.Message();
            sent.type = type;
            sent.title = title;
            sent.message = message;
            s.messages.add(sent);
        });
    }

    /** Makes the bracelet signal. */
    public static void findPhone(OnLeWriteCharacteristicListener l) {
        write(l, s -> s.findCount++);
    }

    /** Factory reset of the settings. */
    public static void recoverSet(OnLeWriteCharacteristicListener l) {
        write(l, s -> {
            BraceletState defaults = new BraceletState();
            s.deviceState = defaults.deviceState;
            s.notice = defaults.notice;
            s.alarms = defaults.alarms;
            s.longSit = defaults.longSit;
            s.goal = defaults.goal;
            s.heartOpen = defaults.heartOpen;
        });
    }

    public static void startHeartTest(OnLeWriteCharacteristicListener l) {
        write(l, s -> s.heartTesting = true);
    }

    public static void endHeartTest(OnLeWriteCharacteristicListener l) {
        write(l, s -> s.heartTesting = false);
    }

    /** Writes the phone's time to the bracelet. */
    public static void setDeviceData(OnLeWriteCharacteristicListener l) {
        write(l, s -> s.timeSynced = Calendar.getInstance().getTimeInMillis());
    }
}
