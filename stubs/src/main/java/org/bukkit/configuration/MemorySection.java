// Stand-in for Bukkit's MemorySection, written for the Hats plugin: a section over a map of maps,
// as SnakeYAML reads and writes them.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public class MemorySection implements ConfigurationSection
{
    protected Map<Object, Object> map;

    protected MemorySection(Map<Object, Object> map)
    {
        this.map = map;
    }

    private Object get(String path)
    {
        Object value = map;
        for(String key : path.split("\\."))
        {
            if(!(value instanceof Map))
            {
                return null;
            }
            value = ((Map<Object, Object>) value).get(key);
        }
        return value;
    }

    @Override
    public Set<String> getKeys(boolean deep)
    {
        Set<String> keys = new LinkedHashSet<>();
        for(Object key : map.keySet())
        {
            keys.add(String.valueOf(key));
        }
        return keys;
    }

    @Override
    public String getString(String path)
    {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    @Override
    public int getInt(String path)
    {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    @Override
    public boolean getBoolean(String path)
    {
        return Boolean.TRUE.equals(get(path));
    }

    @Override
    public boolean isSet(String path)
    {
        return get(path) != null;
    }

    @Override
    public List<String> getStringList(String path)
    {
        // Every element is added as its String.valueOf text, including nulls and nested maps or
        // lists; Bukkit's getStringList keeps only strings and primitive wrappers.
        List<String> list = new ArrayList<>();
        Object value = get(path);
        if(value instanceof List)
        {
            for(Object element : (List<Object>) value)
            {
                list.add(String.valueOf(element));
            }
        }
        return list;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path)
    {
        Object value = get(path);
        return value instanceof Map ? new MemorySection((Map<Object, Object>) value) : null;
    }

    @Override
    public void set(String path, Object value)
    {
        String[] keys = path.split("\\.");
        Map<Object, Object> section = map;
        for(int i = 0; i < keys.length - 1; i++)
        {
            Object child = section.get(keys[i]);
            if(!(child instanceof Map))
            {
                if(value == null)
                {
                    return;
                }
                section.put(keys[i], child = new LinkedHashMap<>());
            }
            section = (Map<Object, Object>) child;
        }
        if(value == null)
        {
            section.remove(keys[keys.length - 1]);
        }
        else
        {
            section.put(keys[keys.length - 1], value);
        }
    }
}
