/*
 * Keeps a server-synced clock in seconds for the player. requestTime asks the SDK for the time on
 * a repeating timer; its interval grows until the first time arrives, then settles at 45 seconds.
 * onServerTime takes each new time: it records offline seconds once, passes the time to the player
 * and fires day and week rollovers. Between syncs, tick moves the clock forward one second and
 * counts played seconds. TimeData is stored in the "SoleData" preferences, saved at most every 10
 * ticks while a change is pending, or at once on a rollover.
 */
package com.norrivex.risk.army;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.ui.StringCodec;
import com.ui.Utils;

import java.util.Calendar;

public class ServerTimeManager
{

    private boolean pendingSave;
    private long nextDayTime;
    private long nextWeekTime;
    private long secondsToNewDay;
    private long secondsToNewWeek;
    private long lastServerTime;
    private int offlineSeconds;
    private int requestCount;
    /**
     * Counts ticks down to the next deferred save; it goes back to 10 after each save.
     */
    private int saveCountdown = 10;

    private long currentTime = 0;
    private final Player player;
    private final Preferences prefs;
    private TimeData data;

    public ServerTimeManager(Player player)
    {
        this.player = player;
        this.prefs = Gdx.app.getPreferences("SoleData");
        data = new TimeData();
    }

    public void load()
    {
        // Must run before the first tick or time, since the next-day and next-week boundaries come
        // from the stored serverTime.
        data.load();

        if(data.lastSyncTime==0)
        {
            data.lastSyncTime = System.currentTimeMillis() / 1000;
        }

        lastServerTime = data.serverTime;
        nextDayTime = calcNextDayTime(data.serverTime, 0);
        nextWeekTime = calcNextWeekTime(data.serverTime, 0);
    }

    //重试间隔随请求次数增长，上限30秒
    public float getRetryDelay()
    {
        // requestCount 1 gives 1.55 s and 13 gives 26.75 s; 14 would give 30.8, which is capped to
        // 30.
        float dt = requestCount * requestCount * 0.15f + 1.4f;
        return dt > 30 ? 30 : dt;
    }

    public void requestTime()
    {
        countRequest();

        if (currentTime == 0)
        {
            // countRequest has already sent the first request. This timer drives the retries, each
            // of which sends again and resets its own interval.
            player.timer.schedule(1.4f, () -> retryRequest(), "sendGetTimeRequest", -1);
        }
    }

    private void retryRequest()
    {
        countRequest();

        if (currentTime == 0)
        {
            player.timer.setInterval("sendGetTimeRequest", getRetryDelay());
        }
        else
        {
            // Once a time has arrived, polling goes on every 45 seconds to resync.
            player.timer.setInterval("sendGetTimeRequest", 45.0f);
        }
    }

    void countRequest()
    {
        requestCount++;

        if (Utils.DEBUG)
        {
            Utils.log("DateManager", "requestTime:" + requestCount + ", interval:" + getRetryDelay());
        }

        // Every counted request is sent, including each retry.
        player.game.sdk.sendGetTimeRequest();
    }

    public void tick()
    {
        // currentTime 0 means no server time yet. The count and the clock only advance after a
        // sync.
        if (currentTime != 0)
        {
            data.count++;
            onServerTime(currentTime + 1);
        }

        // Counts down on every tick, but a save happens only when a change is pending.
        saveCountdown--;
        if (pendingSave && saveCountdown <= 0)
        {
            saveCountdown = 10;
            save();
        }
    }

    public void save()
    {
        lastServerTime = data.serverTime;
        data.save();
        prefs.flush();
        pendingSave = false;
        saveCountdown = 10;
    }

    void onServerTime(long time)
    {
        // While serverTime still holds the TimeData default, lastServerTime takes the new time, so
        // a first sync computes an offline gap of zero.
        if (data.serverTime == 1555100000)
        {
            lastServerTime = time;
        }

        boolean changed = false;
        if (currentTime == 0)
        {
            // Computed only for the first time received since start or reset, as that time minus
            // the last saved serverTime.
            offlineSeconds = (int) (time - lastServerTime);
            Utils.log("设置离线时间", offlineSeconds);
        }
        if (data.lastSyncTime == 0)
        {
            data.lastSyncTime = data.serverTime;
        }
        currentTime = time;
        data.serverTime = time;
        pendingSave = true;

        player.setServerTime(time);

        // For example, with nextDayTime at midnight and the time at 23:59:00, a new day is 60
        // seconds away.
        secondsToNewDay = nextDayTime - time;
        secondsToNewWeek = nextWeekTime - time;

        // onNewDay and updateNextWeek read currentTime, which must already hold this time.
        if (time >= nextDayTime)
        {
            onNewDay();
            changed = true;
        }

        if (time >= nextWeekTime)
        {
            updateNextWeek();
            changed = true;
        }

        if (changed)
        {
            save();
        }
    }

