package com.norrivex.risk.army;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson2.JSONWriter;
import com.alibaba.fastjson2.writer.ObjectWriterProvider;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.ObjectMap;
import com.ui.JsonObjectReader;
import com.ui.StringCodec;
import com.ui.Utils;

import java.lang.reflect.Type;

public class PreferenceStorage
{

    static
    {
        // Left alone, fastjson writes libGDX containers as beans ({"empty":..,"items":..,"size":..}),
        // which JsonObjectReader cannot read back. Registered once, before the first save: an
        // Array is written as a JSON array of its items, an ObjectMap as a JSON object
        // keyed by String.valueOf(key), the shapes the reader fills those fields from.
        ObjectWriterProvider provider = SerializeConfig.global.getProvider();
        provider.register(Array.class, PreferenceStorage::writeArray);
        provider.register(ObjectMap.class, PreferenceStorage::writeObjectMap);
    }

    private static void writeArray(JSONWriter out, Object object, Object fieldName, Type fieldType, long features)
    {
        Array<?> array = (Array<?>) object;
        out.startArray();
        for (int i = 0; i < array.size; i++)
        {
            if (i > 0)
            {
                out.writeComma();
            }
            out.writeAny(array.get(i));
        }
        out.endArray();
    }

    private static void writeObjectMap(JSONWriter out, Object object, Object fieldName, Type fieldType, long features)
    {
        out.startObject();
        // A fresh iterator, so a save never trips the map's shared one.
        for (ObjectMap.Entry<?, ?> entry : new ObjectMap.Entries<>((ObjectMap<?, ?>) object))
        {
            out.writeName(String.valueOf(entry.key));
            out.writeColon();
            out.writeAny(entry.value);
        }
        out.endObject();
    }


    private JsonObjectReader jsonReader;

    ObjectMap<String,Preferences> prefsCache = new ObjectMap<String,Preferences>();

    boolean encrypt = true;

    public void init(JsonObjectReader jsonReader)
    {
        this.jsonReader = jsonReader;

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

    public LoadResult load(String key, Class type)
    {
        LoadResult result = new LoadResult();
        Preferences prefs = getPrefs(key);
        // With nothing stored, json stays null and value is a new instance of type.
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
            result.value = jsonReader.readValue(type,null,result.json);
        }
        else
        {
            result.value = Utils.newInstance(type);
        }
        return result;
    }

    public void save(String key, Object object)
    {
        Preferences prefs = getPrefs(key);
        if (prefs != null)
        {
            // Written with fastjson (libGDX containers through the writers registered above) and
            // read back through JsonReader and JsonObjectReader.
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
