// Stand-in for Bukkit's JavaPlugin, written for the Hats plugin: the stand-in server makes one from
// plugin.yml's main class and calls init, then setEnabled.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin
{
    private Server server;
    private String name;
    private File dataFolder;
    private boolean enabled;

    public final void init(Server server, String name, File dataFolder)
    {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * The flag changes before onEnable or onDisable runs, as on a server: a plugin that is being
     * disabled gets no more events.
     */
    public final void setEnabled(boolean enabled)
    {
        if(this.enabled != enabled)
        {
            this.enabled = enabled;
            if(enabled)
            {
                onEnable();
            }
            else
            {
                onDisable();
            }
        }
    }

    public File getDataFolder()
    {
        return dataFolder;
    }

    public Server getServer()
    {
        return server;
    }

    /**
     * Copies the file of that path in the plugin jar into the data folder, unless it is there and
     * replace is false.
     */
    public void saveResource(String resourcePath, boolean replace)
    {
        File outFile = new File(dataFolder, resourcePath);
        if(outFile.exists() && !replace)
        {
            return;
        }
        try(InputStream in = getClass().getClassLoader().getResourceAsStream(resourcePath))
        {
            if(in == null)
            {
                throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            }
            outFile.getParentFile().mkdirs();
            Files.write(outFile.toPath(), in.readAllBytes());
        }
        catch(IOException ex)
        {
            throw new UncheckedIOException(ex);
        }
    }

    public void onEnable()
    {
    }

    public void onDisable()
    {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
    {
        return false;
    }
}
