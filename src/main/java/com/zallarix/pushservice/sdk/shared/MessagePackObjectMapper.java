/*
 * Turns MessagePack bytes into Java objects by reading them into a msgpack Value tree and walking
 * that tree against the target type. Maps become new instances whose public fields are set by key,
 * arrays become typed arrays, and parseSimpleValue picks the branch for each value. A read failure
 * yields null.
 */
package com.zallarix.pushservice.sdk.shared;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Map;

import org.msgpack.MessagePack;
import org.msgpack.type.ArrayValue;
import org.msgpack.type.MapValue;
import org.msgpack.type.Value;

public class MessagePackObjectMapper {

    public static <T> T parse(byte[] data, Class<T> clazz) {
        MessagePack unpacker = new MessagePack();
        T res;
        try {
            res = (T) parseSimpleValue(unpacker.read(data), clazz);
        } catch (IOException e) {
            e.printStackTrace();
            res = null;
        }
        return res;
    }

    private static <T> T parseMap(MapValue value, Class<T> clazz) {
        T result = null;
        try {
            // The target class needs an accessible no-argument constructor; if creation fails, the
            // whole map yields null.
            result = clazz.newInstance();
            for (Map.Entry<Value, Value> entry : value.entrySet()) {
                String key = entry.getKey().asRawValue().getString();
                Field field;
                try {
                    // getField finds public fields only. An unknown key, or a value that cannot be
                    // set, is printed and skipped while the other entries are still applied.
                    field = clazz.getField(key);
                    field.set(result, parseSimpleValue(entry.getValue(), field.getType()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    private static Object parseSimpleValue(Value value, Class type) {
        if (value.isBooleanValue())
            return value.asBooleanValue().getBoolean();
        else if (value.isFloatValue())
            return value.asFloatValue().getDouble();
        else if (value.isIntegerValue()) {
            // Integers are shaped by the target field type, and for any other target type this
            // branch falls through to null. For a byte, 300 & 0xff is 44, and 200 becomes (byte)
            // -56.
            if(type.equals(byte.class)||type.equals(Byte.class)){
                return (byte)(value.asIntegerValue().getInt()&0xff);
            }else if(type.equals(int.class)||type.equals(Integer.class)){
                return value.asIntegerValue().getInt();
            }else if(type.equals(long.class)||type.equals(Long.class)){
                return value.asIntegerValue().getLong();
            }
        } else if (value.isRawValue())
            return value.asRawValue().getString();
        else if (value.isMapValue())
            return parseMap(value.asMapValue(), type);
        else if (value.isArrayValue())
            return parseArray(value.asArrayValue(), type.getComponentType());
        return null;
    }

    private static Object parseArray(ArrayValue value, Class type) {
        Value[] values = value.getElementArray();
        int index;
        // Elements are parsed against the array's component type, so nested maps and arrays
        // recurse the same way.
        Object res = Array.newInstance(type, value.size());
        for (index = 0; index < values.length; index++) {
            Array.set(res, index, parseSimpleValue(values[index], type));
        }
        return res;
    }
}
