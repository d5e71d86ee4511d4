/*
 * Holds arbitrary data keyed by string in a ViewModel so it outlives activity recreation, and the
 * concurrent map allows access from several threads.
 */
package com.norteren.ab.easy;

import androidx.lifecycle.ViewModel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EasyViewModel extends ViewModel {
    private final Map<String, Object> nodeIdToData = new ConcurrentHashMap<>();

    public Object getData(String key) {
        return nodeIdToData.get(key);
    }

    /**
     * A null key or value throws, because ConcurrentHashMap accepts neither.
     */
    public void setData(String key, Object data) {
        nodeIdToData.put(key, data);
    }
}
