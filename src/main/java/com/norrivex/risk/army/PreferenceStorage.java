package com.norrivex.risk.army;

import com.alibaba.fastjson.JSON;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.ObjectMap;
import com.ui.JsonObjectReader;
import com.ui.StringCodec;
import com.ui.ColorUtil;

public class PreferenceStorage
{


    private JsonObjectReader appContext;

    ObjectMap<String,Preferences> prefsCache = new ObjectMap<String,Preferences>();

    boolean encrypt = true;

    public void init(JsonObjectReader appContext)
    {
        this.appContext = appContext;

        // Only desktop saves plain text. Every other platform encrypts on save.
        encrypt = true;

        if (Gdx.app.getType() == Application.ApplicationType.Desktop)
        {
            encrypt = false;
        }

    }

    /**
     * Keeps one Preferences object per key for the life of this storage.
     */
    Preferences getPrefs(String key)
    {
        Preferences p = prefsCache.get(key);
        if(p==null)
        {
            p =Gdx.app.getPreferences(key); //缓存Preferences，避免重复调用getPreferences
            prefsCache.put(key,p);
        }
        return p;
    }

    public LoadResult load(String key, Class ownerType)
    {
        LoadResult result = new LoadResult();
        Preferences prefs = getPrefs(key);
        // With nothing stored, json stays null and value is a new instance of ownerType.
        if (prefs != null && prefs.contains("data"))
        {
            String json = prefs.getString("data");
            if (encrypt)
            {
                // Both branches decrypt any text not starting with "{". Plain and encrypted data
                // therefore load on every platform.
                if (!json.startsWith("{"))
                {
                    json = StringCodec.decrypt(json);
                }
            }
            else
            {
                if (!json.startsWith("{"))
                {
                    json = StringCodec.decrypt(json);
                }
            }

            result.json = new JsonReader().parse(json);
            result.value = appContext.readValue(ownerType,null,result.json);
        }
        else
        {
            result.value = ColorUtil.newInstance(ownerType);
        }
        return result;
    }

    public void save(String key, Object object)
    {
        Preferences prefs = getPrefs(key);
        if (prefs != null)
        {
            // Written with fastjson but read back through JsonReader and JsonObjectReader. Stored
            // fields must be readable by both.
            String json = JSON.toJSONString(object);
            if (encrypt)
            {
                json = StringCodec.encrypt(json);
            }

            saveDebugJson(key, object);

            prefs.putString("data", json);
            prefs.flush();
        }
    }

    /**
     * Desktop only. Stores a pretty-printed copy under "testData" beside "data" and flushes it
     * separately.
     */
    private void saveDebugJson(String key, Object object)
    {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop)
        {
            Preferences prefs = getPrefs(key);
            Json json = new Json();
            json.setOutputType(JsonWriter.OutputType.json);
            String debugString = json.prettyPrint(object, 1);
            prefs.putString("testData", debugString);
            prefs.flush();
        }
    }

    public static class LoadResult
    {
        public JsonValue json;
        public Object value;
    }

}
