// Stand-in for Bukkit's YamlConfiguration, written for the Hats plugin: SnakeYAML reads and writes
// the file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.MemorySection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends MemorySection
{
    public YamlConfiguration()
    {
        super(new LinkedHashMap<>());
    }

    /**
     * A file that can't be read or holds no map is logged, and gives an empty configuration.
     */
    public static YamlConfiguration loadConfiguration(File file)
    {
        YamlConfiguration config = new YamlConfiguration();
        try(Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8))
        {
            Map<Object, Object> map = new Yaml().load(reader);
            if(map != null)
            {
                config.map = map;
            }
        }
        catch(Exception ex)
        {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, ex);
        }
        return config;
    }

    public void save(File file) throws IOException
    {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(map), StandardCharsets.UTF_8);
    }
}
