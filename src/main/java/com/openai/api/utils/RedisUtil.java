/*
 * Keeps string values in a thread-safe in-memory map behind the methods of a cache component;
 * setString ignores its time and unit, so entries stay until they are deleted.
 */
package com.openai.api.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Component;

@Component
public class RedisUtil {
    private Map<String, String> storeMap = new ConcurrentHashMap<>();

    public Boolean delete(String key){
        storeMap.remove(key);
        return true;
    }

    public void setString(String key, String value,long time, TimeUnit timeUnit){
        storeMap.put(key, value);
    }

    public String get(String key){
       return storeMap.get(key);
    }
}
