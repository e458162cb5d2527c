/*
 * Builds Java objects from libGDX JSON trees by reflection. readFromFile parses a file under
 * res/jsonmeta/ and hands the root to readValue, which dispatches on the node kind. Objects become
 * IntMap, ObjectMap or a new instance whose fields are filled by member name through readField.
 * Arrays become primitive, String or reflective arrays, and scalars go to parseValue. readField
 * tries parseValue first, then builds libGDX and java.util collections using the field's generic
 * arguments from getGenericArgClass, recursing into readValue for elements. Field lookups per
 * class are cached in fieldCache.
 */
package com.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.reflect.ArrayReflection;

import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class JsonObjectReader
{
    /**
     * Maps each class to its field-name-to-Field table; entries are added and never removed.
     */
    ObjectMap<Class, ObjectMap<String, Field>> fieldCache = new ObjectMap<Class, ObjectMap<String, Field>>();

    /**
     * Only getDeclaredFields is read, so fields inherited from superclasses are absent, and JSON
     * members naming them are ignored by readValue.
     */
    ObjectMap<String, Field> getFieldMap(Class clazz)
    {
        ObjectMap<String, Field> result = fieldCache.get(clazz);
        if (result != null)
        {
            return result;
        }

        Field[] fields = clazz.getDeclaredFields();
        result = new ObjectMap<String, Field>() ;
        // The table is cached before it is filled, and a field whose setAccessible throws is
        // printed and left out, so that member is skipped on later reads.
        fieldCache.put(clazz, result);
        for (int i = 0; i < fields.length; ++i)
        {
            try
            {
                Field field = fields[i];

                // Lets readField set private and package-private fields through field.set.
                field.setAccessible(true);
                result.put(field.getName(), field);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns a boxed value for primitives, enums, String, StringValue and the Integer, Float,
     * Boolean, Long and Short wrappers. Any other class gives null, and readField takes null to
     * mean the type needs the collection or object branches. Double, Byte and Character wrappers
     * are not listed and give null.
     */
    Object parseValue(Class targetClass, JsonValue value)
    {
        if (targetClass.isPrimitive())
        {
            if (targetClass == int.class)
            {
                return value.asInt();
            }
            if (targetClass == float.class)
            {
                return value.asFloat();
            }
            if (targetClass == boolean.class)
            {
                return value.asBoolean();
            }
            if (targetClass == long.class)
            {
                return value.asLong();
            }
            if (targetClass == short.class)
            {
                return value.asShort();
            }
            if (targetClass == byte.class)
            {
                return value.asByte();
            }
            if (targetClass == double.class)
            {
                return value.asDouble();
            }
            if (targetClass == char.class)
            {
                return value.asChar();
            }
        }
        else if (targetClass.isEnum())
        {
            // A non-string value is used as an ordinal; for example, 2 picks the third constant,
            // and an out-of-range number throws ArrayIndexOutOfBoundsException. A string must
            // equal name() exactly, case included; no match falls through to null.
            if (value.isString() == false)
            {
                return targetClass.getEnumConstants()[value.asInt()];
            }
            else
            {
                String enumName = value.asString();                
                Enum[] enums = (Enum[]) targetClass.getEnumConstants();
                for (Enum e : enums)
                {
                    if (e.name().equals(enumName))
                    {
                        return e;
                    }
                }
            }
        }
        else if (targetClass == String.class)
        {
            return value.asString();
        }
        else if (targetClass == StringValue.class)
        {
            return new StringValue(value.asString());
        }
        else if (targetClass == Integer.class)
        {
            return value.asInt();
        }
        else if (targetClass == Float.class)
        {
            return value.asFloat();
        }
        else if (targetClass == Boolean.class)
        {
            return value.asBoolean();
        }
        else if (targetClass == Long.class)
        {
            return value.asLong();
        }
        else if (targetClass == Short.class)
        {
            return value.asShort();
        }
        return null;
    }

    void readField(Object target, Field field, JsonValue value)
    {
        try
        {
            Class targetClass = field.getType();
            Object result = parseValue(targetClass, value);
            // A null result also comes from an unmatched enum name. That case reaches the final
            // branch, where readValue calls parseValue again and the field is set to null.
            if (result != null)
            {
                field.set(target, result);
                return;
            }
            // Class comparisons here are exact, so a field declared with a concrete subclass skips
            // these branches and falls to the last one. ObjectMap keys are the member names, and
            // the value class is generic argument 1; for example, ObjectMap<String, Foo> gives
            // Foo.
            if (targetClass == ObjectMap.class)
            {
                ObjectMap map = new ObjectMap();
                Class componentClass = getGenericArgClass(field, 1);

                JsonValue child = value.child;
                while (child != null)
                {
                    map.put(child.name, readValue(componentClass, null, child));
                    child = child.next;
                }

                field.set(target, map);
            }
            else if (targetClass == IntMap.class)
            {
                // Keys come from Integer.parseInt on member names. A non-numeric name throws
                // NumberFormatException, which the catch in readValue prints; that field stays
                // unset and the remaining members are still read.
                IntMap map = new IntMap();
                Class componentClass = getGenericArgClass(field, 0);

                JsonValue child = value.child;
                while (child != null)
                {
                    map.put(Integer.parseInt(child.name), readValue(componentClass, null, child));
                    child = child.next;
                }

                field.set(target, map);
            }
            else if (targetClass == Array.class)
            {
                Array array = new Array();
                // Element class comes from generic argument 0; for example, Array<Foo> gives Foo.
                Class componentClass = getGenericArgClass(field, 0);

                JsonValue child = value.child;
                while (child != null)
                {
                    array.add(readValue(componentClass, null, child));
                    child = child.next;
                }
                field.set(target, array);
            }
            else if (targetClass == IntArray.class)
            {
                // IntArray, FloatArray and ObjectIntMap convert children directly and need no
                // generic argument.
                IntArray array = new IntArray();
                JsonValue child = value.child;
                while (child != null)
                {
                    array.add(child.asInt());
                    child = child.next;
                }

                field.set(target, array);
            }
            else if (targetClass == FloatArray.class)
            {
                FloatArray array = new FloatArray();
                JsonValue child = value.child;
                while (child != null)
                {
                    array.add(child.asFloat());
                    child = child.next;
                }

                field.set(target, array);
            }
            else if (targetClass == ObjectIntMap.class)
            {
                ObjectIntMap map = new ObjectIntMap();
                JsonValue child = value.child;
                while (child != null)
                {
                    map.put(child.name, child.asInt());
                    child = child.next;
                }

                field.set(target, map);
            }
            else if (targetClass == Map.class)
            {
                // Matches only fields declared exactly as java.util.Map; the instance is always a
                // HashMap keyed by member name.
                Map map = new HashMap();
                Class componentClass = getGenericArgClass(field, 1);

                JsonValue child = value.child;
                while (child != null)
                {
                    map.put(child.name, readValue(componentClass, null, child));
                    child = child.next;
                }

                field.set(target, map);
            }
            else if (targetClass.isArray())
            {
                // Passes the component class so readValue's array branch knows the element type.
                Object r = readValue(targetClass, targetClass.getComponentType(), value);

                field.set(target, r);
            }
            else
            {
                // Anything else is read as a nested object of the field's declared class.
                Object r = readValue(targetClass, null, value);

                field.set(target, r);
            }
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Example: a field Array<Vector2> with idx 0 gives Vector2, and ObjectMap<String, Array<Foo>>
     * with idx 1 gives the raw Array, so Foo is lost. Non-parameterized fields, type variables and
     * wildcards give null.
     */
    public Class getGenericArgClass(Field field, int idx)
    {
        Type ft = field.getGenericType();
        if (ft instanceof ParameterizedType)
        {
            ParameterizedType pt = (ParameterizedType) ft;
            Type[] fts = pt.getActualTypeArguments();
            // An index past the last type argument gives null instead of throwing.
            if(fts.length - 1 < idx)return null;
            Type eleType = fts[idx];
            if(eleType instanceof Class){
                return (Class) eleType;
            }else if( eleType instanceof ParameterizedType){
                return (Class)((ParameterizedType) eleType).getRawType();
            }else if( eleType instanceof GenericArrayType){
                Type gt = ((GenericArrayType) eleType).getGenericComponentType();
                if(gt instanceof Class){                    
                    // A zero-length array is created only to obtain the array class for the
                    // component.
                    Object o = ArrayReflection.newInstance((Class) gt, 0);
                    return o.getClass();
                }
            }            
        }
        return null;
    }

    /**
     * Dispatches on the JSON node kind. componentClass gives element or value types for maps and
     * arrays, and only the array branch uses type.getComponentType when it is null.
     */
    public Object readValue(Class type, Class componentClass, JsonValue value)
    {
        if (value.isObject())
        {
            // IntMap and ObjectMap here take their value class from componentClass, because a bare
            // class carries no generic arguments.
            if (type == IntMap.class)
            {
                IntMap map = new IntMap();
                JsonValue child = value.child;
                while (child != null)
                {
                    map.put(Integer.parseInt(child.name), readValue(componentClass, null, child));
                    child = child.next;
                }
                return map;
            }
            if (type == ObjectMap.class)
            {
                ObjectMap map = new ObjectMap();
                JsonValue child = value.child;
                while (child != null)
                {
                    map.put(child.name, readValue(componentClass, null, child));
                    child = child.next;
                }
                return map;
            }

            // Members with no matching field are ignored, and fields with no member keep the
            // values the new instance starts with.
            Object result = Utils.newInstance(type);
            ObjectMap<String, Field> fields = getFieldMap(type);
            JsonValue child = value.child;

            while (child != null)
            {
                Field field = fields.get(child.name);
                if (field != null)
                {
                    try
                    {
                        readField(result, field, child);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                child = child.next;
            }
            return result;
        }
        else if (value.isArray())
        {
            // A JSON array needs a componentClass; without one, an array type gives its own.
            if (componentClass == null)
                componentClass = type.getComponentType();
            // Primitive and String elements are converted in bulk by JsonValue's typed array
            // methods.
            if (componentClass.isPrimitive())
            {
                if (componentClass == int.class)
                {
                    return value.asIntArray();
                }
                if (componentClass == float.class)
                {
                    return value.asFloatArray();
                }
                if (componentClass == double.class)
                {
                    return value.asDoubleArray();
                }
                if (componentClass == boolean.class)
                {
                    return value.asBooleanArray();
                }
                if (componentClass == char.class)
                {
                    return value.asCharArray();
                }
                if (componentClass == byte.class)
                {
                    return value.asByteArray();
                }
                if (componentClass == short.class)
                {
                    return value.asShortArray();
                }
                if (componentClass == long.class)
                {
                    return value.asLongArray();
                }
            }
            else if (componentClass == String.class)
            {
                return value.asStringArray();
            }
            else
            {
                // The array length is value.size, and idx follows child order.
                int idx = 0;
                Object array = ArrayReflection.newInstance(componentClass, value.size);
                // Nested arrays pass their inner component type down; for example, Foo[][] reads
                // each child as Foo[] with element class Foo.
                if (componentClass.isArray())
                {
                    JsonValue child = value.child;
                    while (child != null)
                    {
                        Object val = readValue(componentClass, componentClass.getComponentType(), child);

                        ArrayReflection.set(array, idx, val);
                        child = child.next;
                        ++idx;
                    }
                }
                else
                {
                    JsonValue child = value.child;
                    while (child != null)
                    {
                        Object val = readValue(componentClass, null, child);
                        ArrayReflection.set(array, idx, val);
                        child = child.next;
                        ++idx;
                    }
                }
                return array;
            }
        }
        else
        {
            // Scalars, and any other node kind, go through parseValue, which gives null for
            // unsupported classes.
            return parseValue(type, value);
        }
        // Not reached: every primitive component type is listed above.
        return null;
    }

    /**
     * The path is resolved as an internal file under res/jsonmeta/, and the result is cast to T
     * without a check. A top-level JSON array needs either an array type or a componentClass.
     */
    public <T> T readFromFile(Class<T> type, Class componentClass, String file)
    {
        FileHandle handle = Gdx.files.internal("res/jsonmeta/" + file);
        JsonReader reader = new JsonReader();
        JsonValue value = reader.parse(handle);

        return (T) readValue(type, componentClass, value);
    }
}
