/*
 * Reads game configuration from JSON files into public fields through the owner's
 * JsonObjectReader. The reader is captured at construction, so owner.jsonReader must be set before
 * this loader is built. loadConfigs fills every field in one pass; unloadConfigs does nothing, so
 * loaded values stay in place.
 */
package com.norrivex.risk.army;

import com.badlogic.gdx.utils.IntMap;
import com.ui.JsonObjectReader;
import com.ui.Loadable;
import com.jsonmeta.ConstConfig;
import com.jsonmeta.DrivePlaneConfig;
import com.jsonmeta.GuideConfig;
import com.jsonmeta.LackGoldConfig;
import com.jsonmeta.PlaneConfig;

public class ConfigLoader implements Loadable {

    private final GameRoot owner;
    private final JsonObjectReader jsonReader;
    public IntMap<PlaneConfig> planeConfigs;
    public DrivePlaneConfig drivePlaneConfig;
    public ConstConfig constConfig;
    public IntMap<LackGoldConfig> lackGoldConfigs;
    public IntMap<GuideConfig> guideConfigs;

    public ConfigLoader(GameRoot owner)
    {
        this.owner = owner;
        this.jsonReader = owner.jsonReader;
    }

    @Override
    public void loadConfigs()
    {
        // Keyed tables pass IntMap plus their element class; single objects below pass their own
        // class and null.
        planeConfigs = jsonReader.readFromFile(IntMap.class, PlaneConfig.class, "PlaneConfig.json");
        drivePlaneConfig = jsonReader.readFromFile(DrivePlaneConfig.class,null,"DrivePlaneConfig.json");
        constConfig = jsonReader.readFromFile(ConstConfig.class,null,"ConstConfig.json");
        lackGoldConfigs = jsonReader.readFromFile(IntMap.class, LackGoldConfig.class, "LackGoldConfig.json");
        guideConfigs = jsonReader.readFromFile(IntMap.class,GuideConfig.class,"GuideConfig.json");
    }

    @Override
    public void unloadConfigs()
    {

    }

}
