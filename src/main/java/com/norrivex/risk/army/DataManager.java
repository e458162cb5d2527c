/*
 * Keeps the player's persistent records as DataEntry objects, stored under prefixed Preferences
 * keys through PreferenceStorage. init must run first: it sets up storage with the game's JSON
 * reader and registers each record. loadAll then reads them all. update writes at most one due
 * dirty record per call, and saveAll writes every dirty record at once.
 */
package com.norrivex.risk.army;

import com.badlogic.gdx.utils.Array;
import com.ui.Utils;
import com.jsonmeta.AdData;
import com.jsonmeta.DrivePlaneData;
import com.jsonmeta.DropCoinData;
import com.jsonmeta.GameData;
import com.jsonmeta.GuideData;
import com.jsonmeta.ParkData;
import com.jsonmeta.PlaneData;
import com.jsonmeta.TaskMainData;

public class DataManager
{

    //游戏数据
    public DataEntry gameData;
    //广告配置
    public DataEntry adData;
    //飞机数据
    public DataEntry planeData;
    //停机坪
    public DataEntry parkData;
    //空中飞行任务数据
    public DataEntry drivePlaneData;
    //即刻掉落的数据；
    public DataEntry dropCoinData;
    //新手指导的数据
    public DataEntry guideData;
    //日常数据
    public DataEntry taskMainData;

    private PreferenceStorage storage = new PreferenceStorage();
    private String keyPrefix = "SunnyPlane";

    private Array<DataEntry> entries = new Array<>(DataEntry.class);

    Player player;

    void init(Player player)
    {
        this.player = player;

        // Storage needs the reader before any register or loadAll.
        storage.init(player.game.jsonReader);

        gameData = register("GameData", GameData.class);
        adData = register("AdData", AdData.class);
        parkData = register("ParkData", ParkData.class);
        planeData = register("PlaneData", PlaneData.class);
        drivePlaneData = register("DrivePlaneData", DrivePlaneData.class);
        dropCoinData = register("DropCoinData", DropCoinData.class);
        guideData = register("GuideData", GuideData.class);
        taskMainData = register("TaskMainData", TaskMainData.class);
    }

    void loadAll()
    {
        for (int i = 0; i < entries.size; i++)
        {
            DataEntry entry = entries.get(i);
            // A record with no stored data comes back from storage.load as a new instance of its
            // type.
            PreferenceStorage.LoadResult result = storage.load(entry.key, entry.type);
            entry.json = result.json;
            entry.value = result.value;

        }

        // Parsed JSON trees are kept only until every entry has loaded, then dropped.
        for (int i = 0; i < entries.size; i++)
        {
            DataEntry entry = entries.get(i);
            entry.json = null;
        }

    }

    DataEntry register(String key, Class type)
    {
        DataEntry entry = new DataEntry();

        // "GameData" becomes "SunnyPlane_GameData"; a null or empty key uses the bare prefix.
        if (key != null && !key.isEmpty())
        {
            entry.key = keyPrefix + "_" + key;
        }
        else
        {
            entry.key = keyPrefix;
        }
        entry.type = type;
        entries.add(entry);
        return entry;
    }

    public void update(float delta)
    {
        for (int i = 0; i < entries.size; i++)
        {
            DataEntry entry = entries.get(i);
            if (entry.dirty)
            {
                // Time builds up only while an entry is dirty. With saveInterval 10 and a delta of
                // 0.02, the entry is written after 500 calls.
                entry.elapsed += delta;

                if (entry.elapsed >= entry.saveInterval)
                {
                    entry.elapsed = 0;
                    entry.dirty = false;
                    if (Utils.DEBUG)
                    {
                        long startTime = System.nanoTime();
                        storage.save(entry.key, entry.value);
                        long endTime = System.nanoTime();
                        Utils.log("save", entry.key, (endTime - startTime) / 1e6f);
                    }else
                    {
                        storage.save(entry.key, entry.value);
                    }

                    // Stops after one write per call. Entries later in the list neither save nor
                    // gain time on that frame.
                    break;
                }

            }
        }
    }

    /**
     * Writes every dirty entry now, e.g. when the game is paused or closed, where update would
     * not run again to save them.
     */
    public void saveAll()
    {
        for (int i = 0; i < entries.size; i++)
        {
            DataEntry entry = entries.get(i);
            if (entry.dirty)
            {
                entry.elapsed = 0;
                entry.dirty = false;
                storage.save(entry.key, entry.value);
            }
        }
    }

}
