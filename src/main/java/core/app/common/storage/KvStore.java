package core.app.common.storage;

import com.tencent.mmkv.MMKV;

/** App flags in the default MMKV store (MMKV.initialize must have run). */
public class KvStore {

    public static boolean getBoolean(String key) {
        return MMKV.defaultMMKV().decodeBool(key);
    }

    public static void put(String key, boolean value) {
        MMKV.defaultMMKV().encode(key, value);
    }
}
