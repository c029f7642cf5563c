package com.zallarix.pushservice.sdk.shared;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Map;

import org.b.a_2;
import org.b.d.ae;
import org.b.d.f;
import org.b.d.s;

public class MessagePackObjectMapper {

    /**
     * Returns null when unpacking fails instead of throwing.
     */
    public static <T> T parse(byte[] core, Class<T> clazz) {
        a_2 unpacker = new a_2();
        T res;
        try {
            res = (T) parseSimpleValue(unpacker.a(core), clazz);
        } catch (IOException e) {
            e.printStackTrace();
            res = null;
        }
        return res;
    }

    /**
     * Requires a public no-argument constructor. Each key is matched to a public field of the same
     * name; keys with no matching field, or values that cannot be set, are skipped and the rest
     * still fill in.
     */
    private static <T> T parseMap(s value, Class<T> clazz) {
        T result = null;
        try {
            result = clazz.newInstance();
            for (Map.Entry<ae, ae> entry : value.entrySet()) {
                String key = entry.getKey().m().p();
                Field field;
                try {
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

    private static Object parseSimpleValue(ae value, Class type) {
        if (value.d())
            return value.i().n();
        else if (value.f())
            return value.k().n();
        else if (value.e()) {
            // Integer values are narrowed to the declared field type; only byte, int and long
            // targets are handled, any other type gets null.
            if(type.equals(byte.class)||type.equals(Byte.class)){
                // Keeps the low 8 bits, so 300 becomes 44.
                return (byte)(value.j().n()&0xff);
            }else if(type.equals(int.class)||type.equals(Integer.class)){
                return value.j().n();
            }else if(type.equals(long.class)||type.equals(Long.class)){
                return value.j().o();
            }
        } else if (value.h())
            return value.m().p();
        else if (value.g())
            return parseMap(value.l(), type);
        else if (value.a())
            return parseArray(value.b(), type.getComponentType());
        return null;
    }

    private static Object parseArray(f value, Class type) {
        ae[] values = value.n();
        int index;
        Object res = Array.newInstance(type, value.size());
        for (index = 0; index < values.length; index++) {
            Array.set(res, index, parseSimpleValue(values[index], type));
        }
        return res;
    }
}