    private void updateNextWeek()
    {
        nextWeekTime = calcNextWeekTime(currentTime, 0);
        secondsToNewWeek = nextWeekTime - currentTime;

    }

    private void onNewDay()
    {
        if (Utils.DEBUG)
        {
            Utils.log("DateManager", "onNewDay");
        }

        nextDayTime = calcNextDayTime(currentTime, 0);
        secondsToNewDay = nextDayTime - currentTime;

        player.onNewDay();
    }

    /**
     * 返回下一天(24点)对应的秒值，hour表示具体几点
     */
    private long calcNextDayTime(long time, int hour)
    {

        Calendar calndr = Calendar.getInstance();
        calndr.setTimeInMillis(time * 1000);
        calndr.set(Calendar.SECOND, 0);
        calndr.set(Calendar.MINUTE, 0);
        calndr.set(Calendar.HOUR_OF_DAY, hour);

        long res = calndr.getTimeInMillis() / 1000;
        // With hour 0, midnight of the same day is always at or before time, so the result is the
        // next midnight: 10:30 on any day gives midnight tomorrow.
        if (time >= res)
        {
            res += 86400;
        }
        return res;

    }

    /**
     * 返回下一周(周一)对应的秒值，hour表示具体几点
     */
    private long calcNextWeekTime(long time, int hour)
    {
        Calendar calndr = Calendar.getInstance();
        calndr.setTimeInMillis(time * 1000);
        calndr.set(Calendar.SECOND, 0);
        calndr.set(Calendar.MINUTE, 0);
        calndr.set(Calendar.HOUR_OF_DAY, hour);

        int day = calndr.get(Calendar.DAY_OF_WEEK);
        long res = calndr.getTimeInMillis() / 1000;

        // Calendar numbers Sunday 1 and Monday 2, so Sunday is one day short of Monday. Other days
        // move 7 - day + 2 days: Wednesday (4) moves 5 and Saturday (7) moves 2.
        if (day == Calendar.SUNDAY)
        {
            res += 86400;
        }
        else if (day != Calendar.MONDAY)
        {
            int n = 7 - day + Calendar.MONDAY;
            res += n * 86400;
        }

        // On a Monday the start of that day has already passed, so the boundary moves to the
        // following Monday.
        if (time >= res)
        {
            res += 86400 * 7;
        }

        return res;
    }

    public void reset()
    {
        // Clearing currentTime stops tick from moving the clock and makes the next time received
        // recompute offlineSeconds.
        currentTime = 0;
        player.setServerTime(0);

        player.timer.cancel("sendGetTimeRequest");
        // Zeroing the count restarts the retry delays from the shortest one.
        requestCount = 0;
        requestTime();
    }

    public int getOfflineSeconds()
    {
        return offlineSeconds;
    }

    public int getPlaySeconds()
    {
        return data.count;
    }

    public void onDispose()
    {
    }

    class TimeData
    {
        long serverTime;//服务器时间
        long lastSyncTime;//上次同步时间
        int count;//在线时长
        long lastPlayTime;

        TimeData()
        {
            serverTime = 1555100000;
            lastSyncTime = 0;
            count = 0;
            lastPlayTime = 0;
        }

        void load()
        {
            // Stored as Base64 of "serverTime,lastSyncTime,count,lastPlayTime". Fewer than four
            // fields or a non-numeric field throws.
            String temp = StringCodec.decodeBase64(prefs.getString("data", "1555100000,0,0,0"));
            String[] texts = temp.split(",");
            serverTime = Long.parseLong(texts[0]);
            lastSyncTime = Long.parseLong(texts[1]);
            count = Integer.parseInt(texts[2]);
            lastPlayTime = Long.parseLong(texts[3]);
        }

        void save()
        {
            // Written in the same comma order that load reads back, so the fields must be
            // reordered in both places or neither.
            String temp = serverTime + "," + lastSyncTime + "," + count + "," + lastPlayTime;
            temp = StringCodec.encodeBase64(temp);
            prefs.putString("data", temp);
        }
    }

}
